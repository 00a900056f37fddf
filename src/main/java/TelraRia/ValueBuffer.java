package TelraRia;

import java.util.ArrayList;

/**
 * Values gathered while results are read, in order; clear() empties it.
 */
class ValueBuffer extends ArrayList<Object> {
}
