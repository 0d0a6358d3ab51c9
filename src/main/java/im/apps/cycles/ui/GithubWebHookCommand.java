/*
 * Receives GitHub push webhooks over REST and forwards each pushed branch head to a
 * RepositoryNotificationHandler. handle reads the POST body and decodes it into PostData, which
 * keeps only ref, head_commit.id and repository.url. It logs the result, and when a head commit
 * exists it calls nofityCommit with a GitHub repository location, the branch name without its
 * refs/heads/ prefix, and the commit id. It then answers with a success result. The nested tests
 * decode a full sample payload, then start a server through Cycles.start on a free port and post
 * to /github.
 */
package im.apps.cycles.ui;

import com.sun.net.httpserver.HttpServer;

import im.apps.cycles.Cycles;
import im.apps.cycles.business.RepositoryNotificationHandler;
import im.common.Result;
import im.common.StringEx;
import im.common.git.RepositoryLocation;
import im.common.json.Json;
import im.common.logs.Log;
import im.common.logs.Logger;
import im.common.rest.RestConnection;
import im.common.rest.RestHandler;
import im.common.rest.RestResult;
import im.common.testing.TestBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Apart from the logger, the only state is the notification handler given to create, so one
 * instance can serve repeated requests.
 */
public class GithubWebHookCommand implements RestHandler {

  /**
   * Holds the part of the webhook JSON that this handler reads. The sample in testReadJson shows
   * that undeclared JSON fields such as commits and pusher do not stop decoding.
   */
  private static class PostData {

    public static class Commit {
      public String id = "";
    }

    public static class Repository {
      public String url = "";
    }

    /**
     * Named to match the JSON key head_commit. It is null when the payload's head_commit is null,
     * as in the second test post, and then handle sends no notification.
     */
    public Commit head_commit;

    public Repository repository;
    public String ref;

    private PostData(String ref, Commit commit, Repository repository) {
      this.ref = ref;
      this.head_commit = commit;
      this.repository = repository;
    }

    @Override
    public String toString() {
      // Prints null for the commit when head_commit is absent, so a push without a head commit can
      // still be logged.
      return "PostData {url " + repository.url + ", ref " + ref + ", commit " + (head_commit == null ? null : head_commit.id) + "}";
    }

  }

  public static class Tests extends TestBase {

    @Test
    public void testReadJson() {
      String json = "{\r\n" + //
          "   \"ref\":\"refs/heads/dev\",\r\n" + //
          "   \"after\":\"7fa80a2387f64469d8c44640fa8704d460436800\",\r\n" + //
          "   \"before\":\"3f0a7c7f78b0209415d88daaedb9cb002a2a4a03\",\r\n" + //
          "   \"created\":false,\r\n" + //
          "   \"deleted\":false,\r\n" + //
          "   \"forced\":false,\r\n" + //
          "   \"compare\":\"https://github.com/ExampleOrg/java/compare/3f0a7c7f78b0...7fa80a2387f6\",\r\n" + //
          "   \"commits\":[\r\n" + //
          "      {\r\n" + //
          "         \"id\":\"7fa80a2387f64469d8c44640fa8704d460436800\",\r\n" + //
          "         \"distinct\":true,\r\n" + //
          "         \"message\":\"Set autocrlf false on new and cloned repositories.\",\r\n" + //
          "         \"timestamp\":\"2013-07-08T21:41:07-07:00\",\r\n" + //
          "         \"url\":\"https://github.com/ExampleOrg/java/commit/7fa80a2387f64469d8c44640fa8704d460436800\",\r\n" + //
          "         \"author\":{\r\n" + //
          "            \"name\":\"Alex\",\r\n" + //
          "            \"email\":\"alex@org.example\",\r\n" + //
          "            \"username\":\"alexdev\"\r\n" + //
          "         },\r\n" + //
          "         \"committer\":{\r\n" + //
          "            \"name\":\"Alex\",\r\n" + //
          "            \"email\":\"alex@org.example\",\r\n" + //
          "            \"username\":\"alexdev\"\r\n" + //
          "         },\r\n" + //
          "         \"added\":[\r\n\r\n" + //
          "         ],\r\n" + //
          "         \"removed\":[\r\n\r\n" + //
          "         ],\r\n" + //
          "         \"modified\":[\r\n" + //
          "            \"src/im/common/git/Git.java\"\r\n" + //
          "         ]\r\n" + //
          "      }\r\n" + //
          "   ],\r\n" + //
          "   \"head_commit\":{\r\n" + //
          "      \"id\":\"7fa80a2387f64469d8c44640fa8704d460436800\",\r\n" + //
          "      \"distinct\":true,\r\n" + //
          "      \"message\":\"Set autocrlf false on new and cloned repositories.\",\r\n" + //
          "      \"timestamp\":\"2013-07-08T21:41:07-07:00\",\r\n" + //
          "      \"url\":\"https://github.com/ExampleOrg/java/commit/7fa80a2387f64469d8c44640fa8704d460436800\",\r\n" + //
          "      \"author\":{\r\n" + //
          "         \"name\":\"Alex\",\r\n" + //
          "         \"email\":\"alex@org.example\",\r\n" + //
          "         \"username\":\"alexdev\"\r\n" + //
          "      },\r\n" + //
          "      \"committer\":{\r\n" + //
          "         \"name\":\"Alex\",\r\n" + //
          "         \"email\":\"alex@org.example\",\r\n" + //
          "         \"username\":\"alexdev\"\r\n" + //
          "      },\r\n" + //
          "      \"added\":[\r\n\r\n" + //
          "      ],\r\n" + //
          "      \"removed\":[\r\n\r\n" + //
          "      ],\r\n" + //
          "      \"modified\":[\r\n" + //
          "         \"src/im/common/git/Git.java\"\r\n" + //
          "      ]\r\n" + //
          "   },\r\n" + //
          "   \"repository\":{\r\n" + //
          "      \"id\":10750029,\r\n" + //
          "      \"name\":\"java\",\r\n" + //
          "      \"url\":\"https://github.com/ExampleOrg/java\",\r\n" + //
          "      \"description\":\"Our Java software\",\r\n" + //
          "      \"watchers\":0,\r\n" + //
          "      \"stargazers\":0,\r\n" + //
          "      \"forks\":0,\r\n" + //
          "      \"fork\":false,\r\n" + //
          "      \"size\":18760,\r\n" + //
          "      \"owner\":{\r\n" + //
          "         \"name\":\"ExampleOrg\",\r\n" + //
          "         \"email\":\"github@org.example\"\r\n" + //
          "      },\r\n" + //
          "      \"private\":true,\r\n" + //
          "      \"open_issues\":0,\r\n" + //
          "      \"has_issues\":true,\r\n" + //
          "      \"has_downloads\":true,\r\n" + //
          "      \"has_wiki\":true,\r\n" + //
          "      \"language\":\"Java\",\r\n" + //
          "      \"created_at\":1371513356,\r\n" + //
          "      \"pushed_at\":1373344870,\r\n" + //
          "      \"master_branch\":\"master\"\r\n" + //
          "   },\r\n" + //
          "   \"pusher\":{\r\n" + //
          "      \"name\":\"ExampleOrg\",\r\n" + //
          "      \"email\":\"github@org.example\"\r\n" + //
          "   }\r\n" + //
          "}";
      // Decoding must get past the many fields that PostData does not declare; only ref,
      // head_commit.id and repository.url are checked.
      PostData postData = Json.decode(json, PostData.class);
      assertEquals("refs/heads/dev", postData.ref);
      assertEquals("7fa80a2387f64469d8c44640fa8704d460436800", postData.head_commit.id);
      assertEquals("https://github.com/ExampleOrg/java", postData.repository.url);
      assertEquals("PostData {url https://github.com/ExampleOrg/java, ref refs/heads/dev, commit 7fa80a2387f64469d8c44640fa8704d460436800}", postData.toString());
    }

    @Test
    public void testPushReachesRepositoryNotificationHandler() throws Exception {
      List<String> notified = new ArrayList<>();
      // Port 0 lets the system pick a free port. The stub handler records each notification as the
      // location, branch and commit joined by spaces.
      HttpServer server = Cycles.start(0, new RepositoryNotificationHandler() {
        @Override
        public void nofityCommit(RepositoryLocation location, String branch, String commit) {
          notified.add(location + " " + branch + " " + commit);
        }
      });
      try {
        // A minimal payload: ref refs/heads/dev becomes branch dev, so the recorded entry is the
        // URL, dev and 7fa80a2, and the reply body is the JSON of a success result.
        HttpResponse<String> answer = post(server, "{\"ref\":\"refs/heads/dev\",\"head_commit\":{\"id\":\"7fa80a2\"},\"repository\":{\"url\":\"https://github.com/ExampleOrg/java\"}}");
        assertEquals(200, answer.statusCode());
        assertEquals("{\"success\":true}", answer.body());
        assertEquals(List.of("https://github.com/ExampleOrg/java dev 7fa80a2"), notified);
        // With head_commit null the request still gets 200, but nothing is added to notified, as
        // the next assertion confirms.
        assertEquals(200, post(server, "{\"ref\":\"refs/heads/gone\",\"head_commit\":null,\"repository\":{\"url\":\"u\"}}").statusCode());
        // The body is sent as raw JSON, so + and % reach the decoder unchanged: refs/heads/a+b
        // yields branch a+b, and the undeclared message field is ignored.
        assertEquals(200, post(server, "{\"ref\":\"refs/heads/a+b\",\"head_commit\":{\"id\":\"1\",\"message\":\"100% done\"},\"repository\":{\"url\":\"u\"}}").statusCode());
        assertEquals(List.of("https://github.com/ExampleOrg/java dev 7fa80a2", "u a+b 1"), notified);
        // An empty body cannot be decoded as PostData, and the test expects the server to answer
        // 500.
        assertEquals(500, post(server, "").statusCode());
      } finally {
        // Runs in finally so the server is stopped even when an assertion fails.
        server.stop(0);
      }
    }

    private static HttpResponse<String> post(HttpServer server, String body) throws Exception {
      // The URL is built from the port the server actually bound, because it was started on port
      // 0.
      URI uri = URI.create("http://localhost:" + server.getAddress().getPort() + "/github");
      return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

  }

  /**
   * The only way to get an instance, since the constructor is private.
   */
  public static GithubWebHookCommand create(RepositoryNotificationHandler repositoryNotificationHandler) {
    return new GithubWebHookCommand(repositoryNotificationHandler);
  }

  private final Logger _log = Log.loggerFor("rest");

  private final RepositoryNotificationHandler _repositoryNotificationHandler;

  private GithubWebHookCommand(RepositoryNotificationHandler repositoryNotificationHandler) {
    _repositoryNotificationHandler = repositoryNotificationHandler;
  }

  @Override
  public RestResult handle(RestConnection connection) {
    // Logs the URL and the raw body before decoding, so a payload that fails to decode has still
    // been recorded.
    _log.info("Got " + connection.url() + " with " + connection.post());
    PostData postData = connection.post().decodeJson(PostData.class);
    _log.info("Github webhook for: " + postData);
    // Pushes without a head commit are acknowledged but not forwarded.
    if (postData.head_commit != null) {
      // Strips the refs/heads/ prefix, so refs/heads/dev is reported as branch dev.
      _repositoryNotificationHandler.nofityCommit(RepositoryLocation.github(postData.repository.url), StringEx.removePrefix(postData.ref, "refs/heads/"), postData.head_commit.id);
    }
    // Every request that decodes gets the success result, whether or not it was forwarded; the
    // test sees this as {"success":true}.
    return connection.sendResult(Result.success());
  }

}
