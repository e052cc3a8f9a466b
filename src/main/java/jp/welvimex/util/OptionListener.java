/*
 * A callback for a yes-or-no answer: DownloadTipsView passes true for confirm and false for
 * cancel.
 */
package jp.welvimex.util;

public interface OptionListener {
    void onOptionChosen(boolean yesOrNo);
}
