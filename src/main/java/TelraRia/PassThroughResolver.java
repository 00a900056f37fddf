/*
 * A scalar function that returns the field unchanged and ignores its arguments.
 */
package TelraRia;

public class PassThroughResolver extends FunctionBase implements ScalarFunction {

	@Override
	public String resolve(String field,String[] args) throws ApiException {
		return field;
	}
}
