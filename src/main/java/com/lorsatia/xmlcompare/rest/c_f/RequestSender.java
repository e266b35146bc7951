/*
 * Sends a one-off HTTP request to a URL built from a base and a path, and only logs failures
 * instead of reporting them to the caller. The format pattern, request method and log fragments
 * come from the strings table, which the static initializer builds once at class load from encoded
 * blocks through prepare and xorDecode. When enabled is set, a failure before the URL is built
 * also increments the shared IO.count.
 */
package com.lorsatia.xmlcompare.rest.c_f;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestSender {
  
  /**
   * Read only on the failure path where no URL was built; when true it bumps IO.count and logs a
   * second warning.
   */
  public static boolean enabled = false;
  
  // Send a request to the URL built from the given base and path
  public static void sendRequest(String url, String path, Logger logger) {
    HttpURLConnection conn = null;
    // Full request URL, kept for logging
    String urlPath = null;
    try {
      // Create the URL to send the request to from the given base and path
      urlPath = String.format(strings[2], url, path);
    
      // Open a connection
      URL connUrl = new URL(urlPath);
      conn = (HttpURLConnection) connUrl.openConnection();
      conn.setRequestMethod(strings[1]);
      // Reading the response code is what actually sends the request; the code itself is
      // discarded.
      conn.getResponseCode();
    } catch (Exception e) {
      // A non-null urlPath means formatting succeeded and the failure came from connecting or
      // requesting, so the full URL is logged; otherwise the base and the path are logged
      // separately.
      if (urlPath != null) {
        logger.log(Level.WARNING, strings[0] + urlPath + strings[3], e);
      } else {
        logger.log(Level.WARNING, strings[4] + url + strings[5] + path + "", e);
        if (enabled) {
          IO.count++;
          logger.log(Level.WARNING, strings[0] + urlPath + strings[3], e);
        }
      }
    } finally {
      // Close the connection
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
  
  // @formatter:off
  private static final String[] strings;

  // Decodes the string table from the length-prefixed chunks of two encoded blocks
  static {
      String[] decoded = new String[6];
      int count = 0;
      String block = "";
      int blockLength = ""
              .length();
      char chunkLength = '\r';
      int pos = -1;
      // Each pass takes one chunk whose length was read from the char just before it; stage -1
      // covers the first block and stage 0 the second, and the table is published only once the
      // second block runs out.
      outer: while (true) {
          pos++;
          String chunk = block.substring(pos, pos + chunkLength);
          int stage = -1;
          while (true) {
              String value = xorDecode(prepare(chunk));
              switch (stage) {
                  case 0:
                      decoded[count++] = value;
                      if ((pos += chunkLength) < blockLength) {
                          chunkLength = block.charAt(pos);
                          break;
                      }
                      strings = decoded;
                      break outer;
                  default:
                      decoded[count++] = value;
                      if ((pos += chunkLength) < blockLength) {
                          chunkLength = block.charAt(pos);
                          continue outer;
                      }
                      block = "";
                      blockLength = ""
                              .length();
                      chunkLength = '%';
                      pos = -1;
                      break;
              }
              pos++;
              chunk = block.substring(pos, pos + chunkLength);
              stage = 0;
          }
      }
    }

    private static char[] prepare(String s) {
      char[] intermediate = s.toCharArray();
      // A single-char chunk gets an extra XOR on its first char before the cyclic key is applied.
      if (intermediate.length < 2) intermediate[0] ^= 0x83;
      return intermediate;
    }
    
    /**
     * XORs the chars in place with a key that repeats every seven positions, then interns the
     * result.
     */
    private static String xorDecode(char[] intermediate) {
      char[] buffer = intermediate;
      for (int i = 0, len = buffer.length; i < len; ++i) {
        int key;
        switch (i % 7) {
          case 0:
            key = 199;
            break;
          case 1:
            key = 179;
            break;
          case 2:
            key = 205;
            break;
          case 3:
            key = 184;
            break;
          case 4:
            key = 248;
            break;
          case 5:
            key = 3;
            break;
          default:
            key = 131;
            break;
        }
        buffer[i] = (char) (buffer[i] ^ key);
      }
    
      return new String(buffer).intern();
    }

  // @formatter:on
}
