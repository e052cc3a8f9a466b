package com.netease.pris.activity;

import com.netease.pris.offline.ProcessListener;

class ReadBookActivity$39 implements ProcessListener {
   final ReadBookActivity activity;

   ReadBookActivity$39(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public int onStatusChanged(int status, Object data) {
      switch(status) {
      case 2:
         this.activity.onOfflineSucceeded(data);
         break;
      case 7:
         this.activity.onOfflineFailed(data);
         break;
      default:
         break;
      }

      return 0;
   }
}
