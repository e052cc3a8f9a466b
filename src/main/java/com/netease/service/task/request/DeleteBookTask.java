/*
 * Gathers the distinct ids of the given books, deletes those rows for the account from the shelf
 * and book tables, then sends one entry request listing the ids. With no usable id it succeeds at
 * once with an empty FeedResponse and sends nothing.
 */
package com.netease.service.task.request;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.task.ProtocolRequest;

import java.util.HashSet;
import java.util.List;

/**
 * Removes books from the shelf: drops them from the local database, then reports their ids to the
 * server as deleted, as DeleteSyncTransaction does for the pending deletions.
 */
public class DeleteBookTask extends ProtocolRequest {

    private final List<Subscribe> books;
    private final String accountKey;

    private DeleteBookTask(List<Subscribe> books, String accountKey) {
        super(0);
        this.books = books;
        this.accountKey = accountKey;
    }

    public static DeleteBookTask create(List<Subscribe> books, String accountKey) {
        return new DeleteBookTask(books, accountKey);
    }

    @Override
    public void execute() {
        // A HashSet drops duplicates, so two books with id "a" give one entry; null books and null
        // ids are skipped.
        HashSet<String> ids = new HashSet<String>();
        if (books != null) {
            for (Subscribe book : books) {
                if (book != null && book.getId() != null) {
                    ids.add(book.getId());
                }
            }
        }
        // Covers a null or empty list or one with only null ids; finish is needed because no
        // request will end the task.
        if (ids.isEmpty()) {
            notifySuccess(0, new FeedResponse());
            finish();
            return;
        }
        Context ctx = ShareTextHelper.getContext();
        // Local rows go first, before any server answer arrives.
        SubscribeDbManager.deleteShelfBooksByUid(ctx, accountKey, ids);
        SubscribeDbManager.deleteBooksByUid(ctx, accountKey, ids);
        FeedResponse response = new FeedResponse();
        for (String id : ids) {
            AtomEntry entry = new AtomEntry();
            entry.setEntryId(id);
            response.entries.add(entry);
        }
        sendRequest(ProtocolRequestFactory.createEntryRequest(response, null, accountKey, null));
    }
}
