package im.common.rest;

/** What a handler returns once its answer is sent. */
public class RestResult {

  static final RestResult sent = new RestResult();

  private RestResult() {
  }

}
