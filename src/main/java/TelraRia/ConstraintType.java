/*
 * Enumerates the four kinds of table constraint this code distinguishes.
 */
package TelraRia;

public enum ConstraintType {
    UNIQUE,
    PRIMARY_KEY,
    FOREIGN_KEY,
    CHECK
}
