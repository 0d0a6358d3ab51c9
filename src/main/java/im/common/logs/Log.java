/*
 * Hands out Logger wrappers around the java.util.logging logger of the given name.
 */
package im.common.logs;

public class Log {

  public static Logger loggerFor(String name) {
    return Logger.create(java.util.logging.Logger.getLogger(name));
  }

}
