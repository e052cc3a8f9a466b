/*
 * Turns a parsed comment-feed response into one flat list of CommentInfo rows for display in
 * order, plus a next value and sometimes a total. Each comment becomes a row. When it has inline
 * replies, a separator row (id = commentId + "comment_black", mode 5) follows, then one mode-3 row
 * per reply. When replyCount exceeds 2 and a replyUrl exists, a mode-4 row carrying the URL and
 * counts is added last. The hot-and-all variants collect the "best" block in a separate list,
 * strip rows equal to it from the combined list, and put that block first; parseHotList reads a
 * different shape and pads to five fans.
 */
package com.netease.library.service.comment;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.library.service.DataHolder;
import com.netease.library.service.model.CommentInfo;
import com.netease.library.service.model.FansMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method is static and builds fresh lists per call, so the methods can be
 * called in any order.
 */
public class CommentListParser {

    /**
     * Caps hot plus new all comments at five top-level comments. hotCount counts best comments
     * first and then keeps counting all-section comments, so 3 best comments leave room for at
     * most 2 new ones from all. The returned extra is the all section's totalcount, or 0 when that
     * section is missing.
     */
    public static DataHolder<List<CommentInfo>> parseHotAndAll(@NonNull JSONObject result) {
        List<CommentInfo> list = new ArrayList<>();
        List<CommentInfo> bestList = new ArrayList<>();
        List<CommentInfo> allList = new ArrayList<>();
        // Grows to the all list's size and then to the larger of that and totalcount; it only
        // decides whether next is forced, not what goes into the extra.
        long total = 0;
        int hotCount = 0;
        JSONObject bestData = result.getJSONObject("best");
        if (bestData != null) {
            JSONArray bestList1 = bestData.getJSONArray("list");
            if (bestList1 != null && bestList1.size() > 0) {
                // Header row for the best block, added only when best.list has at least one entry;
                // every best-block row gets style 1.
                CommentInfo titleInfo = new CommentInfo(0L);
                titleInfo.setStyle(1);
                list.add(titleInfo);
                bestList.add(titleInfo);
                for (int i = 0; i < bestList1.size(); i++) {
                    JSONObject bestList2 = bestList1.getJSONObject(i);
                    CommentInfo commentInfo = new CommentInfo(bestList2);
                    commentInfo.setStyle(1);
                    list.add(commentInfo);
                    bestList.add(commentInfo);
                    JSONArray replyList = bestList2.getJSONArray("replyList");
                    if (replyList != null && replyList.size() > 0) {
                        // The separator id joins the parent commentId with a fixed suffix, so each
                        // parent comment gets its own separator id.
                        CommentInfo blackInfo = new CommentInfo(bestList2.getString("commentId") + "comment_black");
                        blackInfo.setStyle(1);
                        blackInfo.setMode(5);
                        list.add(blackInfo);
                        bestList.add(blackInfo);

                        for (int j = 0; j < replyList.size(); j++) {
                            JSONObject replyI = replyList.getJSONObject(j);
                            CommentInfo replyInfo = new CommentInfo(replyI);
                            replyInfo.setStyle(1);
                            replyInfo.setMode(3);
                            list.add(replyInfo);
                            bestList.add(replyInfo);
                        }
                    }
                    String replyUrl = bestList2.getString("replyUrl");
                    int replyCount = bestList2.getIntValue("replyCount");
                    // A more row needs a non-empty replyUrl and a replyCount of at least 3. Its
                    // flag records how many replies were shown inline: replyCount 7 with 2 inline
                    // replies gives flag 2, and an absent replyList gives 0.
                    if (!TextUtils.isEmpty(replyUrl) && replyCount > 2) {
                        CommentInfo moreInfo = new CommentInfo(bestList2.getString("commentId") + "comment_more");
                        moreInfo.setReplyCount(replyCount);
                        moreInfo.setFlag(replyList == null ? 0 : replyList.size());
                        moreInfo.setStyle(1);
                        moreInfo.setCommentId(bestList2.getString("commentId"));
                        moreInfo.setReplyUrl(replyUrl);
                        moreInfo.setMode(4);
                        list.add(moreInfo);
                        bestList.add(moreInfo);
                    }
                    // Counts top-level best comments only, not their replies or extra rows; the
                    // fifth one ends the loop even if best.list holds more.
                    hotCount++;
                    if (hotCount == 5) {
                        break;
                    }
                }
            }
        }
        JSONObject allData = result.getJSONObject("all");
        String next = null;
        long totalCount = 0;
        if (allData != null) {
            // next and totalcount are read even when the limit is already reached, so paging data
            // survives a skipped all list; fastjson yields null and 0 for missing keys.
            next = allData.getString("next");
            totalCount = allData.getLongValue("totalcount");
            // With five best comments already taken, nothing from all.list is added.
            if (hotCount < 5) {
                JSONArray allList1 = allData.getJSONArray("list");
                if (allList1 != null && allList1.size() > 0) {
                    CommentInfo titleInfo = new CommentInfo(0L);
                    // list and allList each get their own header instance rather than sharing one.
                    list.add(titleInfo);
                    allList.add(new CommentInfo(0L));
                    // Counts the raw size of all.list, including entries later dropped as
                    // duplicates or cut by the limit.
                    total += allList1.size();
                    for (int i = 0; i < allList1.size(); i++) {
                        JSONObject allList2 = allList1.getJSONObject(i);
                        CommentInfo commentInfo = new CommentInfo(allList2);
                        list.add(commentInfo);
                        allList.add(commentInfo);
                        JSONArray replyList = allList2.getJSONArray("replyList");
                        if (replyList != null && replyList.size() > 0) {
                            CommentInfo blackInfo = new CommentInfo(allList2.getString("commentId") + "comment_black");
                            blackInfo.setMode(5);
                            list.add(blackInfo);
                            allList.add(blackInfo);

                            for (int j = 0; j < replyList.size(); j++) {
                                JSONObject replyI = replyList.getJSONObject(j);
                                CommentInfo replyInfo = new CommentInfo(replyI);
                                replyInfo.setMode(3);
                                list.add(replyInfo);
                                allList.add(replyInfo);
                            }
                        }
                        String replyUrl = allList2.getString("replyUrl");
                        int replyCount = allList2.getIntValue("replyCount");
                        if (!TextUtils.isEmpty(replyUrl) && replyCount > 2) {
                            CommentInfo moreInfo = new CommentInfo(allList2.getString("commentId") + "comment_more");
                            moreInfo.setReplyCount(replyCount);
                            moreInfo.setFlag(replyList == null ? 0 : replyList.size());
                            moreInfo.setCommentId(allList2.getString("commentId"));
                            moreInfo.setReplyUrl(replyUrl);
                            moreInfo.setMode(4);
                            list.add(moreInfo);
                            allList.add(moreInfo);
                        }
                        // only comments that were not already among the hot ones count towards the limit
                        if (!allList.removeAll(bestList)) {
                            hotCount++;
                            if (hotCount == 5) {
                                break;
                            }
                        }
                    }
                }
            }
            // Keeps the larger of the server totalcount and the list size, e.g. totalcount 0 with
            // 8 entries gives 8.
            total = totalCount > total ? totalCount : total;
        }
        // When more than five comments exist but no next was sent, next becomes the literal
        // "next", so the holder reports a further page. For example, total 12 with next missing or
        // empty gives "next".
        if (total > 5 && TextUtils.isEmpty(next)) {
            next = "next";
        }
        // Removes every row equal to any best row, including all-section duplicates, then
        // reinserts the whole best block at index 0 in its original order.
        list.removeAll(bestList);
        list.addAll(0, bestList);
        DataHolder<List<CommentInfo>> result1 = new DataHolder<>(list, next);
        // The extra is the server totalcount, not the derived total.
        result1.setExtra(totalCount);
        return result1;
    }

    /**
     * Same row layout, but without the five-comment cap or the in-loop duplicate check: every best
     * and every all comment is taken, and duplicates go only in the final removeAll. Header rows
     * carry each section's totalcount. The extra is all.totalcount, or 0 if the all section is
     * missing.
     */
    public static DataHolder<List<CommentInfo>> parseHotAndAllCounted(@NonNull JSONObject result) {
        List<CommentInfo> list = new ArrayList<>();
        List<CommentInfo> bestList = new ArrayList<>();
        long total = 0;
        // Becomes true only when the best block was built; it decides whether the all block gets a
        // header row.
        boolean flag = false;
        JSONObject bestData = result.getJSONObject("best");
        if (bestData != null) {
            JSONArray bestList1 = bestData.getJSONArray("list");
            if (bestList1 != null && bestList1.size() > 0) {
                CommentInfo titleInfo = new CommentInfo(bestData.getLongValue("totalcount"));
                titleInfo.setStyle(1);
                list.add(titleInfo);
                bestList.add(titleInfo);
                for (int i = 0; i < bestList1.size(); i++) {
                    JSONObject bestList2 = bestList1.getJSONObject(i);
                    CommentInfo commentInfo = new CommentInfo(bestList2);
                    commentInfo.setStyle(1);
                    list.add(commentInfo);
                    bestList.add(commentInfo);
                    JSONArray replyList = bestList2.getJSONArray("replyList");
                    if (replyList != null && replyList.size() > 0) {
                        CommentInfo blackInfo = new CommentInfo(bestList2.getString("commentId") + "comment_black");
                        blackInfo.setStyle(1);
                        blackInfo.setMode(5);
                        list.add(blackInfo);
                        bestList.add(blackInfo);

                        for (int j = 0; j < replyList.size(); j++) {
                            JSONObject replyI = replyList.getJSONObject(j);
                            CommentInfo replyInfo = new CommentInfo(replyI);
                            replyInfo.setStyle(1);
                            replyInfo.setMode(3);
                            list.add(replyInfo);
                            bestList.add(replyInfo);
                        }
                    }
                    String replyUrl = bestList2.getString("replyUrl");
                    int replyCount = bestList2.getIntValue("replyCount");
                    // Unlike parseHotAndAll, a more row here also needs at least one inline reply,
                    // so replyCount 5 with no replyList gives no more row.
                    if (!TextUtils.isEmpty(replyUrl)
                            && replyCount > 2
                            && replyList != null && replyList.size() > 0) {
                        CommentInfo moreInfo = new CommentInfo(bestList2.getString("commentId") + "comment_more");
                        moreInfo.setReplyCount(replyCount);
                        moreInfo.setFlag(replyList.size());
                        moreInfo.setStyle(1);
                        moreInfo.setCommentId(bestList2.getString("commentId"));
                        moreInfo.setReplyUrl(replyUrl);
                        moreInfo.setMode(4);
                        list.add(moreInfo);
                        bestList.add(moreInfo);
                    }
                }
                flag = true;
            }
        }
        String next = null;
        long totalCount = 0;
        JSONObject allData = result.getJSONObject("all");
        if (allData != null) {
            next = allData.getString("next");
            totalCount = allData.getLongValue("totalcount");
            JSONArray allList = allData.getJSONArray("list");
            if (allList != null && allList.size() > 0) {
                // Without a best block, the all comments start the list with no header.
                if (flag) {
                    CommentInfo titleInfo = new CommentInfo(totalCount);
                    list.add(titleInfo);
                }

                for (int i = 0; i < allList.size(); i++) {
                    JSONObject allList2 = allList.getJSONObject(i);
                    CommentInfo commentInfo = new CommentInfo(allList2);
                    list.add(commentInfo);

                    JSONArray replyList = allList2.getJSONArray("replyList");
                    if (replyList != null && replyList.size() > 0) {
                        CommentInfo blackInfo = new CommentInfo(allList2.getString("commentId") + "comment_black");
                        blackInfo.setMode(5);
                        list.add(blackInfo);

                        for (int j = 0; j < replyList.size(); j++) {
                            JSONObject replyI = replyList.getJSONObject(j);
                            CommentInfo replyInfo = new CommentInfo(replyI);
                            replyInfo.setMode(3);
                            list.add(replyInfo);
                        }
                    }
                    String replyUrl = allList2.getString("replyUrl");
                    int replyCount = allList2.getIntValue("replyCount");
                    if (!TextUtils.isEmpty(replyUrl)
                            && replyCount > 2
                            && replyList != null && replyList.size() > 0) {
                        CommentInfo moreInfo = new CommentInfo(allList2.getString("commentId") + "comment_more");
                        moreInfo.setReplyCount(replyCount);
                        moreInfo.setFlag(replyList.size());
                        moreInfo.setCommentId(allList2.getString("commentId"));
                        moreInfo.setReplyUrl(replyUrl);
                        moreInfo.setMode(4);
                        list.add(moreInfo);
                    }
                }
            }
            // total just mirrors totalcount here, so it stays 0 when the all section is absent.
            total = totalCount;
        }
        // Drops rows equal to best rows from the all part and moves the best block to the front,
        // as in parseHotAndAll.
        list.removeAll(bestList);
        list.addAll(0, bestList);
        DataHolder<List<CommentInfo>> result1 = new DataHolder<>(list, next);
        result1.setExtra(total);
        return result1;
    }

    /**
     * Builds rows from all.list only, with no header, cap or reordering. next comes straight from
     * all.next, null when the section or key is missing, and no extra is set.
     */
    public static DataHolder<List<CommentInfo>> parseAll(@NonNull JSONObject result) {
        List<CommentInfo> list = new ArrayList<>();
        String next = null;
        JSONObject allData = result.getJSONObject("all");
        if (allData != null) {
            next = allData.getString("next");
            JSONArray allList = allData.getJSONArray("list");
            if (allList != null && allList.size() > 0) {
                for (int i = 0; i < allList.size(); i++) {
                    JSONObject allList2 = allList.getJSONObject(i);
                    CommentInfo commentInfo = new CommentInfo(allList2);
                    list.add(commentInfo);

                    JSONArray replyList = allList2.getJSONArray("replyList");
                    if (replyList != null && replyList.size() > 0) {
                        CommentInfo blackInfo = new CommentInfo(allList2.getString("commentId") + "comment_black");
                        blackInfo.setMode(5);
                        list.add(blackInfo);

                        for (int j = 0; j < replyList.size(); j++) {
                            JSONObject replyI = replyList.getJSONObject(j);
                            CommentInfo replyInfo = new CommentInfo(replyI);
                            replyInfo.setMode(3);
                            list.add(replyInfo);
                        }
                    }
                    String replyUrl = allList2.getString("replyUrl");
                    int replyCount = allList2.getIntValue("replyCount");
                    // Same more-row rule as parseHotAndAll: non-empty replyUrl and replyCount
                    // above 2, with flag 0 when replyList is absent.
                    if (!TextUtils.isEmpty(replyUrl) && replyCount > 2) {
                        CommentInfo moreInfo = new CommentInfo(allList2.getString("commentId") + "comment_more");
                        moreInfo.setReplyCount(replyCount);
                        moreInfo.setFlag(replyList == null ? 0 : replyList.size());
                        moreInfo.setCommentId(allList2.getString("commentId"));
                        moreInfo.setReplyUrl(replyUrl);
                        moreInfo.setMode(4);
                        list.add(moreInfo);
                    }
                }
            }
        }
        return new DataHolder<>(list, next);
    }

    /**
     * Turns every all.list entry into a mode-3 row without expanding nested replies, then may
     * append one mode-4 row whose replyUrl holds the next value.
     */
    public static DataHolder<List<CommentInfo>> parseAllWithMore(@NonNull JSONObject result) {
        List<CommentInfo> list = new ArrayList<>();
        String next = null;
        JSONObject allData = result.getJSONObject("all");
        if (allData != null) {
            JSONArray allList = allData.getJSONArray("list");
            if (allList != null && allList.size() > 0) {
                for (int i = 0; i < allList.size(); i++) {
                    CommentInfo commentInfo = new CommentInfo(allList.getJSONObject(i));
                    commentInfo.setMode(3);
                    list.add(commentInfo);
                }
            }
            next = allData.getString("next");
            // Any non-null next, even an empty string, adds the trailing row; a null next leaves
            // the list ending at its last entry.
            if (next != null) {
                CommentInfo moreInfo = new CommentInfo();
                moreInfo.setReplyUrl(next);
                moreInfo.setMode(4);
                list.add(moreInfo);
            }

        }
        return new DataHolder<>(list, next);
    }

    /**
     * Reads the top-level list key rather than best and maps each entry to a FansMember.
     */
    public static List<FansMember> parseHotList(@NonNull JSONObject result) {
        List<FansMember> list = new ArrayList<>();
        JSONArray bestList = result.getJSONArray("list");
        if (bestList != null) {
            for (int i = 0; i < bestList.size(); i++) {
                JSONObject data = bestList.getJSONObject(i);
                list.add(new FansMember(data));
            }
            // 容错处理.
            int num = list.size();
            // Pads with empty FansMember instances up to five, e.g. 2 entries get 3 blanks. Longer
            // lists are kept whole, and a missing list yields an empty list without padding.
            if (num < 5) {
                for (; num < 5; num++) {
                    list.add(new FansMember());
                }
            }
        }
        return list;
    }
}
