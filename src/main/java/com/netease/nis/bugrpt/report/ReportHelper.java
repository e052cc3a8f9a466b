/*
 * Gives the "crashlog" folder under the app's private files directory, where ReportBuilder looks
 * for saved reports; the folder is not created here.
 */
package com.netease.nis.bugrpt.report;

import android.content.Context;

import java.io.File;

/**
 * Where the reporter keeps its saved reports.
 */
public class ReportHelper {

    private final File logDir;

    public ReportHelper(Context context) {
        this.logDir = new File(context.getFilesDir(), "crashlog");
    }

    public File getLogDir() {
        return logDir;
    }
}
