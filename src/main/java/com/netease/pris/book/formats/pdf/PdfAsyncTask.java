package com.netease.pris.book.formats.pdf;

import android.os.AsyncTask;

/**
 * The background task the PDF views render, size and search pages with.
 */
public abstract class PdfAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
