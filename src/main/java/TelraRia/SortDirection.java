package TelraRia;

/**
 * ASC or DESC.
 */
public enum SortDirection {
  /**
   * The constant names are Asc and Desc, so name() gives those spellings, not ASC or DESC.
   */
  Asc, Desc
}
