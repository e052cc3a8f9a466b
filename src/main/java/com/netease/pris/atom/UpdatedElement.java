/*
 * Holds an Atom updated timestamp, parsing its ISO 8601 text into a cached Date that the getters
 * turn into milliseconds or formatted text.
 */
package com.netease.pris.atom;

import com.netease.util.Iso8601DateFormat;
import com.netease.xml.AtomElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdatedElement extends AtomElement {
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date updated;

    public UpdatedElement() {
        super("updated");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // A failed parse is ignored and leaves any earlier cached date in place.
        try {
            updated = Iso8601DateFormat.sharedInstance().parse(text);
        }
        catch (Exception ignored) {
        }
    }

    // Parses the element text lazily when no date was cached yet.
    public Date getUpdated() {
        if (updated == null) {
            try {
                updated = Iso8601DateFormat.sharedInstance().parse(getText());
            }
            catch (Exception ignored) {
            }
        }
        return updated;
    }

    /**
     * Makes the next getUpdated parse the current text again.
     */
    public void clearUpdated() {
        updated = null;
    }

    public long getUpdatedMillis() {
        Date date = getUpdated();
        // 0 when the text could not be parsed.
        return date == null ? 0L : date.getTime();
    }

    public String getUpdatedText() {
        return formatDate(getUpdated());
    }

    public static String formatDate(Date date) {
        // Empty string for a null date, so getUpdatedText gives "" for unparsable text.
        return date == null ? "" : Iso8601DateFormat.sharedInstance().format(date);
    }
}
