/*
 * Builds a notification from parsed feed tags: createChild sends each message tag to a PrisMessage
 * and each app tag to an ItemInfo bound to its node, and still adds every child to the tree. A
 * PrisMessage reads its values from its element when asked, or from plain string fields once it
 * has been restored from a parcel, so the same getters serve both the parsed and the parceled
 * form.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.atom.data.Subscribe;
import com.netease.xml.AtomElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The pris:notification element of a feed: the system messages ("pris:message") and the app
 * recommendations ("pris:app") that come with it. Other children (pris:btag, pris:control) stay
 * in the tree for getChild.
 */
public class PRISNotification extends AtomElement {

    /**
     * Created on the first message tag, so it stays null rather than empty when none arrives; the
     * app list is created the same way.
     */
    private List<PrisMessage> messages;

    private List<ItemInfo> appRecommendations;

    public PRISNotification() {
        super("pris:notification");
    }

    @Override
    public AtomElement createChild(String tag, String text) {
        AtomElement ret;
        if ("pris:message".equals(tag)) {
            PrisMessage message = new PrisMessage();
            if (messages == null) {
                messages = new LinkedList<PrisMessage>();
            }
            messages.add(message);
            // The message's own element goes into the tree instead of a new one, so the element
            // the message later reads from is the same one placed in the tree.
            ret = message.element;
            if (text != null) {
                ret.setText(text);
            }
        } else if ("pris:app".equals(tag)) {
            ret = new AtomElement(tag, text);
            ItemInfo info = new ItemInfo();
            info.setNode(ret);
            if (appRecommendations == null) {
                appRecommendations = new LinkedList<ItemInfo>();
            }
            appRecommendations.add(info);
        } else {
            ret = new AtomElement(tag, text);
        }
        return addChild(ret);
    }

    /**
     * Null when the notification held no message.
     */
    public List<PrisMessage> getMessages() {
        return messages;
    }

    public List<ItemInfo> getAppRecommendations() {
        return appRecommendations;
    }

    /**
     * One system message: id, title, updated time, link, text or xhtml content. The subscriptions
     * it names are filled in by the screen that shows it.
     */
    public static class PrisMessage implements Parcelable {

        /**
         * Stays empty for a message rebuilt from a parcel, which is why each getter uses its field
         * first and falls back to this element only when the field is null.
         */
        final AtomElement element;

        private String id;

        private String title;

        private String href;

        private String content;

        private String xhtml;

        private String updated;

        /**
         * Neither map is written to the parcel, so a restored message starts with both maps empty.
         */
        private Map<String, Subscribe> subscribes = new HashMap<String, Subscribe>();

        /**
         * The books the message links to, by source id.
         */
        private Map<String, Subscribe> sourceSubscribes = new HashMap<String, Subscribe>();

        PrisMessage() {
            element = new AtomElement("pris:message");
        }

        /**
         * Reads the six strings in the order writeToParcel writes them; changing one side alone
         * shifts every later field.
         */
        PrisMessage(Parcel in) {
            this();
            id = in.readString();
            title = in.readString();
            href = in.readString();
            content = in.readString();
            xhtml = in.readString();
            updated = in.readString();
        }

        public String getId() {
            return id != null ? id : element.getChildText("id");
        }

        /** The pris:message element itself, as parsed from the feed. */
        public AtomElement getNode() {
            return element;
        }

        private AtomElement getContentElement() {
            return element.getChild("content");
        }

        public String getTitle() {
            return title != null ? title : element.getChildText("title");
        }

        public String getHref() {
            if (href == null) {
                AtomElement link = element.getChild("link");
                return link != null ? link.getAttribute("href") : null;
            }
            return href;
        }

        public String getContent() {
            if (content == null) {
                AtomElement c = getContentElement();
                // Content whose type attribute is xhtml is left to getXhtml, so for any one
                // content element at most one of the two returns its text.
                return c != null && !"xhtml".equals(c.getAttribute("type")) ? c.getText() : null;
            }
            return content;
        }

        public String getXhtml() {
            if (xhtml == null) {
                AtomElement c = getContentElement();
                return c != null && "xhtml".equals(c.getAttribute("type")) ? c.getText() : null;
            }
            return xhtml;
        }

        /**
         * A message with no xhtml content is shown as plain text.
         */
        public boolean isText() {
            return TextUtils.isEmpty(getXhtml());
        }

        /**
         * The updated time in the Atom (RFC 3339) form; null when absent or unreadable.
         */
        public Date getUpdatedDate() {
            String value = updated != null ? updated : element.getChildText("updated");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            // The patterns are tried in turn and the first that parses wins. A value with an
            // offset and no fraction takes the first; one with milliseconds fails the first at the
            // dot and takes the second; one with a space in place of T and no offset takes the
            // third, read in the default time zone. Each attempt builds its own formatter, so none
            // is shared between threads. A pattern the platform cannot build throws
            // IllegalArgumentException and is skipped like a failed parse.
            String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd HH:mm:ss"};
            for (String pattern : patterns) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(value);
                } catch (ParseException e) {
                } catch (IllegalArgumentException e) {
                }
            }
            return null;
        }

        public Map<String, Subscribe> getSubscribes() {
            return subscribes;
        }

        public void setSubscribes(Map<String, Subscribe> subscribes) {
            this.subscribes = subscribes;
        }

        public Map<String, Subscribe> getSourceSubscribes() {
            return sourceSubscribes;
        }

        public Map<String, Subscribe> getBookSubscribes() {
            // Returns the same map as getSourceSubscribes, so a change made through one shows
            // through the other.
            return sourceSubscribes;
        }

        public void setSourceSubscribes(Map<String, Subscribe> sourceSubscribes) {
            this.sourceSubscribes = sourceSubscribes;
        }

        /**
         * The page to show for the message, built from its xhtml content.
         */
        public void setXhtml(String xhtml) {
            this.xhtml = xhtml;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Values are written through the getters, so a parsed message is flattened into plain
            // strings. The updated line repeats the fallback of getUpdatedDate so that the raw
            // text is kept rather than a Date.
            dest.writeString(getId());
            dest.writeString(getTitle());
            dest.writeString(getHref());
            dest.writeString(getContent());
            dest.writeString(getXhtml());
            dest.writeString(updated != null ? updated : element.getChildText("updated"));
        }

        public static final Parcelable.Creator<PrisMessage> CREATOR = new Parcelable.Creator<PrisMessage>() {
            public PrisMessage createFromParcel(Parcel in) {
                return new PrisMessage(in);
            }

            public PrisMessage[] newArray(int size) {
                return new PrisMessage[size];
            }
        };
    }
}
