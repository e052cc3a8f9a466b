package com.netease.service.task;

/** a state holder for transfer progress */
class ProgressState {
  /** last progress percentage */
  public long lastPercent;
  /** copied size */
  public long downloaded;
  /** progress in percentage */
  public float percent;
  /** total size of all pending fonts */
  public long totalLength;
  
  /**
   * downloaded and percent belong to the current font and are reset by startNext. lastPercent and
   * totalLength cover the whole queue.
   */
  final FontDownloadTask owner;
  
  ProgressState(FontDownloadTask owner) {
	  this.owner = owner;
  }
  
}
