/*
 * Starts the GitHub webhook service: an HTTP server on the given port sends requests under /github
 * to a webhook command built around the given notification handler.
 */
package im.apps.cycles;

import com.sun.net.httpserver.HttpServer;

import im.apps.cycles.business.RepositoryNotificationHandler;
import im.apps.cycles.ui.GithubWebHookCommand;
import im.common.rest.RestServer;

public class Cycles {

  public static void main(String[] args) {
    // The port comes from the first argument, or 8080 if there is none; a non-numeric argument
    // throws NumberFormatException before any server starts.
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, RepositoryNotificationHandler.create());
  }

  public static HttpServer start(int port, RepositoryNotificationHandler repositoryNotificationHandler) {
    return RestServer.start(port, "/github", GithubWebHookCommand.create(repositoryNotificationHandler));
  }

}
