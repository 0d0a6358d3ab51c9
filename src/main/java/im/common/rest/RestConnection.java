/*
 * Wraps one HTTP exchange for a handler. It gives the request URL, builds the POST view at most
 * once, and writes a Result back as a JSON response with status 200. RestServer owns the exchange
 * and closes it after the handler returns.
 */
package im.common.rest;

import com.sun.net.httpserver.HttpExchange;

import im.common.ProgramError;
import im.common.Result;
import im.common.json.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RestConnection {

  public static RestConnection from(HttpExchange exchange) {
    return new RestConnection(exchange);
  }

  private final HttpExchange _exchange;
  private RestPost _post;

  private RestConnection(HttpExchange exchange) {
    _exchange = exchange;
  }

  public String url() {
    return _exchange.getRequestURI().toString();
  }

  public RestPost post() {
    // Built on the first call and cached, so later calls reuse the same RestPost.
    if (_post == null) {
      _post = RestPost.from(_exchange);
    }
    return _post;
  }

  public RestResult sendResult(Result result) {
    byte[] body = Json.encode(result).getBytes(StandardCharsets.UTF_8);
    try {
      _exchange.getResponseHeaders().set("Content-Type", "application/json");
      // The length is the exact byte count of the body, so the response is not chunked.
      _exchange.sendResponseHeaders(200, body.length);
      _exchange.getResponseBody().write(body);
    } catch (IOException theException) {
      throw ProgramError.insteadOf(theException);
    }
    return RestResult.sent;
  }

}
