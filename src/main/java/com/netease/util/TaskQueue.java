package com.netease.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Tasks live in five lists; poll and removeAt visit them as type 4, 3, 2, other, then 0.
 */
public class TaskQueue<T extends Task>
  extends SyncVectorBase<T>
{
  Vector<T> typeFour = new Vector();
  Vector<T> typeThree = new Vector();
  Vector<T> typeTwo = new Vector();
  Vector<T> otherQueue = new Vector();
  Vector<T> typeZero = new Vector();
  /**
   * Static, so every TaskQueue instance shares this one monitor, and a put on any queue wakes
   * takers on all of them.
   */
  private static final Object[] lock = new Object[0];
  
  public TaskQueue() {}
  
  public T take()
  {
    synchronized (lock)
    {
      // Waits only once: if nothing is queued when it wakes, or it is interrupted, poll returns
      // null.
      if ((this.otherQueue.size() <= 0) && (this.typeZero.size() <= 0) && (this.typeTwo.size() <= 0) && (this.typeThree.size() <= 0) && (this.typeFour.size() <= 0)) {
        try
        {
          lock.wait();
        }
        catch (Exception localException) {}
      }
      return poll();
    }
  }
  
  private void moveInstances(Vector<T> paramVector1, Vector<T> paramVector2, Class<?> paramClass)
  {
    // Scanning backwards keeps unvisited indexes stable, but appends matches in reverse list
    // order.
    for (int i = paramVector1.size() - 1; i >= 0; i--)
    {
      T localTask = paramVector1.elementAt(i);
      if (paramClass.isInstance(localTask))
      {
        paramVector1.remove(i);
        paramVector2.add(localTask);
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
  
  /**
   * Low byte picks the list (0, 2, 3, 4, any other value goes to the other list); bit 0x100
   * inserts at the head. E.g. 0x102 puts the task first in typeTwo. Null is ignored.
   */
  public void put(T paramT, int paramInt)
  {
    if (paramT == null) {
      return;
    }
    boolean bool;
    if ((paramInt & 0x100) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    paramInt &= 0xFF;
    synchronized (lock)
    {
      switch (paramInt)
      {
      case 0: 
        if (bool) {
          this.typeZero.insertElementAt(paramT, 0);
        } else {
          this.typeZero.add(paramT);
        }
        break;
      case 2: 
        if (bool) {
          this.typeTwo.insertElementAt(paramT, 0);
        } else {
          this.typeTwo.add(paramT);
        }
        break;
      case 3: 
        if (bool) {
          this.typeThree.insertElementAt(paramT, 0);
        } else {
          this.typeThree.add(paramT);
        }
        break;
      case 4: 
        if (bool) {
          this.typeFour.insertElementAt(paramT, 0);
        } else {
          this.typeFour.add(paramT);
        }
        break;
      default: 
        if (bool) {
          this.otherQueue.insertElementAt(paramT, 0);
        } else {
          this.otherQueue.add(paramT);
        }
        break;
      }
      lock.notifyAll();
      return;
    }
  }
  
  /**
   * The index counts across all lists in removal order: with 2 tasks of type 4 and 3 of type 3,
   * index 3 is the second type-3 task. Negative or too large gives null.
   */
  public T removeAt(int paramInt)
  {
    if (paramInt >= 0)
    {
      synchronized (lock)
      {
        if (paramInt < this.typeFour.size()) {
          return this.typeFour.remove(paramInt);
        }
        paramInt -= this.typeFour.size();
        if (paramInt < this.typeThree.size()) {
          return this.typeThree.remove(paramInt);
        }
        paramInt -= this.typeThree.size();
        if (paramInt < this.typeTwo.size()) {
          return this.typeTwo.remove(paramInt);
        }
        paramInt -= this.typeTwo.size();
        if (paramInt < this.otherQueue.size()) {
          return this.otherQueue.remove(paramInt);
        }
        paramInt -= this.otherQueue.size();
        if (paramInt < this.typeZero.size()) {
          return this.typeZero.remove(paramInt);
        }
        return null;
      }
    }
    return null;
  }
  
  /**
   * Moves every task whose type equals paramInt1 into the list for paramInt2 and sets its type to
   * paramInt2 without the 0x100 bit. Each batch is prepended, so the list visited last ends up
   * first; the flag reverses the visiting order.
   */
  public void transfer(int paramInt1, int paramInt2)
  {
    if (paramInt1 < 0) {
      return;
    }
    boolean bool;
    if ((paramInt2 & 0x100) != 0) {
      bool = true;
    } else {
      bool = false;
    }
    paramInt2 &= 0xFF;
    synchronized (lock)
    {
      Vector localVector = queueFor(paramInt2);
      if (bool)
      {
        moveItems(this.typeZero, localVector, paramInt1, bool, paramInt2);
        moveItems(this.otherQueue, localVector, paramInt1, bool, paramInt2);
        moveItems(this.typeTwo, localVector, paramInt1, bool, paramInt2);
        moveItems(this.typeThree, localVector, paramInt1, bool, paramInt2);
        moveItems(this.typeFour, localVector, paramInt1, bool, paramInt2);
      }
      else
      {
        moveItems(this.typeFour, localVector, paramInt1, bool, paramInt2);
        moveItems(this.typeThree, localVector, paramInt1, bool, paramInt2);
        moveItems(this.typeTwo, localVector, paramInt1, bool, paramInt2);
        moveItems(this.otherQueue, localVector, paramInt1, bool, paramInt2);
        moveItems(this.typeZero, localVector, paramInt1, bool, paramInt2);
      }
    }
  }
  
  private Vector<T> queueFor(int paramInt)
  {
    switch (paramInt & 0xFF)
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
  
  private void moveItems(Vector<T> paramVector1, Vector<T> paramVector2, int paramInt1, boolean paramBoolean, int paramInt2)
  {
    // Tasks already in the target list stay where they are.
    if (paramVector1 == paramVector2) {
      return;
    }
    List<T> localLinkedList = new LinkedList<T>();
    // Backwards, so removing an element does not shift the indexes still to be visited.
    for (int i = paramVector1.size() - 1; i >= 0; i--)
    {
      T localTask = paramVector1.elementAt(i);
      if ((localTask != null) && (localTask.getType() == paramInt1))
      {
        paramVector1.remove(i);
        localTask.setType(paramInt2);
        localLinkedList.add(localTask);
      }
    }
    if (localLinkedList.size() > 0)
    {
      // moved items go to the head of the target queue in their original order
      Collections.reverse(localLinkedList);
      paramVector2.addAll(0, localLinkedList);
    }
  }
  
  @Override
  public void clear()
  {
    // Empties all five lists; woken takers then get null.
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
  
  public Vector<T> getAllOf(Class<?> paramClass)
  {
    Vector localVector = null;
    if (paramClass != null)
    {
      localVector = new Vector();
      synchronized (lock)
      {
        moveInstances(this.typeFour, localVector, paramClass);
        moveInstances(this.typeThree, localVector, paramClass);
        moveInstances(this.typeTwo, localVector, paramClass);
        moveInstances(this.otherQueue, localVector, paramClass);
        moveInstances(this.typeZero, localVector, paramClass);
      }
    }
    return localVector;
  }
}
