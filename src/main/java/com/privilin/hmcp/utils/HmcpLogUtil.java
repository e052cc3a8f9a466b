/*
 * Thin wrappers over android.util.Log that prefix every tag with "saas_sdk-" and log only when the
 * matching AppConfig flag (debug, info or error) is on. For example, tag "Net" is logged under
 * "saas_sdk-Net".
 */
package com.privilin.hmcp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.AppConfig;

public class HmcpLogUtil
{
  public static void debug(String tag, String message)
  {
    if (AppConfig.debugLogEnabled)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("saas_sdk-");
      builder.append(tag);
      Log.d(builder.toString(), message);
    }
  }
  
  /**
   * Delegates with an empty message, which the three-argument form replaces with "error".
   */
  public static void error(String tag, Exception exception)
  {
    error(tag, "", exception);
  }
  
  public static void error(String tag, String message)
  {
    if (AppConfig.errorLogEnabled)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("saas_sdk-");
      builder.append(tag);
      Log.e(builder.toString(), message);
    }
  }
  
  public static void error(String tag, String message, Exception exception)
  {
    if (AppConfig.errorLogEnabled)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("saas_sdk-");
      builder.append(tag);
      String fullTag = builder.toString();
      // An empty or null message becomes "error", so the log line has text beside the stack trace.
      if (TextUtils.isEmpty(message)) {
        message = "error";
      }
      Log.e(fullTag, message, exception);
    }
  }
  
  public static void info(String tag, String message)
  {
    if (AppConfig.infoLogEnabled)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("saas_sdk-");
      builder.append(tag);
      Log.i(builder.toString(), message);
    }
  }
}
