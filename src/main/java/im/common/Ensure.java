/*
 * Checks that turns an unexpected null into a ProgramError and otherwise returns the value
 * unchanged.
 */
package im.common;

public class Ensure {

  public static <T> T notNull(T value) {
    if (value == null) {
      throw ProgramError.create("Unexpected null");
    }
    return value;
  }

}
