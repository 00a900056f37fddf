package TelraRia;

import java.util.List;

/**
 * A statement's tables and WHERE condition.
 */
public interface StatementNode extends QueryNode {
  List<TableName> getTables();

  /**
   * SqlStatement gives null here while its where field is unset.
   */
  Expression getWhere();
}
