/*
 * Turns app actions into network and local tasks and queues them, while holding the signed-in
 * user's identity that most tasks carry. Nearly every send method builds a task through a static
 * factory on a task class, attaches the caller's TaskCallback and hands the task to
 * enqueueRequest. While the configuration is not loaded, enqueueRequest first submits a config
 * request on the main TaskManager ahead of the task. Methods return the task's serial, which
 * hasTask, removeTaskId and cancelTaskGroup accept, or -1 when they decide to send nothing. Update
 * downloads run on a second TaskManager built on first use, and image loads and one report go to
 * the ImageLoader's own queue. Login methods and logout rewrite the user fields that getUserName,
 * getSessionId and getUserKey read when each task is built, so a change only reaches tasks built
 * afterwards.
 */
package com.netease.service.task;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.common.prefs.SettingsStore;
import com.netease.framework.http.RequestDispatcher;
import com.netease.framework.http.RequestPool;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskCallback;
import com.netease.framework.task.TaskManager;
import com.netease.image.ImageLoader;
import com.netease.info.PlatformInfo;
import com.netease.net.cache.CacheManager;
import com.netease.library.service.ServiceClient;
import com.netease.settings.AppPrefs;
import com.netease.pris.MessageDispatcher;
import com.netease.pris.StatusListener;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.FattenSet;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.atom.data.ReadBookFattenReport;
import com.netease.pris.atom.data.ShelfBookBasic;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.push.XiaomiPush;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.service.sync.BookTransaction;
import com.netease.service.sync.PluginUpdateTask;
import com.netease.service.download.DownloadTask;
import com.netease.service.sync.UploadTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.report.GuideReportTask;
import com.netease.service.task.request.ActionTask;
import com.netease.service.task.request.AppFontTask;
import com.netease.service.report.CacheCleaner;
import com.netease.service.request.BookStatusTask;
import com.netease.service.request.BookUpdateRequest;
import com.netease.service.request.BoundApkTask;
import com.netease.service.request.ResultHolder;
import com.netease.service.request.DeleteSyncTransaction;
import com.netease.service.request.ErrorReportTask;
import com.netease.service.request.GroupSyncTransaction;
import com.netease.service.request.HeadlineArticlesTask;
import com.netease.service.request.HeadlineWordsTask;
import com.netease.service.request.LocalDataLoadTransaction;
import com.netease.service.request.SubscribeCacheRefreshTask;
import com.netease.service.request.SubscribeCheckTransaction;
import com.netease.service.request.SubscribeSaveTask;
import com.netease.service.request.SwitchCategoryTask;
import com.netease.service.request.SyndicationTask;
import com.netease.service.request.CenterNodeTask;
import com.netease.service.request.FattenReportUploadTask;
import com.netease.service.request.FattenSetRequest;
import com.netease.service.request.ReadDurationUploadTask;
import com.netease.service.request.ReadTasteTransaction;
import com.netease.service.request.ShelfRequest;
import com.netease.service.report.InstallStatTask;
import com.netease.service.request.CheckUpdateTask;
import com.netease.service.task.request.DeleteBookTask;
import com.netease.service.task.request.DeleteTask;
import com.netease.service.task.request.IdListTask;
import com.netease.service.task.LoginReportTask;
import com.netease.service.task.OpenMidTask;
import com.netease.service.task.SearchHintRequest;
import com.netease.service.task.request.SubscribeFlagTask;
import com.netease.service.task.request.TaskAction;
import com.netease.stat.StatAccount;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton. The constructor is private, and getInstance builds the one
 * instance lazily under the class lock, reading any persisted login from AccountStore at that
 * moment. After release the static reference is null, so the next getInstance builds a fresh
 * instance with new queues and reads the stored account again.
 */
public class ServiceFacade {
   static ServiceFacade instance;
   /**
    * Static, so it outlives release and is shared by every instance. Only setSettingsStore assigns
    * it, and getSettingsStore returns null until that has been called.
    */
   static SettingsStore settingsStore;
   /**
    * The second TaskManager and its pool are both null until sendUpdateRequest first needs them.
    * releaseSecondaryQueue sets both back to null once the queue is empty, and every other method
    * that touches them checks for null first.
    */
   TaskManager secondaryQueue;
   RequestPool secondaryPool;
   String pendingUserName;
   /**
    * Status listeners, created on the first addObserver(StatusListener). A listener added twice is
    * stored twice and told twice, and removeObserver takes out only one copy, because
    * LinkedList.remove(Object) drops only the first match.
    */
   private List<StatusListener> observers;
   /**
    * Latches to true once PrisConfig.ensureLoaded reports the configuration loaded; after that
    * enqueueRequest stops asking and stops queueing config requests. Nothing in this class sets it
    * back to false.
    */
   boolean initialized = false;
   /**
    * Built with the instance, before the constructor body runs, because the constructor wires this
    * queue to mainPool through a RequestDispatcher.
    */
   TaskManager mainQueue = new TaskManager();
   RequestPool mainPool;
   boolean ready;
   boolean autoSyncEnabled;
   /**
    * Account name. Null or empty means nobody is signed in, which the getters turn into the
    * anonymous user. Its role and nickName's depend on loginType: for type 0 getNickName returns
    * userName and getDisplayName returns nickName, and for every other type the two fields swap
    * places in both getters.
    */
   String userName;
   String nickName;
   String sessionId;
   /**
    * AuthEncoder output for userName, or for the anonymous user when nobody is signed in. The
    * login methods and setCredentials re-encode it whenever they assign userName, logout and the
    * constructor's no-login branch set the anonymous encoding, and getUserKey rebuilds that value
    * only when this field is null.
    */
   String encodedUserKey;
   /**
    * Login kind produced by applyLoginType. 0 is both the default and the value used when nobody
    * is signed in, and getLoginTypeCode reports 0 whenever there is no session, whatever this
    * field holds.
    */
   int loginType;

   private ServiceFacade() {
      this.mainPool = new RequestPool(3);
      // The dispatcher becomes the main queue's listener, which links submitted tasks to the
      // three-slot pool. sendUpdateRequest wires the secondary queue to its own pool in the same
      // way.
      RequestDispatcher dispatcher = new RequestDispatcher(this.mainQueue, this.mainPool);
      this.mainQueue.setListener(dispatcher);
      this.ready = false;
      this.autoSyncEnabled = true;
      // A stored LoginResult restores the previous session without any request: name and
      // third-party info come from AccountStore, session and type from the result. Without one,
      // userName, nickName and sessionId stay null and only the key is set, to the anonymous
      // user's encoding, so getUserKey returns a value before any login.
      LoginResult loginResult = AccountStore.getLoginResult();
      if(loginResult != null) {
         this.userName = AccountStore.getAccountName();
         this.nickName = AccountStore.getThirdInfo();
         this.sessionId = loginResult.getSessionId();
         this.encodedUserKey = AuthEncoder.encode(this.userName);
         this.loginType = loginResult.getLoginType();
      } else {
         this.loginType = 0;
         this.encodedUserKey = AuthEncoder.encode(ProtocolRequestFactory.anonymousUser);
      }

   }

   public static void setSettingsStore(SettingsStore store) {
      settingsStore = store;
   }

   public static SettingsStore getSettingsStore() {
      return settingsStore;
   }

   public void addObserver(StatusListener listener) {
      if(this.observers == null) {
         this.observers = new LinkedList<>();
      }

      this.observers.add(listener);
   }

   /**
    * Tasks that found the configuration not yet loaded wait here until notifyDefaultState queues
    * them again.
    */
   private final List<Task> pendingTasks = new LinkedList<>();

   /**
    * Synchronized on the instance, the same lock notifyDefaultState uses to take the list. A task
    * already waiting (by equals) is not added again, so it is queued only once when the list is
    * drained.
    */
   public synchronized void addPendingTask(Task task) {
      if(!this.pendingTasks.contains(task)) {
         this.pendingTasks.add(task);
      }
   }

   /**
    * Shares its name with the StatusListener overload but never touches observers. It only parks
    * the task in pendingTasks through addPendingTask, to be queued on the next notifyDefaultState.
    */
   public void addObserver(Task task) {
      this.addPendingTask(task);
   }

   /**
    * Called once the service is usable again (configuration loaded, authentication renewed): the
    * waiting tasks are queued again, in the order they arrived.
    */
   public void notifyDefaultState() {
      // The list is copied and cleared under the lock, and the tasks are queued only after the
      // lock is released. A task parked while they are being queued therefore stays in
      // pendingTasks for the next call, instead of changing the list during iteration. Each goes
      // through the Task overload of enqueueRequest; with three tasks waiting and the
      // configuration still unloaded, three config requests are submitted, one ahead of each task.
      List<Task> tasks;
      synchronized(this) {
         tasks = new LinkedList<>(this.pendingTasks);
         this.pendingTasks.clear();
      }
      for(Task task : tasks) {
         this.enqueueRequest(task);
      }
   }

   public void removeObserver(StatusListener listener) {
      if(this.observers != null) {
         this.observers.remove(listener);
      }

   }

   /**
    * Listeners are called in the order they were added, on the caller's thread. Before the first
    * addObserver the list is null and the call does nothing.
    */
   public void notifyObservers(int status) {
      if(this.observers != null) {
         for(StatusListener listener : this.observers) {
            listener.onStatusChanged(status);
         }
      }

   }

   /**
    * Rebuilds the anonymous key only when the user name is empty and no key is stored. In every
    * other case the stored key is returned unchanged.
    */
   public String getUserKey() {
      if(TextUtils.isEmpty(this.userName) && this.encodedUserKey == null) {
         this.encodedUserKey = AuthEncoder.encode(ProtocolRequestFactory.anonymousUser);
      }

      return this.encodedUserKey;
   }

   /**
    * Never returns null or empty: a null or empty userName becomes
    * ProtocolRequestFactory.anonymousUser, which is what the request factories below receive for a
    * guest.
    */
   public String getUserName() {
      return TextUtils.isEmpty(this.userName)?ProtocolRequestFactory.anonymousUser:this.userName;
   }

   /**
    * Asks SocialTaskManager for the profile only when a user of login type 0 is signed in and
    * either the nickname or the stored AppUserInfo is missing. For a guest or any other type it
    * does nothing.
    */
   public void refreshSocialToken() {
      if(!TextUtils.isEmpty(this.userName) && this.loginType == 0 && (this.nickName == null || this.getUserInfo() == null)) {
         SocialTaskManager.getUserProfileRequest((String)null);
      }

   }

   /**
    * Writes the name into whichever field is not the account key for the current type: nickName
    * for type 0, userName for the others, matching the role swap on userName. The encoded key is
    * not rebuilt here, even when userName changes.
    */
   public void setLoginName(String name) {
      if(this.loginType == 0) {
         this.nickName = name;
      } else {
         this.userName = name;
      }

   }

   /**
    * Trace: a guest gets the empty string. Type 0 with a nickname returns the nickname. Type 0
    * without one queues a profile request and returns null, because the null nickname is what gets
    * assigned. Any other type returns userName.
    */
   public String getDisplayName() {
      String displayName = "";
      if(!TextUtils.isEmpty(this.userName)) {
         if(this.loginType == 0) {
            if(this.nickName == null) {
               SocialTaskManager.getUserProfileRequest((String)null);
            }

            displayName = this.nickName;
         } else {
            displayName = this.userName;
         }
      }

      return displayName;
   }

   /**
    * Reads the stored AppUserInfo only for a signed-in user; a guest always gets null, even if
    * AccountStore still holds an entry.
    */
   public AppUserInfo getUserInfo() {
      return !TextUtils.isEmpty(this.userName)?AccountStore.getUserInfo():null;
   }

   public String getNickName() {
      return TextUtils.isEmpty(this.userName)?ProtocolRequestFactory.anonymousUser:(this.loginType != 0?this.nickName:this.userName);
   }

   /**
    * The account name always comes first. Type 0 gives (userName, nickName, 0), other types swap
    * to (nickName, userName, type), and a guest is reported as the anonymous user with a null
    * second name and type 0.
    */
   public StatAccount getStatInfo() {
      return TextUtils.isEmpty(this.userName)?new StatAccount(ProtocolRequestFactory.anonymousUser, null, 0):(this.loginType == 0?new StatAccount(this.userName, this.nickName, this.loginType):new StatAccount(this.nickName, this.userName, this.loginType));
   }

   /**
    * An empty or null session yields ProtocolRequestFactory.defaultSession, so the request
    * factories never receive an empty session.
    */
   public String getSessionId() {
      return TextUtils.isEmpty(this.sessionId)?ProtocolRequestFactory.defaultSession:this.sessionId;
   }

   public int getLoginTypeCode() {
      return TextUtils.isEmpty(this.sessionId)?0:this.loginType;
   }

   /**
    * Never null: a missing stored password is reported as the empty string.
    */
   public String getCachedToken() {
      String token = AccountStore.getPassword();
      if(token == null) {
         token = "";
      }

      return token;
   }

   /**
    * Returns whatever TaskManager.nextSerial gives; it is not the size of pendingTasks or of
    * either queue.
    */
   public static int getPendingTaskCount() {
      return TaskManager.nextSerial();
   }

   /**
    * Both queues are searched because update downloads run on the secondary one. The secondary is
    * skipped when it has not been built yet or was already released; removeTaskId and hasTask
    * follow the same rule.
    */
   public void cancelTaskGroup(int taskId) {
      this.mainQueue.cancelGroup(taskId);
      if(this.secondaryQueue != null) {
         this.secondaryQueue.cancelGroup(taskId);
      }

   }

   public void removeTaskId(int taskId) {
      this.mainQueue.cancelTask(taskId);
      if(this.secondaryQueue != null) {
         this.secondaryQueue.cancelTask(taskId);
      }

   }

   /**
    * True when either queue still knows the serial. Tasks sent to the ImageLoader queue are not
    * found here, since that queue is never consulted.
    */
   public boolean hasTask(int taskId) {
      boolean found = this.mainQueue.getTask(Integer.valueOf(taskId)) != null;
      if(!found && this.secondaryQueue != null) {
         found = this.secondaryQueue.getTask(Integer.valueOf(taskId)) != null;
      }

      return found;
   }

   /**
    * Cookies are cleared and the name and session wiped before the inputs are checked. With name
    * "a" and an empty session it returns false and leaves userName and sessionId null. loginType,
    * nickName and encodedUserKey are not touched in either outcome except that success re-encodes
    * the key.
    */
   public boolean loginWithPassword(String name, String session) {
      this.resetSession();
      this.userName = null;
      this.sessionId = null;
      this.pendingUserName = null;
      boolean success = false;
      if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(session)) {
         this.userName = name;
         this.sessionId = session;
         this.encodedUserKey = AuthEncoder.encode(this.userName);
         success = true;
      }

      return success;
   }

   /**
    * Maps the result's source type to the stored login type: -5 gives 1, 2 gives 3, 3 gives 2, 15
    * gives 5, and any other value, or a null result, gives 0. Each matched case returns at once,
    * so exactly one assignment happens.
    */
   private void applyLoginType(LoginResult result) {
      if(result != null) {
         switch(result.getSourceType()) {
         case -5:
            this.loginType = 1;
            return;
         case 2:
            this.loginType = 3;
            return;
         case 3:
            this.loginType = 2;
            return;
         case 15:
            this.loginType = 5;
            return;
         default:
            this.loginType = 0;
         }
      } else {
         this.loginType = 0;
      }

   }

   /**
    * Unlike onLogin, this neither clears cookies nor checks its inputs. The type is resolved first
    * because it chooses the nickname source: type 0 takes the name from info, every other type
    * from result. result is read for the session id in every case, so callers pass a non-null
    * result, and a non-null info whenever the type comes out 0.
    */
   public void onLoginSuccess(String name, LoginResult result, AppUserInfo info) {
      this.applyLoginType(result);
      this.userName = name;
      this.pendingUserName = null;
      if(this.loginType == 0) {
         this.nickName = info.getName();
      } else {
         this.nickName = result.getNickName();
      }

      this.sessionId = result.getSessionId();
      this.encodedUserKey = AuthEncoder.encode(this.userName);
   }

   /**
    * Cookies are cleared even when the inputs are rejected. On rejection (empty name or null
    * result) the old user fields stay as they were and false is returned. On success nickName is
    * taken from result for every type, and applyLoginType runs last.
    */
   public boolean onLogin(String name, LoginResult result) {
      this.resetSession();
      boolean success = false;
      if(!TextUtils.isEmpty(name) && result != null) {
         this.userName = name;
         this.nickName = result.getNickName();
         this.sessionId = result.getSessionId();
         this.encodedUserKey = AuthEncoder.encode(this.userName);
         this.pendingUserName = null;
         this.applyLoginType(result);
         success = true;
      }

      return success;
   }

   /**
    * Sets name and session without clearing cookies or touching loginType or nickName. The name
    * goes to AuthEncoder as given, even when it is null, rather than being replaced by the
    * anonymous user.
    */
   public void setCredentials(String name, String session) {
      this.userName = name;
      this.sessionId = session;
      this.encodedUserKey = AuthEncoder.encode(this.userName);
      this.pendingUserName = null;
   }

   public void onCleanup() {
   }

   /**
    * Drops the cached server responses, so the next requests read fresh data from the server.
    */
   public void clearCache() {
      CacheManager.clearCache();
   }

   /**
    * Clears the static RequestPool cookies and the ServiceClient cookies, so neither HTTP stack
    * keeps the old session. Every login path except onLoginSuccess and setCredentials calls this
    * first, and logout calls it too.
    */
   public void resetSession() {
      RequestPool.clearCookies();
      ServiceClient.getInstance().clearCookies();
   }

   public static synchronized ServiceFacade getInstance() {
      if(instance == null) {
         instance = new ServiceFacade();
      }

      return instance;
   }

   /**
    * A guest is anyone with no user name, or with one equal to the anonymous user name in any
    * letter case.
    */
   public boolean isGuest() {
      return TextUtils.isEmpty(this.userName) || this.userName.equalsIgnoreCase(ProtocolRequestFactory.anonymousUser);
   }

   /**
    * Shuts down the main queue and pool, then the secondary queue only if it is empty; a secondary
    * queue still holding tasks stays running. Clearing instance makes the next getInstance build a
    * new facade.
    */
   public void release() {
      this.mainQueue.shutdown();
      this.mainPool.shutdown();
      this.releaseSecondaryQueue();
      instance = null;
   }

   /**
    * Push registration is re-initialised first. Then cookies, userName, nickName and sessionId are
    * cleared, loginType is reset to 0 and the anonymous key is restored, so the next task built
    * carries the guest identity.
    */
   public void logout() {
      XiaomiPush.initMiPush();
      this.resetSession();
      this.userName = null;
      this.nickName = null;
      this.sessionId = null;
      this.loginType = 0;
      this.encodedUserKey = AuthEncoder.encode(ProtocolRequestFactory.anonymousUser);
   }

   /**
    * Both overloads store the callback on the task and queue it through the Task overload of
    * enqueueRequest. The cast in this one keeps a CallbackTask from being wrapped by
    * ConfigRequest.create. A null callback is passed through unchanged, as sendAppDataRequest
    * does.
    */
   protected int sendRequest(CallbackTask task, TaskCallback callback) {
      task.setCallback(callback);
      return this.enqueueRequest((Task)task);
   }

   protected int sendRequest(Task task, TaskCallback callback) {
      task.setCallback(callback);
      return this.enqueueRequest(task);
   }

   /**
    * When needed, the config request is submitted before the task. Trace: the first call with the
    * configuration missing submits a config request and then the task. A later call finds
    * initialized still false, asks PrisConfig again and queues another config request if it is
    * still not loaded. Once ensureLoaded returns true, no more config requests are added. The
    * task's manager is set before submit, and its serial is returned.
    */
   public int enqueueRequest(Task task) {
      // Until the configuration is loaded, a config request is queued ahead of the task.
      if(!this.initialized) {
         this.initialized = PrisConfig.ensureLoaded();
         if(!this.initialized) {
            ConfigRequest configRequest = ConfigRequest.createDefault();
            this.mainQueue.submit(configRequest);
         }
      }

      task.setManager(this.mainQueue);
      this.mainQueue.submit(task);
      return task.getSerial();
   }

   /**
    * Returns -1 without touching the task when the secondary queue doesn't exist. Unlike
    * enqueueRequest, it never checks the configuration.
    */
   public int sendRequestOnSecondary(Task task, TaskCallback callback) {
      if(this.secondaryQueue == null) {
         return -1;
      } else {
         task.setCallback(callback);
         task.setManager(this.secondaryQueue);
         this.secondaryQueue.submit(task);
         return task.getSerial();
      }
   }

   /**
    * The two assignments are immediately overwritten: loginWithPassword first clears userName and
    * sessionId and then sets them only when both are non-empty. The LoginTask is queued whatever
    * loginWithPassword returns.
    */
   public int sendAccountRequest(String name, String session, int type, TaskCallback callback) {
      this.userName = name;
      this.sessionId = session;
      this.loginWithPassword(name, session);
      return this.sendRequest(new LoginTask(name, session, type), callback);
   }

   /**
    * Builds the same task as sendShortUrlRequest(String, TaskCallback), with the arguments in the
    * other order.
    */
   public int sendNamedRequest(TaskCallback callback, String url) {
      return this.sendRequest(ShortUrlTask.create(url), callback);
   }

   public int sendFontDownloadRequest(TaskCallback callback) {
      return this.sendRequest(FontDownloadTask.create(), callback);
   }

   /**
    * No callback is attached; the serial is still returned.
    */
   public int sendAppDataRequest() {
      return this.sendRequest(ShareTemplateRequest.create(), null);
   }

   public int sendFontRequest(PrisFont prisFont, TaskCallback callback) {
      return this.sendRequest(FontDownloadTask.ofFont(prisFont), callback);
   }

   public int sendFontListRequest(List<PrisFont> fonts, TaskCallback callback) {
      return this.sendRequest(FontDownloadTask.ofFonts(fonts), callback);
   }

   /**
    * Hands the font and the main queue to FontDownloadTask.cancelDownload. Nothing is queued and
    * no serial is returned.
    */
   public void applyFont(PrisFont prisFont) {
      FontDownloadTask.cancelDownload(this.mainQueue, prisFont);
   }

   public List<PrisFont> getFontList() {
      return FontDownloadTask.getPendingFonts();
   }

   public boolean hasFontData() {
      return FontDownloadTask.isQueueRunning();
   }

   /**
    * Both listener methods go to static methods on FontDownloadTask, not to the observers list of
    * this class.
    */
   public void addOfflineListener(ProcessListener processListener) {
      FontDownloadTask.setCallback(processListener);
   }

   public void removeOfflineListener(ProcessListener processListener) {
      FontDownloadTask.removeListener(processListener);
   }

   /**
    * Like most senders here, it reads getUserName and getSessionId at call time. A guest's task
    * therefore carries the anonymous user and the default session, and a later login doesn't
    * change a task already built.
    */
   public int sendSubscribeRequest(Subscribe subscribe, TaskCallback callback) {
      return this.sendRequest(SubscribeUpdateTask.create(this.getUserName(), this.getSessionId(), subscribe), callback);
   }

   public int sendArticleRequest(Article article, BlogSource source, TaskCallback callback) {
      return this.sendRequest(ArticleTask.forArticleSource(article, source), callback);
   }

   /**
    * The four share senders differ only in the ShareTask factory they call. The strings are passed
    * through in the order given, without checks.
    */
   public int sendBookRequest(String first, String second, String third, String fourth, String fifth, String sixth, TaskCallback callback) {
      return this.sendRequest(ShareTask.createWithImage(first, second, third, fourth, fifth, sixth), callback);
   }

   public int sendSubscribeInfoRequest(Subscribe subscribe, String first, String second, String third, String fourth, TaskCallback callback) {
      return this.sendRequest(ShareTask.createSource(subscribe, first, second, third, fourth), callback);
   }

   public int sendSubscribeArticleRequest(Subscribe subscribe, Article article, Subscribe target, String first, String second, TaskCallback callback) {
      return this.sendRequest(ShareTask.createArticle(subscribe, article, target, first, second), callback);
   }

   public int sendBookInfoRequest(String first, String second, String third, String fourth, TaskCallback callback) {
      return this.sendRequest(ShareTask.createFromText(first, second, third, fourth), callback);
   }

   public int sendRecomCategoryRequest(TaskCallback callback) {
      return this.sendRequest(RecomCategoryTask.createFetch(), callback);
   }

   /**
    * The news and book variants send the current user name with the id list; the list is passed on
    * without a null or empty check.
    */
   public int sendNewsSubscriptionRequest(List<String> ids, TaskCallback callback) {
      return this.sendRequest(RecomCategoryTask.createNewsSubscription(this.getUserName(), ids), callback);
   }

   public int sendBookSubscriptionRequest(List<String> ids, TaskCallback callback) {
      return this.sendRequest(RecomCategoryTask.createBookSubscription(this.getUserName(), ids), callback);
   }

   public int sendNewsCategoriesRequest(TaskCallback callback) {
      return this.sendRequest(SubCenterCategoryRequest.newsCategories(), callback);
   }

   public int sendBookCategoriesRequest(TaskCallback callback) {
      return this.sendRequest(SubCenterCategoryRequest.bookCategories(), callback);
   }

   public int sendShareBooksRequest(TaskCallback callback) {
      return this.sendRequest(CenterNodeTask.forShareBooks(), callback);
   }

   public int sendBaoYueSettingsRequest(TaskCallback callback, String json) {
      return this.sendRequest(BaoYueTask.applySettingsJson(json), callback);
   }

   public int sendColumnsPageRequest(TaskCallback callback, String id) {
      return this.sendRequest(BaoYueTask.ofColumnsPage(id), callback);
   }

   public int sendBaoYueInfoRequest(TaskCallback callback, String id, boolean first, boolean second, int value) {
      return this.sendRequest(BaoYueTask.ofBaoYueInfo(id, first, second, value), callback);
   }

   public int sendBaoYueRequest(TaskCallback callback, String id) {
      return this.sendRequest(BaoYueTask.ofBaoYue(id), callback);
   }

   public int sendBaoYueDetailRequest(TaskCallback callback, String id) {
      return this.sendRequest(BaoYueTask.ofBaoYueDetail(id), callback);
   }

   public int sendUserBooksRequest(TaskCallback callback) {
      // Sent at most once per day of the month.
      int day = Calendar.getInstance().get(5);
      // The stored day is written before the request is built, so a request that later fails is
      // not retried that day. Trace: stored 14 and today 14 gives -1; today 15 stores 15 and
      // sends. Because only the day number is kept, a first call on the 14th of a later month
      // after one on the 14th is also skipped.
      if(day == AppPrefs.getBuFlagDay()) {
         return -1;
      } else {
         AppPrefs.setBuFlagDay(day);
         return this.sendRequest(BaoYueTask.ofUserBooks(), callback);
      }
   }

   public int sendFreeReadStatusRequest(TaskCallback callback) {
      // Sent at most once per day of the month.
      int day = Calendar.getInstance().get(5);
      // Same rule as sendUserBooksRequest but with its own stored day, so the two requests are
      // limited independently.
      if(day == AppPrefs.getBbrtDay()) {
         return -1;
      } else {
         AppPrefs.setBbrtDay(day);
         return this.sendRequest(BaoYueTask.ofFreeReadStatus(), callback);
      }
   }

   public int sendSubscribeListRequest(DataCategory category, boolean flag, TaskCallback callback) {
      return this.sendRequest(SubscribeSyncTask.ofCategory(this.getUserName(), this.getSessionId(), category, flag), callback);
   }

   public int sendItemRequest(TaskCallback callback, AtomEntry entry) {
      return this.sendRequest(SubscribeSyncTask.ofItem(this.getUserName(), this.getSessionId(), entry), callback);
   }

   public int sendSubscribeItemRequest(TaskCallback callback, Subscribe subscribe) {
      return this.sendRequest(SubscribeSyncTask.ofSubscribe(this.getUserName(), this.getSessionId(), subscribe), callback);
   }

   /**
    * Special topics are never sent and give -1. subscribe must be non-null, since it is asked
    * before anything else.
    */
   public int sendBookSubscribeRequest(TaskCallback callback, Subscribe subscribe) {
      return subscribe.isSpecialTopic()?-1:this.sendRequest(SubscribeSyncTask.ofBookSubscribe(this.getUserName(), this.getSessionId(), subscribe), callback);
   }

   public int sendSearchHintRequest(TaskCallback callback) {
      return this.sendRequest(SearchHintRequest.createDefault(), callback);
   }

   /**
    * The overloads without a BlogSource pass BlogSource.Normal to the full variant.
    */
   public int sendCustomSourceRequest(TaskCallback callback, String url) {
      return this.sendCustomSourceRequest(callback, url, BlogSource.Normal);
   }

   public int sendCustomSourceRequest(TaskCallback callback, String url, BlogSource source) {
      return this.sendRequest(SubscribeSyncTask.ofCustomSource(this.getUserName(), this.getSessionId(), url, source), callback);
   }

   public int sendCustomLinkRequest(TaskCallback callback, String url) {
      return this.sendCustomLinkRequest(callback, url, BlogSource.Normal);
   }

   public int sendCustomEntryRequest(TaskCallback callback, String url, String title) {
      return this.sendCustomEntryRequest(callback, url, title, BlogSource.Normal);
   }

   public int sendCustomLinkRequest(TaskCallback callback, String url, BlogSource source) {
      return this.sendRequest(SubscribeSyncTask.ofCustomLink(this.getUserName(), this.getSessionId(), url, source), callback);
   }

   public int sendCustomEntryRequest(TaskCallback callback, String url, String title, BlogSource source) {
      return this.sendRequest(SubscribeSyncTask.ofCustomEntry(this.getUserName(), this.getSessionId(), url, title, source), callback);
   }

   public int sendCustomRefreshRequest(TaskCallback callback, String url, BlogSource source) {
      return this.sendRequest(SubscribeSyncTask.ofCustomRefresh(this.getUserName(), this.getSessionId(), url, source), callback);
   }

   public int sendCustomUpdateRequest(TaskCallback callback, Subscribe subscribe) {
      return this.sendRequest(SubscribeSyncTask.ofUpdate(this.getUserName(), this.getSessionId(), subscribe), callback);
   }

   public int sendCustomRefreshRequest(TaskCallback callback, String url) {
      return this.sendCustomRefreshRequest(callback, url, BlogSource.Normal);
   }

   public int sendRecommendedSubscribesRequest(TaskCallback callback) {
      return this.sendRequest(SubscribeSyncTask.ofAccount(this.getUserName(), this.getSessionId()), callback);
   }

   /**
    * Overloads sharing a name pick different TagLoadTask factories. The no-article unmark builds a
    * local sync, the id variant a download sync and the callback-only mark a favorite sync, while
    * the two article variants add or delete that article.
    */
   public int sendArticleUnmarkRequest(TaskCallback callback) {
      return this.sendRequest(TagLoadTask.newLocalSync(this.getUserName(), this.getSessionId()), callback);
   }

   public int sendArticleMarkRequest(String id, TaskCallback callback) {
      return this.sendRequest(TagLoadTask.newDownloadSync(id, this.getUserName(), this.getSessionId()), callback);
   }

   public int sendArticleMarkRequest(TaskCallback callback) {
      return this.sendRequest(TagLoadTask.newFavoriteSync(this.getUserName(), this.getSessionId()), callback);
   }

   public int sendArticleMarkRequest(TaskCallback callback, Article article) {
      return this.sendRequest(TagLoadTask.newArticleAdd(this.getUserName(), this.getSessionId(), article), callback);
   }

   public int sendArticleUnmarkRequest(TaskCallback callback, Article article) {
      return this.sendRequest(TagLoadTask.newArticleDelete(this.getUserName(), this.getSessionId(), article), callback);
   }

   /**
    * The boolean variant passes its flag to createAll. The id variant always passes true for that
    * id. sendNetworkRequest builds the same task as the boolean variant.
    */
   public int sendSubscribeSettingRequest(TaskCallback callback, boolean flag) {
      return this.sendRequest(PushMessageTask.createAll(flag), callback);
   }

   public int sendSubscribeSettingRequest(TaskCallback callback, String id) {
      return this.sendRequest(PushMessageTask.createForId(id, true), callback);
   }

   /**
    * The sendUserActionRequest overloads are told apart only by parameter types, and each picks a
    * different AccountRequest factory. (String) and () both build a login, (int, String) book
    * info, (int, String, String) a book section and (String, String) a payment.
    */
   public int sendUserActionRequest(TaskCallback callback, String id) {
      return this.sendRequest(AccountRequest.createLogin(this.getUserName(), this.getSessionId(), id), callback);
   }

   public int sendUserConfigRequest(TaskCallback callback) {
      return this.sendRequest(SwitchCategoryTask.create(), callback);
   }

   public int sendUserActionRequest(TaskCallback callback) {
      return this.sendRequest(AccountRequest.createLogin(this.getUserName(), this.getSessionId()), callback);
   }

   public int sendUserActionRequest(TaskCallback callback, int type, String id) {
      return this.sendRequest(AccountRequest.createBookInfo(this.getUserName(), this.getSessionId(), type, id), callback);
   }

   public int sendUserActionRequest(TaskCallback callback, int type, String id, String value) {
      return this.sendRequest(AccountRequest.createBookSection(this.getUserName(), this.getSessionId(), type, id, value), callback);
   }

   public int sendUserActionRequest(TaskCallback callback, String id, String value) {
      return this.sendRequest(AccountRequest.createPayment(this.getUserName(), this.getSessionId(), id, value), callback);
   }

   public int sendUserActionRemoveRequest(TaskCallback callback, String id) {
      return this.sendRequest(AccountRequest.createExchange(this.getUserName(), this.getSessionId(), id), callback);
   }

   public int sendUserActionUpdateRequest(String id, TaskCallback callback) {
      return this.sendRequest(AccountRequest.createDuibaLogin(this.getUserName(), this.getSessionId(), id), callback);
   }

   /**
    * Without a list this queries the accounts; the list variant uploads the given LoginResults.
    */
   public int sendAccountListRequest(TaskCallback callback) {
      return this.sendRequest(AccountSyncTask.createQuery(), callback);
   }

   public int sendAccountListRequest(TaskCallback callback, List<LoginResult> accounts) {
      return this.sendRequest(AccountSyncTask.createUpload(accounts), callback);
   }

   public int sendMessageRequest(TaskCallback callback, String first, String second) {
      return this.sendRequest(NetworkTask.createFetchTask(this.getUserName(), this.getSessionId(), first, second), callback);
   }

   public int sendMessageReplyRequest(TaskCallback callback, String first, String second) {
      return this.sendRequest(NetworkTask.createSimpleTask(this.getUserName(), this.getSessionId(), first, second), callback);
   }

   public int sendMessageRequest(TaskCallback callback, String first, String second, String third) {
      return this.sendRequest(NetworkTask.createFetchTaskWithKey(this.getUserName(), this.getSessionId(), first, second, third), callback);
   }

   public int sendCommentRequest(TaskCallback callback, String id) {
      return this.sendRequest(CommentRequest.forComments(id), callback);
   }

   public int sendCommentListRequest(TaskCallback callback, String id) {
      return this.sendRequest(CommentRequest.forAllComments(id), callback);
   }

   public int sendCommentRequest(TaskCallback callback, String first, String second, String third, NewComments.NewComment comment, boolean flag) {
      return this.sendRequest(CommentRequest.forNewComment(first, second, third, comment, flag), callback);
   }

   /**
    * Queues CommentRequest.forHotComments for the id; no other factory is involved.
    */
   public int sendCommentDeleteRequest(TaskCallback callback, String id) {
      return this.sendRequest(CommentRequest.forHotComments(id), callback);
   }

   public int sendArticleContentRequest(TaskCallback callback, Article article, boolean flag, int offset, int limit) {
      return this.sendArticleContentRequest(callback, article, flag, offset, limit, false);
   }

   /**
    * Priority (offset) and group (limit) are set on the task before it is queued. The five-argument overload passes
    * false for extra.
    */
   public int sendArticleContentRequest(TaskCallback callback, Article article, boolean flag, int offset, int limit, boolean extra) {
      // The factory takes extra before flag, the reverse of this method's parameter order.
      // Priority and group are set on the built task before sendRequest queues it.
      ArticleTask task = ArticleTask.forArticle(this.getUserName(), this.getSessionId(), article, extra, flag);
      task.setPriority(offset);
      task.setGroup(limit);
      return this.sendRequest(task, callback);
   }

   public int sendArticleContentRequest(TaskCallback callback, String first, String second, boolean flag) {
      return this.sendRequest(ArticleTask.forUrl(this.getUserName(), this.getSessionId(), first, second, flag), callback);
   }

   public int sendArticleFeedRequest(TaskCallback callback, String id, Subscribe subscribe, boolean first, boolean second, boolean third) {
      // Both feed overloads set the fixed priority 258 after building the task. The refresh
      // variant always passes false as the factory's sixth argument, and the page variant passes
      // false as its last.
      CallbackTask task = SubscribeFeedTask.createRefreshTask(this.getUserName(), this.getSessionId(), id, subscribe, first, false, second, third);
      task.setPriority(258);
      return this.sendRequest(task, callback);
   }

   public int sendArticleFeedRequest(TaskCallback callback, String id, Subscribe subscribe) {
      CallbackTask task = SubscribeFeedTask.createPageTask(this.getUserName(), this.getSessionId(), id, subscribe, false);
      task.setPriority(258);
      return this.sendRequest(task, callback);
   }

   public int sendImageRequest(TaskCallback callback, String url, AtomEntry entry, boolean flag) {
      // Image loads bypass the main queue. They go to the ImageLoader's request queue at priority
      // 0, with no config check and no manager set, so hasTask, removeTaskId and cancelTaskGroup
      // here won't find them. Entries that aren't image type return -1, and no task is built.
      if(entry.isNotImageType()) {
         return -1;
      } else {
         CallbackTask task = ImageLoadTask.createForItem(url, entry, flag);
         task.setPriority(0);
         task.setCallback(callback);
         ImageLoader.getInstance().getRequestQueue().submit(task);
         return task.getSerial();
      }
   }

   public int sendImageRequest(TaskCallback callback, String url, Subscribe subscribe, boolean flag) {
      CallbackTask task = ImageLoadTask.createForSubscribe(url, subscribe, flag);
      task.setPriority(0);
      task.setCallback(callback);
      ImageLoader.getInstance().getRequestQueue().submit(task);
      return task.getSerial();
   }

   public int sendProfileUpdateRequest(TaskCallback callback, AppUserProfileInfo info, Bitmap bitmap, String value) {
      return this.sendRequest(ProfileUploadTask.create(info, bitmap, value, this.getUserName(), this.getSessionId()), callback);
   }

   /**
    * The shorter overload fills in defaults: flag false, no category, value 0 and no trailing
    * string. Every query overload passes the fixed 1 to its factory.
    */
   public int sendQueryRequest(TaskCallback callback, String first, String second, BlogSource source) {
      return this.sendQueryRequest(callback, first, second, source, false, null);
   }

   public int sendQueryRequest(TaskCallback callback, String first, String second, BlogSource source, boolean flag, DataCategory category) {
      return this.sendRequest(SubscribeTask.createSubscribeTask(this.getUserName(), this.getSessionId(), first, second, 1, source, flag, category, 0, null), callback);
   }

   public int sendQueryRequest(TaskCallback callback, String first, String second, BlogSource source, boolean flag, DataCategory category, int value, String third) {
      return this.sendRequest(SubscribeTask.createSubscribeTask(this.getUserName(), this.getSessionId(), first, second, 1, source, flag, category, value, third), callback);
   }

   public int sendQueryRequest(TaskCallback callback, String first, String second, String third, BlogSource source) {
      return this.sendRequest(SubscribeTask.createBookTask(this.getUserName(), this.getSessionId(), first, second, third, 1, source, false, null, 0), callback);
   }

   public int sendQueryRequest(TaskCallback callback, String first, String second, String third, BlogSource source, boolean flag, DataCategory category) {
      return this.sendRequest(SubscribeTask.createBookTask(this.getUserName(), this.getSessionId(), first, second, third, 1, source, flag, category, 0), callback);
   }

   public int sendCategoryRequest(TaskCallback callback, DataCategory category, String id, boolean flag) {
      return this.sendRequest(SearchHintRequest.create(category, id, flag), callback);
   }

   public int sendCategoryUrlRequest(TaskCallback callback, String url, DataCategory category, String id, boolean flag) {
      return this.sendRequest(SearchHintRequest.createWithUrl(url, category, id, flag), callback);
   }

   /**
    * Builds the same task as sendSearchHintRequest.
    */
   public int sendSearchDefaultRequest(TaskCallback callback) {
      return this.sendRequest(SearchHintRequest.createDefault(), callback);
   }

   public int sendArticleHtmlRequest(TaskCallback callback, String first, String second, DataCategory category, boolean flag) {
      return this.sendRequest(ArticleHtmlRequest.create(first, second, category, flag), callback);
   }

   public int sendArticleStatusRequest(TaskCallback callback, Article article, String first, String second) {
      return this.sendRequest(ArticleListTask.createForArticle(this.getUserName(), this.getSessionId(), article, first, second), callback);
   }

   public void postBookEvent(String first, String second, String third, boolean flag) {
      // Goes to the ImageLoader's queue like the image loads, not the main queue, so no serial is
      // returned and this class can't look it up later.
      ImageLoader.getInstance().getRequestQueue().submit(new ErrorReportTask(first, second, third, flag));
   }

   public int sendListRequest(TaskCallback callback, List<String> ids, boolean flag, int first, int second) {
      // A null or empty id list sends nothing and returns -1. Otherwise a fresh PlatformInfo
      // carrying only the current user name goes with the list, and flag becomes 1 or 0 for the
      // factory.
      if(ids != null && ids.size() != 0) {
         PlatformInfo info = new PlatformInfo(null);
         info.setUserName(this.getUserName());
         return this.sendRequest(ListRequest.create(ids, info, flag?1:0, first, second), callback);
      } else {
         return -1;
      }
   }

   public int sendDefaultRequest(TaskCallback callback) {
      // Queues a config request explicitly. While the configuration is still unloaded,
      // enqueueRequest may put one more config request ahead of it.
      return this.sendRequest(ConfigRequest.createDefault(), callback);
   }

   /**
    * The static type picks the overload. A CallbackTask reaching this method goes through
    * ConfigRequest.create first. The casts to Task used by sendRequest and elsewhere call the plain
    * overload instead, so those tasks are queued unwrapped.
    */
   public int enqueueRequest(CallbackTask task) {
      // Wraps the task in a config request before queueing it.
      task.setManager(this.mainQueue);
      // The inner task's manager is set to the main queue before wrapping. The object from
      // ConfigRequest.create is then queued through the Task overload, which sets its manager and
      // returns its serial.
      return this.enqueueRequest((Task)ConfigRequest.create(task));
   }

   public int sendShortUrlRequest(String url, TaskCallback callback) {
      return this.sendRequest(ShortUrlTask.create(url), callback);
   }

   /**
    * The four URL variants differ only in the ShortUrlRequest factory; type and both flags pass
    * through unchanged.
    */
   public int sendNUrlRequest(String url, int type, boolean first, boolean second, TaskCallback callback) {
      return this.sendRequest(ShortUrlRequest.newNUrl(url, type, first, second), callback);
   }

   public int sendShortUrlRequest(String url, int type, boolean first, boolean second, TaskCallback callback) {
      return this.sendRequest(ShortUrlRequest.newShortUrl(url, type, first, second), callback);
   }

   public int sendOUrlRequest(String url, int type, boolean first, boolean second, TaskCallback callback) {
      return this.sendRequest(ShortUrlRequest.newOUrl(url, type, first, second), callback);
   }

   public int sendAltUrlRequest(String url, int type, boolean first, boolean second, TaskCallback callback) {
      return this.sendRequest(ShortUrlRequest.newAltUrl(url, type, first, second), callback);
   }

   public int sendFileIdRequest(TaskCallback callback, String first, String second, String third, boolean flag) {
      return this.sendRequest(new FileIdTask(first, second, third, flag), callback);
   }

   public int sendFeedbackRequest(TaskCallback callback, String first, String second, String third) {
      return this.sendRequest(new FeedbackTask(first, second, third), callback);
   }

   public int sendErrorRequest(Throwable error) {
      // Crash reports go straight to enqueueRequest with no callback attached.
      return this.enqueueRequest((Task)new CrashReportTask(error));
   }

   public int sendIdRequest(String id, int type, TaskCallback callback) {
      return this.sendRequest(LoginReportTask.create(id, type), callback);
   }

   public int sendCheckRequest(TaskCallback callback) {
      return this.sendRequest(new CheckUpdateTask(), callback);
   }

   public int sendLoginReportRequest(String id, Bundle bundle, boolean flag, TaskCallback callback) {
      return this.sendRequest(LoginReportTask.create(id, bundle, flag), callback);
   }

   public int sendOpenMidRequest(TaskCallback callback) {
      // The null is cast to BoundApk so that the OpenMidTask constructor taking a BoundApk is the
      // one chosen.
      return this.sendRequest(new OpenMidTask((BoundApk) null), callback);
   }

   public void sendStatusRequest() {
      // Same as sendCancelStatus(false, false).
      this.sendCancelStatus(false, false);
   }

   public void sendCancelStatus(boolean first, boolean second) {
      // This method and sendBoundApk submit straight to the main queue. They skip the config
      // check, set no manager and return no serial.
      this.mainQueue.submit(new LoginReportTask(first, second));
   }

   public void sendBoundApk(BoundApk apk) {
      this.mainQueue.submit(BoundApkTask.createApkDownload(apk));
   }

   public int sendPkgRequest(TaskCallback callback, String id) {
      return this.sendRequest(BookTransaction.createFetchBook(this.getUserName(), this.getSessionId(), id), callback);
   }

   /**
    * The array variants pass the ids as given, without null or empty checks.
    */
   public int sendPkgsRequest(TaskCallback callback, String[] ids) {
      return this.sendRequest(BookTransaction.createFetchBooks(this.getUserName(), this.getSessionId(), ids), callback);
   }

   public int sendQueryBooksRequest(TaskCallback callback, String[] ids) {
      return this.sendRequest(BookTransaction.createQueryBooks(this.getUserName(), this.getSessionId(), ids), callback);
   }

   /**
    * The download senders choose among DownloadTask.create overloads by argument types. The
    * listener list and the current user identity are passed to each one.
    */
   public int sendDownloadRequest(TaskCallback callback, List<ProcessListener> listeners, AtomEntry entry) {
      return this.sendRequest(DownloadTask.create(listeners, this.getUserName(), this.getSessionId(), entry), callback);
   }

   public int sendSubscribeDownloadRequest(TaskCallback callback, List<ProcessListener> listeners, Subscribe subscribe) {
      return this.sendRequest(DownloadTask.create(listeners, this.getUserName(), this.getSessionId(), subscribe), callback);
   }

   public int sendCssRequest(TaskCallback callback) {
      return this.sendRequest(BookTransaction.createCssFetch(this.getUserName(), this.getSessionId()), callback);
   }

   public int sendBookCapabilityRequest(TaskCallback callback) {
      return this.sendRequest(BookTransaction.createBookInfo(this.getUserName(), this.getSessionId()), callback);
   }

   public int sendNamedUrlRequest(TaskCallback callback, String id) {
      return this.sendRequest(BookTransaction.createFetchBookByUrl(this.getUserName(), this.getSessionId(), id), callback);
   }

   public int sendUploadRequest(TaskCallback callback, UploadTask info, Subscribe subscribe) {
      return this.sendRequest(BookTransaction.createSubscribe(this.getUserName(), this.getSessionId(), info, subscribe), callback);
   }

   public int sendBookListRequest(TaskCallback callback, List<ProcessListener> listeners, List<BookKeyInfo> books, Subscribe subscribe, boolean flag) {
      return this.sendRequest(DownloadTask.create(listeners, this.getUserName(), this.getSessionId(), books, subscribe, flag), callback);
   }

   public int sendSectionRequest(TaskCallback callback, List<ProcessListener> listeners, List<BookChapter> chapters, BookKeyInfo book, Subscribe subscribe, int index) {
      DownloadTask task = DownloadTask.create(listeners, this.getUserName(), this.getSessionId(), chapters, book, subscribe);
      // The start index is set on the task before sendRequest queues it.
      task.setStartIndex(index);
      return this.sendRequest(task, callback);
   }

   public int sendUpdateRequest(TaskCallback callback, List<ProcessListener> listeners, Subscribe subscribe) {
      // Updates run on a separate queue that is created on demand.
      DownloadTask task = DownloadTask.createUpdate(listeners, this.getUserName(), this.getSessionId(), subscribe);
      // Pool and queue are each created only when null. After releaseSecondaryQueue has cleared
      // both, the next update rebuilds them, and the queue gets its own RequestDispatcher over the
      // secondary pool, as the constructor does for the main pair.
      if(this.secondaryPool == null) {
         this.secondaryPool = new RequestPool(2, 1);
      }

      if(this.secondaryQueue == null) {
         LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
         this.secondaryQueue = new TaskManager(1, queue, 2, 2);
         RequestDispatcher dispatcher = new RequestDispatcher(this.secondaryQueue, this.secondaryPool);
         this.secondaryQueue.setListener(dispatcher);
      }

      // The task goes to the secondary queue without the configuration check that enqueueRequest
      // makes.
      return this.sendRequestOnSecondary(task, callback);
   }

   public synchronized void releaseSecondaryQueue() {
      // Does nothing while the secondary queue still has tasks or was never built. Otherwise it
      // shuts down the pool and then the queue and clears both, so the next sendUpdateRequest
      // starts fresh.
      if(this.secondaryQueue != null && this.secondaryQueue.getTaskCount() == 0) {
         if(this.secondaryPool != null) {
            this.secondaryPool.shutdown();
            this.secondaryPool = null;
         }

         this.secondaryQueue.shutdown();
         this.secondaryQueue = null;
      }

   }

   public int sendBookFileRequest(TaskCallback callback, List<ProcessListener> listeners, AtomEntry entry) {
      // Unlike sendUpdateRequest, this entry-based update runs on the main queue.
      return this.sendRequest(DownloadTask.createUpdate(listeners, this.getUserName(), this.getSessionId(), entry), callback);
   }

   public int sendOfflineRequest(MessageDispatcher dispatcher, List<ProcessListener> listeners, Subscribe subscribe) {
      // The offline senders pass a MessageDispatcher as the callback, which sendRequest accepts as
      // a TaskCallback.
      return this.sendRequest(DownloadTask.createOffline(listeners, this.getUserName(), this.getSessionId(), subscribe), dispatcher);
   }

   public int sendOfflineDeleteRequest(MessageDispatcher dispatcher, List<ProcessListener> listeners, Subscribe subscribe) {
      return this.sendRequest(DownloadTask.createOfflineDelete(listeners, this.getUserName(), this.getSessionId(), subscribe), dispatcher);
   }

   public int sendOfflineNamedRequest(MessageDispatcher dispatcher, List<ProcessListener> listeners, Subscribe subscribe, String name) {
      return this.sendRequest(DownloadTask.create(listeners, this.getUserName(), this.getSessionId(), subscribe, name), dispatcher);
   }

   public int sendOfflineUpdateRequest(MessageDispatcher dispatcher, List<ProcessListener> listeners, Subscribe subscribe) {
      return this.sendRequest(DownloadTask.createOfflineUpdate(listeners, this.getUserName(), this.getSessionId(), subscribe), dispatcher);
   }

   public int sendOfflineObjectRequest(MessageDispatcher dispatcher, List<ProcessListener> listeners, Object data, Subscribe subscribe) {
      return this.sendRequest(DownloadTask.create(listeners, this.getUserName(), this.getSessionId(), data, subscribe), dispatcher);
   }

   public int sendAppRequest(MessageDispatcher dispatcher, String id) {
      // sendAppRequest queues BookTransaction.createLocalImport and sendAppDeleteRequest queues
      // createWifiImport for the id.
      return this.sendRequest(BookTransaction.createLocalImport(this.getUserName(), this.getSessionId(), id), dispatcher);
   }

   public int sendAppDeleteRequest(MessageDispatcher dispatcher, String id) {
      return this.sendRequest(BookTransaction.createWifiImport(this.getUserName(), this.getSessionId(), id), dispatcher);
   }

   public int sendCategoryCallbackRequest(MessageDispatcher dispatcher, String id) {
      return this.sendRequest(SubscribeSyncTask.ofSearch(this.getUserName(), this.getSessionId(), id), dispatcher);
   }

   public int sendCallbackRequest(MessageDispatcher dispatcher, TaskAction action) {
      // The callback is set here, and enqueueRequest is called directly; ActionTask's static type
      // chooses the overload.
      ActionTask task = new ActionTask(action);
      task.setCallback(dispatcher);
      return this.enqueueRequest(task);
   }

   public int sendServiceRequest(TaskCallback callback, ResultHolder holder) {
      return this.sendRequest(new ServiceResultTask(holder), callback);
   }

   public int sendMapRequest(TaskCallback callback, Map<String, PlugInfo> books) {
      return this.sendRequest(new PluginUpdateTask(books), callback);
   }

   public int sendDefaultSyncRequest(TaskCallback callback) {
      // Declared as Task, so the plain enqueueRequest overload queues it without ConfigRequest
      // wrapping.
      Task task = new LocalDataLoadTransaction();
      task.setCallback(callback);
      return this.enqueueRequest(task);
   }

   public void refreshCategory(DataCategory category) {
      // Queues three tasks for the category in this order: a GroupSyncTransaction, a
      // DeleteSyncTransaction with the current user name, and a SubscribeCacheRefreshTask with no
      // subscribe. None has a callback, and no serial is returned.
      this.sendCategoryCancel(category);
      this.sendCategoryUpdate(category);
      this.sendCategoryUpdateRequest(category, null);
   }

   public void sendCategoryCancel(DataCategory category) {
      this.enqueueRequest((Task)new GroupSyncTransaction(category));
   }

   public void sendCategoryUpdate(DataCategory category) {
      this.enqueueRequest((Task)new DeleteSyncTransaction(this.getUserName(), category));
   }

   public int sendCategoryUpdateCallback(MessageDispatcher dispatcher, DataCategory category) {
      // The fixed 341 goes to the DeleteSyncTransaction constructor unchanged. The dispatcher is
      // cast so that the TaskCallback overload of sendRequest is used.
      return this.sendRequest((Task)new DeleteSyncTransaction(341, this.getUserName(), category), (TaskCallback)dispatcher);
   }

   public void sendCategoryUpdateRequest(DataCategory category, Subscribe subscribe) {
      this.enqueueRequest(new SubscribeCacheRefreshTask(category, subscribe));
   }

   public void sendDefaultCategoryUpdate() {
      // A null category is passed to the transaction.
      this.enqueueRequest((Task)new DeleteSyncTransaction(this.getUserName(), null));
   }

   public void sendCategorySubscribe(Subscribe subscribe) {
      this.enqueueRequest(new SubscribeSaveTask(subscribe));
   }

   public int sendDefaultCategoryRequest(TaskCallback callback) {
      // createAll asks for every word. The other variant sends the added and removed lists as
      // given.
      return this.sendRequest(HeadlineWordsTask.createAll(), callback);
   }

   public int sendTagRequest(List<String> added, List<String> removed, TaskCallback callback) {
      return this.sendRequest(HeadlineWordsTask.createWithChanges(added, removed), callback);
   }

   public int sendDeleteRequest(String id, TaskCallback callback) {
      return this.sendRequest(DeleteTask.create(id), callback);
   }

   /**
    * These two ImageLoadTask factories go through the main queue, unlike sendImageRequest, so
    * their serials can be looked up and cancelled here.
    */
   public int sendImageTaskRequest(String first, String second, TaskCallback callback) {
      return this.sendRequest(ImageLoadTask.createWithExtraUrl(first, second), callback);
   }

   public int sendSaveImageRequest(String url, TaskCallback callback) {
      return this.sendRequest(ImageLoadTask.createDownloadOnly(url), callback);
   }

   public int sendArticleListRequest(boolean first, String id, boolean second, Object data, TaskCallback callback) {
      // Both HeadlineArticlesTask senders pass their arguments straight to the factory, with no
      // user identity.
      return this.sendRequest(HeadlineArticlesTask.createList(first, id, second, data), callback);
   }

   public int sendArticleCacheRequest(Article article, boolean flag, TaskCallback callback) {
      return this.sendRequest(HeadlineArticlesTask.createForArticle(article, flag), callback);
   }

   public int sendStringListRequest(List<String> ids, String value, TaskCallback callback) {
      return this.sendRequest(IdListTask.create(ids, value), callback);
   }

   /**
    * This uses the one-argument SubscribeFlagTask.create, while sendSubscribeFlagRequest and
    * sendSubscribeFlagRemoveRequest take a boolean and choose create or createRemove.
    */
   public int sendSubscribeSyncRequest(Subscribe subscribe, TaskCallback callback) {
      return this.sendRequest(SubscribeFlagTask.create(subscribe), callback);
   }

   public int sendAuthorFollowRequest(Subscribe subscribe, TaskCallback callback) {
      return this.sendRequest(AuthorFollowRequest.create(subscribe), callback);
   }

   public int sendFattenReportRequest(ReadBookFattenReport report, TaskCallback callback) {
      // The report goes out under the current user name, which is the anonymous user for a guest.
      return this.sendRequest(FattenReportUploadTask.forReport(this.getUserName(), report), callback);
   }

   public int sendSubscribeFlagRequest(Subscribe subscribe, boolean flag, TaskCallback callback) {
      return this.sendRequest(SubscribeFlagTask.create(subscribe, flag), callback);
   }

   public int sendSubscribeFlagRemoveRequest(Subscribe subscribe, boolean flag, TaskCallback callback) {
      return this.sendRequest(SubscribeFlagTask.createRemove(subscribe, flag), callback);
   }

   public int sendJsonRequest(JSONObject json, TaskCallback callback) {
      return this.sendRequest(BookUpdateRequest.forBook(json), callback);
   }

   public int sendJsonCategoryRequest(boolean flag, DataCategory category, TaskCallback callback) {
      return this.sendRequest(BookUpdateRequest.forCategory(flag, category), callback);
   }

   public int sendNameRequest(TaskCallback callback, String name) {
      return this.sendRequest(PointsTask.create(name), callback);
   }

   public int sendNamedListRequest(TaskCallback callback, String name, List<String> ids, String value) {
      // The three syndication senders build a refresh with ids and a value, a page with ids and an
      // index, and an offset page by name and index.
      return this.sendRequest(SyndicationTask.createRefresh(name, ids, value), callback);
   }

   public int sendNamedIndexRequest(TaskCallback callback, String name, List<String> ids, int index) {
      return this.sendRequest(SyndicationTask.createPage(name, ids, index), callback);
   }

   public int sendIndexRequest(TaskCallback callback, String name, int index) {
      return this.sendRequest(SyndicationTask.createOffsetPage(name, index), callback);
   }

   public int sendSyncRequest(TaskCallback callback) {
      return this.sendRequest(SubscribeCheckTransaction.create(), callback);
   }

   public void sendArticleSubscribe(Article article, Subscribe subscribe) {
      // The article is changed in place before queueing. ArticleTask here is the class in the
      // report package, not the same-package ArticleTask used by the content senders above.
      article.setSubscribe(subscribe);
      this.enqueueRequest(com.netease.service.report.ArticleTask.createMarkArticleRead(article));
   }

   public int sendPopupMessageRequest(TaskCallback callback) {
      // Here the serial is read before enqueueRequest, whereas the other senders return it after
      // queueing.
      Task task = com.netease.service.report.ArticleTask.createPopupMessageQuery();
      task.setCallback(callback);
      int taskId = task.getSerial();
      this.enqueueRequest(task);
      return taskId;
   }

   public int sendIlgReportRequest(String first, String second, String third, String fourth, String fifth) {
      // The three content reports differ only in their ContentReportTask factory and carry no
      // callback.
      return this.enqueueRequest((Task)ContentReportTask.createIlgReport(first, second, third, fourth, fifth));
   }

   public int sendBookReportRequest(String first, String second, String third, String fourth, String fifth) {
      return this.enqueueRequest((Task)ContentReportTask.createBookReport(first, second, third, fourth, fifth));
   }

   public int sendNewsReportRequest(String first, String second, String third, String fourth, String fifth) {
      return this.enqueueRequest((Task)ContentReportTask.createNewsReport(first, second, third, fourth, fifth));
   }

   public void sendMessageReadRequest(String id) {
      this.enqueueRequest(com.netease.service.report.ArticleTask.createMarkMessageRead(id));
   }

   public void sendCacheCleanRequest() {
      this.enqueueRequest(CacheCleaner.create());
   }

   public void sendApkRequest(BoundApk apk) {
      // Reports only for one fixed package name; any other apk queues nothing. getPackageName must
      // not return null, since equals is called on its result.
      if(apk.getPackageName().equals("com.youdao.note")) {
         this.enqueueRequest((Task)GuideReportTask.forGuideShow());
      }

   }

   public void sendApkCompleteRequest(BoundApk apk) {
      if(apk.getPackageName().equals("com.youdao.note")) {
         this.enqueueRequest((Task)GuideReportTask.forGuideChecked());
      }

   }

   public void sendGuideRequest(BoundApk apk) {
      // Each install statistic is a task with no callback on the main queue, and nothing is
      // returned.
      this.enqueueRequest((Task)InstallStatTask.createGuide(apk));
   }

   public void sendInstalledRequest(BoundApk apk) {
      this.enqueueRequest((Task)InstallStatTask.createInstalled(apk));
   }

   public void sendNotInstalledRequest(BoundApk apk) {
      this.enqueueRequest((Task)InstallStatTask.createNotInstalled(apk));
   }

   public void sendCompleteInstallRequest(BoundApk apk) {
      this.enqueueRequest((Task)InstallStatTask.createCompleteInstall(apk));
   }

   public void sendEyeadShowRequest(boolean flag) {
      this.enqueueRequest((Task)InstallStatTask.createEyeadShow(flag));
   }

   public void sendEyeadInstallRequest(boolean flag) {
      this.enqueueRequest((Task)InstallStatTask.createEyeadInstall(flag));
   }

   public void sendEyeadCloseRequest(boolean flag) {
      this.enqueueRequest((Task)InstallStatTask.createEyeadClose(flag));
   }

   public int sendNetworkRequest(TaskCallback callback, boolean flag) {
      return this.sendRequest(PushMessageTask.createAll(flag), callback);
   }

   public int sendCopyAnonymousBooksRequest(TaskCallback callback) {
      // The factory is always called with true.
      return this.sendRequest(CopyAnonymousBooksTask.create(true), callback);
   }

   public int sendBoundApkRequest() {
      // No callback is attached, but the serial is returned.
      return this.enqueueRequest((Task)BoundApkTask.createBoundApkInfo());
   }

   public int sendApkDownloadRequest(TaskCallback callback, BoundApk apk) {
      return this.sendRequest(BoundApkTask.createApkDownload(apk), callback);
   }

   public int sendUrlRequest(TaskCallback callback, String url) {
      return this.sendRequest(BoundApkTask.createUrlRequest(url), callback);
   }

   public int sendAppFontRequest(TaskCallback callback, String id) {
      return this.sendRequest(AppFontTask.create(id), callback);
   }

   public int sendCenterNodeQueryRequest(TaskCallback callback) {
      return this.sendRequest(CenterNodeTask.forNodeTree(), callback);
   }

   public int sendCenterNodeRequest(TaskCallback callback, CenterNode node, CenterNode parent, String id, boolean flag) {
      return this.sendRequest(CenterNodeTask.forModuleCache(node, parent, id, flag), callback);
   }

   public int sendCenterNodeSimpleRequest(TaskCallback callback, CenterNode node, CenterNode parent, String id) {
      return this.sendRequest(CenterNodeTask.forModuleList(node, parent, id), callback);
   }

   public int sendPagedCenterNodeRequest(TaskCallback callback, String id, int page) {
      return this.sendRequest(CenterNodeTask.forPage(id, page), callback);
   }

   public int sendForBookPageRequest(TaskCallback callback, String id) {
      return this.sendRequest(CenterNodeTask.forBookPage(id), callback);
   }

   public int sendForSubscribePageRequest(TaskCallback callback, String id) {
      return this.sendRequest(CenterNodeTask.forSubscribePage(id), callback);
   }

   public int sendForSubscribesRequest(TaskCallback callback, String id) {
      return this.sendRequest(CenterNodeTask.forSubscribes(id), callback);
   }

   public int sendForNodeTreeRequest(TaskCallback callback, String id) {
      // Queues CenterNodeTask.forBooks for the id.
      return this.sendRequest(CenterNodeTask.forBooks(id), callback);
   }

   public int sendCacheEnabledRequest(TaskCallback callback, boolean flag) {
      // Both go through ReadTasteTransaction: sendCacheEnabledRequest builds getReadTaste and
      // sendReadTasteRequest builds setReadTaste with the node list.
      return this.sendRequest(ReadTasteTransaction.getReadTaste(flag), callback);
   }

   public int sendReadTasteRequest(TaskCallback callback, boolean flag, List<CenterNode> nodes) {
      return this.sendRequest(ReadTasteTransaction.setReadTaste(flag, nodes), callback);
   }

   public int sendReadDurationRequest(TaskCallback callback, ReadBookDuration duration) {
      return this.sendRequest(ReadDurationUploadTask.forDuration(this.getUserName(), duration), callback);
   }

   public int sendReadExposureRequest(TaskCallback callback) {
      return this.sendRequest(ReadDurationUploadTask.forExposure(), callback);
   }

   public static boolean isReadTimerEnabled() {
      // Both getters read static flags on ReadDurationUploadTask at call time: this one returns
      // uploadingExposure, and isReadBookEnabled returns uploadingDurations.
      return ReadDurationUploadTask.uploadingExposure;
   }

   public static boolean isReadBookEnabled() {
      return ReadDurationUploadTask.uploadingDurations;
   }

   public int sendDefaultRecordRequest(TaskCallback callback) {
      // The casts to Task make both fatten senders use the plain sendRequest overload.
      return this.sendRequest((Task)FattenSetRequest.forQuery(), callback);
   }

   public int sendShelfDefaultRequest(TaskCallback callback) {
      return this.sendRequest(ShelfRequest.forInfo(), callback);
   }

   public int sendShelfBooksRequest(TaskCallback callback, List<ShelfBookBasic> books, boolean flag) {
      return this.sendRequest(ShelfRequest.forDetailBooks(books, flag), callback);
   }

   public int sendShelfJsonRequest(TaskCallback callback, JSONArray json) {
      return this.sendRequest(ShelfRequest.forDetailJson(json), callback);
   }

   public int sendDeleteBookRequest(TaskCallback callback, List<Subscribe> subscribes) {
      // The delete carries the current user name, which is the anonymous user for a guest.
      return this.sendRequest(DeleteBookTask.create(subscribes, this.getUserName()), callback);
   }

   public int sendShelfNameRequest(TaskCallback callback, String name) {
      return this.sendRequest(ShelfRequest.forAddBaoyue(name), callback);
   }

   public int sendShelfIdsRequest(TaskCallback callback, List<String> ids) {
      return this.sendRequest(ShelfRequest.forDelBaoyue(ids), callback);
   }

   public int sendFattenSetRequest(FattenSet set, TaskCallback callback) {
      return this.sendRequest((Task)FattenSetRequest.forSetting(set), callback);
   }

   public void sendAtStatus(String id) {
      // Queued with no callback, and no serial is returned.
      this.enqueueRequest(BookStatusTask.forBook(id));
   }
}
