/*
 * Exports a book's highlights either as plain text through the system share chooser or as an HTML
 * page queued as a task with PrisTaskManager. setData must run before export, because both paths
 * read the context, title, author, highlights and chapter list that it stores. export shows a
 * two-option list when AppPrefs.isOtherYd is true and otherwise goes straight to text. Option 0
 * queues the HTML task and records its id in pendingExportId, and resultListener matches that id
 * to show a success or failure toast. release unregisters the listener and drops the stored data.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.PRISActivityWBSetting;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoteExporter {

    /**
     * Set by setData and cleared by release; every export path uses it for resources, toasts and
     * starting the chooser.
     */
    Context context;

    /**
     * Used in the text and HTML headers and the task title, and it is the fallback name when a
     * highlight's chapter cannot be found.
     */
    String bookTitle;

    /**
     * Used only when logging the result of the HTML export task.
     */
    String bookId;

    private String bookAuthor;

    /**
     * -1 means no HTML export is waiting. Otherwise it holds the id returned by queueDetailedTask,
     * which resultListener compares against and then resets.
     */
    int pendingExportId = -1;

    /**
     * Highlights are exported in array order; when this is null, buildNotesText returns null.
     */
    private Highlight[] marks;

    /**
     * Searched by getChapterTitle; null makes every highlight fall back to the book title.
     */
    private List<ChapterInfo> chapters;

    public NoteExporter() {
        // Field initializers run before this body, so resultListener is already assigned here even
        // though it is declared further down. release is the only place that removes it again.
        PrisTaskManager.getInstance().addListener(resultListener);
    }

    /**
     * 打开系统分享框
     *
     * @param context 启动分享的Context
     * @param title   分享框标题
     * @param content 内容
     */
    public static void sendShareIntent(Context context, String title, String content) {
        // The plain-text send intent is wrapped in a chooser so the user picks the receiving app
        // each time.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * Replaces every export input at once. The highlight array and chapter list are kept by
     * reference, so later changes to them show up in the next export.
     */
    public void setData(Context context, String bookId, String bookTitle, String bookAuthor,
            Highlight[] marks, List<ChapterInfo> chapters) {
        this.context = context;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.marks = marks;
        this.chapters = chapters;
    }

    /**
     * Handles the choice from the list dialog that export shows. Position 0 is the task-based HTML
     * export and position 1 is the shared text export; any other position does nothing.
     */
    ListDialogListener optionListener = new ListDialogListener() {

        @Override
        public void onItemSelected(int position) {
            switch (position) {
            case 0: {
                // The HTML task is queued only when bindAccount returns false; a true result ends
                // this case without queuing, toasting or tracking.
                boolean isBindEvernote = PRISActivityWBSetting.bindAccount(context,
                        BlogSource.YoudaoNote);
                if (!isBindEvernote) {
                    ToastUtils.showToast(context, R.string.book_tag_export_processing);
                    String taskTitle = String.format(context.getResources().getString(
                            R.string.book_notes_export_title), bookTitle);
                    // buildHtml runs on this thread before queuing. The returned id is stored so
                    // resultListener can recognise this task, and a second queued export
                    // overwrites it, so only the latest one is reported.
                    pendingExportId = PrisTaskManager.getInstance().queueDetailedTask(taskTitle,
                            buildHtml(), null, null, null, "BookBody");
                    EventTracker.trackBookExportNote(context.getResources().getString(
                            R.string.book_tag_export_type_youdao));
                }
            }
                break;
            case 1: {
                exportAsText();
            }
                break;
            }
        }
    };

    public void export() {
        // The options dialog appears only when isOtherYd is true; otherwise no choice is offered
        // and text export runs directly.
        if (AppPrefs.isOtherYd()) {
            ListDialog.showWithHighlight(context, R.string.book_notes_export_subject,
                    R.array.book_tag_export_without_evernote, false, optionListener);
        } else {
            exportAsText();
        }
    }

    final void exportAsText() {
        // The export event is tracked before the text is built and shared.
        EventTracker.trackBookExportNote(context.getResources().getString(
                R.string.book_tag_export_type_other));
        StringBuffer sb = buildNotesText();
        String title = context.getResources().getString(R.string.book_notes_export_subject);
        sendShareIntent(context, title, sb.toString());
    }

    /**
     * Builds the plain-text export: an optional formatted title followed by a blank line, an
     * optional author line, then for each highlight its chapter title, the selected text, an
     * optional formatted note line and a blank separator line. For example, a highlight in chapter
     * "One" with text "abc" and no note adds "One\nabc\n\n".
     */
    private StringBuffer buildNotesText() {
        StringBuffer sb = null;
        Highlight[] highlights;
        // The field is copied into a local before the null check, and the loop below reads that
        // local.
        if ((highlights = marks) == null) {
            return null;
        }
        sb = new StringBuffer();
        if (!TextUtils.isEmpty(bookTitle)) {
            sb.append(
                    String.format(context.getResources().getString(
                            R.string.book_notes_export_title), bookTitle)).append("\n\n");
        }
        if (!TextUtils.isEmpty(bookAuthor)) {
            sb.append(
                    String.format(context.getResources().getString(
                            R.string.book_notes_export_author), bookAuthor)).append("\n");
        }
        for (Highlight mark : highlights) {
            // The chapter title is repeated for every highlight, even consecutive ones in the same
            // chapter, unlike the grouped headings in buildHtml.
            sb.append(getChapterTitle(mark.beginChapterId)).append("\n");
            // StringBuffer appends a null selectText as the text "null".
            sb.append(mark.selectText).append("\n");
            String markText = mark.markText;
            if (!TextUtils.isEmpty(markText)) {
                sb.append(
                        String.format(
                                context.getResources().getString(R.string.book_notes_export_tag),
                                markText)).append("\n");
            }
            sb.append("\n");
        }
        return sb;
    }

    /**
     * Finds a chapter name by linear search, comparing each ChapterInfo's author field
     * case-insensitively with the given id. The first match returns its text; no match, or a null
     * list, returns bookTitle. For example, an entry with author "c2" and text "Two" matches the
     * id "C2" and yields "Two".
     */
    private String getChapterTitle(String chapterUrl) {
        String title = bookTitle;
        if (chapters == null) {
            return title;
        }
        for (int i = 0; i < chapters.size(); i++) {
            ChapterInfo chapterInfo = chapters.get(i);
            if (chapterInfo.author.equalsIgnoreCase(chapterUrl)) {
                return chapterInfo.text;
            }
        }
        return title;
    }

    /**
     * Produces a complete, self-contained HTML page as one string: a fixed head, an inline
     * stylesheet, a header with the escaped title and optional author, one block per highlight,
     * and a closing source line.
     */
    final String buildHtml() {
        // The pattern gives each highlight's createTime as year-month-day and hours:minutes, with
        // no seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // 200 is only the starting capacity, and the buffer grows as the page is appended.
        StringBuffer sb = new StringBuffer(200);

        sb.append(" <!DOCTYPE html>\n");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head> <meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"
                + "    \n"
                + "<meta charset=\"utf-8\">"
                + "   \n</head>\n<body marginwidth=\"0\" marginheight=\"0\">\n"
                + "<div id=\"holder\">\n"
                + "\n"
                + "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n"
                + "    <meta http-equiv=\"content-language\" content=\"en\">");
        // The stylesheet is inline so the page needs no external files. .chapter is hidden by
        // default, and each chapter list written below overrides that with an inline display:
        // block.
        sb.append("<style type=\"text/css\">\n"
                + "/* reset */\n"
                + "html,body,h1,h2,h3,h4,h5,h6,div,dl,dt,dd,ul,ol,li,p,blockquote,pre,hr,figure,table,caption,th,td,form,fieldset,legend,input,button,textarea,menu{margin:0;padding:0;}\n"
                + "header,footer,section,article,aside,nav,hgroup,address,figure,figcaption,menu,details{display:block;}\n"
                + "table{border-collapse:collapse;border-spacing:0;}\n"
                + "caption,th{text-align:left;font-weight:normal;}\n"
                + "html,body,fieldset,img,iframe,abbr{border:0;}\n"
                + "i,cite,em,var,address,dfn{font-style:normal;}\n"
                + "[hidefocus],summary{outline:0;}\n"
                + "li{list-style:none;}\n"
                + "h1,h2,h3,h4,h5,h6,small{font-size:100%;}\n"
                + "sup,sub{font-size:83%;}\n"
                + "pre,code,kbd,samp{font-family:inherit;}\n"
                + "q:before,q:after{content:none;}\n"
                + "textarea{overflow:auto;resize:none;}\n"
                + "label,summary{cursor:default;}\n"
                + "a,button{cursor:pointer;}\n"
                + "h1,h2,h3,h4,h5,h6,em,strong,b{font-weight:bold;}\n"
                + "del,ins,u,s,a,a:hover{text-decoration:none;}\n"
                + "body,textarea,input,button,select,keygen,legend{font:12px/1.14 arial,\\5b8b\\4f53;color:#333;outline:0;}\n"
                + "body{background:#fff;}\n"
                + "a,a:hover{color:#333;}\n"
                + "\n"
                + "\n"
                + "body {\n"
                + "  background-color: #fbf7f4;\n"
                + "  padding-bottom: 10px;\n"
                + "  letter-spacing: -0.05em;\n"
                + "  font: 16px \\534E\\6587\\7EC6\\9ED1,sans-serif;\n"
                + "}\n"
                + ".news-header{\n"
                + "  margin: 64px 16px 16px 16px;\n"
                + "  height: 25px;\n"
                + "  line-height: 25px;}\n"
                + ".news-header .title{float: right;font-size: 24px;color: #1d2c33;font-weight: normal;}\n"
                + "\n"
                + ".author{ \n"
                + "  height: 10px;\n"
                + "  line-height: 10px;\n"
                + "  font-size: 10px;\n"
                + "  color: #999;\n"
                + "  padding: 0 16px;\n"
                + "}\n"
                + ".author p{float: right;}\n"
                + "\n"
                + ".chapter{\n"
                + "  margin-top:48px; \n"
                + "  display: none;\n"
                + "}\n"
                + ".chapter .c-title{font-size: 18px;font-weight: normal;color: #1d2c33;}\n"
                + ".news-layout {padding: 0 0 10px 0;}\n"
                + ".news-content {padding: 0 15px 0 15px;letter-spacing: normal;}\n"
                + "\n"
                + ".news-content p.c-title{margin-bottom: 32px;font-size: 18px;color: #1d2c33; text-indent: 0em;}\n"
                + ".news-content .contentCell{margin: 0 -15px;border-bottom: 1px solid #e6e3e0;}\n"
                + ".news-content .contentWrap{margin:28px 15px 16px 15px;}\n"
                + ".news-content .contentWrap .c-content{\n"
                + "  margin-left: 12px;\n"
                + "  font-size: 15px;\n"
                + "  color: #555;\n"
                + "  line-height: 1.4;\n"
                + "}\n"
                + ".news-content .contentWrap .c-contentWrap{position: relative;}\n"
                + ".news-content .contentWrap .c-contentWrap b{\n"
                + "  position: absolute;\n"
                + "  top: 4px;;\n"
                + "  display: inline-block;\n"
                + "  width: 3px;\n"
                + "  height: 15px;\n"
                + "  background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAAPAgMAAABchJ1XAAAACVBMVEXJSDzJSDzJSDxvlEUFAAAAAnRSTlPDxApNTxwAAAAPSURBVHheY1BgWIETqgAAg9oIzVzBMlQAAAAASUVORK5CYII=)center center no-repeat;\n"
                + "}\n"
                + ".news-content .contentWrap .c-noteWrap{\n"
                + "  position: relative;\n"
                + "  margin-top: 10px;\n"
                + "  color: #999;\n"
                + "  line-height: 1.2em;\n"
                + "}\n"
                + ".news-content .contentWrap .c-noteWrap b{\n"
                + "  float: left;\n"
                + "  margin-left: 12px;\n"
                + "  display: inline-block;\n"
                + "  width: 28px;\n"
                + "  height: 28px;\n"
                + "  font-size: 12px;\n"
                + "  font-weight: normal;\n"
                + "}\n"
                + ".news-content .contentWrap .c-note{\n"
                + "  margin-left: 35px;\n"
                + "  padding-left: 10px;\n"
                + "  border-left: solid 1px #e6e3e0;\n"
                + "  font-size: 12px;\n"
                + "  line-height: 1.4;\n"
                + "}\n"
                + ".news-content .contentWrap .c-time{\n"
                + "  margin-top:16px; \n"
                + "  margin-left: 12px; \n"
                + "  color: #999;\n"
                + "  font-size: 10px;\n"
                + "}\n"
                + "\n"
                + ".from{margin: 10px 15px 32px;font-size: 10px;color: #999;letter-spacing: normal;}\n"
                + "@media only screen and (-webkit-min-device-pixel-ratio: 2){\n"
                + "  .news-content .contentWrap .c-contentWrap b{\n"
                + "    background: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAYAAAAeAgMAAAByJ4ctAAAACVBMVEXJSDzJSDzJSDxvlEUFAAAAAnRSTlMQwKc1HdkAAAAXSURBVAgdY5RSY8xSY1z1jZoIaKCUGgC48iv/Brx0awAAAABJRU5ErkJggg==)center center no-repeat;\n"
                + "  }\n" + "}\n" + "</style> ");
        sb.append("<input type=\"hidden\" class=\"article-type\" value=\"news\">\n"
                + "    <input type=\"hidden\" class=\"swf-url\" value=\"\">\n"
                + "    <div id=\"pris-container\" class=\"news-layout\">");
        // 标题, 作者，...
        sb.append("        <div class=\"news-header\">\n");
        // String.valueOf turns a null title into the text "null" before it is escaped, so the
        // header is always written.
        sb.append("            <h1 class=\"title\">").append(TextUtils.htmlEncode(String.valueOf(bookTitle))).append("</h1>\n");
        sb.append("        </div>\n");
        // The author block is left out entirely when the author is empty.
        if (!TextUtils.isEmpty(bookAuthor)) {
            sb.append("        <div class=\"author\">\n");
            sb.append("            <p>").append(TextUtils.htmlEncode(bookAuthor)).append("</p>\n");
            sb.append("        </div>\n");
        }
        sb.append("        <div class=\"news-content\">\n");
        // Holds the previous highlight's chapter title so that consecutive highlights in one
        // chapter share a heading. Starting from null makes the first highlight always open a
        // chapter.
        String lastFilterId = null;
        // Grouping follows array order only: chapter titles A, A, B, A produce headings A, B, A.
        for (Highlight mark : marks) {
            String chapterTitle = getChapterTitle(mark.beginChapterId);
            // When the chapter changes, a visible list is opened and the escaped chapter heading
            // is written.
            if (!chapterTitle.equals(lastFilterId)) {
                sb.append("            <ul class=\"chapter\" style=\"display: block;\">\n");
                sb.append("              <h2 class=\"c-title\">").append(TextUtils.htmlEncode(chapterTitle))
                        .append("</h2>\n");
            }
            sb.append("              <div class=\"contentCell\">\n");
            sb.append("                <div class=\"contentWrap\">\n");
            sb.append("                  <div class=\"c-contentWrap\">\n");
            sb.append("                    <b></b>\n");
            // All user text is HTML-escaped; a null selectText is shown as "null".
            sb.append("                    <div class=\"c-content\">").append(TextUtils.htmlEncode(String.valueOf(mark.selectText)))
                    .append("</div>\n");
            sb.append("                  </div>\n");
            // The note block with its marker appears only when the highlight has non-empty mark
            // text.
            if (!TextUtils.isEmpty(mark.markText)) {
                sb.append("                  <div class=\"c-noteWrap\">\n");
                sb.append("                    <b>注</b>\n");
                sb.append("                    <div class=\"c-note\">").append(TextUtils.htmlEncode(mark.markText))
                        .append("</div>\n");
                sb.append("                  </div>\n");
            }
            // Every highlight gets a time line, whether or not it has a note.
            sb.append("                    <div class=\"c-time\">")
                    .append(sdf.format(mark.createTime)).append("</div>\n");
            sb.append("                </div> \n");
            sb.append("              </div>\n");
            // This uses the same test as the opening, evaluated before lastFilterId changes, so
            // every list opened in an iteration is closed in that same iteration.
            if (!chapterTitle.equals(lastFilterId)) {
                sb.append("            </ul>\n\n");
            }
            // This must come after both checks; updating it earlier would make the closing test
            // disagree with the opening one.
            lastFilterId = chapterTitle;
        }
        // The source line comes from a string resource and is appended without escaping.
        String noteFrom = context.getString(R.string.book_tag_export_tail);
        sb.append("           <div class=\"from\">").append(noteFrom).append("</div>\n");
        sb.append("        </div>\n");
        sb.append("    </div>\n");
        sb.append("</body></html>\n");
        return sb.toString();
    }

    /**
     * Receives task notifications from PrisTaskManager and handles only the task whose id equals
     * pendingExportId. Resetting the id to -1 first means a repeated notification for the same
     * task is ignored.
     */
    ResultHandler resultListener = new ResultHandler() {

        @Override
        public void notifyLoginState(int taskId, boolean isError) {
            if (pendingExportId == taskId) {
                pendingExportId = -1;
                // Both branches log event 4196 with bookId, and the last argument is 0 on error or
                // 1 on success.
                if (isError) {
                    ToastUtils.showToast(context, R.string.book_tag_export_result_error);
                    ActionTracker.logEvent(4196, bookId, "youdaonote", 0);
                } else {
                    ToastUtils.showToast(context, R.string.book_tag_export_result_success);
                    ActionTracker.logEvent(4196, bookId, "youdaonote", 1);
                }
            }
        }
    };

    /**
     * Unregisters resultListener and clears the stored references. bookId and pendingExportId are
     * left unchanged, and setData must run again before another export.
     */
    public void release() {
        PrisTaskManager.getInstance().removeListener(resultListener);
        context = null;
        bookTitle = null;
        bookAuthor = null;
        marks = null;
        chapters = null;
    }

}
