/*
 * Removes one page's cached files on the worker thread: first the page JPG for the given index,
 * then its output directory under the book's path.
 */
package com.netease.k2pdfopt;

import java.io.File;

class DeleteReflowTask implements Runnable {
    final ReflowManager owner;
    int index;

    public DeleteReflowTask(ReflowManager owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        File file = new File(PagePaths.getPageJpgPath(owner.bookDir, index));
        owner.deleteFile(file);
        File dir = new File(PagePaths.getPageDirPath(owner.bookDir, index));
        owner.deleteFile(dir);
    }
}
