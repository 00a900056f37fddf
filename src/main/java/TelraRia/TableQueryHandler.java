package TelraRia;

import java.util.Hashtable;
import java.util.List;

/**
 * Decides how much of a select on a supported table can be handled by the driver.
 */
public class TableQueryHandler extends QueryHandler {
    /**
     * Lower-cased table names that canHandle accepts. Filled lazily by initSupportedTables and
     * shared by all instances; the values are never read, only the keys.
     */
    private static Hashtable<String, Boolean> supportedTables;

    private ResultMapper translator;
    private ColumnMetadata columnMetadata;
    private SelectList query;
    /**
     * First ApiException recorded during analysis. execute rethrows it after the base handler has
     * run.
     */
    private ApiException failure;

    /**
     * <p>Override execute to throw an exception if we encounter
     * errors on analysis.</p>
     *
     * @param request Query to execute
     * @throws Exception If execution fails or an error was recorded during analysis
     */
    @Override
    public Lookup execute(QueryRequest request) throws Exception {
        // The base execute drives buildQuery and the other overrides. The recorded failure can
        // only be checked once they have run.
        Lookup iLookup = super.execute(request);
        if (this.failure != null) {
            throw this.failure;
        }
        return iLookup;
    }

    /**
     * <p>Converts the select either partially or fully into a lookup query.</p>
     *
     * @param oSelect select to look at
     * @return Lookup returned from the base handler
     */
    @Override
    protected Lookup buildQuery(SelectList oSelect) {
        String sPath = oSelect.getTableName();

        // Test if this is to handle specifically by the driver
        if (!AdsRequestBase.isNotRolesPath(sPath)) {
            // Paths outside the driver-handled set are reported as not handled at all. No analysis
            // state is touched.
            return new StatusLookup(LookupStatus.None);
        }

        // Kept because isFullyHandled and canHandle receive other arguments but read the table
        // name and statement from this field.
        this.query = oSelect;

        // Cleared so that hasNonInternalFields does not see metadata from an earlier select if
        // loading fails below, and so that execute does not rethrow an earlier select's error.
        this.columnMetadata = null;
        this.failure = null;
        this.initSupportedTables();

        try {
            // On an ApiException, translator may stay null or be left from an earlier select.
            // isFullyHandled and canHandle then fall into their catch blocks and return false.
            this.columnMetadata = ReportUtil.loadColumnMetadata(connection, sPath);
            this.translator = new ResultMapper(oSelect, columnMetadata, StatementType.SELECT);
        } catch (ApiException aex) {
            this.recordError(aex);
        }

        // Execute query as usual. It might return a full result.
        Lookup iLookup = super.buildQuery(oSelect);
        // When the lookup is not complete, rows are filtered afterwards. LIMIT and OFFSET must
        // then also be applied afterwards, or rows would be cut before filtering.
        if (iLookup.getStatus() != LookupStatus.Complete) {
            // True for partial and none. Handle limits
            if (oSelect.getLimit() != null) {
                this.addDeferred(oSelect.getLimit(), ClausePart.Limit);
            }
            // The offset may already have been deferred by applyFilters during the base
            // buildQuery. This check avoids adding it twice.
            if (
                      oSelect.getOffset() != null
                      && !this.isOffsetHandled(oSelect)
                ) {
                // Defer the offset unless it is already deferred
                this.addDeferred(oSelect.getOffset(), ClausePart.Offset);
            }
        }

        return iLookup;
    }

    /**
     * <p>Checks whether the where clause can be translated fully.</p>
     *
     * @param oWhere Expression to analyze of unknown type
     * @param mapping Mapping select to operate within
     * @return True if the where clause can be translated fully otherwise false
     */
    @Override
    protected boolean isFullyHandled(Expression oWhere, SelectMapping mapping) {
        // Any WHERE on the Roles table is always treated as not fully handled, so it is evaluated
        // after retrieval.
        if (StringUtil.equalsIgnoreCase("Roles", this.query.getTableName())) {
            return false;
        }

        try {
            // The second argument is passed as false. The result is read only through the deferred
            // conditions and the partial-filter flag.
            this.translator.buildCondition(oWhere, false);
            // Fully handled only if nothing was deferred and no operator is applied only partially
            return this.translator.getDeferredConditions().size() == 0 && !this.translator.hasPartialFilter();
        } catch (Exception oError) {
            // Any translation failure, including a null translator, means the condition cannot be
            // pushed down.
            return false;
        }
    }

    /**
     * <p>A known table can be handled if the translator accepts the select.</p>
     *
     * @param oSelect Select to look at
     * @param mapping Mapping to apply
     * @return True if this can be handled fully
     */
    @Override
    protected boolean canHandle(QueryNode oSelect, SelectMapping mapping) {
        // Test if this is a known table. If not, bail out
        if (!TableQueryHandler.supportedTables.containsKey(StringUtil.toLowerCase(this.query.getTableName()))) {
            // Table names are compared in lower case, so "Users" and "USERS" both match.
            return false;
        }
        // LIMIT 0 gives no rows, but the request reads a limit of 0 as none: the driver applies it.
        if (this.query.getLimit() == 0) {
            return false;
        }

        try {
            // The cast assumes the stored select is also a SelectStatement. A ClassCastException
            // is caught and treated as not handled.
            return this.translator.checkOrderBy((SelectStatement) this.query);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * <p>Defers the conditions the translator could not handle. If the service applies an
     * operator of the WHERE only partially, then the whole WHERE is deferred.</p>
     *
     * @param select Select to apply the deferrals for
     */
    @Override
    protected void applyFilters(SelectList select) {
        // Translator is null when metadata loading failed, so no conditions are deferred from it.
        if (this.translator != null) {
            for (Expression oWhere : this.translator.getDeferredConditions()) {
                this.addDeferred(oWhere, ClausePart.Where);
            }
            if (this.translator.hasPartialFilter()) {
                // If the service applies a filter only partially, then the whole WHERE will be deferred
                this.addDeferred(QueryHandler.wholeClause, ClausePart.Where);
            }
        }

        // If we have an offset that is not yet deferred
        // and we have columns with an internal type
        //  then we deem this partial
        if (select.getOffset() != null
            && !this.isOffsetHandled(select)
            && this.hasNonInternalFields()
            ) {

            // The status is downgraded to Partial before the offset is deferred, so that later
            // stages skip rows only after filtering.
            this.setStatus(LookupStatus.Partial);
            this.addDeferred(select.getOffset(), ClausePart.Offset);
        }
    }

    /**
     * Fills the static table of supported table names once.
     */
    private static synchronized void initSupportedTables() {
        // Synchronized on the class, so no select sees the table before it is filled.
        if (TableQueryHandler.supportedTables != null) {
            return;
        }

        TableQueryHandler.supportedTables = new Hashtable<String, Boolean>();
        TableQueryHandler.supportedTables.put("users", true);
        TableQueryHandler.supportedTables.put("roles", true);
        TableQueryHandler.supportedTables.put("placements", true);
        TableQueryHandler.supportedTables.put("orders", true);
        TableQueryHandler.supportedTables.put("mobileapplications", true);
        TableQueryHandler.supportedTables.put("lineitems", true);
        TableQueryHandler.supportedTables.put("labels", true);
        TableQueryHandler.supportedTables.put("inventories", true);
        TableQueryHandler.supportedTables.put("customtargetingkeys", true);
        TableQueryHandler.supportedTables.put("customfields", true);
        TableQueryHandler.supportedTables.put("creatives", true);
        TableQueryHandler.supportedTables.put("contacts", true);
        TableQueryHandler.supportedTables.put("companies", true);
    }

    /**
     * Determines whether the offset of this select has already been deferred.
     *
     * @param select Select to analyze
     * @return True if the offset is already deferred
     */
    private boolean isOffsetHandled(SelectList select) {
        // Uses contains, so the test matches the offset expression by equals against those already
        // deferred.
        List deferredOffsets = this.deferredParts.get(ClausePart.Offset);
        return (deferredOffsets != null && deferredOffsets.contains(select.getOffset()));
    }

    /**
     * Determines if any column has the "OTHER:INTERNALTYPE" attribute set.
     *
     * @return True if such a column is present
     */
    private boolean hasNonInternalFields() {
        if (this.columnMetadata == null) {
            // Without loaded metadata, no column can be found and the offset is left alone.
            return false;
        }
        for (TableMetadata oColumn : this.columnMetadata.getColumns()) {
            if (!StringUtil.isEmpty(oColumn.getProperty("OTHER:INTERNALTYPE"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first error for rethrowing to the client.
     *
     * @param oAex Exception to record
     */
    private void recordError(ApiException oAex) {
        // Only the first error is kept. Later errors during the same analysis are dropped.
        if (this.failure == null) {
            this.failure = oAex;
        }
    }
}
