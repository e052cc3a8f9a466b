package com.netease.nis.bugrpt;

import com.netease.nis.bugrpt.report.ReportBuilder;

/**
 * Runs a ReportBuilder once the handler has been set up.
 */
class ReportRunnable implements Runnable {

    private final CrashHandler handler;
    private final ReportBuilder builder;

    ReportRunnable(CrashHandler handler, ReportBuilder builder) {
        this.handler = handler;
        this.builder = builder;
    }

    @Override
    public void run() {
        if (handler.context != null) {
            builder.run();
        }
    }
}
