/*
 * Callback serving one request; handlers outside this package obtain a RestResult only by sending
 * a response.
 */
package im.common.rest;

public interface RestHandler {

  RestResult handle(RestConnection connection);

}
