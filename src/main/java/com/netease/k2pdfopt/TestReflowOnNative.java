/*
 * Wraps the k2pdfopt native reflow library. The constructor loads the shared object from the PDF
 * plugin's folder for the device CPU, and the native methods then reflow from a file path or a
 * byte array.
 */
package com.netease.k2pdfopt;

import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;
import com.netease.util.PDEEngine;

public class TestReflowOnNative {
    String cacheFileName;
    /**
     * This is an instance field starting false, so every new instance attempts the load again.
     */
    boolean sHasLoadLibrary = false;

    // native function
    public native byte[] doPdfReflow(String src, String filename, int w, int h, int dpi, int ispdf);
    public native void doVoidPdfReflow(String defaultPath, String defaultFamilyPath, String inName, int w, int h, int dpi, int ispdf, boolean isArrangement);
    public native int getTotalPageNumber();
    public native byte[] doPdfReflow_stream(byte[] bfpdf, int w, int h, int dpi, int ispdf);
    
    
    public TestReflowOnNative() {
        if (!sHasLoadLibrary) {
            // 动态加载库文件
            try {
                // The path is the plugin path + "lib/" + CPU arch + "/libk2pdfopt.so", so the
                // plugin path must end with a separator. If loading fails the flag stays false,
                // and any call to a native method then throws UnsatisfiedLinkError.
                String libPath = PluginManager.getInstance().getPluginPathForType(MimeType.PDF)
                        + "lib/" + PDEEngine.getCpuArchName() + "/" + "libk2pdfopt.so";
                System.load(libPath);
                sHasLoadLibrary = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                sHasLoadLibrary = false;
            }
        }
    }

}
