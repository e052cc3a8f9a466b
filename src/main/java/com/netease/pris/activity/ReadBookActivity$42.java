/*
 * Receives social-service responses for the reader. Comment, follow and failure callbacks act only
 * when the request id equals one the activity saved, and reset that field to -1. A response is
 * therefore handled once, and responses to other requests pass through. Upload failures show the
 * sync failure view for one code, and a capacity reply sets the size limit kept as a static field
 * on SynchronizeLocalBookToCloudActivity.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.BookCapacity;
import com.netease.settings.AppPrefs;

class ReadBookActivity$42 extends SocialResponseHandler {
   final ReadBookActivity activity;

   ReadBookActivity$42(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCapacity(int requestId, BookCapacity capacity) {
      // It is a static field, so the limit is shared by every instance, not only this activity.
      SynchronizeLocalBookToCloudActivity.maxBookSize = capacity.getLimitSize();
   }

   @Override
   public void onCapacityFailed(int requestId, int code, String message) {}

   @Override
   public void onUploadFailed(int requestId, int code, String message) {
      switch(code) {
      case 10002:
         this.activity.syncFailView.setVisibility(View.VISIBLE);
         ToastUtils.showToast(this.activity, R.string.book_read_start_synchronize_book_fail);
         break;
      default:
         break;
      }
   }

   @Override
   public void onCommentPrompt(int requestId, AppUserCommentInfo comment, AppPromptInfo prompt, boolean add) {
      // Example: with bookmarkRequestId 12, a reply for 12 clears it to -1 and shows the server
      // prompt if given or else the default toast. It then raises access times from, say, 5 to 6
      // before the count is redisplayed.
      if(this.activity.bookmarkRequestId == requestId) {
         this.activity.bookmarkRequestId = -1;
         if(prompt != null) {
            ToastUtils.showPromptToast(PrisApp.getInstance(), prompt);
         } else {
            ToastUtils.showToast(this.activity, R.string.bookmark_comment_success);
         }

         this.activity.book.setAccessTimes(this.activity.book.getAccessTimes() + 1);
         this.activity.updateAccessCount(this.activity.book.getAccessTimes());
      } else if(this.activity.articleRequestId == requestId) {
         this.activity.articleRequestId = -1;
         if(prompt != null) {
            ToastUtils.showPromptToast(PrisApp.getInstance(), prompt);
         } else {
            ToastUtils.showToast(this.activity, R.string.article_comment_ok_toast);
         }

         // Only the article path clears the comment saved after an earlier failure, since this
         // post went through.
         AppPrefs.setCommentFailSave((String)null);
         this.activity.book.setAccessTimes(this.activity.book.getAccessTimes() + 1);
         this.activity.updateAccessCount(this.activity.book.getAccessTimes());
      }
   }

   @Override
   public void onCommentPostFailed(int requestId, int code, String message, boolean topic) {
      // Failed posts clear the same pending id and show the error dialog for the code and message,
      // with no change to the count.
      if(this.activity.bookmarkRequestId == requestId) {
         this.activity.bookmarkRequestId = -1;
         DialogHelper.showErrorWithMessage(this.activity, code, message);
      } else if(this.activity.articleRequestId == requestId) {
         this.activity.articleRequestId = -1;
         DialogHelper.showErrorWithMessage(this.activity, code, message);
      }
   }

   @Override
   public void onFriend(int requestId, AppUserFriendFollowInfo info) {
      if(this.activity.followRequestId == requestId) {
         this.activity.followRequestId = -1;
         ToastUtils.showToast(this.activity, this.activity.getString(R.string.follow_success));
         // A successful follow leaves preview mode and reloads the social state.
         BookSession.getInstance().setPreview(false);
         this.activity.reloadSocialState();
      }
   }

   @Override
   public void onFollowUserFailed(int requestId, String name, int code, String message) {
      if(this.activity.followRequestId == requestId) {
         this.activity.followRequestId = -1;
         ToastUtils.showToast(this.activity, this.activity.getString(R.string.follow_fail));
      }
   }
}
