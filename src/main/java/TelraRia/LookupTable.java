package TelraRia;

import java.util.HashMap;

/**
 * The outcomes of the query handlers, by table name.
 */
class LookupTable extends HashMap<String, Lookup> {
}
