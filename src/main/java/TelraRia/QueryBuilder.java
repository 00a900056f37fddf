package TelraRia;

interface QueryBuilder {
    /**
     * Returns a builder so calls can be chained.
     */
    QueryBuilder append(String str) throws ApiException;

    QueryPart createPart(String str, int i) throws ApiException;
}
