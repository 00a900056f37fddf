/*
 * Template element that prints its enclosed text, either as written or after evaluating it as an
 * expression. The constructor reads the printtofeed and literal attributes. execute reports the
 * location and enter and exit to the context and calls writeOutput. writeOutput evaluates the
 * text, encodes it in text mode and writes it to the context's output stream and, when requested,
 * to its feed stream.
 */
package TelraRia;

import java.io.OutputStream;
import java.util.Enumeration;

public class PrintElement implements TemplateElement {
	static final ElementName PRINT_NAMES = new ElementName("print", "rsb:print", "api:print", "arc:print");

	private TemplateNode source;
	private String elementName = null;
	private StringBuffer buffer = new StringBuffer();
	private ExpressionEvaluator evaluator;

	// Print the text as it is, without evaluating it
    boolean literal = false;  // DEFAULT

	// Print results into the feed stream as well as normal output.
	boolean printToFeed = false;

	public PrintElement(TemplateNode _source) throws TemplateException {
		source = _source;		// save from tag
		elementName = PRINT_NAMES.resolve(source);
		buffer.append(source.text);		// get text outside tag/attributes
		int foundAttrs = 0;

		// check the PRINT attributes, if any
		Enumeration attrEntry = source.attributes.elements();

		while (attrEntry.hasMoreElements()) {
			Attribute attrToken = (Attribute)attrEntry.nextElement();
			String attrName = attrToken.getName();
			String attrValue = attrToken.getValue();

			if (attrName.equalsIgnoreCase("printtofeed")) {
				// Only the value true, in any letter case, enables the flag, and any other value
				// leaves it false. Attribute names other than these two throw.
				printToFeed = (attrValue.toLowerCase()).equals("true");
			}
			else if (attrName.equalsIgnoreCase("literal")) {
				literal = (attrValue.toLowerCase()).equals("true");
			}
			else {
				throw new TemplateException(getElementName(), "Unknown attribute \"" + attrName + "\".", source);
			}

            foundAttrs++;
		}
	}

	/**
	 * A non-literal evaluation sees text appended here only if it arrives before the first
	 * evaluation, because the evaluator takes the buffer contents when it is created.
	 */
	void appendText(String s) throws ApiException {
		buffer.append(s);
	}

	@Override
	public void execute(TemplateContext vis) throws ApiException {
		vis.setLocation(source.location);
		vis.enter(this);
		try {
			writeOutput(this, vis);
		}
		catch (ApiException ex) {
			// The error is reported to the context and rethrown, and exit still runs in the
			// finally block.
			vis.error(this, ex);
			throw ex;
		}
		finally {
			vis.exit(this);
		}
	}

	public static void writeOutput(PrintElement thisElem, TemplateContext vis) throws ApiException {

	    try {
			byte[] printData = evaluateBytes(thisElem, vis, OutputSettings.textMode);
			// A null text leaves both streams untouched, and a missing output stream still allows
			// the feed write.
			if (printData == null)	return;

			OutputStream out = vis.getOutputStream();
			if (out != null) out.write(printData);

			if (thisElem.printToFeed && vis.feedStream != null)
				vis.feedStream.write(printData);
	    }
	    catch (Exception ex) {
	    	// Any failure, including an ApiException from evaluation, is rewrapped as a
	    	// TemplateException that names this element.
	    	throw new TemplateException(thisElem.getElementName(), ExceptionUtil.getMessage(ex), thisElem.source);
	    }
	}


	static byte[] evaluateBytes(PrintElement thisElem, TemplateContext vis, boolean toText) throws ApiException {

		byte[] printData = null;
		String printText = evaluateText(thisElem, vis);

		if (printText != null) {
			if (toText)
				printData = ByteEncoder.toText(printText);
			else
				printData = ByteEncoder.toBinary(printText);
		}

		return printData;
	}

	static String evaluateText(PrintElement thisElem, TemplateContext vis) throws ApiException {

		String printText = "";

		if (thisElem.literal) {
			printText = thisElem.buffer.toString();
		} else {

			// the evaluator is created on first use and reused afterwards
			if (thisElem.evaluator == null)
				thisElem.evaluator = new ExpressionEvaluator(thisElem.buffer.toString(), thisElem.source, false);

			printText = thisElem.evaluator.evaluate(vis);
		}


		return printText;
	}

	public String getElementName() {
		return elementName;
	}

}
