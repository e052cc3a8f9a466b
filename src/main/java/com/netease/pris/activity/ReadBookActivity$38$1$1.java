package com.netease.pris.activity;

class ReadBookActivity$38$1$1 implements Runnable {
   final ReadBookActivity$38$1 outer$38$1;

   ReadBookActivity$38$1$1(ReadBookActivity$38$1 listener) {
      this.outer$38$1 = listener;
   }

   @Override
   public void run() {
      this.outer$38$1.outer$38.activity.rootLayout.removeView(this.outer$38$1.outer$38.activity.overlay);
      this.outer$38$1.outer$38.activity.contentView.setVisibility(0);
      this.outer$38$1.outer$38.activity.overlay = null;
   }
}
