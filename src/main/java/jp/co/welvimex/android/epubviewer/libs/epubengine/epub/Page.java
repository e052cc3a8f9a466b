package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * Represents a page in an EPUB file.
 */
public class Page {
    /**
     * If the page is single, this will be set.
     */
    private Item mSingleItem;
    /**
     * If the page is spread, this will be set.
     */
    private Item mLeftItem;
    /**
     * If the page is spread, this will be set.
     */
    private Item mRightItem;

    /**
     * Constructor for single page.
     *
     * @param item The item for the page.
     */
    Page(Item item) {
        if (item == null) {
            throw new IllegalArgumentException("Single page item must not be null");
        }
        mSingleItem = item;
    }

    /**
     * Constructor for spread page.
     * @param leftItem The left item for the page, may be null.
     * @param rightItem The right item for the page, may be null.
     * Both items cannot be null at the same time.
     */
    Page(Item leftItem, Item rightItem) {
        // One side may be missing, but not both, so a spread page always has at least one item to
        // return.
        if (leftItem == null && rightItem == null) {
            throw new IllegalArgumentException("Both left and right is null");
        }
        mLeftItem = leftItem;
        mRightItem = rightItem;
    }

    /**
     * Check if this page is single page.
     *
     * @return true if this page is single page, false otherwise.
     */
    public boolean isSingle() {
        return !isSpread();
    }

    /**
     * Checks if this page is spread page.
     *
     * @return true if this page is spread page, false otherwise.
     */
    public boolean isSpread() {
        // Single versus spread is decided only by mSingleItem: the single constructor never leaves
        // it null and the spread constructor never sets it.
        return (mSingleItem == null);
    }

    /**
     * Get the item if this page is single. Returns null if this page is spread.
     *
     * @return the item if this page is single page, null if spread page.
     */
    public Item getSingleItem() {
        return mSingleItem;
    }

    /**
     * Get the left item in this page. Returns null if not available.
     * If this page is single, returns null.
     *
     * @return The left item in this page. If not available or this page is single page, null.
     */
    public Item getLeftItem() {
        return mLeftItem;
    }

    /**
     * Get the right item in this page. Returns null if not available.
     * If this page is single, returns null.
     *
     * @return The right item in this page. If not available or this page is single page, null.
     */
    public Item getRightItem() {
        return mRightItem;
    }

    /**
     * Get the item associated with the priority to the left in this page.
     *
     * @return The item associated with the priority to the left in this page.
     */
    public Item getItemPriorityToLeft() {
        // The fallback order is left, then single, then right. Because the constructors forbid an
        // empty page, the final null is never reached.
        return
                mLeftItem != null ? mLeftItem :
                mSingleItem != null ? mSingleItem :
                mRightItem != null ? mRightItem :
                null;
    }

    /**
     * Get the item associated with the priority to the right in this page.
     *
     * @return The item associated with the priority to the right in this page.
     */
    public Item getItemPriorityToRight() {
        // This mirrors the left lookup: right, then single, then left.
        return
                mRightItem != null ? mRightItem :
                        mSingleItem != null ? mSingleItem :
                                mLeftItem != null ? mLeftItem :
                                        null;
    }

    /**
     * Get the prior item of this page.
     *
     * @param nextToRight Flag to get the priority to the right, or left.
     * @return The prior item.
     */
    public Item getPriorItem(boolean nextToRight) {
        // A single page ignores the direction flag.
        if (isSingle()) {
            return mSingleItem;
        }

        // The requested side wins, otherwise the other side is used. At least one is non-null, so
        // this never returns null.
        return nextToRight
                ? (mRightItem != null ? mRightItem : mLeftItem)
                : (mLeftItem != null ? mLeftItem : mRightItem);
    }
}
