/*
 * A checked exception with no-argument, message and message-plus-cause constructors, so any method
 * throwing it must declare it.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

public class EpubException extends Exception {
    private static final long serialVersionUID = 1L;

    public EpubException() {
        super();
    }

    public EpubException(String message) {
        super(message);
    }

    public EpubException(String message, Throwable cause) {
        super(message, cause);
    }
}
