/*
 * Builds a SOAP envelope through XmlDocument's path-based setters and checks the serialized text.
 * It then parses that text back with XmlNodeReader, XmlNodeWriter and XmlReader.
 */
package TelraRia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class XmlDocumentTest {
  @Test
  void pathsWriteTheEnvelopeAndReadBack() throws Exception {
    XmlDocument d = new XmlDocument(new XmlBuilder().build());
    d.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    d.setElement("RequestHeader/networkCode", "123456");
    d.setValue("m@xmlns", "urn:v");
    d.setValue("m/f/query", "WHERE a = :a0 & b");
    // values[1] is set before values[0], yet the expected text puts the values[0] element first.
    // So an index chooses the sibling's position, not the order of the calls.
    d.setValue("m/f/values[1]/key", "k1");
    d.setValue("m/f/values[0]/value@xsi:type", "NumberValue");
    // With false the text goes in as markup: the expected output holds <labelId> unescaped, while
    // the & of the query comes out as &amp;.
    d.addValue("m/labels[0]", "<labelId>4</labelId>", false);
    d.appendXml("m", "<x>1</x><x>2</x>", false);
    String xml = d.toXml();
    assertTrue(xml.contains("<soap:Header><RequestHeader><networkCode>123456</networkCode></RequestHeader></soap:Header>"), xml);
    assertTrue(xml.contains("<m xmlns=\"urn:v\"><f><query>WHERE a = :a0 &amp; b</query><values><value xsi:type=\"NumberValue\"/></values>"
        + "<values><key>k1</key></values></f><labels><labelId>4</labelId></labels><x>1</x><x>2</x></m>"), xml);

    Vector<XmlNode> nodes = new XmlNodeReader().read("/Envelope/Body/m/x", "xml", xml, true);
    // The second match carries the position suffix [1] in its path.
    assertEquals("/Envelope/Body/m/x[1]", nodes.get(1).path);
    assertEquals("<x>1</x><x>2</x>", XmlNodeWriter.write(nodes));
    XmlReader r = new XmlReader(null, "<r><a><b>1</b></a><a>2</a></r>");
    assertEquals(2, r.findChildren("/r", "a").size());
    assertEquals("<b>1</b>", r.getValue(r.findChildren("/r", "a").get(0)));
  }
}
