package TelraRia;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * A schema definition given as a plain object: a Map from name to schema text, or a directory
 * (File or path) holding NAME.rsd / NAME.rsb files. Names match without regard to case or to a
 * .rsd/.rsb suffix.
 */
public class ObjectSchemaDefinition extends SchemaDefinition {
  private final Object definition;

  public ObjectSchemaDefinition(Object definition) {
    this.definition = definition;
  }

  private static String baseName(String name) {
    String n = name.toLowerCase();
    // Lowercased before the suffix is cut. For example, "Campaigns.RSD" and "campaigns" both give
    // "campaigns".
    return n.endsWith(".rsd") || n.endsWith(".rsb") ? n.substring(0, n.length() - 4) : n;
  }

  @Override
  public String getSchema(String name) {
    String wanted = baseName(name);
    if (definition instanceof Map) {
      // The first key that matches wins, in the map's own order, for example when both A.rsd and
      // a.rsb are present.
      for (Map.Entry<?, ?> e : ((Map<?, ?>) definition).entrySet()) {
        if (e.getKey() != null && baseName(e.getKey().toString()).equals(wanted)) {
          return e.getValue() == null ? null : e.getValue().toString();
        }
      }
      return null;
    }
    File dir = definition instanceof File ? (File) definition : new File(definition.toString());
    File[] files = dir.listFiles();
    // listFiles gives null for a missing path or a path that is not a directory; then no schema is
    // found.
    if (files == null) return null;
    for (File f : files) {
      String fn = f.getName().toLowerCase();
      // Files without an .rsd or .rsb suffix are ignored. Among matches, the first in listing
      // order wins.
      if ((fn.endsWith(".rsd") || fn.endsWith(".rsb")) && baseName(fn).equals(wanted)) {
        try {
          return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException ex) {
          // Rethrown unchecked, because getSchema declares no checked exceptions.
          throw new IllegalStateException("Cannot read schema file " + f + ": " + ex.getMessage(), ex);
        }
      }
    }
    return null;
  }
}
