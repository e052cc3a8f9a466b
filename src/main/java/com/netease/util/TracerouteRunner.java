package com.netease.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

/**
 * Runs a traceroute binary copied from the asset "traceroute" into the parent of the app's files
 * directory.
 */
public class TracerouteRunner
{
  private static boolean extractTraceroute(Context paramContext)
  {
    try
    {
      InputStream localInputStream = paramContext.getAssets().open("traceroute");
      int i;
      byte[] arrayOfByte = new byte[8192];
      FileOutputStream localFileOutputStream = new FileOutputStream(new File(new StringBuilder(String.valueOf(paramContext.getFilesDir().getParentFile().getPath())).append("/traceroute").toString()));
      while ((i = localInputStream.read(arrayOfByte)) != -1) {
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
      localInputStream.close();
      localFileOutputStream.close();
      // Owner-executable permission; the chmod process is waited for.
      Runtime.getRuntime().exec(new StringBuilder("chmod 744 ").append(paramContext.getFilesDir().getParentFile().getPath()).append("/traceroute").toString()).waitFor();
      return true;
    }
    catch (Exception localException) {}
    return false;
  }
  
  private static boolean isTracerouteRunnable(Context paramContext)
  {
    try
    {
      // Runs the binary without arguments; true only means the process could be started.
      Runtime.getRuntime().exec(new StringBuilder(String.valueOf(paramContext.getFilesDir().getParentFile().getPath())).append("/traceroute").toString());
      return true;
    }
    catch (Exception localException) {}
    return false;
  }
  
  /**
   * Returns the output lines, each ending in '\n', or null on any failure, including host lookup.
   * Blocks until the process closes its output.
   */
  public static String traceRoute(Context paramContext, String paramString)
  {
    String str = null;
    if (!isTracerouteRunnable(paramContext)) {
      extractTraceroute(paramContext);
    }
    Process localProcess = null;
    try
    {
      // Only the resolved numeric address is placed in the command line.
      InetAddress localInetAddress = InetAddress.getByName(paramString);
      String localCommand = new StringBuilder(String.valueOf(paramContext.getFilesDir().getParentFile().getPath())).append("/traceroute ").append(localInetAddress.getHostAddress()).toString();
      localProcess = Runtime.getRuntime().exec(localCommand);
      BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
      StringBuffer localStringBuffer = new StringBuffer();
      for (;;)
      {
        String line = localBufferedReader.readLine();
        if (line == null) {
          break;
        }
        localStringBuffer.append(line).append('\n');
      }
      str = localStringBuffer.toString();
    }
    catch (Exception localException) {}
    finally
    {
      if (localProcess != null) {
        localProcess.destroy();
      }
    }
    return str;
  }
}
