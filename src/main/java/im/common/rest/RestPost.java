/*
 * Wraps the body of an HTTP POST as a string. from reads it from an HttpExchange, and callers get
 * it back raw or decoded from JSON.
 */
package im.common.rest;

import com.sun.net.httpserver.HttpExchange;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.io.Streams;
import im.common.json.Json;
import im.common.testing.TestBase;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class RestPost {

  public static class Testing {
    public static RestPost create() {
      return new RestPost("hello world");
    }
  }

  public static class Tests extends TestBase {
    @Test
    public void testCreatingOne() {
      assertNotNull("Simple post", Testing.create());
    }
  }

  /**
   * A shared post with an empty body.
   */
  public static RestPost blank = new RestPost("");

  /**
   * Reads the whole request body into memory and closes the stream in finally, even when reading
   * fails. An IOException is rethrown as a ProgramError.
   */
  public static RestPost from(HttpExchange request) {
    try {
      InputStream in = Ensure.notNull(request.getRequestBody());
      try {
        return new RestPost(Ensure.notNull(Streams.captureString(in)));
      } finally {
        in.close();
      }
    } catch (IOException theException) {
      throw ProgramError.insteadOf(theException);
    }
  }

  private final String _buffer;

  private RestPost(String buffer) {
    _buffer = buffer;
  }

  public String asString() {
    return _buffer;
  }

  public <T> T decodeJson(Class<T> theType) {
    return Json.decode(_buffer, theType);
  }

  @Override
  public String toString() {
    return "POST: " + asString();
  }

}
