package TelraRia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Writes the text an operation produces to a file.
 */
public final class FileOutput {
  /** Creates the folders of the path that are missing before writing. */
  public static final int CREATE_FOLDERS = 2;

  private FileOutput() {
  }

  /**
   * Writes the text (UTF-8) to the file.
   *
   * @param mode CREATE_FOLDERS to create missing folders of the path, else they must exist
   * @param append add the text at the end of an existing file instead of replacing it
   */
  public static void write(RequestContext ctx, String content, String fileName, int mode, boolean append)
      throws ApiException {
    Path path = Paths.get(fileName);
    try {
      // Only the parent folders are created; a relative path is resolved against the working
      // directory.
      if ((mode & CREATE_FOLDERS) != 0 && path.toAbsolutePath().getParent() != null) {
        Files.createDirectories(path.toAbsolutePath().getParent());
      }
      // CREATE makes a missing file; TRUNCATE_EXISTING replaces the content unless append is set.
      Files.write(path, content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
          append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException | RuntimeException e) {
      // Runtime errors such as an invalid path are reported the same way as I/O errors.
      throw ApiExceptions.create("The file {0} could not be written for {1}: {2}", fileName, ctx.getRequestName(),
          ExceptionUtil.getMessage(e));
    }
  }
}
