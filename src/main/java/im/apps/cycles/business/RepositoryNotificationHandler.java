/*
 * Receives commit notifications and records each one as a single info line on the "cycles" logger.
 * The protected constructor allows subclasses, while callers use create().
 */
package im.apps.cycles.business;

import im.common.git.RepositoryLocation;
import im.common.logs.Log;
import im.common.logs.Logger;

public class RepositoryNotificationHandler {

  public static RepositoryNotificationHandler create() {
    return new RepositoryNotificationHandler();
  }

  private final Logger _log = Log.loggerFor("cycles");

  protected RepositoryNotificationHandler() {
  }

  public void nofityCommit(RepositoryLocation location, String branch, String commit) {
    _log.info("Commit " + commit + " on branch " + branch + " of " + location);
  }

}
