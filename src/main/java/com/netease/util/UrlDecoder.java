package com.netease.util;

import java.io.UnsupportedEncodingException;

public class UrlDecoder
{
  static String defaultCharset = "UTF-8";
  
  public UrlDecoder() {}
  
  public static String decode(String paramString)
  {
    try
    {
      // An unsupported charset gives null.
      paramString = decode(paramString, defaultCharset);
      return paramString;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException) {}
    return null;
  }
  
  public static String decode(String paramString1, String paramString2)
    throws UnsupportedEncodingException
  {
    int i = paramString1.length();
    // Escapes shrink the text, so long input starts with half its length as capacity.
    StringBuffer localStringBuffer = new StringBuffer(i > 500 ? i / 2 : i);
    if (paramString2.length() == 0) {
      throw new UnsupportedEncodingException("URLDecoder: empty string enc parameter");
    }
    byte[] arrayOfByte = null;
    boolean bool = false;
    int j = 0;
    while (j < i)
    {
      char c2 = paramString1.charAt(j);
      switch (c2)
      {
      default: 
        localStringBuffer.append(c2);
        j++;
        break;
      case '+': 
        localStringBuffer.append(' ');
        j++;
        // Records that something was decoded; otherwise the same input instance is returned.
        bool = true;
        break;
      case '%': 
        try
        {
          if (arrayOfByte == null) {
            // Each byte takes three characters, so (remaining)/3 bounds any escape run; e.g. 9
            // characters left gives 3 bytes. Allocated once, at the first '%', where the most
            // input remains.
            arrayOfByte = new byte[(i - j) / 3];
          }
          int k = 0;
          // Consecutive escapes are decoded together so multibyte sequences become whole
          // characters.
          while ((j + 2 < i) && (c2 == '%'))
          {
            arrayOfByte[(k++)] = ((byte)Integer.parseInt(paramString1.substring(j + 1, j + 3), 16));
            j += 3;
            if (j < i) {
              c2 = paramString1.charAt(j);
            }
          }
          // A '%' with fewer than two characters after it ends here.
          if ((j < i) && (c2 == '%')) {
            throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
          }
          localStringBuffer.append(new String(arrayOfByte, 0, k, paramString2));
          bool = true;
        }
        catch (NumberFormatException localNumberFormatException)
        {
          throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + localNumberFormatException.getMessage());
        }
        break;
      }
    }
    return bool ? localStringBuffer.toString() : paramString1;
  }
}
