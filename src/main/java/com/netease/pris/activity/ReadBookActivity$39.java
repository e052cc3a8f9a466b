package com.netease.pris.activity;

import com.netease.pris.offline.ProcessListener;

class ReadBookActivity$39 implements ProcessListener {
   final ReadBookActivity activity;

   ReadBookActivity$39(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public int onStatusChanged(final int status, final Object data) {
      // download states come on the task's thread; the toasts are shown on the UI thread
      this.activity.runOnUiThread(new Runnable() {
         public void run() {
            switch(status) {
            case 2:
               activity.onOfflineFailed(data);
               break;
            case 7:
               activity.onOfflineSucceeded(data);
               break;
            default:
               break;
            }
         }
      });
      return 0;
   }
}
