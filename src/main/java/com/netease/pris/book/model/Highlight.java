/*
 * Models a user highlight or note, located at each end by chapter, paragraph and word, plus
 * character offsets. mergeHighlights walks a list and calls tryMerge for each later entry against
 * an earlier one. When tryMerge succeeds, it has already widened the earlier highlight, joined its
 * markText and selectText, and set its action to "update". The absorbed entry then moves to the
 * removal list. isIncludedIn and includes compare ranges lexicographically by chapter, then
 * paragraph, then word.
 */
package com.netease.pris.book.model;

import android.text.TextUtils;

import java.util.List;

public class Highlight
{
    public long    recordId = -1L;
    public String  bookId;
    public long    uploadTime;
    public String  selectText;
    public String  markText;
    public String  beginChapterId;
    /** Index of the chapter in which the highlight begins **/
    public int     beginChapterIndex;
    /** Index of the paragraph (in the first chapter) within which the highlight begins  **/
    public int     beginParagraph;
    /** Index of the word (in the first paragraph) where the highlight begins **/
    public int     beginWord;
    /**
     * -1 means no character offset is set; tryMerge copies offsets together with their word
     * indexes.
     */
    public int     beginOffset = -1;
    public String  endChapterId;
    /** Index of the chapter in which the highlight ends **/
    public int     endChapterIndex;
    /** Index of the paragraph (in the last chapter) within which the highlight ends **/
    public int     endParagraph;
    /** Index of the word (in the last paragraph) where the highlight ends **/
    public int     endWord;
    public int     endOffset = -1;

    public int     tagColor;
    public long    createTime;
    public long    modificationTime;
    public int     revision = 1;
    public String  serviceId;
    /**
     * tryMerge sets this to "update" whenever the highlight absorbs another one.
     */
    public String  action;
    /**
     * mergeHighlights stops at the first locked entry it reaches as a merge target.
     */
    public boolean locked;
    public float   scale;

    @Override
    public boolean equals(Object obj)
    {
        // Equality goes by recordId alone, whatever the ranges, so highlights still at the default
        // -1 all compare equal. PageInfo.getMarks relies on this through List.contains.
        if (null == obj || !(obj instanceof Highlight)) {
            return false;
        }

        Highlight hl = (Highlight) obj;
        return this.recordId == hl.recordId;
    }

    /**
     * Checks whether the range `[beginChapterIndex, beginParagraph, beginWord, endChapterIndex,
     * endParagraph, endWord]` of this highlight overlaps the range `[hl.beginChapterIndex,
     * hl.beginParagraph, hl.beginWord, hl.endChapterIndex, hl.endParagraph, hl.endWord]` of `hl`
     */
    public boolean isIncludedIn(Highlight hl)
    {
        // Each group of three clauses is a lexicographic compare on (chapter, paragraph, word).
        // The first three require this end to be at or after hl's begin, and the last three
        // require this begin to be at or before hl's end. Example: this ends at (2,5,10) and hl
        // begins at (2,5,10); chapters and paragraphs are equal and 10 >= 10, so touching ends
        // count as overlapping.
        return ((this.endChapterIndex >= hl.beginChapterIndex) &&
                (this.endChapterIndex == hl.beginChapterIndex &&
                        this.endParagraph >= hl.beginParagraph || this.endChapterIndex != hl.beginChapterIndex) &&
                (this.endChapterIndex == hl.beginChapterIndex &&
                        this.endParagraph == hl.beginParagraph && this.endWord >= hl.beginWord ||
                        this.endChapterIndex != hl.beginChapterIndex || this.endParagraph != hl.beginParagraph) &&
                (this.beginChapterIndex <= hl.endChapterIndex) &&
                (this.beginChapterIndex == hl.endChapterIndex &&
                        this.beginParagraph <= hl.endParagraph || this.beginChapterIndex != hl.endChapterIndex) &&
                (this.beginChapterIndex == hl.endChapterIndex &&
                        this.beginParagraph == hl.endParagraph && this.beginWord <= hl.endWord ||
                        this.beginChapterIndex != hl.endChapterIndex || this.beginParagraph != hl.endParagraph));
    }

    /**
     * Checks whether this highlight includes `hl`, i.e., the range `[hl.beginChapterIndex,
     * hl.beginParagraph, hl.beginWord, hl.endChapterIndex, hl.endParagraph, hl.endWord]` is equal
     * to or a sub-range INCLUDED in the range `[beginChapterIndex, beginParagraph, beginWord,
     * endChapterIndex, endParagraph, endWord]` of this
     */
    public boolean includes(Highlight hl)
    {
        // Uses the same lexicographic scheme: hl's begin must be at or after this begin, and hl's
        // end at or before this end. Example: this spans (1,0,0)-(1,4,9) and hl spans
        // (1,4,2)-(1,4,9). The begin chapters are equal and 4 >= 0, so the word clause is skipped;
        // the ends match in all three parts and 9 <= 9, so it returns true.
        return ((hl.beginChapterIndex >= this.beginChapterIndex) &&
                (hl.beginChapterIndex == this.beginChapterIndex &&
                        hl.beginParagraph >= this.beginParagraph || hl.beginChapterIndex != this.beginChapterIndex) &&
                (hl.beginChapterIndex == this.beginChapterIndex &&
                        hl.beginParagraph == this.beginParagraph && hl.beginWord >= this.beginWord ||
                        hl.beginChapterIndex != this.beginChapterIndex || hl.beginParagraph != this.beginParagraph) &&
                (hl.endChapterIndex <= this.endChapterIndex) &&
                (hl.endChapterIndex == this.endChapterIndex &&
                        hl.endParagraph <= this.endParagraph || hl.endChapterIndex != this.endChapterIndex) &&
                (hl.endChapterIndex == this.endChapterIndex &&
                        hl.endParagraph == this.endParagraph && hl.endWord <= this.endWord ||
                        hl.endChapterIndex != this.endChapterIndex || hl.endParagraph != this.endParagraph));
    }

    /**
     * Clears tbdMarks, then for each index i tries to fold every later highlight into marks[i].
     * Merged entries are removed from marks and appended to tbdMarks. marks is changed in place
     * and also returned.
     */
    public static List<Highlight> mergeHighlights(List<Highlight> marks, List<Highlight> tbdMarks)
    {
        tbdMarks.clear();
        for (int i = 0; i < marks.size(); i++) {
            Highlight m0 = marks.get(i);
            // Stops the outer loop, so neither this locked highlight nor any later one becomes a
            // merge target. Earlier targets may still have absorbed later entries.
            if (m0.locked) {
                break;
            }
            int j = i + 1;
            while (j < marks.size()) {
                Highlight m1 = marks.get(j);
                if (tryMerge(m0, m1)) {
                    marks.remove(j);
                    tbdMarks.add(m1);
                    // After a merge m0 is wider, so the scan restarts at i + 1, because an entry
                    // already passed over may now overlap m0.
                    j = i + 1;
                }
                else {
                    j++;
                }
            }
        }

        return marks;
    }

    /**
     * Returns true after rewriting m0 in place when the two ranges can be joined; m1 is never
     * modified. Only paragraph, word and offset fields change. The chapter fields stay as they
     * are, because both highlights must already share begin and end chapter ids.
     */
    public static boolean tryMerge(Highlight m0, Highlight m1)
    {
        // Only highlights in the same chapters whose paragraph ranges intersect
        // can be merged.
        //
        if (!m0.beginChapterId.equals(m1.beginChapterId) ||
                !m0.endChapterId.equals(m1.endChapterId) ||
                (m0.beginParagraph > m1.endParagraph) ||
                (m0.endParagraph < m1.beginParagraph)) {
            // Example: m0 covers paragraphs 3-6 and m1 covers 7-9; 6 < 7, so even adjacent ranges
            // are not merged.
            return false;
        }

        // m0 covers the paragraphs of m1
        if ((m0.beginParagraph <= m1.beginParagraph) &&
                (m0.endParagraph >= m1.endParagraph)) {
            // Case 1: m0.begin < m1.begin && m0.end > m1.end
            if ((m0.beginParagraph < m1.beginParagraph) && (m0.endParagraph > m1.endParagraph)) {
                // m1 lies strictly inside m0's paragraphs, so m0's range and selectText already
                // cover it and only the notes are joined.
                m0.action = "update";
                m0.markText = mergeMarkText(m0, m1);
                return true;
            }

            // Case 2: m0.begin < m1.begin && m0.end == m1.end
            if ((m0.beginParagraph < m1.beginParagraph) && (m0.endParagraph == m1.endParagraph)) {
                // A single-paragraph m1 lying in m0's last paragraph must reach back to m0's end
                // word. Example: m0 ends at word 8 and m1 spans words 10-15; 8 < 10 leaves a gap,
                // so the merge fails.
                if (m1.beginParagraph == m1.endParagraph) {
                    if (m0.endWord >= m1.beginWord) {
                        // m1 runs past m0's end word, so m0's end moves to m1's end and m1's text
                        // is appended after m0's.
                        if (m0.endWord < m1.endWord) {
                            m0.endWord = m1.endWord;
                            m0.endOffset = m1.endOffset;
                            m0.action = "update";
                            m0.markText = mergeMarkText(m0, m1);
                            m0.selectText = mergeSelectText(m0, m1);
                        } else {
                            m0.action = "update";
                            m0.markText = mergeMarkText(m0, m1);
                        }
                    } else {
                        return false;
                    }
                } else {
                    // A multi-paragraph m1 that starts inside m0 always overlaps it, so only the
                    // end word decides whether m0 grows.
                    if (m0.endWord < m1.endWord) {
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                        m0.selectText = mergeSelectText(m0, m1);
                    } else {
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                    }
                }
                return true;
            }

            // Case 3: m0.begin == m1.begin && m0.end > m1.end
            if ((m0.beginParagraph == m1.beginParagraph) && (m0.endParagraph > m1.endParagraph)) {
                // Mirrors case 2 at the start. A single-paragraph m1 in m0's first paragraph must
                // reach m0's begin word. If m1 starts earlier, m0's begin moves back and m1's text
                // is placed first.
                if (m1.beginParagraph == m1.endParagraph) {
                    if (m0.beginWord <= m1.endWord) {
                        if (m0.beginWord > m1.beginWord) {
                            m0.beginWord = m1.beginWord;
                            m0.beginOffset = m1.beginOffset;
                            m0.action = "update";
                            m0.markText = mergeMarkText(m0, m1);
                            m0.selectText = mergeSelectText(m1, m0);
                        } else {
                            m0.action = "update";
                            m0.markText = mergeMarkText(m0, m1);
                        }
                    } else {
                        return false;
                    }
                } else {
                    // A multi-paragraph m1 that starts in m0's first paragraph and ends inside m0
                    // always overlaps it; only the begin word decides whether m0 grows.
                    if (m0.beginWord > m1.beginWord) {
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                        m0.selectText = mergeSelectText(m1, m0);
                    } else {
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                    }
                }
                return true;
            }

            // Case 4: m0.begin == m1.begin && m0.end == m1.end
            if ((m0.beginParagraph == m1.beginParagraph) && (m0.endParagraph == m1.endParagraph)) {
                // Both span the same single paragraph, so the word ranges alone decide the
                // outcome: m0 contains m1, m1 contains m0, m1 extends m0 to the right, m1 extends
                // it to the left, or they are disjoint. Example: m0 covers words 2-6 and m1 covers
                // 5-9; neither contains the other, and 6 >= 5 with 2 < 5, so m0 becomes 2-9.
                if (m0.beginParagraph == m0.endParagraph) {
                    if ((m0.beginWord <= m1.beginWord) && (m0.endWord >= m1.endWord)) {
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                    }
                    else if ((m0.beginWord >= m1.beginWord) && (m0.endWord <= m1.endWord)) {
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                        m0.selectText = m1.selectText;
                    }
                    else if ((m0.endWord >= m1.beginWord) && (m0.beginWord < m1.beginWord)) {
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                        m0.selectText = mergeSelectText(m0, m1);
                    }
                    else if ((m1.endWord >= m0.beginWord) && (m1.beginWord < m0.beginWord)) {
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m0, m1);
                        m0.selectText = mergeSelectText(m1, m0);
                    }
                    else {
                        return false;
                    }
                } else {
                    // Both have the same multi-paragraph span and so always overlap. m0 takes the
                    // lower begin word and the higher end word, and the original words are kept to
                    // choose the selectText afterwards.
                    int origBeginWord = m0.beginWord;
                    int origEndWord = m0.endWord;
                    if (m0.beginWord > m1.beginWord) {
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                    }
                    if (m0.endWord < m1.endWord) {
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                    }
                    m0.action = "update";
                    m0.markText = mergeMarkText(m0, m1);
                    // If m1 starts earlier and ends at or past m0, m1's text covers everything; if
                    // m1 starts earlier but m0 ends later, m1's text goes first. With equal
                    // starts, m1's text is used when m1 ends at or past m0. If m0 starts earlier,
                    // m1's text is appended only when m1 reaches m0's end. In every other case m0
                    // keeps its own text.
                    if (origBeginWord > m1.beginWord) {
                        if (origEndWord <= m1.endWord) {
                            m0.selectText = m1.selectText;
                        } else {
                            m0.selectText = mergeSelectText(m1, m0);
                        }
                    }
                    else if (origBeginWord == m1.beginWord) {
                        if (origEndWord <= m1.endWord) {
                            m0.selectText = m1.selectText;
                        }
                    } else {
                        if (origEndWord <= m1.endWord) {
                            m0.selectText = mergeSelectText(m0, m1);
                        }
                    }
                }
                return true;
            }
        }

        // m1 covers the paragraphs of m0
        if ((m1.beginParagraph <= m0.beginParagraph) &&
                (m1.endParagraph >= m0.endParagraph)) {
            // Case 1: m1.begin < m0.begin && m1.end > m0.end
            if ((m1.beginParagraph < m0.beginParagraph) && (m1.endParagraph > m0.endParagraph)) {
                // m0 lies strictly inside m1's paragraphs, so m0 takes m1's whole paragraph, word
                // and offset range and its selectText, with m1's notes placed first. Equal
                // paragraph spans never reach this block, because case 4 above returns for them.
                m0.beginParagraph = m1.beginParagraph;
                m0.endParagraph = m1.endParagraph;
                m0.beginWord = m1.beginWord;
                m0.beginOffset = m1.beginOffset;
                m0.endWord = m1.endWord;
                m0.endOffset = m1.endOffset;
                m0.action = "update";
                m0.markText = mergeMarkText(m1, m0);
                m0.selectText = m1.selectText;

                return true;
            }

            // Case 2: m1.begin < m0.begin && m1.end == m0.end
            if ((m1.beginParagraph < m0.beginParagraph) && (m1.endParagraph == m0.endParagraph)) {
                // A single-paragraph m0 in m1's last paragraph must start at or before m1's end
                // word. m0's begin always moves back to m1's begin. If m1 also ends later, m1's
                // range and text replace m0's; otherwise m1's text is joined in front of m0's.
                if (m0.beginParagraph == m0.endParagraph) {
                    if (m0.beginWord <= m1.endWord) {
                        if (m0.endWord < m1.endWord) {
                            m0.beginParagraph = m1.beginParagraph;
                            m0.beginWord = m1.beginWord;
                            m0.beginOffset = m1.beginOffset;
                            m0.endWord = m1.endWord;
                            m0.endOffset = m1.endOffset;
                            m0.action = "update";
                            m0.markText = mergeMarkText(m1, m0);
                            m0.selectText = m1.selectText;
                        } else {
                            m0.beginParagraph = m1.beginParagraph;
                            m0.beginWord = m1.beginWord;
                            m0.beginOffset = m1.beginOffset;
                            m0.action = "update";
                            m0.markText = mergeMarkText(m1, m0);
                            m0.selectText = mergeSelectText(m1, m0);
                        }
                    } else {
                        return false;
                    }
                } else {
                    // A multi-paragraph m0 that starts inside m1 always overlaps it; the end word
                    // decides whether m1's end or m0's end is kept.
                    if (m0.endWord < m1.endWord) {
                        m0.beginParagraph = m1.beginParagraph;
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m1, m0);
                        m0.selectText = m1.selectText;
                    } else {
                        m0.beginParagraph = m1.beginParagraph;
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m1, m0);
                        m0.selectText = mergeSelectText(m1, m0);
                    }
                }
                return true;
            }

            // Case 3: m1.begin == m0.begin && m1.end > m0.end
            if ((m1.beginParagraph == m0.beginParagraph) && (m1.endParagraph > m0.endParagraph)) {
                // Mirrors the previous case at the start. A single-paragraph m0 must end at or
                // after m1's begin word. m0 then takes m1's end paragraph, word and offset, and
                // also m1's begin when m1 starts no later.
                if (m0.beginParagraph == m0.endParagraph) {
                    if (m0.endWord >= m1.beginWord) {
                        if (m0.beginWord < m1.beginWord) {
                            m0.endParagraph = m1.endParagraph;
                            m0.endWord = m1.endWord;
                            m0.endOffset = m1.endOffset;
                            m0.action = "update";
                            m0.markText = mergeMarkText(m1, m0);
                            m0.selectText = mergeSelectText(m0, m1);
                        } else {
                            m0.beginWord = m1.beginWord;
                            m0.beginOffset = m1.beginOffset;
                            m0.endParagraph = m1.endParagraph;
                            m0.endWord = m1.endWord;
                            m0.endOffset = m1.endOffset;
                            m0.action = "update";
                            m0.markText = mergeMarkText(m1, m0);
                            m0.selectText = m1.selectText;
                        }
                    } else {
                        return false;
                    }
                } else {
                    if (m0.beginWord < m1.beginWord) {
                        m0.endParagraph = m1.endParagraph;
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m1, m0);
                        m0.selectText = mergeSelectText(m0, m1);
                    } else {
                        m0.beginWord = m1.beginWord;
                        m0.beginOffset = m1.beginOffset;
                        m0.endParagraph = m1.endParagraph;
                        m0.endWord = m1.endWord;
                        m0.endOffset = m1.endOffset;
                        m0.action = "update";
                        m0.markText = mergeMarkText(m1, m0);
                        m0.selectText = m1.selectText;
                    }
                }
                return true;
            }
        }

        // m0 begins before m1 and reaches into it
        if ((m0.beginParagraph < m1.beginParagraph) && (m0.endParagraph >= m1.beginParagraph)) {
            // m0 ends in a later paragraph than the one where m1 begins, so they overlap and m0
            // extends to m1's end. Example: m0 covers paragraphs 2-5 and m1 covers 4-8; 5 > 4, so
            // m0 becomes 2-8 with the texts joined m0 first.
            if (m0.endParagraph > m1.beginParagraph) {
                m0.endParagraph = m1.endParagraph;
                m0.endWord = m1.endWord;
                m0.endOffset = m1.endOffset;
                m0.action = "update";
                m0.markText = mergeMarkText(m0, m1);
                m0.selectText = mergeSelectText(m0, m1);
                return true;
            }
            else if ((m0.endParagraph == m1.beginParagraph) && (m0.endWord >= m1.beginWord)) {
                // m0's last paragraph is m1's first, so they meet only when m0's end word reaches
                // m1's begin word. Otherwise the code falls through to the later checks.
                m0.endParagraph = m1.endParagraph;
                m0.endWord = m1.endWord;
                m0.endOffset = m1.endOffset;
                m0.action = "update";
                m0.markText = mergeMarkText(m0, m1);
                m0.selectText = mergeSelectText(m0, m1);
                return true;
            }
        }

        // m1 begins before m0 and reaches into it
        if ((m1.beginParagraph < m0.beginParagraph) && (m1.endParagraph >= m0.beginParagraph)) {
            // Mirrors the block above: m1 starts first and reaches into m0, so m0's begin moves
            // back to m1's and m1's texts go first.
            if (m1.endParagraph > m0.beginParagraph) {
                m0.beginParagraph = m1.beginParagraph;
                m0.beginWord = m1.beginWord;
                m0.beginOffset = m1.beginOffset;
                m0.action = "update";
                m0.markText = mergeMarkText(m1, m0);
                m0.selectText = mergeSelectText(m1, m0);
                return true;
            }
            else if ((m1.endParagraph == m0.beginParagraph) && (m1.endWord >= m0.beginWord)) {
                m0.beginParagraph = m1.beginParagraph;
                m0.beginWord = m1.beginWord;
                m0.beginOffset = m1.beginOffset;
                m0.action = "update";
                m0.markText = mergeMarkText(m1, m0);
                m0.selectText = mergeSelectText(m1, m0);
                return true;
            }
        }

        // The paragraph ranges intersect but the words do not meet. Example: m0 ends at word 3 of
        // the paragraph where m1 starts at word 7.
        return false;
    }

    /**
     * Joins two selections with h0's text first. An empty side yields the other side's text, and
     * two empty sides yield "". Callers pass the highlight that starts earlier as h0.
     */
    private static String mergeSelectText(Highlight h0, Highlight h1)
    {
        if (TextUtils.isEmpty(h0.selectText) && TextUtils.isEmpty(h1.selectText)) {
            return "";
        }
        else if (!TextUtils.isEmpty(h0.selectText) && TextUtils.isEmpty(h1.selectText)) {
            return h0.selectText;
        }
        else if (TextUtils.isEmpty(h0.selectText) && !TextUtils.isEmpty(h1.selectText)) {
            return h1.selectText;
        }
        else {
            // Joins the two texts on the longest-first overlap found between
            // the end of h0 and the start of h1
            int len0 = h0.selectText.length();
            int len1 = h1.selectText.length();
            // Overlap lengths are tried from the longest down, so the longest match wins. Example:
            // "hello wor" + "world" fails at 5 ("o wor"/"world") and 4 (" wor"/"worl"), and matches
            // at 3 ("wor"), giving "hello world".
            for (int i = Math.min(len0, len1); i >= 1; --i) {
                if (h0.selectText.substring(len0-i, len0).equals(h1.selectText.substring(0, i))) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(h0.selectText)
                            .append(h1.selectText.substring(i, len1));
                    return sb.toString();
                }
            }

            // No suffix of h0 matches a prefix of h1, so h1's text is dropped and h0's is returned
            // unchanged.
            return h0.selectText;
        }
    }

    /**
     * Joins the notes as trimmed h0 text, a comma, then trimmed h1 text, leaving out an empty
     * note. Example: " a " and "b" give "a,b", while "" and " b" give "b".
     */
    private static String mergeMarkText(Highlight h0, Highlight h1)
    {
        String mark = "";

        if (TextUtils.isEmpty(h0.markText) && TextUtils.isEmpty(h1.markText)) {
            mark = "";
        }
        else if (!TextUtils.isEmpty(h0.markText) && TextUtils.isEmpty(h1.markText)) {
            mark = h0.markText.trim();
        }
        else if (TextUtils.isEmpty(h0.markText) && !TextUtils.isEmpty(h1.markText)) {
            mark = h1.markText.trim();
        }
        else {
            mark = new StringBuffer()
                    .append(h0.markText.trim())
                    .append(",")
                    .append(h1.markText.trim())
                    .toString();
        }

        return mark;
    }

    @Override
    public String toString()
    {
        // Builds a debug string of the ids, texts, locations, color, times and action. recordId,
        // the character offsets, uploadTime and locked are not included.
        StringBuffer buff = new StringBuffer();
        buff.append(" mBookId:").append(bookId)
                .append(" mSelectText:").append(selectText)
                .append(" mMarkText:").append(markText)
                .append(" mBeginChapterId:").append(beginChapterId)
                .append(" mBeginChapterIndex:").append(beginChapterIndex)
                .append(" mBeginParagraph:").append(beginParagraph)
                .append(" mBeginWord:").append(beginWord)
                .append(" mEndChapterId:").append(endChapterId)
                .append(" mEndChapterIndex:").append(endChapterIndex)
                .append(" mEndParagraph:").append(endParagraph)
                .append(" mEndWord").append(endWord)
                .append(" mTagColor").append(tagColor)
                .append(" mCreateTime:").append(createTime)
                .append(" mModificationTime:").append(modificationTime)
                .append(" mServiceId:").append(serviceId)
                .append(" mAction:").append(action);

        return buff.toString();
    }
}
