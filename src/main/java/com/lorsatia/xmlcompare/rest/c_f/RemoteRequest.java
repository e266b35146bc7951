package com.lorsatia.xmlcompare.rest.c_f;

import com.lorsatia.xmlcompare.rest.model.input.IO;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteRequest {

  public static boolean debugFlag = false;

  /**
   * Sends a request to the URL formatted from host and path, reads the response status and disconnects again.
   * Nothing is returned; failures are only logged.
   * 
   * @param host
   *        - host to connect to
   * @param path
   *        - REST resource path
   * @param logger
   *        - logger for failures
   */
  public static void request(String host, String path, Logger logger) {
    boolean performConnectionDebug = debugFlag;

    HttpURLConnection httpConnection = null;
    String urlString = null;

    try {
      urlString = String.format(strings[4], host, path);
      URL url = new URL(urlString);
      httpConnection = (HttpURLConnection) url.openConnection();
      httpConnection.setRequestMethod(strings[1]);
      httpConnection.getResponseCode();
    } catch (Throwable t) {
      if (t instanceof Error) {
        // Rethrow Error always
        throw (Error) t;
      }
      if (urlString != null) {

        logger.log(Level.WARNING,
            strings[5] + urlString + strings[2], t);
      } else {
        // The URL could not be built from host and path
        logger.log(Level.WARNING,
            strings[3] + host + strings[0] + path, t);
        if (performConnectionDebug) {
          IO.count++;
          logger.log(Level.WARNING,
              strings[5] + urlString + strings[2], t);
        }
      }
    } finally {
      if (httpConnection != null) {
        httpConnection.disconnect();
      }
    }
  }

  private static final String[] strings;

  static {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 8;
    int position = -1;
    boolean secondPart = false;
    // Each packed part holds encoded chunks; every chunk after the first is preceded by its length
    while (true) {
      position++;
      String chunk = packed.substring(position, position + chunkLength);
      decoded[count++] = decode(toChars(chunk));
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = 11;
      position = -1;
      secondPart = true;
    }
    strings = decoded;
  }

  private static char[] toChars(String value) {
    char[] charArray = value.toCharArray();
    if (charArray.length < 2) {
      charArray[0] = (char) (241 ^ charArray[0]);
    }
    return charArray;
  }

  private static String decode(char[] data) {
    int length = data.length;
    for (int i = 0; i < length; i++) {
      char c = data[i];
      int key;
      switch (i % 7) {
        case 0:
          key = 90;
          break;
        case 1:
          key = 251;
          break;
        case 2:
          key = 112;
          break;
        case 3:
          key = 142;
          break;
        case 4:
          key = 203;
          break;
        case 5:
          key = 81;
          break;
        default:
          key = 241;
          break;
      }
      data[i] = (char) (c ^ key);
    }
    return new String(data).intern();
  }
}
