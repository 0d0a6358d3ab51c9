/*
 * String helpers; removePrefix strips one leading occurrence and returns any other text unchanged.
 */
package im.common;

public class StringEx {

  public static String removePrefix(String text, String prefix) {
    return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
  }

}
