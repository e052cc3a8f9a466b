/*
 * Builds and posts Android status-bar notifications for app update and download progress, push and
 * social messages, new book chapters, offline downloads, low storage, local-book sync and a
 * browser prompt. Each show method builds an Intent, wraps it in a PendingIntent, makes a
 * Notification with NotificationCompat.Builder (or a raw Notification with RemoteViews for ongoing
 * progress), sets its flags, and posts it through NotificationManager under an ID. Posting again
 * under the same ID replaces the earlier notice, so offline download states share 1022 and sync
 * states share 1027. Three static builders are kept across the synchronized progress updaters, and
 * cancelNotification clears two of them. getStatusIcon picks every small icon.
 */
package com.netease.b.subscribe;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.netease.common.res.ResourceHelper;
import com.netease.framework.EventHub;
import com.netease.juvpris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.FontManagerActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.OfflineDownloadError;
import com.netease.pris.activity.PRISActivityOffline;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SynchronizeLocalBookToCloudActivity;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.BookChapterInfo;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.msgcenter.PushPayload;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.stat.EventTracker;
import com.netease.service.request.PushImageTransaction;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.MessageActivity;
import com.netease.social.activity.UserHomePageActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 状态栏通知的工具类
 */
public class NotificationHelper {
    /**
     * Source of IDs for new-book notices. showNewBookNotification calls incrementAndGet, so the
     * first notice gets 6001, the next 6002 and so on. Each notice then stacks beside the others
     * instead of replacing them. The atomic counter keeps IDs distinct when several threads post
     * at once.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(6000);
    /**
     * Cached builders for the three progress notifications (IDs 277, 273 and 275). Each is created
     * on the first call of its updater and reused afterwards, so only the progress value changes
     * between posts. A null builder means the next call builds a fresh one from the current
     * resources and arguments. cancelNotification sets the download and icon builders back to null
     * when their IDs are cancelled.
     */
    static NotificationCompat.Builder updateBuilder = null;
    static NotificationCompat.Builder downloadBuilder = null;
    static NotificationCompat.Builder bitmapProgressBuilder = null;

    /**
     * Synchronized on the class, so two threads can't both see a null builder and create two, and
     * setProgress and build of one call can't interleave with another call. progress is read
     * against a maximum of 100, so 42 fills 42 percent of the bar.
     */
    public static synchronized void updateProgress(int progress) {
        Context context = PrisApp.getInstance();

        // Title, icon and priority are set only when the builder is created. Later calls change
        // only the progress.
        if (updateBuilder == null) {
            updateBuilder = new NotificationCompat.Builder(context);
            updateBuilder.setContentTitle(context.getString(R.string.update_being_loading_text, context.getText(R.string.download_vfly_note_name)))
                    .setContentText("")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(null);
        }

        // Maximum 100 and indeterminate false, so callers pass a percentage from 0 to 100.
        updateBuilder.setProgress(100, progress, false);
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call posts under the same ID, so the system updates the one existing notice in
        // place rather than adding a new one.
        mNotifyManager.notify(277, updateBuilder.build());
    }
    /**
     * Posts only while PrisApp reports an update download in progress. A call made after that flag
     * clears posts nothing.
     */
    public static synchronized void updateDownloadProgress(int progress) {
        if(PrisApp.getInstance().isUpdateDownloading()){
            Context context = PrisApp.getInstance();
            
            if (downloadBuilder == null) {
                downloadBuilder = new NotificationCompat.Builder(context);
                // The title is formatted from the app name resource here, while updateProgress
                // formats its title from a different resource.
                downloadBuilder.setContentTitle(context.getString(R.string.update_being_loading_text, context.getText(R.string.app_name)))
                        .setContentText("")
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(null);
            }
            
            downloadBuilder.setProgress(100, progress, false);
            final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // ID 273 is also checked in cancelNotification, which drops downloadBuilder, so the
            // next download after a cancel starts from a fresh builder.
            mNotifyManager.notify(273, downloadBuilder.build());
        }
    }				
    /**
     * text and icon are read only when the builder is created. Later calls with a different text
     * or icon keep the first ones until cancelNotification with ID 275 clears the builder.
     */
    public static synchronized void updateProgressWithIcon(int progress, String text, Bitmap icon) {
        Context context = PrisApp.getInstance();
        if (bitmapProgressBuilder == null) {
            bitmapProgressBuilder = new NotificationCompat.Builder(context);
            bitmapProgressBuilder.setContentTitle(context.getString(R.string.update_being_loading_text, text))
                    .setContentText("")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(icon)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(null);
        }

        bitmapProgressBuilder.setProgress(100, progress, false);
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 275 pairs with the reset of bitmapProgressBuilder in cancelNotification.
        mNotifyManager.notify(275, bitmapProgressBuilder.build());
    }
    
    /**
     * Opens LoginCollectionActivity with action "user" and the extra from=6. The caller chooses
     * the ID, so posting twice with the same ID replaces the notice, and posting with different
     * IDs stacks them.
     */
    public static void showMainNotification(Context context, int notifyId) {
        String desp = context.getResources().getString(R.string.main_notification);

        Intent intentMain = new Intent(context, LoginCollectionActivity.class);
        intentMain.setAction("user");

        // NEW_TASK lets the activity start outside any existing task. CLEAR_TOP removes activities
        // stacked above an existing instance of the target.
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMain.putExtra("from", 6);
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT: when an equal PendingIntent (same component,
        // action and data) already exists, it is reused and its extras are replaced by this
        // intent's extras.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setSmallIcon(getStatusIcon(1))
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(desp)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(notificationIntent);

        // The notice is built first, and its public defaults and flags fields are then
        // overwritten. Both are assigned rather than OR-ed, so whatever the builder had set in
        // them is discarded.
        final Notification notice = nb.build();

        notice.defaults = Notification.DEFAULT_VIBRATE;
        // Auto-cancel removes the notice when the user taps it.
        notice.flags = Notification.FLAG_AUTO_CANCEL;

        mNotifyManager.notify(notifyId, notice);

    }
    
    /**
     * Reports font download state under the fixed ID 264. percent picks the text: 100 gives the
     * finished text, -1 the error text, and any other value the progress text. For example, a size
     * and 45 give the formatted size followed by "45%". Each call replaces the previous notice.
     */
    public static void showFontDownloadNotification(String text, long size, int percent)
    {
       Context context = ShareTextHelper.getContext();
       Intent notificationIntent = new Intent(context, FontManagerActivity.class);
       notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
       // The action is set to the notification ID as a string. Intent equality includes the
       // action, so this PendingIntent stays separate from others aimed at the same activity.
       notificationIntent.setAction(String.valueOf(264));
       String desp;
       if (percent == 100) {
          desp = context.getString(R.string.notify_download_font_finish);
       } else if (percent == -1) {
          desp = context.getString(R.string.notify_download_font_error);
       } else {
           desp = context.getString(R.string.notify_download_font, DensityUtil.formatSize(size),
                String.valueOf(percent) + "%");
       }
       PendingIntent pendIntentNo = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
       NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setSmallIcon(getStatusIcon(1))
                .setContentTitle(text)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(desp)
                .setContentIntent(pendIntentNo);
        Notification statusNo = nb.build();
        // The flags are OR-ed, keeping any flags the builder set, while defaults is assigned, so
        // only the default lights remain.
        statusNo.flags |= Notification.FLAG_AUTO_CANCEL;
        statusNo.defaults = Notification.DEFAULT_LIGHTS;
        NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(264, statusNo);
    }

    /**
     * Does nothing when either argument is null. Each notice takes a new ID from idCounter, so
     * notices for several books, or repeated updates for one book, appear side by side.
     */
    public static void showNewBookNotification(Context context, BookChapterInfo info) {
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(context, MainGridActivity.class);
        intent.putExtra("extra_book_id", info.getBookId());
        intent.putExtra("notify_book_count", 1);
        // Carries the book ID and a count of 1 to MainGridActivity. CLEAR_TOP drops activities
        // above an existing MainGridActivity instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String desp = "";
        // More than one new chapter uses the multi-chapter text with the count and chapter, so 3
        // new chapters format 3 into it. A count of 0 or 1 shows the chapter text alone.
        if (info.getNewCount() > 1) {
            desp = context.getString(
                    R.string.notify_book_new_book_desp_multi,
                    info.getNewCount(),
                    info.getChapter());
        } else {
            desp = info.getChapter();
        }
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(getStatusIcon(1))
                .setContentTitle(
                        context.getString(R.string.notify_book_new_book_title, info.getBookTitle()))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(desp)
                .setContentIntent(pendingIntent).build();
        // Both fields are assigned rather than OR-ed, so the notice carries exactly auto-cancel
        // and show-lights, with the default lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idCounter.incrementAndGet(), notification);
    }

    /**
     * Cancels a fixed set of IDs: 259 (push messages), 261 and 262 (private message and comment
     * payloads), and 256, 260 and 265, which are not posted in this class. Cancelling an ID with
     * no notice showing has no effect.
     */
    public static void cancelNotifications(Context context) {
        final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case nothing is cancelled.
        if (mNotifyManager != null) {
            mNotifyManager.cancel(256);
            mNotifyManager.cancel(259);
            mNotifyManager.cancel(260);
            mNotifyManager.cancel(261);
            mNotifyManager.cancel(262);
            mNotifyManager.cancel(265);
        }
    }

    /**
     * A null context skips the cancel, but the builder reset below still runs. Dropping a cached
     * builder for 273 or 275 makes the next progress call build a new one, with a title and icon
     * taken from the arguments or resources current at that time.
     */
    public static void cancelNotification(Context context, int notificationId) {
        if (context != null) {
            final NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyManager != null) {
                mNotifyManager.cancel(notificationId);
            }
        }

        if (notificationId == 273) {
            downloadBuilder = null;
        }

        if (notificationId == 275) {
            bitmapProgressBuilder = null;
        }
    }

    /**
     * A null payload posts nothing. messageType 3, 4 and 5 choose the ID, the text resource and
     * the screen to open (private messages, comments, own home page), and any other type returns
     * without posting. Each type has its own ID, so one type's notice replaces only the earlier
     * notice of that same type.
     */
    public static void showPushPayload(Context context, PushPayload payload, int unreadCount) {
        if (payload != null) {
            String text;
            String title = context.getResources().getString(R.string.app_name);
            Intent intent;
            int id;
            int textId;

            int type = payload.messageType;
            switch (type) {
                case 3:
                    id = 261;
                    textId = R.string.notify_you_have_xx_msg;
                    intent = MessageActivity.createPrivateMessagesIntent(context);
                    break;
                case 4:
                    id = 262;
                    textId = R.string.notify_you_have_xx_cmt;
                    intent = MessageActivity.createCommentsIntent(context);
                    break;
                case 5:
                    id = 263;
                    textId = R.string.notify_you_have_xx_flw;
                    intent = UserHomePageActivity.buildSelfIntent(context);
                    break;
                default:
                    return;
            }

            // A positive unreadCount uses the count text, so 5 formats 5 into the chosen resource.
            // Zero or a negative value falls back to the payload's own text.
            if (unreadCount > 0) {
                text = context.getResources().getString(textId, unreadCount);
            } else {
                text = payload.text;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The action is the ID as a string, which keeps the three message types'
            // PendingIntents distinct even when their target activities match.
            intent.setAction(String.valueOf(id));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(getStatusIcon(1))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .build();
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotifyManager.notify(id, notification);
        }
    }

    /**
     * Shows a generic payload text that opens MainGridActivity. It always uses ID 276, so each
     * call replaces the last. A null payload posts nothing.
     */
    public static void showPushPayload(Context context, PushPayload payload) {
        if (payload != null) {
            String text;
            String title = context.getResources().getString(R.string.app_name);
            text = payload.text;

            Intent intent = MainGridActivity.createIntent(context);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(getStatusIcon(1))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .build();
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotifyManager.notify(276, notification);
        }
    }

    /**
     * Delegates with post set to true and no bitmap, so a single message is routed through the
     * image request described below instead of being posted at once.
     */
    public static void showPushMessage(Context context, UIPushMessage uiPushMsg, int unreadCount) {
        showPushMessage(context, uiPushMsg, unreadCount, true, null);
    }

    /**
     * All push message notices share ID 259, so each replaces the previous one. With more than one
     * unread message, a summary with the count and the latest title is posted at once. With one or
     * none and post true, an image request is queued, a UI message is posted, and the method
     * returns without notifying. With post false, the notice is built, using the bitmap when
     * present. Any exception inside is printed and swallowed.
     */
    @SuppressLint("NewApi")
    public static void showPushMessage(Context context, UIPushMessage uiPushMsg, int unreadCount, boolean post, Bitmap bitmap) {
        Notification notification;
        try {
        if (uiPushMsg != null) {
            String title;
            String desp;
            PendingIntent pendingIntent;
            Intent intent;
            // For example, unreadCount 3 formats 3 and the message title into the summary title
            // and opens the message list in a new task. An unreadCount of 0 or 1 takes the
            // single-message branch.
            if (uiPushMsg == null || unreadCount > 1) {
                intent = MessageActivity.createNewTaskIntent(context);
                title = context.getResources().getString(R.string.notify_you_have_xx_messages, unreadCount,
                        uiPushMsg.getTitle());
                desp = uiPushMsg.getContent();
            } else {
                desp = uiPushMsg.getContent();
                title = uiPushMsg.getTitle();
                intent = MessageActivity.createPushIntent(context, uiPushMsg.getId(), 4);
                if (post) {
                    // the image task loads the message's icon, then shows it here with post false
                    ServiceFacade.getInstance().enqueueRequest(new PushImageTransaction(uiPushMsg));
                    EventHub.getInstance().postUiMessage(uiPushMsg);
                    return;
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The action is set to the ID as a string, matching the 259 that cancelNotifications
            // clears.
            intent.setAction(String.valueOf(259));
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int smallIcon = getStatusIcon(1);
            // The large-icon layout is used only when the SDK is Honeycomb or later, there is
            // exactly one unread message, and a bitmap was supplied. Every other case goes to the
            // else branch.
            if (PrisDeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB && unreadCount == 1 && bitmap != null) {
                NotificationCompat.Builder build = new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(desp)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
                // From Jelly Bean on, BigTextStyle lets the full text show when the notice is
                // expanded. If the compat build throws, the same content is rebuilt with the
                // framework Notification.Builder and its BigTextStyle, without the priority
                // setting.
                if (PrisDeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        notification = new NotificationCompat.BigTextStyle(build)
                                .bigText(desp)
                                .build();
                    } catch (Exception e) {
                        Notification.Builder builder = new Notification.Builder(context)
                                .setSmallIcon(smallIcon)
                                .setLargeIcon(bitmap)
                                .setContentTitle(title)
                                .setContentText(desp)
                                .setContentIntent(pendingIntent);
                        notification = new Notification.BigTextStyle(builder)
                                .bigText(desp)
                                .build();
                    }
                } else {
                    // Below Jelly Bean, the builder's older getNotification call is used, with no
                    // expanded style.
                    notification = build.getNotification();
                }
            } else {
                // Reached when there is more than one unread message, when no bitmap was given, or
                // on an SDK below Honeycomb. The bitmap may be null here and is passed to
                // setLargeIcon as it is.
                if (PrisDeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setLargeIcon(bitmap)
                        .setContentText(desp)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
                        notification = new NotificationCompat.BigTextStyle(builder)
                                .bigText(desp)
                                .build();
                    } catch (Exception e) {
                        Notification.Builder builder = new Notification.Builder(context)
                                .setSmallIcon(smallIcon)
                                .setContentTitle(title)
                                .setLargeIcon(bitmap)
                                .setContentText(desp)
                                .setContentIntent(pendingIntent);
                        notification = new Notification.BigTextStyle(builder)
                                .bigText(desp)
                                .build();
                    }
                } else {
                    // Below Jelly Bean and without the large-icon conditions, a plain compat
                    // notice is built with no expanded style and no large icon.
                    NotificationCompat.Builder build = new NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setContentTitle(title)
                            .setContentText(desp)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(pendingIntent);
                    notification = build.build();
                }
            }

            // Assigned after building, so the builder's flags are replaced by exactly auto-cancel
            // and show-lights.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            notification.defaults = Notification.DEFAULT_LIGHTS;

            if (DensityUtil.isEmpty(title)) {
                context.getResources().getString(R.string.page_message_center);
            }
            if (DensityUtil.isEmpty(desp)) {
            }

            NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            mNotifyManager.notify(259, notification);
        }
            
        } catch (Exception e) {
            // Any failure while building or posting is printed and not rethrown, so the caller
            // gets no sign that nothing was shown.
            e.printStackTrace();
        }
    }

    /**
     * Warns that storage is low and opens the settings screen when tapped. It is posted under ID
     * 1024. The text formats a fixed byte count through DirectoryUtils.formatFileSize.
     */
    public static void showLowSpaceNotification() {
        Intent intent = PRISActivitySetting.createIntent(PrisApp.getInstance());

        // PendingIntent flags 0: an existing equal PendingIntent is returned unchanged, so its
        // extras are not updated.
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(PrisApp.getInstance())
                .setSmallIcon(getStatusIcon(1))
                .setContentTitle(BookTagHelper.getAppString(R.string.error_notify_space_low))
                .setContentText(BookTagHelper.getFormattedString(R.string.error_notify_space_low_text, DirectoryUtils.formatFileSize(PrisApp.getInstance(), 3145728L)))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        final NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(1024, notification);
    }

    public static void showOfflineDownloadFailed(ProcessResult result) {
        // Offline status 0 is passed with the result into the intent. ID 1022 is shared with the
        // other offline notices, so this failure replaces any progress notice on screen.
        Intent intent = createOfflineIntent(0, result);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
        Notification notification = new NotificationCompat.Builder(PrisApp.getInstance())
                .setSmallIcon(getStatusIcon(2))
                .setContentTitle(BookTagHelper.getAppString(R.string.offline_download_fail_notification_title))
                .setContentText(BookTagHelper.getAppString(R.string.offline_download_fail_for_no_network_notification_content))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        final NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(1022, notification);
    }
    
    public static void showOfflineDownloadSuccess(ProcessResult result) {
        // Offline status 7 marks success. The text formats the success count and the processed
        // byte size, so 4 items and a byte total give both numbers in one line.
        Intent intent = createOfflineIntent(7, result);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Parcelable noti = new NotificationCompat.Builder(PrisApp.getInstance())
        .setSmallIcon(getStatusIcon(2))
        .setContentTitle(BookTagHelper.getAppString(R.string.offline_download_successfully_notification_title))
        .setPriority(Notification.PRIORITY_MAX)
        .setContentText(BookTagHelper.getFormattedString(R.string.offline_download_success_content_format_text, result.getSuccessCount(),
                DirectoryUtils.formatFileSize(PrisApp.getInstance(), result.getBytesProcessed())))
        .setContentIntent(pendingIntent).build();
        
        ((Notification)noti).flags |= Notification.FLAG_AUTO_CANCEL;
        final NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(1022, (Notification)noti);
    }

    /**
     * Builds the ongoing offline progress notice by hand with a RemoteViews layout.
     * FLAG_ONGOING_EVENT stops the user from swiping it away. Because it shares ID 1022, the later
     * success, failure or error notice replaces it.
     */
    public static void showOfflineDownloadProgress(ProcessResult result) {
        Notification notification = new Notification();
        notification.icon = getStatusIcon(2);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        int layout;
        // Honeycomb and later use the _v9 layout, and older SDKs use the other one. Both must
        // contain the description, total_progress, progress_bar, progress_text and appIcon views
        // set below.
        if (PrisDeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            layout = R.layout.status_bar_ongoing_event_progress_bar_v9;
        } else {
            layout = R.layout.status_bar_ongoing_event_progress_bar;
        }
        RemoteViews contentView = new RemoteViews(PrisApp.getInstance().getPackageName(), layout);
        // The description formats the network name that ResourceHelper derives from the result's
        // status.
        contentView
                .setTextViewText(
                        R.id.description,
                        BookTagHelper.getFormattedString(R.string.offline_download_being_downloading_format_text,
                                                              ResourceHelper.getNetworkName(result.getStatus()) ));
        // The total text formats the completed count and the subscription count, for example 2 and
        // 5.
        contentView.setTextViewText(R.id.total_progress,
                BookTagHelper.getFormattedString(R.string.subsource_index_format_text, result.getCompletedCount(), result.getSubscriptionCount()));
        // The bar's maximum is the total count and its position is the processed count, so 30 of
        // 120 fills a quarter of the bar.
        contentView.setProgressBar(R.id.progress_bar, result.getTotalCount(), result.getProcessedCount(), false);
        contentView.setTextViewText(R.id.progress_text, result.getProgressText());
        contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_stat_download);

        notification.contentView = contentView;
        // Offline status 1 goes into the intent opened from the progress notice.
        Intent intent = createOfflineIntent(1, result);

        notification.contentIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        ((NotificationManager) PrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                1022,
                notification);
    }

    /**
     * 离线下载出错时显示通知
     */
    public static void showOfflineDownloadError(int errorCode, ProcessResult result) {
        // The caller's errorCode is passed straight through as the offline status.
        Intent intent = createOfflineIntent(errorCode, result);

        PendingIntent pendingIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Parcelable noti = new NotificationCompat.Builder(PrisApp.getInstance())
                .setSmallIcon(getStatusIcon(2))
                .setContentTitle(BookTagHelper.getAppString(R.string.offline_download_fail_notification_title))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(BookTagHelper.getAppString(R.string.offline_download_error_text))
                .setContentIntent(pendingIntent).build();
        
        ((Notification)noti).flags |= Notification.FLAG_AUTO_CANCEL;
        final NotificationManager mNotifyManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotifyManager.notify(1022, (Notification)noti);
    }

    /**
     * Every offline notice opens PRISActivityOffline through this intent, which carries the result
     * and a status. In this class the status is 0 for failure, 1 for progress, 7 for success, or a
     * caller's error code. NEW_TASK lets it start from outside an activity.
     */
    public static Intent createOfflineIntent(int offlineStatus, ProcessResult result) {

        Intent intent = new Intent(PrisApp.getInstance(), PRISActivityOffline.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_result", result);
        intent.putExtra("extra_status", offlineStatus);
        return intent;
    }

    /**
     * Shared by the file-count and space-limit notices. It uses the download icon, auto-cancel and
     * FLAG_UPDATE_CURRENT, and posts under the caller's ID.
     */
    private static void showSimpleNotification(String title, String desp, Intent intent, int id) {
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(PrisApp.getInstance())
                .setSmallIcon(getStatusIcon(2))
                .setContentTitle(title)
                .setContentText(desp)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) PrisApp.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Posted under 1022, so it replaces any offline download notice showing.
     */
    public static void showFileCountLimitNotification() {
        String title = PrisApp.getInstance().getResources().getString(R.string.offline_download_reach_file_count_limit_noti_title);
        String desp = PrisApp.getInstance().getResources().getString(R.string.offline_download_reach_file_count_limit_noti_content);
        Intent intent = OfflineDownloadError.createNoSpaceIntent(PrisApp.getInstance());
        // setFlags replaces every flag the intent already had with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showSimpleNotification(title, desp, intent, 1022);
    }

    /**
     * size is formatted into the text and passed to the over-limit screen. ID 1025 keeps this
     * notice apart from the offline ones.
     */
    public static void showSpaceLimitNotification(int size) {
        String title = PrisApp.getInstance().getResources().getString(
                R.string.offline_download_content_space_reach_limit_info_title);

        String desp = PrisApp.getInstance().getResources()
                .getString(R.string.offline_download_content_space_reach_limit_content_format, size);

        Intent intent = OfflineDownloadError.createOverLimitIntent(PrisApp.getInstance(), size);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showSimpleNotification(title, desp, intent, 1025);

    }

    /**
     * title is formatted into the error title template, and id is a string resource ID that is
     * resolved into the body text. Every call posts under 1026, so each one replaces the last.
     */
    public static void showAutoDownloadError(String title, int id) {
        Context context = PrisApp.getInstance();
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        
        title = context.getString(R.string.auto_offline_download_error_title_format_string, title);
        
        Parcelable noti = new NotificationCompat.Builder(context)
                .setSmallIcon(getStatusIcon(2))
                .setContentTitle(title)
                .setContentText(context.getString(id))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).build();
        
        ((Notification)noti).flags |= Notification.FLAG_AUTO_CANCEL;
        
        ((NotificationManager)PrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1026, 
                (Notification)noti);
    }

    /**
     * Ongoing sync progress built with RemoteViews under ID 1027. The finish and fail notices
     * share that ID and replace it. FLAG_ONGOING_EVENT stops the user from swiping it away.
     */
    public static void showSyncProgress(int progress) {
        Notification notification = new Notification();
        notification.icon = getStatusIcon(3);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        int layout;
        // Honeycomb and later use the _v9 layout. Either layout must hold the appIcon, title and
        // progress_bar views.
        if (PrisDeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            layout = R.layout.status_bar_synchronize_book_event_progress_bar_v9;
        } else {
            layout = R.layout.status_bar_synchronize_book_event_progress_bar;
        }

        notification.contentView = new RemoteViews(PrisApp.getInstance().getPackageName(), layout);

        notification.contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_stat_upload);

        notification.contentIntent = PendingIntent.getActivity(PrisApp.getInstance(), 0,
                SynchronizeLocalBookToCloudActivity.makeClearTopIntent(PrisApp.getInstance()), PendingIntent.FLAG_UPDATE_CURRENT);
          
        // The title text is the syncing text followed by the number, so progress 60 gives that
        // text then "60%...". The bar has a maximum of 100.
        notification.contentView.setTextViewText(R.id.title, BookTagHelper.getAppString(R.string.message_synchronizing_book) + progress + "%...");
        notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
        ((NotificationManager)PrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1027,
                notification);
    }

    /**
     * num is formatted into the text and passed to the success screen opened on tap. Posting under
     * 1027 replaces the ongoing sync bar.
     */
    public static void showSyncFinished(int num) {
        PendingIntent p = PendingIntent.getActivity(PrisApp.getInstance(), 0,
                 SynchronizeLocalBookToCloudActivity.makeSuccessIntent(PrisApp.getInstance(), num), PendingIntent.FLAG_UPDATE_CURRENT);
        
        Parcelable noti = new NotificationCompat.Builder(PrisApp.getInstance())
        .setSmallIcon(getStatusIcon(3))
        .setContentTitle(BookTagHelper.getAppString(R.string.message_synchronize_finish))
        .setPriority(Notification.PRIORITY_MAX)
        .setContentText(BookTagHelper.getFormattedString(R.string.message_synchronize_book_success, num))
        .setContentIntent(p).build();
        
        ((Notification)noti).flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)PrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1027, 
                (Notification)noti);
        
    }

    /**
     * The text depends on how many books failed. Zero gives an empty text, one book names it, two
     * books name both, and three or more name the first two through the "two_more" text. A null
     * array throws at the length check.
     */
    public static void showSyncFailed(String[] bookNames) {
        String str = "";
        if (bookNames.length == 0) {
            str = "";
        } else if (bookNames.length == 1) {
            str = BookTagHelper.getFormattedString(R.string.message_synchronize_fail_some_book_one, bookNames[0]);
        } else if (bookNames.length == 2) {
            str = BookTagHelper.getFormattedString(R.string.message_synchronize_fail_some_book_two, bookNames[0], bookNames[1]);
        } else {
            str = BookTagHelper.getFormattedString(R.string.message_synchronize_fail_some_book_two_more, bookNames[0], bookNames[1]);
        }
        
        String title = BookTagHelper.getAppString(R.string.message_synchronize_book_fail);
        
        showSyncNotification(title, str);
    }

    public static void showSyncNetError() {
        String error = BookTagHelper.getAppString(R.string.message_synchronize_book_net_error);
        String text = BookTagHelper.getAppString(R.string.message_please_try_later);
        
        showSyncNotification(error, text);
    }

    /**
     * Both counts are turned into strings before formatting, so 8 and 2 fill the template as "8"
     * and "2".
     */
    public static void showSyncSpaceError(int successfulNum, int fail) {
        String s = BookTagHelper.getAppString(R.string.message_synchronize_book_space_fail);
        
        String f = BookTagHelper.getFormattedString(R.string.message_synchronize_book_success_and_fail, String.valueOf(successfulNum),
                String.valueOf(fail));
        
        showSyncNotification(s, f);
    }

    /**
     * Shared by the sync failure notices under 1027. It sets no content intent, so tapping it
     * opens nothing.
     */
    private static void showSyncNotification(String title, String desp) {
        Parcelable noti = new NotificationCompat.Builder(PrisApp.getInstance())
                .setSmallIcon(getStatusIcon(3))
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(desp)
                .setContentIntent(null).build();
        
        ((Notification)noti).flags |= Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)PrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(1027, 
                (Notification)noti);
    }

    /**
     * A null or empty title posts nothing. Otherwise the notice opens BrowserActivity on the URL
     * from PrisConfig, under ID 274.
     */
    public static void showBrowserNotification(String title, String desp) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        EventTracker.trackPoint("", new String[] {});

        final PrisApp context = PrisApp.getInstance();
        Intent targetIntent = BrowserActivity.createIntent(context, PrisConfig.getQiandaoUrl(), 0, 34);

        // Flags 0: an existing equal PendingIntent is reused unchanged.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
        Notification notification = new NotificationCompat.Builder(PrisApp.getInstance())
                .setSmallIcon(getStatusIcon(1))
                .setContentTitle(title)
                .setContentText(desp)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pIntent).build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) PrisApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(274, notification);
    }
    
    // type: 2 下载, 3 上传, 其他为普通提示
    private static int getStatusIcon(int type) {
        // On Lollipop and later, type is ignored and one icon is returned. Before that, 2 gives
        // the download icon, 3 the upload icon, and any other value the general icon, so
        // getStatusIcon(3) on an older SDK returns the upload icon.
        int icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.ic_stat_tishi_21;
        } else {
            switch (type) {
                case 2:
                    icon = R.drawable.ic_stat_download;
                    break;
                case 3:
                    icon = R.drawable.ic_stat_upload;
                    break;
                default:
                    icon = R.drawable.ic_stat_tishi;
                    break;
            }
        }
        return icon;
    }
}
