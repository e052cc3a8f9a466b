/*
 * Passes the positive answer of message dialog 27 to BookTocActivity.confirmOperation, together
 * with the data given at construction; other dialogs and buttons are ignored.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class TocDialogListener implements MessageDialogListener {
     final BookTocActivity toc;
     /**
      * Handed back unchanged to confirmOperation.
      */
     Object callbackData;
     
     public TocDialogListener(BookTocActivity toc, Object d) {
         this.toc = toc;
         callbackData = d;
     }
     

     @Override
     public void onResult(int which, int msgId, boolean isChecked) {
         switch (msgId) {
         case 27:
             // -1 is the positive button
             if (which == -1) {
                 toc.confirmOperation(callbackData);
             }
             break;

         default:
             break;
         }
     }
    
}
