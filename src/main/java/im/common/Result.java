/*
 * Outcome sent to clients as JSON, where success() encodes as {"success":true}.
 */
package im.common;

public class Result {

  public static Result success() {
    return new Result(true);
  }

  private final boolean _success;

  private Result(boolean success) {
    _success = success;
  }

}
