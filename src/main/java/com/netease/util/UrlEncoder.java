/*
 * Percent-encodes text in three variants that differ in which characters pass through. encode lets
 * letters, digits and .-*_ through and encodes each other char on its own with the platform
 * default charset. encodeWithCharset and encodeUri gather runs of the other characters and hand
 * each run to appendEncoded in the given charset. encodeUri keeps ~ and encodeWithCharset keeps *.
 * All three turn a space into %20.
 */
package com.netease.util;

public class UrlEncoder
{
  public UrlEncoder() {}
  
  public static String encode(String text)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9')) && (".-*_".indexOf(c) <= -1))
      {
        if (c == ' ')
        {
          sb.append("%20");
        }
        else
        {
          char[] chars = { c };
          byte[] bytes = new String(chars).getBytes();
          for (int j = 0; j < bytes.length; j++)
          {
            sb.append('%');
            // Masking with 0xF0 before shifting stops a negative byte from sign-extending, so byte
            // 0xE9 becomes %E9.
            sb.append("0123456789ABCDEF".charAt((bytes[j] & 0xF0) >> 4));
            sb.append("0123456789ABCDEF".charAt(bytes[j] & 0xF));
          }
        }
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
  
  public static String encodeWithCharset(String text, String charset)
  {
    String result = null;
    StringBuffer sb;
    // Null text or a null charset gives null.
    if ((text != null) && (charset != null))
    {
      try
      {
        byte[] bytes = "".getBytes(charset);
      }
      catch (Exception e) {}
      sb = new StringBuffer();
      // runStart is the start of the current run of characters to encode, or -1 when no run is
      // open; the run is flushed when a passing character arrives or at the end.
      int runStart = -1;
      for (int j = 0; j < text.length(); j++)
      {
        char c = text.charAt(j);
        // Space is in the pass set, so it ends a run and is then written as %20: 'a b/c' gives
        // a%20b%2Fc.
        if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9')) && (" .-*_".indexOf(c) <= -1))
        {
          if (runStart < 0) {
            runStart = j;
          }
        }
        else
        {
          if (runStart >= 0)
          {
            appendEncoded(text.substring(runStart, j), sb, charset);
            runStart = -1;
          }
          if (c == ' ') {
            sb.append("%20");
          } else {
            sb.append(c);
          }
        }
      }
      if (runStart >= 0) {
        appendEncoded(text.substring(runStart, text.length()), sb, charset);
      }
      result = sb.toString();
    }
    return result;
  }
  
  public static String encodeUri(String text, String charset)
  {
    String result = null;
    StringBuffer sb;
    if ((text != null) && (charset != null))
    {
      try
      {
        byte[] bytes = "".getBytes(charset);
      }
      catch (Exception e) {}
      sb = new StringBuffer();
      int runStart = -1;
      for (int j = 0; j < text.length(); j++)
      {
        char c = text.charAt(j);
        // Unlike encodeWithCharset, ~ passes here and * is encoded.
        if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9')) && (" .-_~".indexOf(c) <= -1))
        {
          if (runStart < 0) {
            runStart = j;
          }
        }
        else
        {
          if (runStart >= 0)
          {
            appendEncoded(text.substring(runStart, j), sb, charset);
            runStart = -1;
          }
          if (c == ' ') {
            sb.append("%20");
          } else {
            sb.append(c);
          }
        }
      }
      if (runStart >= 0) {
        appendEncoded(text.substring(runStart, text.length()), sb, charset);
      }
      result = sb.toString();
    }
    return result;
  }
  
  /**
   * Encoding a whole run at once keeps multi-byte sequences and surrogate pairs together.
   */
  private static void appendEncoded(String run, StringBuffer out, String charset)
  {
    try
    {
      // If the charset is unsupported, getBytes throws and the run is left out of the output.
      byte[] bytes = run.getBytes(charset);
      int i = 0;
      while (i < bytes.length)
      {
        out.append("%");
        char high = "0123456789ABCDEF".charAt((bytes[i] & 0xF0) >> 4);
        char low = "0123456789ABCDEF".charAt(bytes[i] & 0xF);
        out.append(high);
        out.append(low);
        i++;
      }
    }
    catch (Exception e) {}
  }
}
