/*
 * Priority queue of tasks split into five vectors, drained in the order type 4, 3, 2, any other
 * type, then 0. put files a task by the low eight bits of its type, and bit 0x100 puts it at the
 * head. take blocks while all five vectors are empty, and poll and removeAt index across them as
 * one list in that order. transfer retypes tasks and moves them between vectors, and getAllOf
 * pulls out the tasks of a class. The public methods work under one static lock and leave the
 * inherited items vector untouched.
 */
package com.netease.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class TaskQueue<T extends Task>
  extends SyncVectorBase<T>
{
  Vector<T> typeFour = new Vector();
  Vector<T> typeThree = new Vector();
  Vector<T> typeTwo = new Vector();
  Vector<T> otherQueue = new Vector();
  Vector<T> typeZero = new Vector();
  /**
   * Because this lock is static, every TaskQueue instance shares one monitor, and a put on one
   * queue wakes the takers of all of them.
   */
  private static final Object[] lock = new Object[0];
  
  public TaskQueue() {}
  
  public T take()
  {
    synchronized (lock)
    {
      // Waits at most once; a wakeup from put, from clear or from an interrupt falls through to
      // poll, which returns null if the vectors are still empty.
      if ((this.otherQueue.size() <= 0) && (this.typeZero.size() <= 0) && (this.typeTwo.size() <= 0) && (this.typeThree.size() <= 0) && (this.typeFour.size() <= 0)) {
        try
        {
          lock.wait();
        }
        catch (Exception e) {}
      }
      return poll();
    }
  }
  
  private void moveInstances(Vector<T> from, Vector<T> to, Class<?> type)
  {
    // Scanning backwards keeps unvisited indices valid after each removal and appends matches in
    // reverse, so a matching [a, b, c] arrives as c, b, a.
    for (int i = from.size() - 1; i >= 0; i--)
    {
      T task = from.elementAt(i);
      if (type.isInstance(task))
      {
        from.remove(i);
        to.add(task);
      }
    }
  }
  
  public T poll()
  {
    synchronized (lock)
    {
      return removeAt(0);
    }
  }
  
  public void put(T task, int type)
  {
    if (task == null) {
      return;
    }
    boolean atHead;
    // Example: type 0x102 inserts at the head of typeTwo, while types 1 or 5 fall to otherQueue.
    if ((type & 0x100) != 0) {
      atHead = true;
    } else {
      atHead = false;
    }
    type &= 0xFF;
    synchronized (lock)
    {
      switch (type)
      {
      case 0: 
        if (atHead) {
          this.typeZero.insertElementAt(task, 0);
        } else {
          this.typeZero.add(task);
        }
        break;
      case 2: 
        if (atHead) {
          this.typeTwo.insertElementAt(task, 0);
        } else {
          this.typeTwo.add(task);
        }
        break;
      case 3: 
        if (atHead) {
          this.typeThree.insertElementAt(task, 0);
        } else {
          this.typeThree.add(task);
        }
        break;
      case 4: 
        if (atHead) {
          this.typeFour.insertElementAt(task, 0);
        } else {
          this.typeFour.add(task);
        }
        break;
      default: 
        if (atHead) {
          this.otherQueue.insertElementAt(task, 0);
        } else {
          this.otherQueue.add(task);
        }
        break;
      }
      lock.notifyAll();
      return;
    }
  }
  
  public T removeAt(int index)
  {
    if (index >= 0)
    {
      synchronized (lock)
      {
        // The index runs over the five vectors as if they were concatenated: with sizes 2, 0, 3,
        // index 3 reaches typeTwo element 1. Out-of-range indexes give null.
        if (index < this.typeFour.size()) {
          return this.typeFour.remove(index);
        }
        index -= this.typeFour.size();
        if (index < this.typeThree.size()) {
          return this.typeThree.remove(index);
        }
        index -= this.typeThree.size();
        if (index < this.typeTwo.size()) {
          return this.typeTwo.remove(index);
        }
        index -= this.typeTwo.size();
        if (index < this.otherQueue.size()) {
          return this.otherQueue.remove(index);
        }
        index -= this.otherQueue.size();
        if (index < this.typeZero.size()) {
          return this.typeZero.remove(index);
        }
        return null;
      }
    }
    return null;
  }
  
  /**
   * Moves every task whose type equals fromType into the list for toType and sets its type to
   * toType without the 0x100 bit. Each batch is prepended, so the list visited last ends up
   * first; the flag reverses the visiting order.
   */
  public void transfer(int fromType, int toType)
  {
    // fromType is compared with getType() unmasked, while toType keeps only its low eight bits
    // once the flag is read.
    if (fromType < 0) {
      return;
    }
    boolean reverse;
    if ((toType & 0x100) != 0) {
      reverse = true;
    } else {
      reverse = false;
    }
    toType &= 0xFF;
    synchronized (lock)
    {
      // Uses the same mapping as put, so unknown types go to otherQueue.
      Vector target = queueFor(toType);
      if (reverse)
      {
        moveItems(this.typeZero, target, fromType, reverse, toType);
        moveItems(this.otherQueue, target, fromType, reverse, toType);
        moveItems(this.typeTwo, target, fromType, reverse, toType);
        moveItems(this.typeThree, target, fromType, reverse, toType);
        moveItems(this.typeFour, target, fromType, reverse, toType);
      }
      else
      {
        moveItems(this.typeFour, target, fromType, reverse, toType);
        moveItems(this.typeThree, target, fromType, reverse, toType);
        moveItems(this.typeTwo, target, fromType, reverse, toType);
        moveItems(this.otherQueue, target, fromType, reverse, toType);
        moveItems(this.typeZero, target, fromType, reverse, toType);
      }
    }
  }
  
  private Vector<T> queueFor(int type)
  {
    switch (type & 0xFF)
    {
    case 0: 
      return this.typeZero;
    case 2: 
      return this.typeTwo;
    case 3: 
      return this.typeThree;
    case 4: 
      return this.typeFour;
    }
    return this.otherQueue;
  }
  
  private void moveItems(Vector<T> from, Vector<T> to, int fromType, boolean reverse, int toType)
  {
    // Tasks already in the target vector stay where they are.
    if (from == to) {
      return;
    }
    List<T> moved = new LinkedList<T>();
    // The backward scan collects matches last-first, which the reverse below undoes; null entries
    // are skipped.
    for (int i = from.size() - 1; i >= 0; i--)
    {
      T task = from.elementAt(i);
      if ((task != null) && (task.getType() == fromType))
      {
        from.remove(i);
        task.setType(toType);
        moved.add(task);
      }
    }
    if (moved.size() > 0)
    {
      // moved items go to the head of the target queue in their original order
      Collections.reverse(moved);
      to.addAll(0, moved);
    }
  }
  
  @Override
  public void clear()
  {
    // Overrides the base clear to use the shared static lock, and wakes waiting takers so that
    // take returns null.
    synchronized (lock)
    {
      this.typeFour.clear();
      this.typeThree.clear();
      this.typeTwo.clear();
      this.otherQueue.clear();
      this.typeZero.clear();
      lock.notifyAll();
      return;
    }
  }
  
  public Vector<T> getAllOf(Class<?> type)
  {
    // Matching tasks are removed, not copied, vector by vector in drain order, with each vector's
    // matches reversed; a null class gives null.
    Vector result = null;
    if (type != null)
    {
      result = new Vector();
      synchronized (lock)
      {
        moveInstances(this.typeFour, result, type);
        moveInstances(this.typeThree, result, type);
        moveInstances(this.typeTwo, result, type);
        moveInstances(this.otherQueue, result, type);
        moveInstances(this.typeZero, result, type);
      }
    }
    return result;
  }
}
