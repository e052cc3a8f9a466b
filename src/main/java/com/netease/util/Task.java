/*
 * Gives a queued item an integer type that TaskQueue reads and rewrites.
 */
package com.netease.util;

public abstract interface Task
{
  public abstract void setType(int type);
  
  public abstract int getType();
}
