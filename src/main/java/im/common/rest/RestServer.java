/*
 * Starts an HTTP server that sends every request under one path prefix to a RestHandler. A runtime
 * failure in the handler is logged and answered with status 500 and no body, and each exchange is
 * closed in every case.
 */
package im.common.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import im.common.ProgramError;
import im.common.logs.Log;
import im.common.logs.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;

public class RestServer {

  private static final Logger _log = Log.loggerFor("rest");

  public static HttpServer start(int port, String path, RestHandler handler) {
    try {
      // A backlog of 0 uses the system default, and port 0 lets the system choose a free port,
      // which is why the bound port is logged.
      HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
      server.createContext(path, exchange -> serve(handler, exchange));
      server.start();
      _log.info("Listening on port " + server.getAddress().getPort());
      return server;
    } catch (IOException theException) {
      throw ProgramError.insteadOf(theException);
    }
  }

  private static void serve(RestHandler handler, HttpExchange exchange) throws IOException {
    try {
      handler.handle(RestConnection.from(exchange));
    } catch (RuntimeException theException) {
      _log.error("Failed " + exchange.getRequestURI(), theException);
      exchange.sendResponseHeaders(500, -1);
    } finally {
      exchange.close();
    }
  }

}
