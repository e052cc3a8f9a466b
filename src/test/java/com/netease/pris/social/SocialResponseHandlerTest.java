/*
 * Each test subclasses the handler to record the arguments of one hook into an array, builds a
 * payload from parsed JSON and calls dispatchSuccess. It then checks what the hook received. In
 * these cases the second argument of dispatchSuccess selects the hook: 14 reaches onMessageUsers
 * and 9 reaches onHotList.
 */
package com.netease.pris.social;

import com.netease.pris.social.data.HotInfo;
import com.netease.pris.social.data.PrivateMessageUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Results of the social requests reach the screens' hooks with the payload's slots in place: the
 * private message peers (message centre) and the square's hot list (reading circle).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialResponseHandlerTest {

    @Test
    public void messagePeersReachTheHookWithTheNextCursor() throws Exception {
        // The slots hold, in order, the request id, the head flag, the user list and the next
        // cursor.
        final Object[] got = new Object[4];
        SocialResponseHandler handler = new SocialResponseHandler() {
            @Override
            public void onMessageUsers(int requestId, boolean hasHead, List<PrivateMessageUser> users, String next) {
                got[0] = requestId;
                got[1] = hasHead;
                got[2] = users;
                got[3] = next;
            }
        };
        List<PrivateMessageUser> users = Collections.singletonList(
                new PrivateMessageUser(new JSONObject("{\"userId\":\"u1\",\"nickname\":\"Ann\",\"newCount\":2}")));

        // The third argument, 7, is expected to arrive as the hook's requestId, and the hook's
        // hasHead flag is expected to be true.
        handler.dispatchSuccess(0, 14, 7, new SocialPayload(users, "cursor-2"));

        assertEquals(7, got[0]);
        assertEquals(Boolean.TRUE, got[1]);
        // assertSame requires the very list from the payload, not a copy of it.
        assertSame(users, got[2]);
        assertEquals("cursor-2", got[3]);
        assertEquals(2, users.get(0).getNewCount());
    }

    @Test
    public void hotListCarriesItsCategoryAndBooks() throws Exception {
        final Object[] got = new Object[3];
        SocialResponseHandler handler = new SocialResponseHandler() {
            @Override
            public void onHotList(int requestId, String category, boolean reset, List<HotInfo> list, String next) {
                got[0] = category;
                got[1] = list;
                got[2] = next;
            }
        };
        HotInfo hot = new HotInfo(new JSONObject(
                "{\"book\":{\"bookId\":\"b1\",\"title\":\"T\",\"size\":2048,\"downloadTimes\":5}}"));
        SocialPayload payload = new SocialPayload(Collections.singletonList(hot), "n");
        // The payload's title is what arrives as the hook's category argument.
        payload.setTitle("book");

        handler.dispatchSuccess(0, 9, 1, payload);

        assertEquals("book", got[0]);
        assertEquals("n", got[2]);
        HotInfo first = ((List<HotInfo>) got[1]).get(0);
        assertEquals("T", first.getBook().getTitle());
        assertEquals(2048L, first.getBook().getSize());
        // The JSON held only a book, so the article is expected to be null.
        assertTrue(first.getArticle() == null);
    }
}
