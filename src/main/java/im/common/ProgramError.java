/*
 * Unchecked error for conditions the program cannot handle. insteadOf wraps a checked exception,
 * keeping it as the cause and its toString as the message.
 */
package im.common;

public class ProgramError extends RuntimeException {

  public static ProgramError create(String message) {
    return new ProgramError(message, null);
  }

  public static ProgramError insteadOf(Exception theException) {
    return new ProgramError(theException.toString(), theException);
  }

  private ProgramError(String message, Exception cause) {
    super(message, cause);
  }

}
