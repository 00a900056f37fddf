package TelraRia;

/**
 * A part of a query text built by a QueryBuilder.
 */
interface QueryPart {
}
