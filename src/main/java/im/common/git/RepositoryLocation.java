/*
 * Value naming a repository by its URL. github() stores the URL unchanged, and toString returns
 * it.
 */
package im.common.git;

public class RepositoryLocation {

  public static RepositoryLocation github(String url) {
    return new RepositoryLocation(url);
  }

  private final String _url;

  private RepositoryLocation(String url) {
    _url = url;
  }

  @Override
  public String toString() {
    return _url;
  }

}
