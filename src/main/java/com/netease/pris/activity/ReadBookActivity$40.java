/*
 * Handles a finished cloud sync of a local book; results for other books are ignored. If the first
 * id in the pipe-separated string is the open book, it swaps that book for the synced subscription
 * record. It moves any home-screen shortcut, updates the sync views, and points the book view,
 * BookSession and the activity's mime and source fields at the new record.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.service.task.ServiceFacade;

class ReadBookActivity$40 implements Runnable {
   final ReadBookActivity activity;
   final String ids;

   ReadBookActivity$40(ReadBookActivity activity, String ids) {
      this.activity = activity;
      this.ids = ids;
   }

   @Override
   public void run() {
      // "oldId|...|newId"
      String[] parts = this.ids.split("\\|");
      String oldId = parts[0];
      // This is checked by the old title before the book is replaced, so a shortcut is rebuilt
      // only if one existed.
      boolean hadShortcut = BookShortcutCreator.hasShortcut(this.activity, this.activity.book.getTitle());
      if(oldId.equals(this.activity.book.getId())) {
         if(hadShortcut) {
            BookShortcutCreator.removeShortcut(this.activity, this.activity.book.getTitle(), this.activity.book.getId(), true);
         }

         ToastUtils.showToast(this.activity, R.string.book_read_start_synchronize_book_success);
         SocialTaskManager.getInstance().unregisterObserver(this.activity.socialHandler);
         this.activity.syncHintView.setVisibility(View.GONE);
         this.activity.syncProgressView.setVisibility(View.GONE);
         // The retry view takes the activity as its click listener while the hint and progress
         // views are hidden.
         this.activity.syncRetryView.setVisibility(View.VISIBLE);
         this.activity.syncRetryView.setOnClickListener(this.activity);

         // Example: "a|b" gives oldId a and newId b; with no pipe, parts has one entry and newId
         // equals oldId.
         String newId = parts[parts.length - 1];
         Subscribe subscribe = new Subscribe(newId, 8);
         // The record is looked up for the current user with type 8, and everything below reads
         // from this new record.
         this.activity.book = SubscribeDbManager.findSubscribe(this.activity, ServiceFacade.getInstance().getUserName(), subscribe);
         if(hadShortcut) {
            (new BookShortcutCreator(this.activity.book)).createShortcut();
         }

         this.activity.bookView.setSubscribe(this.activity.book);
         BookSession.applySubscribe(this.activity.book);
         this.activity.bookMime = MimeType.parse(this.activity.book.getBookMime());
         this.activity.bookSubMime = MimeType.parse(this.activity.book.getBookSubMime());
         this.activity.bookSource = BookSources.SOURCE_SUBSCRIBE;
         BookSession.getInstance().setMimeType(this.activity.bookMime);
         BookSession.getInstance().setFallbackMimeType(this.activity.bookSubMime);
         BookSession.getInstance().setLastSource(this.activity.bookSource);
      }
   }
}
