/*
 * Maps book attributes to drawable ids for tag icons and computes book cover sizes from dimension
 * resources and the screen width. The icon methods return -1 when nothing matches. Three of them
 * pick a black drawable when the settings report offline mode for the context from
 * ShareTextHelper. String lookups go through the PrisApp instance.
 */
package com.netease.b.subscribe;

import android.content.Context;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.app.PrisApp;
import com.netease.pris.book.model.MimeType;

public class BookTagHelper {
    public static String getAppString(int resId) {
        return PrisApp.getInstance().getString(resId);
    }
    public static String getFormattedString(int resId,Object...formatArgs) {
        return PrisApp.getInstance().getString(resId, formatArgs);
    }
    /**
     * Returns cell height over cell width; for example, 300 px high and 200 px wide gives 1.5. The
     * float multiply avoids integer division, which would truncate this to 1.
     */
    public static float getBookCellRatio() {
        Context context= ShareTextHelper.getContext();
        int bookHeight=context.getResources().getDimensionPixelSize(R.dimen.bookstore_model_matrix_book_item_cell_height);
        int bookWidth=context.getResources().getDimensionPixelSize(R.dimen.bookstore_model_matrix_book_item_cell_width);
        return bookHeight/(bookWidth*1.0f);
    }
    /**
     * Width is 25.3% of the screen width, truncated, and height keeps the cell ratio: on a 1080 px
     * screen with ratio 1.5, width is 273 and height 409 (409.5 truncated).
     */
    public static int[] getBookCoverSize(Context context) {
        int[] sizes = new int[2];
        sizes[0] = (int) (context.getResources().getDisplayMetrics().widthPixels * .253f);
        sizes[1] = (int) (sizes[0] * getBookCellRatio());
        return sizes;
    }
    
    /**
     * scaleX is a fraction of the screen width, but scaleY multiplies the resulting width, not the
     * screen height, so it acts as a height-to-width ratio. For example, 1080 px with 0.3 and 1.4
     * gives 324 by 453.
     */
    public static int[] getBookCoverSizeScaled(Context context,float scaleX,float scaleY) {
        int[] sizes = new int[2];
        sizes[0] = (int) (context.getResources().getDisplayMetrics().widthPixels * scaleX);
        sizes[1] = (int) (sizes[0] * scaleY);
        return sizes;
    }
    /**
     * Accepts either a short extension or the matching MimeType string, and epub has two MimeType
     * forms. An unknown format gives -1, and a null argument throws NullPointerException because
     * equals is called on it.
     */
    public static int getFormatTagIcon(String scaleFormat) {
        int icon=-1;
        if(scaleFormat.equals("epub")||scaleFormat.equals(MimeType.EPUB_ZIP.toString())||scaleFormat.equals(MimeType.EPUB.toString())) {
            icon=R.drawable.tag_epub;
        }else if(scaleFormat.equals("doc")||scaleFormat.equals(MimeType.DOC.toString())) {
            icon=R.drawable.tag_doc;
        }else if(scaleFormat.equals("pdf")||scaleFormat.equals(MimeType.PDF.toString())) {
            icon=R.drawable.tag_pdf;
        }else if(scaleFormat.equals("txt")||scaleFormat.equals(MimeType.TXT.toString())) {
            icon=R.drawable.tag_txt;
        }else if(scaleFormat.equals("umd")||scaleFormat.equals(MimeType.UMD.toString())) {
            icon=R.drawable.tag_umd;
        }
        return icon;
    }
    
    /**
     * Flags are tested in priority order bought, shared, free, trial, so a bought free book gets
     * the read tag; with no flag set the result is -1.
     */
    public static int getBookTagIcon(boolean isTrial,boolean isFree,boolean isPurse,boolean isBuy,boolean isShare){
        int icon=-1;
        if(PRISActivitySetting.isOfflineMode(ShareTextHelper.getContext())){
            if(isBuy){
                icon=R.drawable.book_tag_read_black;
            }else if(isShare){
                icon=R.drawable.book_tag_share_black;
            }else if(isFree){
                icon=R.drawable.book_tag_free_black;
            }else if(isTrial){
                icon=R.drawable.book_tag_excerpts_black;
            }
        }else{
            if(isBuy){
                icon=R.drawable.book_tag_read;
            }else if(isShare){
                icon=R.drawable.book_tag_share;
            }else if(isFree){
                icon=R.drawable.book_tag_free;
            }else if(isTrial){
                icon=R.drawable.book_tag_excerpts;
            }
        }
        return icon;
    }
    
    /**
     * Codes 1, 2 and 3 map to the read, excerpt and baoyue_tips icons; any other code gives -1.
     */
    public static int getBookTypeIcon(int bookType){
        int icon=-1;
        if(PRISActivitySetting.isOfflineMode(ShareTextHelper.getContext())){
            if(bookType==1){
                icon=R.drawable.book_tag_read_black;
            }else if(bookType==2){
                icon=R.drawable.book_tag_excerpts_black;
            }else if(bookType==3){
                icon=R.drawable.baoyue_tips_black;
            }
        }else{
            if(bookType==1){
                icon=R.drawable.book_tag_read;
            }else if(bookType==2){
                icon=R.drawable.book_tag_excerpts;
            }else if(bookType==3){
                icon=R.drawable.baoyue_tips;
            }
        }
        return icon;
    }
    
    /**
     * Reduced form of getBookTagIcon that tests only bought and trial, and bought wins when both
     * are set.
     */
    public static int getBookTagIconBasic(boolean isBuy,boolean isTrial){
        int icon=-1;
        if(PRISActivitySetting.isOfflineMode(ShareTextHelper.getContext())){
            if(isBuy){
                icon=R.drawable.book_tag_read_black;
            }else if(isTrial){
                icon=R.drawable.book_tag_excerpts_black;
            }
        }else{
            if(isBuy){
                icon=R.drawable.book_tag_read;
            }else if(isTrial){
                icon=R.drawable.book_tag_excerpts;
            }
        }
        return icon;
    }
}
