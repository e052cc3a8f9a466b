/*
 * Background startup task that looks for a cover ad whose image is already stored locally. It
 * publishes that ad so the start activity can show it on the UI thread, and meanwhile runs startup
 * chores: first-login bookkeeping, image cache cleanup, a token refresh, book map loading, a
 * one-time launcher shortcut and a status request. The ad and the activity can arrive in either
 * order. attachActivity shows an ad that was already published; otherwise it keeps a weak
 * reference that showAd uses when the ad arrives. If no ad is ready at first, the task waits one
 * second and checks once more.
 */
package com.netease.pris.app;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.image.ImageLoader;
import com.netease.image.ImageCache;
import com.netease.image.video.VideoCacheManager;
import com.netease.pris.a.AdImageInfo;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.PrisStartActivity;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.service.task.ImageLoadTask;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.io.File;
import java.lang.ref.WeakReference;

public class AdCoverLoadTask extends AsyncTask<Void, AdImageInfo, Void> {
    final PrisApp app;

    /**
     * findCoverAd writes coverUri and coverEntry on the background thread when it accepts an ad,
     * and showAd reads them on the UI thread; they stay null if no ad qualifies.
     */
    Uri coverUri = null;
    CoverEntry coverEntry = null;
    /**
     * showAd sets loadedAd once an ad has been published; a non-null value lets attachActivity
     * show it at once.
     */
    AdImageInfo loadedAd = null;
    WeakReference<PrisStartActivity> activityRef = null;

    public AdCoverLoadTask(PrisApp app) {
        this.app = app;
    }

    /**
     * Either shows an ad that has already arrived or keeps a weak reference for showAd to use
     * later; the weak reference lets the activity be collected if it goes away before the ad
     * loads.
     */
    public void attachActivity(PrisStartActivity activity) {
        if (loadedAd != null) {
            activity.showAdCover(coverUri, coverEntry, loadedAd);
        } else {
            activityRef = new WeakReference<PrisStartActivity>(activity);
        }
    }

    @Override
    protected void onProgressUpdate(AdImageInfo... values) {
        showAd(values);
    }

    /**
     * Only the first published value is used. The ad is stored even when no activity is attached,
     * so a later attachActivity still shows it.
     */
    protected void showAd(AdImageInfo... values) {
        if (values != null && values[0] != null) {
            loadedAd = values[0];
            if (null != activityRef) {
                PrisStartActivity activity = activityRef.get();
                if (activity != null) {
                    activity.showAdCover(coverUri, coverEntry, loadedAd);
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadCover(params);
    }

    protected Void loadCover(Void... params) {
        Context context = ShareTextHelper.getContext();

        // 优先显示广告
        AdImageInfo adImage = findCoverAd();
        // Publishing sends the ad through onProgressUpdate on the UI thread before the rest of the
        // startup work runs, so the cover can appear without waiting for that work.
        if (null != adImage) {
            publishProgress(adImage);
        }

        String version = ScreenUtils.getAppVersionName(PrisApp.getInstance());
        // If the first-login flag is still set but an account is already stored, the flag is
        // cleared and the version saved before the check below, so that case evicts expired images
        // instead of clearing the whole cache.
        if (AppPrefs.isFirstLogin() && AccountStore.getAccountCount() > 0) {
            AppPrefs.setFirstLogin(false);
            AppPrefs.setSoftwareVersion(version);
        }

        if (AppPrefs.isFirstLogin()) {
            ImageCache.clearCache();
        } else {
            ImageCache.evictExpired();
        }

        ServiceFacade.getInstance().sendErrorRequest((Throwable) null);
        // When nothing was ready, the task waits one second and tries once more. Any exception,
        // including an interrupted sleep, is swallowed and startup continues.
        if (null == adImage) {
            // sleep and try again
            try {
                Thread.sleep(1000);
                AdImageInfo adImg = findCoverAd();
                if (null != adImg) {
                    publishProgress(adImg);
                }
            } catch (Exception e) {
                // Do nothing
            }
        }

        // refresh social token
        ServiceFacade.getInstance().refreshSocialToken();
        BookDao.getBookMap(context, ServiceFacade.getInstance().getUserName());
        // The flag is cleared before the shortcut is created, so this block runs at most once per
        // set flag.
        if (AppPrefs.isAppFirstStart()) {
            AppPrefs.setAppFirstStart(false);
            if (!app.hasLauncherShortcut()) {
                app.createLauncherShortcut();
            }
        }

        // send heartbeat
        ServiceFacade.getInstance().sendStatusRequest();
        return null;
    }

    /**
     * Returns an ad only when CoverEntry yields a local image file path. Otherwise it queues a
     * download through cacheAdImage and returns null, so the ad is skipped this time.
     */
    private AdImageInfo findCoverAd() {
        AdImageInfo adImage = null;

        // 优先显示广告
        AdItem adItem = AdProvider.getAdItemForType(1);
        if (null != adItem) {
            adImage = AdProvider.buildAdImage(adItem);
            if (null != adImage) {
                CoverEntry ceAd = new CoverEntry(adItem);
                // Large ads use a file URI. The other path also looks for a cached video keyed by
                // the thumb URL and marks the ad selected when one exists.
                if (adImage.getShowLarge()) {
                    String filePath = ceAd.getCopyAdImage();
                    if (!TextUtils.isEmpty(filePath)) {
                        coverUri = Uri.fromFile(new File(filePath));
                        coverEntry = ceAd;
                        adImage.setImageUrl(filePath);
                    } else {
                        // cache
                        cacheAdImage(adItem);
                        adImage = null;
                    }
                } else {
                    String filePath = ceAd.getCopyAdImage();
                    if (!TextUtils.isEmpty(filePath)) {
                        adImage.setImageUrl(filePath);
                        String adVideo = VideoCacheManager.getInstance().getCachedVideoPath(adImage.getThumbUrl());
                        // Example: if a cached video path is found, it becomes both the thumb URL
                        // and coverUri; with none, coverUri is parsed from the image file path.
                        if (!TextUtils.isEmpty(adVideo)) {
                            adImage.setSelected(true);
                            adImage.setThumbUrl(adVideo);
                            coverUri = Uri.parse(adVideo);
                        } else {
                            adImage.setSelected(false);
                            coverUri = Uri.parse(filePath);
                        }
                        coverEntry = ceAd;
                    } else {
                        // cache
                        cacheAdImage(adItem);
                        adImage = null;
                    }
                }
            }
        }

        return adImage;
    }

    /**
     * Builds the image URL against the current screen width and submits a load task to the shared
     * image loader queue; an empty URL queues nothing.
     */
    private void cacheAdImage(AdItem adItem) {
        String imgUrl = ImageUrls.cutText(adItem.getImgURL(), ArticleTemplate.getScreenWidth(), -1);
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoadTask task = ImageLoadTask.applySettingsJson(imgUrl);
            task.setImageType(0);
            ImageLoader.getInstance().getRequestQueue().submit(task);
        }
    }
}
