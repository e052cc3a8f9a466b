/*
 * Wraps a Vector that is also its own monitor, so clear empties it and wakes every thread waiting
 * on it.
 */
package com.netease.util;

import java.util.Vector;

public class SyncVectorBase<T>
{
  protected Vector<T> items = new Vector();
  
  public SyncVectorBase() {}
  
  public void notifyWaiters()
  {
    synchronized (this.items)
    {
      this.items.notifyAll();
      return;
    }
  }
  
  public void clear()
  {
    synchronized (this.items)
    {
      this.items.removeAllElements();
      this.items.notifyAll();
      return;
    }
  }
}
