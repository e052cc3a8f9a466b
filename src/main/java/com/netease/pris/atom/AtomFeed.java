/*
 * Builds a typed view of a feed document as a parser hands it one child tag at a time: createChild
 * looks at each tag name, swaps in a specialised node class for some tags, keeps a reference to
 * the node in a field, and appends it to the child list. The getters then read those fields and
 * return null, -1, 0 or 1 when a tag never arrived. Links, ok elements and error elements build up
 * in lists that are created on first use. The four opensearch paging tags share one holder that is
 * also created on first use. Entry tags produce standalone AtomEntry objects, and release drops
 * the author and the three lists.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.AtomElement;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.holder.AdTimingHolder;

import java.util.LinkedList;
import java.util.List;

/**
 * Root element tagged feed, with its two namespace declarations set at construction and guarded by
 * the setAttribute override.
 */
public class AtomFeed extends AtomElement {

    /**
     * Raw element from the templateParam tag; getTemplateParamText returns its text.
     */
    AtomElement templateParam;

    /**
     * CategoryNode built for the category tag; when the tag repeats, the field holds the last one
     * seen.
     */
    CategoryNode category;

    /**
     * Node from pris:notification; getNotificationItems reads its app recommendations through it.
     */
    PRISNotification notification;

    /**
     * Plain element from the author tag; getAuthorName reads its name child, and release clears
     * it.
     */
    AtomElement author;

    @Override
    public AtomElement createChild(String tag, String text) {
        AtomElement ret = new AtomElement(tag, text);
        if (!TextUtils.isEmpty(tag)) {
            switch (tag.charAt(0)) {
                case 'a':
                    if (tag.equals("author")) {
                        author = ret;
                    }
                    break;
                case 'b':
                    if (tag.equals("btag")) {
                        btag = ret;
                    }
                    break;
                case 'c':
                    if (tag.equals("cipher")) {
                        cipher = ret;
                    } else if (tag.equals("corrwords")) {
                        // Typed nodes are constructed without the text, so the setText call after
                        // the switch is what gives them the text the discarded generic element was
                        // built with.
                        ret = corrWords = new CorrWordsNode();
                    } else if (tag.equals("category")) {
                        ret = category = new CategoryNode();
                    }
                    break;
                case 'e':
                    // entries are not attached to the feed
                    if (tag.equals("entry")) {
                        // Returning here skips both setText and addChild, and no field keeps the
                        // entry, so the caller receives an AtomEntry that the feed does not track.
                        return new AtomEntry();
                    }
                    break;
                case 'i':
                    if (tag.equals("id")) {
                        feedId = ret;
                    }
                    break;
                case 'l':
                    if (tag.equals("link")) {
                        // Every link is kept in arrival order, both in the links list and as a
                        // child; getLink later returns the earliest match for a type.
                        ret = new Link();
                        addLink((Link) ret);
                    }
                    break;
                case 'o':
                    // All four opensearch tags share one holder, created by whichever arrives
                    // first. itemsPerPage goes to primary, startIndex to secondary, totalResults
                    // to tertiary and Query to quaternary, whatever order they come in.
                    if (tag.equals("opensearch:itemsPerPage")) {
                        if (openSearch == null) {
                            openSearch = new AdTimingHolder();
                        }
                        openSearch.setPrimary(ret);
                    } else if (tag.equals("opensearch:Query")) {
                        if (openSearch == null) {
                            openSearch = new AdTimingHolder();
                        }
                        openSearch.setQuaternary(ret);
                    } else if (tag.equals("opensearch:startIndex")) {
                        if (openSearch == null) {
                            openSearch = new AdTimingHolder();
                        }
                        openSearch.setSecondary(ret);
                    } else if (tag.equals("opensearch:totalResults")) {
                        if (openSearch == null) {
                            openSearch = new AdTimingHolder();
                        }
                        openSearch.setTertiary(ret);
                    }
                    break;
                case 'p':
                    // ok and error tags may repeat, so each one is appended to its list instead of
                    // replacing a field.
                    if (tag.equals("pris:ok")) {
                        ret = new OkElement();
                        addOk((OkElement) ret);
                    } else if (tag.equals("pris:error")) {
                        ret = new ErrorElement();
                        addError((ErrorElement) ret);
                    } else if (tag.equals("pris:entry_status")) {
                        ret = entryStatus = new EntryStatusElement();
                    } else if (tag.equals("pris:subscribe")) {
                        ret = subscribe = new SubscribeNode();
                    } else if (tag.equals("pris:notification")) {
                        ret = notification = new PRISNotification();
                    } else if (tag.equals("pris:banner")) {
                        banner = ret;
                    } else if (tag.equals("prompt")) {
                        ret = prompt = new Prompt();
                    }
                    break;
                case 'r':
                    if (tag.equals("related")) {
                        related = ret;
                    } else if (tag.equals("recommend")) {
                        ret = recommend = new Recommend();
                    }
                    break;
                case 's':
                    if (tag.equals("slogan")) {
                        slogan = ret;
                    } else if (tag.equals("subtitle")) {
                        subtitle = ret;
                    }
                    break;
                case 't':
                    if (tag.equals("title")) {
                        title = ret;
                    } else if (tag.equals("templateParam")) {
                        templateParam = ret;
                    }
                    break;
                case 'u':
                    if (tag.equals("updated")) {
                        ret = updated = new UpdatedElement();
                    }
                    break;
                case 'z':
                    if (tag.equals("zhuanti")) {
                        zhuanti = ret;
                    }
                    break;
                default:
                    break;
            }
        }
        // A null text leaves the element as built; a non-null text is applied to whichever element
        // was chosen above, typed or generic.
        if (text != null) {
            ret.setText(text);
        }
        // The created child is returned as addChild gives it back.
        return addChild(ret);
    }

    // id
    AtomElement feedId;

    // title
    AtomElement title;

    // subtitle
    AtomElement subtitle;

    // updated
    UpdatedElement updated;

    AtomElement btag;

    // link
    LinkedList<Link> links;

    // pris:ok
    LinkedList<OkElement> oks;

    // pris:error
    LinkedList<ErrorElement> errors;

    // pris:entry_status
    EntryStatusElement entryStatus;

    // pris:subscribe
    SubscribeNode subscribe;

    /**
     * cipher supplies the text for getCipherText and the nonce attribute for getNonce.
     */
    AtomElement cipher;

    /**
     * The banner's v and h attributes give getBannerColumns and getBannerRows.
     */
    AtomElement banner;

    /**
     * related holds entry children for getEntries and a words child for getSearchWords.
     */
    AtomElement related;

    /**
     * The slogan's children bc, sep, logo, bv and v feed the colour, logo and image getters below.
     */
    AtomElement slogan;

    /**
     * Returned as a raw element by getZhuantiElement.
     */
    AtomElement zhuanti;

    // corrwords
    CorrWordsNode corrWords;

    /**
     * Typed nodes read through getPrompt and getRecommendedEntries.
     */
    Prompt prompt;

    Recommend recommend;

    // itemsPerPage, totalResults, startIndex
    AdTimingHolder openSearch;

    /**
     * Calls super.setAttribute directly because the override below refuses both namespace names.
     */
    public AtomFeed() {
        super("feed");
        super.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
        super.setAttribute("xmlns:pris", "http://www.163.com/pris/1.0");
    }

    // the namespace attributes are fixed by the constructor
    @Override
    public void setAttribute(String name, String value) {
        // Any other name, null included, reaches the parent unchanged.
        if (!"xmlns".equals(name) && !"xmlns:pris".equals(name)) {
            super.setAttribute(name, value);
        }
    }

    /**
     * The lists are created on the first add, so a feed without any of these tags keeps them null,
     * and getLinks then returns null rather than an empty list.
     */
    private void addLink(Link link) {
        if (links == null) {
            links = new LinkedList<Link>();
        }
        links.add(link);
    }

    private void addOk(OkElement ok) {
        if (oks == null) {
            oks = new LinkedList<OkElement>();
        }
        oks.add(ok);
    }

    private void addError(ErrorElement error) {
        if (errors == null) {
            errors = new LinkedList<ErrorElement>();
        }
        errors.add(error);
    }

    @Override
    public void release() {
        if (author != null) {
            author = null;
        }
        if (links != null) {
            links.clear();
            links = null;
        }
        if (oks != null) {
            oks.clear();
            oks = null;
        }
        if (errors != null) {
            errors.clear();
            errors = null;
        }
    }

    public boolean hasTitle() {
        return title != null;
    }

    public boolean hasOpenSearch() {
        return openSearch != null;
    }

    /**
     * Null when no pris:notification tag arrived; otherwise whatever the node's app
     * recommendations are.
     */
    public List<ItemInfo> getNotificationItems() {
        return notification == null ? null : notification.getAppRecommendations();
    }

    public PRISNotification getNotification() {
        return notification;
    }

    public String getTitleText() {
        if (hasTitle()) {
            return title.getText();
        }
        return null;
    }

    public String getSubtitleText() {
        if (subtitle != null) {
            return subtitle.getText();
        }
        return null;
    }

    public String getIdText() {
        if (feedId != null) {
            return feedId.getText();
        }
        return null;
    }

    public AtomElement getZhuantiElement() {
        return zhuanti;
    }

    public String getCipherText() {
        return cipher == null ? null : cipher.getText();
    }

    public String getNonce() {
        return cipher == null ? null : cipher.getAttribute("nonce");
    }

    public String getAuthorName() {
        if (author != null) {
            // Returns the text of the author's name child, or null when the author or that child
            // is absent.
            AtomElement name = author.getChild("name");
            if (name != null) {
                return name.getText();
            }
        }
        return null;
    }

    public String getTemplateParamText() {
        return templateParam != null ? templateParam.getText() : null;
    }

    /**
     * Scans links in arrival order and returns the first whose type matches, so duplicate rels
     * resolve to the earliest one. Null entries are skipped, and the result is null when nothing
     * matches or there are no links.
     */
    public Link getLink(LinkType type) {
        if (links != null) {
            for (Link link : links) {
                if (link != null && link.getRelType() == type) {
                    return link;
                }
            }
        }
        return null;
    }

    public final String getLinkHref(LinkType type) {
        Link link = getLink(type);
        return link != null ? link.getHref() : null;
    }

    public long getTotalResults() {
        // Returns 0 when no opensearch tag arrived; otherwise reads the holder's tertiary slot,
        // where totalResults was stored.
        return hasOpenSearch() ? openSearch.getTertiaryTime() : 0;
    }

    // parses "#RRGGBB", -1 when absent or malformed
    private static int parseColor(AtomElement element) {
        if (element != null) {
            String text = element.getText();
            if (!TextUtils.isEmpty(text) && text.startsWith("#")) {
                text = text.substring(1);
                try {
                    // Exactly six hex digits must follow '#': '#00FF00' yields 65280, while the
                    // short form '#0F0' is never parsed and falls through to -1.
                    if (text.length() == 6) {
                        return Integer.parseInt(text, 16);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return -1;
    }

    public int getBackgroundColor() {
        return slogan != null ? parseColor(slogan.getChild("bc")) : -1;
    }

    public int getSeparatorColor() {
        return slogan != null ? parseColor(slogan.getChild("sep")) : -1;
    }

    public String getLogoUrl() {
        if (slogan != null) {
            AtomElement logo = slogan.getChild("logo");
            if (logo != null) {
                return logo.getText();
            }
        }
        return null;
    }

    protected static ImageInfo parseImage(AtomElement elem) {
        if (elem != null) {
            String src = elem.getText();
            if (!TextUtils.isEmpty(src)) {
                // Both w and h default to 0 and must be positive, so an image that lacks either
                // attribute or has size 0 gives null even when its source text is present.
                int width = elem.getIntAttribute("w", 0);
                int height = elem.getIntAttribute("h", 0);
                if (width > 0 && height > 0) {
                    return new ImageInfo(src, width, height);
                }
            }
        }
        return null;
    }

    public ImageInfo getBackgroundImage() {
        return slogan != null ? parseImage(slogan.getChild("bv")) : null;
    }

    public ImageInfo getImage() {
        return slogan != null ? parseImage(slogan.getChild("v")) : null;
    }

    public LinkedList<Link> getLinks() {
        return links;
    }

    public Prompt getPrompt() {
        return prompt != null ? prompt : null;
    }

    public LinkedList<String> getCorrWords() {
        if (corrWords != null) {
            return corrWords.getWordList();
        }
        return null;
    }

    public LinkedList<AtomEntry> getRecommendedEntries() {
        if (recommend != null) {
            return recommend.getEntries();
        }
        return null;
    }

    public int getBannerColumns() {
        int columns = banner != null ? banner.getIntAttribute("v", 1) : 1;
        // Zero or negative values are clamped to 1: v="0" gives 1 column, v="3" gives 3, and a
        // missing banner also gives 1.
        return columns > 0 ? columns : 1;
    }

    public int getBannerRows() {
        int rows = banner != null ? banner.getIntAttribute("h", 1) : 1;
        return rows > 0 ? rows : 1;
    }

    /**
     * Builds a new list on each call, wrapping each entry child of related in an AtomEntry. It
     * returns null, never an empty list, when related or its entries are missing.
     */
    public List<AtomEntry> getEntries() {
        if (related != null) {
            List<AtomElement> nodes = related.getChildren("entry");
            if (nodes != null && nodes.size() > 0) {
                LinkedList<AtomEntry> list = new LinkedList<AtomEntry>();
                for (AtomElement elem : nodes) {
                    list.add(new AtomEntry(elem));
                }
                return list;
            }
        }
        return null;
    }

    /**
     * @return list of {@link java.lang.String}
     */
    public List<String> getSearchWords() {
        // Collects the text of every child of the words element whatever its tag name, and returns
        // null when related, words or its children are missing.
        if (related != null) {
            AtomElement words = related.getChild("words");
            if (words != null) {
                List<AtomElement> nodes = words.getChildren();
                if (nodes != null && nodes.size() > 0) {
                    LinkedList<String> list = new LinkedList<String>();
                    for (AtomElement elem : nodes) {
                        list.add(elem.getText());
                    }
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * If a holder already exists, its tertiary slot is replaced with a new element that is not
     * added as a child. Otherwise the call goes through createChild, which creates the holder,
     * stores the value and appends the child. For example, setTotalResults(42) on a feed with no
     * opensearch tags makes hasOpenSearch true and stores a child with text "42".
     */
    public void setTotalResults(long totalResults) {
        if (hasOpenSearch()) {
            openSearch.setTertiary(new AtomElement("opensearch:totalResults", String.valueOf(totalResults)));
        } else {
            createChild("opensearch:totalResults", String.valueOf(totalResults));
        }
    }
}
