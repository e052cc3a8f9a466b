package com.netease.pris.activity.view;

class TickerThread extends Thread {

    /**
     * enclosing class (owner) that started the running of this ticker.
     */
    final TouchInterceptor owner;
    /**
     * "true" if an explicit request has been made to stop this thread.
     */
    private boolean stopped = false;

    TickerThread(TouchInterceptor owner) {
      super();
      this.owner = owner;
    }

    /**
     * stop this thread
     */
    public void stopTicker() {
      this.stopped = true;
    }
    /**
     * periodically post a message to the containing {@link TouchInterceptor}'s {@link Handler} 
     * in order to update the display
     */
    @Override
    public void run() {
      // Only stopTicker ends the loop. An interrupt is swallowed and ticking goes on.
      while (!stopped) {
        owner.handler.sendEmptyMessage(0);
        try {
          // A 20 ms pause gives about 50 messages per second.
          Thread.sleep(20);
        } catch (InterruptedException e) {
        }
      }
    }
  }
