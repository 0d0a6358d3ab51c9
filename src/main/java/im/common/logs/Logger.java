/*
 * Thin wrapper over a java.util.logging logger that exposes info and error levels; instances come
 * from Log, because create is package-private.
 */
package im.common.logs;

import java.util.logging.Level;

public class Logger {

  static Logger create(java.util.logging.Logger logger) {
    return new Logger(logger);
  }

  private final java.util.logging.Logger _logger;

  private Logger(java.util.logging.Logger logger) {
    _logger = logger;
  }

  public void info(String message) {
    _logger.info(message);
  }

  /**
   * Logs at SEVERE with the exception attached, so its stack trace is recorded.
   */
  public void error(String message, Exception theException) {
    _logger.log(Level.SEVERE, message, theException);
  }

}
