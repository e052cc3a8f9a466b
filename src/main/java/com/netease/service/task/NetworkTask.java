/*
 * Builds one protocol request chosen by the task id, sends it, and post-processes the parsed
 * response. Ids 800 to 804 build requests from the server URL, the credentials and the key, title
 * or article id; ids 805 to 810 also need the microblog account for customizationType. Parsed
 * responses get the task title, and for 805–810 every entry is flagged. Delete task 802 reports
 * success with a synthetic feed holding the deleted article id. When no request can be built,
 * execute reports 10006 and finishes.
 */
package com.netease.service.task;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;

public class NetworkTask extends ProtocolRequest {

   String key;

   String title;

   String articleId;

   /**
    * Sent only with the 803 edit request; the constructor does not set it.
    */
   String extra;

   /**
    * Holds the src constructor argument and is the target URL of every request built in execute.
    */
   String serverUrl;

   /**
    * Always set to Normal by the constructor; used to look up the account for ids outside 800–804.
    */
   BlogSource customizationType;

   String userName;

   String password;

   /**
    * Assigned only once a request has been built, just before it is sent.
    */
   BaseRequest request;

   /**
    * Builds the same content-type request as createSimpleTask, which uses id 804; only the task id
    * differs.
    */
   public static NetworkTask createFetchTask(String email, String auth,
           String contentType, String title) {
       return new NetworkTask(email, auth, null, null, contentType, title,
               800);
   }

   public static NetworkTask createSimpleTask(String email, String auth,
           String contentType, String title) {
       return new NetworkTask(email, auth, null, null, contentType, title,
               804);
   }

   /**
    * Id 801 posts a new entry under key with the given title.
    */
   public static NetworkTask createFetchTaskWithKey(String email, String auth,
           String contentType, String title, String key) {
       return new NetworkTask(email, auth, key, null, contentType, title,
               801);
   }

   /**
    * The src argument becomes serverUrl, and customizationType always starts as Normal.
    */
   protected NetworkTask(String name, String psw, String key, String articleId,
           String src, String title, int taskId) {
       super(taskId);
       this.userName = name;
       this.password = psw;
       this.serverUrl = src;
       this.key = key;
       this.articleId = articleId;
       this.title = title;
       customizationType = BlogSource.Normal;
   }

   @Override
   public void execute() {
       PrisRequest tmp = null;
       // The outer cases cover ids that need no account; any other id falls to default, which
       // looks one up first.
       switch (getTaskId()) {

       case 800: {
           tmp = ProtocolRequestFactory.createContentTypeRequest(
                   serverUrl, userName, password);
           break;
       }
       case 804: {
           tmp = ProtocolRequestFactory.createContentTypeRequest(
                   serverUrl, userName, password);
           break;
       }

       case 801:
           tmp = ProtocolRequestFactory.createEntryPostRequest(
                   serverUrl, key, title, userName, password); // post
                                                               // new
           break;

       // Delete and edit requests are built only for a signed-in user; a guest leaves tmp null, so
       // the task fails with 10006.
       case 802:
           if (!ServiceFacade.getInstance().isGuest()) {
               tmp = ProtocolRequestFactory.createDeleteRequest(
                       serverUrl, this.articleId, userName, password);
           }
           break;

       case 803:
           if (!ServiceFacade.getInstance().isGuest()) {
               tmp = ProtocolRequestFactory.createEntryEditRequest(
                       serverUrl, this.articleId, userName, password,
                       this.extra);
           }
           break;
       default: {
           // An id that matches none of the inner cases also leaves tmp null and ends with 10006.
           final MblogRequestNode account = getAccount(customizationType);
           if (account == null) {
               // tmp stays null here, so after reporting 501 the null check below also reports
               // 10006 and finishes the task.
               this.notifyFailure(501, null);
           } else {
               switch (getTaskId()) {
               case 805:
               case 806: {
                   tmp = ProtocolRequestFactory.createEntryUploadRequest(
                           serverUrl, account, userName, password);
                   break;
               }

               case 807:
                   tmp = ProtocolRequestFactory.createEntryCreateRequest(
                           serverUrl, key, title, account, articleId, userName,
                           password);
                   break;

               case 808:
                   tmp = ProtocolRequestFactory
                           .createDeleteWithBodyRequest(serverUrl, articleId,
                                   account, userName, password);
                   break;

               case 809:
               case 810: {
                   tmp = ProtocolRequestFactory.createAtomBodyRequest(
                           serverUrl, title, account, key, articleId, userName);
                   break;
               }
               }
           }

       }
       }

       // Every path that produced no request ends here with 10006 and finish; otherwise the
       // request is kept in the field and sent.
       if (tmp == null) {
           this.notifyFailure(10006, null);
           this.finish();
       } else {
           this.request = tmp;
           sendRequest(request);
       }
   }

   @Override
   public void onResponseParsed(FeedResponse feedResp) {
       // The title is set on every parsed response before the superclass sees it.
       feedResp.setTitle(title);
       switch (getTaskId()) {
       case 805:
       case 806:
       case 807:
       case 808:
       case 809:
       case 810: {

           // Entries of the account-based responses (805–810) all get flag 40 set.
           for (AtomEntry entry : feedResp.entries) {
        	   entry.setFlag40(true);	   
           }

           break;
       }
       default:
           break;
       }
       super.onResponseParsed(feedResp);
   }

   @Override
   public DeliveryTask createDelivery(Object data, int what, int errCode) {
       switch (this.getTaskId()) {
       case 802:
           if (what == 0) {
               return new DeliveryTask(this, data, what, errCode);
           }
           break;
       }
       return super.createDelivery(data, what, errCode);
   }

   @Override
   protected void onBackgroundMessage(int what, Object data) {
       switch (this.getTaskId()) {
       case 802:
           AtomEntry entry = new AtomEntry();
           entry.setEntryId(articleId);
           FeedResponse feed = new FeedResponse();
           feed.entries.add(entry);
           this.notifySuccess(0, feed);
           return;
       }
       super.onBackgroundMessage(what, data);
   }

}
