/*
 * Runs queued commands one at a time on a single background thread, in FIFO order, with a 200 ms
 * pause after each loop pass. The queue vector is both the list and the lock and wait monitor:
 * enqueue adds a command and wakes the thread, and take blocks while the queue is empty. The
 * current field holds the command in progress, so cancellation and getRunningIndex can see a
 * running ReflowTask under the same lock. Cancelling only sets the task's flag, which the task
 * itself checks between its steps.
 */
package com.netease.k2pdfopt;

import com.netease.Log.Logger;

import java.util.Vector;

class CommandThread extends Thread {
    final ReflowManager owner;
    Vector<Runnable> queue = new Vector<Runnable>();
    Runnable current;

    boolean running = true;

    public CommandThread(ReflowManager owner) {
        this.owner = owner;
    }

    public void enqueue(Runnable command) {
        synchronized (queue) {
            queue.add(command);
            queue.notify();
        }
    }

    /**
     * Waits only once when the queue is empty, so a wakeup or interrupt with nothing queued
     * returns null, which run skips.
     */
    public Runnable take() {
        Runnable command = null;
        synchronized (queue) {
            if (queue.size() == 0) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (queue.size() > 0) {
                command = queue.remove(0);
            }
        }
        return command;
    }

    @Override
    public void run() {
        Logger.d("TAG", "CommandThread run");
        while (running) {
            current = take();
            if (current != null) {
                current.run();
                synchronized (queue) {
                    current = null;
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelReflows() {
        synchronized (queue) {
            if (current != null && current instanceof ReflowTask) {
                ((ReflowTask) current).setCancelled(true);
            }

            // Walks backward so removing an entry does not shift the ones still to be checked;
            // non-reflow commands such as deletes stay queued.
            for (int i = queue.size() - 1; i >= 0; i--) {
                Runnable run = queue.get(i);
                if (run instanceof ReflowTask) {
                    ((ReflowTask) run).setCancelled(true);
                    queue.remove(i);
                }
            }
        }
    }
    
    /**
     * Same as cancelReflows but leaves a running ReflowTask alone, so it can finish.
     */
    public void cancelQueued() {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                Runnable run = queue.get(i);
                if (run instanceof ReflowTask) {
                    ((ReflowTask) run).setCancelled(true);
                    queue.remove(i);
                }
            }
        }
    }

    /**
     * Gives -1 when nothing is running, when the command is not a ReflowTask, or when it has been
     * cancelled.
     */
    public int getRunningIndex(){
        synchronized (queue) {
            if (current != null && current instanceof ReflowTask) {
                try {
                    ReflowTask task = (ReflowTask)current;
                    if (task.cancelled) {
                        return -1;
                    }
                    return task.getIndex();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }
}
