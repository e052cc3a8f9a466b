/*
 * A single-line, centred label that can be sized from a character count or measured from its text,
 * and whose text can be cut to a length limit. computeLeft and computeTop only store a position
 * that callers set and read back.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 样式标签控件
 */
public class PrisLabelItem extends TextView {
    private int computeLeft;
    private int computeTop;

    public PrisLabelItem(Context context) {
        super(context);
        init();
    }

    public PrisLabelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.setSingleLine();
        this.setIncludeFontPadding(false);
        this.setGravity(Gravity.CENTER);
    }

    public void setCharWidth(int wordCount, float proportionHeight) {
        if (wordCount > 0) {
            // Width is wordCount times the width of one full-width glyph: 14 px and 4 give 56, and
            // a proportion of 0.5 then gives a height of 28, each plus padding. A proportion of 0
            // or less leaves the height unchanged.
            float textWidth = this.getPaint().measureText("字") * wordCount;
            float textHeight = textWidth * proportionHeight;

            int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
            this.setWidth(Math.round(textWidth) + paddingWidth);
            if (textHeight > 0) {
                this.setHeight(this.getPaddingTop() + this.getPaddingBottom()
                        + Math.round(textHeight));
            }
        }
    }

    public int getComputeWidth() {
        int result = 0;
        if (this.getText() == null) {
            result = this.getPaddingLeft() + this.getPaddingRight();
        } else {
            // Measured with the current paint, so the result is the single-line text width plus
            // horizontal padding, whatever width the view was laid out at.
            float textWidth = this.getPaint().measureText(this.getText().toString());

            int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
            result = Math.round(textWidth) + paddingWidth;
        }

        return result;
    }

    public void setComputeLeft(int left) {
        this.computeLeft = left;
    }

    public void setComputeTop(int top) {
        this.computeTop = top;
    }

    public int getComputeLeft() {
        return this.computeLeft;
    }

    public int getComputeTop() {
        return this.computeTop;
    }

    public void setLimitedText(String strText, int maxTextLen) {
        // 中文不能超过maxTextLen个，英文不能超过其两倍
        if (maxTextLen > 0 && !TextUtils.isEmpty(strText)) {
            // Only the first character decides the limit; it counts as half-width when it encodes
            // to one byte in the default charset. With a limit of 4, abcdefghij becomes abcdefgh,
            // and a six-character Chinese string keeps four characters. Empty text, or a limit of
            // 0 or less, is set unchanged.
            String firstText = String.valueOf(strText.charAt(0));
            if (firstText.getBytes().length == 1) {
                maxTextLen *= 2; // 半角字符是全角字符的两倍
                if (strText.length() > maxTextLen) {
                    strText = strText.substring(0, maxTextLen);
                }
            } else {
                if (strText.length() > maxTextLen) {
                    strText = strText.substring(0, maxTextLen);
                }
            }
        }
        this.setText(strText);
    }
}
