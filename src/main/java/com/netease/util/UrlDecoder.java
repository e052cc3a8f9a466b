/*
 * Decodes URL-encoded text: '+' becomes a space, and each run of %XX escapes becomes bytes decoded
 * in the given charset. The one-argument form uses UTF-8. Text with nothing to decode is returned
 * as the same string.
 */
package com.netease.util;

import java.io.UnsupportedEncodingException;

public class UrlDecoder
{
  static String defaultCharset = "UTF-8";
  
  public UrlDecoder() {}
  
  public static String decode(String text)
  {
    try
    {
      text = decode(text, defaultCharset);
      return text;
    }
    catch (UnsupportedEncodingException e) {}
    // An unsupported charset yields null.
    return null;
  }
  
  public static String decode(String text, String charset)
    throws UnsupportedEncodingException
  {
    int length = text.length();
    StringBuffer sb = new StringBuffer(length > 500 ? length / 2 : length);
    if (charset.length() == 0) {
      throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
    }
    byte[] bytes = null;
    boolean decoded = false;
    int pos = 0;
    while (pos < length)
    {
      char c = text.charAt(pos);
      switch (c)
      {
      default: 
        sb.append(c);
        pos++;
        break;
      case '+': 
        sb.append(' ');
        pos++;
        decoded = true;
        break;
      case '%': 
        try
        {
          if (bytes == null) {
            // Allocated once, at the first '%', with room for the most escapes the rest of the
            // text can hold; for 'a%20b' that is (5-1)/3 = 1 byte.
            bytes = new byte[(length - pos) / 3];
          }
          int count = 0;
          while ((pos + 2 < length) && (c == '%'))
          {
            bytes[(count++)] = ((byte)Integer.parseInt(text.substring(pos + 1, pos + 3), 16));
            pos += 3;
            if (pos < length) {
              c = text.charAt(pos);
            }
          }
          // A '%' with fewer than two characters after it, as in 'a%2', is rejected.
          if ((pos < length) && (c == '%')) {
            throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
          }
          // The whole run is decoded together so that multi-byte characters stay intact.
          sb.append(new String(bytes, 0, count, charset));
          decoded = true;
        }
        catch (NumberFormatException e)
        {
          throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
        }
        break;
      }
    }
    return decoded ? sb.toString() : text;
  }
}
