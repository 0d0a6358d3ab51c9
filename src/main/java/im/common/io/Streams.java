/*
 * Reads the stream to its end and decodes all the bytes as UTF-8 text, without closing the stream.
 */
package im.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Streams {

  public static String captureString(InputStream in) throws IOException {
    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }

}
