/*
 * A binary expression on two operands, fixed to operator code 5.
 */
package TelraRia;

public class ReportFilter extends BinaryExpression {

    public ReportFilter(Object leftOperand, Object rightOperand) {
        super(leftOperand, rightOperand);
        setOperator(5);
    }

}
