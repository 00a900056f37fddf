/*
 * Declares callbacks for write events addressed by nesting level or by a string index, carrying
 * text, raw or typed bytes with flag arrays, or bare tags, names and labels.
 */
package TelraRia;

/**
 * Receives indexed and named write events.
 */
public interface XmlWriter extends BaseRequester {
    void writeIndexedText(int level, String text);

    void writeNamedIndex(String index, int level, String text);

    void writeIndexedValue(int level, String text);

    void writeIndexedName(int level, String text);

    void writeText(String text);

    void writeBytes(String index, byte[] data, boolean isText);

    void writeTypedBytes(String index, String type, byte[] data, boolean[] flags);

    void writeTag(String index);

    void writeTypedBytesFlagged(String index, String type, byte[] data, boolean[] flags);

    void writeNamedBytes(String index, String namespace, byte[] data);

    void writeName(String index);

    void writeLabel(String index);
}
