package com.netease.pris.book.library;

/**
 * Immutable author value. Two authors are equal only when both sortKey and name match, and
 * hashCode sums the two hashes so equal authors hash alike. Both fields must be non-null, or
 * equals and hashCode throw.
 */
public final class Author {
    public final String name;
    public final String sortKey;

    public Author(String name, String sortKey) {
        this.name = name;
        this.sortKey = sortKey;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof Author && sortKey.equals(((Author)obj).sortKey) &&
            name.equals(((Author)obj).name);
    }

    @Override
    public int hashCode() {
        return sortKey.hashCode() + name.hashCode();
    }
}
