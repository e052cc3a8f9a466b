package com.netease.util;

public class UrlEncoder
{
  public UrlEncoder() {}
  
  /**
   * Letters, digits and ".-*_" stay; space becomes %20; other characters are encoded byte by byte
   * in the platform default charset.
   */
  public static String encode(String paramString)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramString.length(); i++)
    {
      char c = paramString.charAt(i);
      if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9')) && (".-*_".indexOf(c) <= -1))
      {
        if (c == ' ')
        {
          localStringBuffer.append("%20");
        }
        else
        {
          char[] arrayOfChar = { c };
          byte[] arrayOfByte = new String(arrayOfChar).getBytes();
          for (int j = 0; j < arrayOfByte.length; j++)
          {
            localStringBuffer.append('%');
            // High nibble then low, uppercase; e.g. '/' (0x2F) gives "%2F".
            localStringBuffer.append("0123456789ABCDEF".charAt((arrayOfByte[j] & 0xF0) >> 4));
            localStringBuffer.append("0123456789ABCDEF".charAt(arrayOfByte[j] & 0xF));
          }
        }
      }
      else {
        localStringBuffer.append(c);
      }
    }
    return localStringBuffer.toString();
  }
  
  /**
   * Runs of characters to be encoded are converted together, so multibyte characters and surrogate
   * pairs use the given charset correctly. Space sits in the kept list only to become %20. Null
   * input or charset gives null.
   */
  public static String encodeWithCharset(String paramString1, String paramString2)
  {
    String localObject1 = null;
    StringBuffer localObject2;
    if ((paramString1 != null) && (paramString2 != null))
    {
      try
      {
        byte[] arrayOfByte = "".getBytes(paramString2);
      }
      catch (Exception localException) {}
      localObject2 = new StringBuffer();
      int i = -1;
      for (int j = 0; j < paramString1.length(); j++)
      {
        char c1 = paramString1.charAt(j);
        if (((c1 < 'a') || (c1 > 'z')) && ((c1 < 'A') || (c1 > 'Z')) && ((c1 < '0') || (c1 > '9')) && (" .-*_".indexOf(c1) <= -1))
        {
          if (i < 0) {
            i = j;
          }
        }
        else
        {
          if (i >= 0)
          {
            appendEncoded(paramString1.substring(i, j), localObject2, paramString2);
            i = -1;
          }
          if (c1 == ' ') {
            localObject2.append("%20");
          } else {
            localObject2.append(c1);
          }
        }
      }
      // Encodes a run that reaches the end of the string.
      if (i >= 0) {
        appendEncoded(paramString1.substring(i, paramString1.length()), localObject2, paramString2);
      }
      localObject1 = localObject2.toString();
    }
    return localObject1;
  }
  
  /**
   * Same as encodeWithCharset, but keeps '~' and encodes '*'.
   */
  public static String encodeUri(String paramString1, String paramString2)
  {
    String localObject1 = null;
    StringBuffer localObject2;
    if ((paramString1 != null) && (paramString2 != null))
    {
      try
      {
        byte[] arrayOfByte = "".getBytes(paramString2);
      }
      catch (Exception localException) {}
      localObject2 = new StringBuffer();
      int i = -1;
      for (int j = 0; j < paramString1.length(); j++)
      {
        char c1 = paramString1.charAt(j);
        if (((c1 < 'a') || (c1 > 'z')) && ((c1 < 'A') || (c1 > 'Z')) && ((c1 < '0') || (c1 > '9')) && (" .-_~".indexOf(c1) <= -1))
        {
          if (i < 0) {
            i = j;
          }
        }
        else
        {
          if (i >= 0)
          {
            appendEncoded(paramString1.substring(i, j), localObject2, paramString2);
            i = -1;
          }
          if (c1 == ' ') {
            localObject2.append("%20");
          } else {
            localObject2.append(c1);
          }
        }
      }
      if (i >= 0) {
        appendEncoded(paramString1.substring(i, paramString1.length()), localObject2, paramString2);
      }
      localObject1 = localObject2.toString();
    }
    return localObject1;
  }
  
  /**
   * If the charset is unsupported, the whole run is left out of the output.
   */
  private static void appendEncoded(String paramString1, StringBuffer paramStringBuffer, String paramString2)
  {
    try
    {
      byte[] arrayOfByte = paramString1.getBytes(paramString2);
      int i = 0;
      while (i < arrayOfByte.length)
      {
        paramStringBuffer.append("%");
        char c1 = "0123456789ABCDEF".charAt((arrayOfByte[i] & 0xF0) >> 4);
        char c2 = "0123456789ABCDEF".charAt(arrayOfByte[i] & 0xF);
        paramStringBuffer.append(c1);
        paramStringBuffer.append(c2);
        i++;
      }
    }
    catch (Exception localException) {}
  }
}
