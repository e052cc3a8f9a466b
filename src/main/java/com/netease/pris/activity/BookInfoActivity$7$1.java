/*
 * Runnable that, when run, binds an account for a fixed blog source through PRISActivityWBSetting,
 * using the enclosing listener's activity.
 */
package com.netease.pris.activity;

import com.netease.pris.atom.BlogSource;

class BookInfoActivity$7$1 implements Runnable {
    final /* synthetic */ BookInfoActivity$7 outer;

    BookInfoActivity$7$1(BookInfoActivity$7 outerListener) {
        this.outer = outerListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        PRISActivityWBSetting.bindAccount(this.outer.activity, BlogSource.BaiduWenku);
    }
}
