/*
 * Plays a local video file on a SurfaceHolder, using a fresh MediaPlayer for each play call that
 * finds its file. play releases any earlier player and prepares the new one asynchronously; the
 * prepared listener then starts playback and seeks to the stored position. stop releases the
 * player and clears the reference. Call setDisplay before play, because the holder is applied only
 * when a player is created.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.File;

public class SystemMediaPlayer
{
  private Context context;
  private final String TAG = "SystemMediaPlayer";
  
  private MediaPlayer.OnCompletionListener completionListener;
  public boolean playing = false;
  /**
   * Position in milliseconds; 0 means start from the beginning without seeking.
   */
  int seekPosition;
  private SurfaceHolder surfaceHolder;
  MediaPlayer mediaPlayer;
  
  public SystemMediaPlayer(Context context, MediaPlayer.OnCompletionListener completionListener)
  {
    this.context = context;
    this.completionListener = completionListener;
  }
  
  private void setListeners()
  {
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      @Override
      public void onPrepared(MediaPlayer player)
      {
        mediaPlayer.start();
        if (seekPosition != 0) {
          seekTo(seekPosition);
        }
      }
    });
    mediaPlayer.setOnCompletionListener(completionListener);
    // Returning false lets MediaPlayer go on to call the completion listener after an error.
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      @Override
      public boolean onError(MediaPlayer player, int what, int extra)
      {
        return false;
      }
    });
    // Playback is started again after each seek, including the one issued from onPrepared.
    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
    {
      @Override
      public void onSeekComplete(MediaPlayer player)
      {
        mediaPlayer.start();
      }
    });
  }
  
  public void stop()
  {
    if (mediaPlayer != null)
    {
      playing = false;
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }
  
  public void seekTo(int position)
  {
    if (mediaPlayer != null) {
      mediaPlayer.seekTo(position);
    }
  }
  
  public void setDisplay(SurfaceHolder holder)
  {
    surfaceHolder = holder;
  }
  
  public void play(String path)
  {
    play(path, 0);
  }
  
  public void play(String path, int position)
  {
    seekPosition = position;
    File file = new File(path);
    // A missing file is reported to StatsReporter and logged as an error, and any current player
    // is left untouched.
    if (!file.exists())
    {
      StatsReporter.recordEncodedUrl("SystemMediaPlayer::play::video no exists");
      HmcpLogUtil.error("SystemMediaPlayer", "视频文件路径错误");
      return;
    }
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    playing = true;
    try
    {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(3);
      mediaPlayer.setDataSource(file.getAbsolutePath());
      mediaPlayer.setDisplay(surfaceHolder);
      mediaPlayer.prepareAsync();
      setListeners();
    }
    catch (Exception e)
    {
      StatsReporter.recordEncodedUrl("SystemMediaPlayer::play::" + e.toString());
      StatsReporter.recordEvent("12029");
      e.printStackTrace();
    }
  }
  
  /**
   * Null before the first successful play and after stop.
   */
  public MediaPlayer getMediaPlayer()
  {
    return mediaPlayer;
  }
}
