/*
 * Runs a traceroute executable kept in the app's data directory against a host and returns its
 * output. traceRoute first test-launches the binary. If that fails, it copies the bundled
 * traceroute asset there and marks it executable. It then resolves the host and runs the binary on
 * the numeric address. Any failure yields null.
 */
package com.netease.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class TracerouteRunner
{
  private static boolean extractTraceroute(Context context)
  {
    try
    {
      InputStream in = context.getAssets().open("traceroute");
      int count;
      byte[] buffer = new byte[8192];
      // The target is the parent of getFilesDir, the app's data directory, and an existing file
      // there is overwritten.
      FileOutputStream out = new FileOutputStream(new File(new StringBuilder(String.valueOf(context.getFilesDir().getParentFile().getPath())).append("/traceroute").toString()));
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      in.close();
      out.close();
      // Owner-executable permission; the chmod process is waited for.
      Runtime.getRuntime().exec(new StringBuilder("chmod 744 ").append(context.getFilesDir().getParentFile().getPath()).append("/traceroute").toString()).waitFor();
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  private static boolean isTracerouteRunnable(Context context)
  {
    try
    {
      // A successful exec is the whole test; exec throws when the file is missing or cannot be
      // executed.
      Runtime.getRuntime().exec(new StringBuilder(String.valueOf(context.getFilesDir().getParentFile().getPath())).append("/traceroute").toString());
      return true;
    }
    catch (Exception e) {}
    return false;
  }
  
  public static String traceRoute(Context context, String host)
  {
    String result = null;
    if (!isTracerouteRunnable(context)) {
      extractTraceroute(context);
    }
    Process process = null;
    try
    {
      // Resolving first means an unknown host throws here and returns null without running the
      // binary.
      InetAddress address = InetAddress.getByName(host);
      String command = new StringBuilder(String.valueOf(context.getFilesDir().getParentFile().getPath())).append("/traceroute ").append(address.getHostAddress()).toString();
      process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      StringBuffer output = new StringBuffer();
      for (;;)
      {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        // Each output line gets a newline ending, and the loop ends when the process closes its
        // output.
        output.append(line).append('\n');
      }
      result = output.toString();
    }
    catch (Exception e) {}
    finally
    {
      if (process != null) {
        // The process is destroyed on every path so it never outlives the call.
        process.destroy();
      }
    }
    return result;
  }
}
