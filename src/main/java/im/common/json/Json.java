/*
 * Converts objects to and from JSON text through one shared Gson instance.
 */
package im.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.common.StringEx;

public class Json {

  /**
   * A leading underscore is dropped from field names, so _success maps to the JSON key success;
   * one Gson instance can be shared across threads.
   */
  private static final Gson _gson = new GsonBuilder().setFieldNamingStrategy(field -> StringEx.removePrefix(field.getName(), "_")).create();

  public static <T> T decode(String json, Class<T> theType) {
    return _gson.fromJson(json, theType);
  }

  public static String encode(Object value) {
    return _gson.toJson(value);
  }

}
