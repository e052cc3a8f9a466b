/*
 * Collects throughput samples from a running byte count and summarises them. addSample turns each
 * interval's byte delta into a speed. averageShortfallBelow sorts the list in place, and getMedian
 * and getLowerQuartile index into the list, so they return order statistics only after that sort.
 */
package com.privilin.hmcp.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedGatherer
{
  private int intervalMs;
  private long lastBytes = 0L;
  private long lastTime;
  private SpeedTestConfig config;
  private List<Float> speeds;
  
  public SpeedGatherer(int intervalMs, long lastTime, SpeedTestConfig speedTestConfig)
  {
    this.intervalMs = intervalMs;
    this.lastTime = lastTime;
    this.config = speedTestConfig;
    this.speeds = new ArrayList<Float>();
  }
  
  public float getLowerQuartile()
  {
    return speeds.get(speeds.size() / 4).floatValue();
  }
  
  /**
   * Skips the config.skipCount lowest samples, then averages threshold minus speed over the
   * samples below threshold. Example: sorted 1,2,3,4,6,8 with skip 3 and threshold 5 gives 1.
   */
  public float averageShortfallBelow(float threshold)
  {
    float result = 0.0F;
    int skip = config.skipCount;
    Collections.sort(speeds);
    int i = skip;
    float sum = 0.0F;
    while (i < speeds.size())
    {
      float speed = speeds.get(i).floatValue();
      if (speed < threshold) {
        sum += threshold - speed;
        i++;
        continue;
      }
      if (i - skip >= 1) {
        result = sum / (i - skip);
      }
      break;
    }
    return result;
  }
  
  /**
   * Example: value 10 and factor 5 with the default ratio 0.8 and scale 1 give 6.
   */
  public float normalize(float value, float factor)
  {
    return (value - config.ratio * factor) / config.scale;
  }
  
  /**
   * Both time and bytes are cumulative. Calls made before intervalMs has passed are ignored, and
   * their bytes count toward the next sample. With bytes and milliseconds the result is kilobytes
   * per second; for example, 500000 bytes over 1000 ms gives 500.
   */
  public void addSample(long time, long bytes)
  {
    long elapsed = time - lastTime;
    if (elapsed >= intervalMs)
    {
      long previousBytes = lastBytes;
      lastBytes = bytes;
      lastTime = time;
      float f = (lastBytes - previousBytes) / (elapsed / 1000.0F) / 1000.0F;
      speeds.add(f);
      StringBuilder builder = new StringBuilder();
      builder.append("CloudTest>> speed_test_time(");
      builder.append(intervalMs);
      builder.append("): ");
      builder.append((long) f);
      HmcpLogUtil.info("SpeedGather", builder.toString());
    }
  }
  
  public float getMedian()
  {
    return speeds.get(speeds.size() / 2).floatValue();
  }
  
  /**
   * A comma precedes every value, so 1.5 and 2.0 give ",1.5,2.0" and an empty list gives "".
   */
  public String toCsv()
  {
    StringBuilder builder = new StringBuilder();
    for (Float speed : speeds)
    {
      builder.append(",");
      builder.append(speed);
    }
    return builder.toString();
  }
  
  public static class SpeedTestConfig
  {
    public String url = "https://sdk.example/saas_test_20M.data";
    public int threadCount = 3;
    public int skipCount = 3;
    public float scale = 1.0F;
    public float ratio = 0.8F;
  }
}
