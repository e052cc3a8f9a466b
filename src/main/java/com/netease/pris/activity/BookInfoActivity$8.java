package com.netease.pris.activity;

import com.netease.pris.offline.ProcessListener;

class BookInfoActivity$8 implements ProcessListener {
    final BookInfoActivity activity;

    BookInfoActivity$8(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public int onStatusChanged(int what, Object info) {
        // info must be a String. split takes a regex, so the pipe is escaped; "id|40|x|false|y"
        // gives five fields.
        String[] downloadTmp = ((String) info).split("\\|");
        // records of five or more fields whose fourth field is "true" are not forwarded to the UI
        if (downloadTmp.length < 5 || !downloadTmp[3].equals("true")) {
            String bookId = downloadTmp[0];
            // The runnable touches views, so it is posted to the UI thread.
            this.activity.runOnUiThread(new BookInfoActivity$8$1(this, info, downloadTmp));
        }
        return 0;
    }
}
