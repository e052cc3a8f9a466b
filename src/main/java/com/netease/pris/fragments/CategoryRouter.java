/*
 * Routes clicks on book-center items to screens. handleCategoryClick unwraps ad-wrapped
 * categories, logs the click, lets the ad handler consume ad clicks, and otherwise switches on the
 * category's action code to start an activity before recording the click. openTarget dispatches by
 * item type: categories go through handleCategoryClick, subscriptions open their info page, and
 * articles open by discover type. isSupportedType answers from a fixed list of action codes, and
 * reportEvent sends module-position tracking for subscriptions and categories.
 */
package com.netease.pris.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.library.ui.game.GameActivity;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.BaoyueSpecialActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.DuibaActivity;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.activity.PRISActivityReadTaste;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.mall.fragment.MallFragmentActivity;
import com.netease.pris.mall.view.activity.BookCategoryDetailActivity;
import com.netease.pris.mall.view.activity.BookstoreDetailActivity;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.activity.MallShareBookListActivity;
import com.netease.pris.mall.view.activity.MallUserListActivity;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.AuthorHomePageActivity;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.update.CheckVersionService;

public class CategoryRouter {

	/**
	 * Returns false for a null category or action 0, and true otherwise: when the ad handler
	 * consumes the click, after the unknown-action dialog, or after any listed action. For
	 * example, action 1 with an empty url opens nothing but still records the click and returns
	 * true.
	 */
	public static boolean handleCategoryClick(final Activity activity,
			SubCenterCategory category) {
	    
		boolean handled = false;

		if (category != null) {

		    // When the ad item is an AdItemEx, the category it carries replaces the argument, so
		    // all later logging and routing use the wrapped category.
		    if(category.hasAdItem() && category.getAdItem() instanceof AdItemEx){
		        category = ((AdItemEx)category.getAdItem()).getSubCenterCategory();
		    }
		    
            ActionTracker.logEvent(4167, category.getSTag(), category.getUrl(),
                                   category.getAction(), category.getModuleId());

			// Ad categories are offered to AdActionHandler first; non-ad categories instead fire
			// their DA click event when one is set.
			if (category.hasAdItem()) {

                EventTracker.trackAdCenterBanner(category.getInternalPosition(),
                                                 category.getDisplayTitle(), true);

				// If the handler consumes the click, the method returns here and the
				// click-recording step at the end is skipped; otherwise it falls through to the
				// action switch.
				if (AdActionHandler.handleAction(activity,
						category.getAdItem())) {
				    
				    AdItem item = category.getAdItem();
				    
				    if(item != null && item.getId() != null){
                        // Font info is requested only for a signed-in, non-guest user whose ad
                        // item has an id.
                        if (!ServiceFacade.getInstance().isGuest()) {
                            PrisTaskManager.getInstance().requestFontInfo(item.getId());
                        }
				    }
				    
					return true;
				}
			}else{
                DAEvent ev = category.getDaClick();
                if (ev != null) {
                    EventTracker.trackEventRaw(ev.getAction(), ev.getCategory(), ev.getLabel());
                }
            }

			String url = category.getUrl();
			// Cases that need a url do nothing when it is empty but still break to the click
			// record.
			switch (category.getAction()) {
			case 0:
				return false;
			case 1:
				if (!TextUtils.isEmpty(url)) {
					BrowserActivity.startForUrl(activity, url, 0, 40);
				}
				break;
			case 300:
				// Any exception from opening the url is swallowed, so the click is still recorded
				// and the method returns true.
				try {
					if (!TextUtils.isEmpty(url)) {

						IntentUtils.openUrl(activity, url);
					}
				} catch (Exception e) {

				}
				break;
			case 199:
				Subscribe sub = category.toSubscribe();
				if (sub != null) {

					String sourceUrl = sub.getLink_Alernate();
					// Mode-one categories with a non-empty alternate link open the source page;
					// all others open the info page.
					if (category.isModeOne() && !TextUtils.isEmpty(sourceUrl)) {
						SubsSourceActivity.open(activity, sub);
					} else {
						SubsInfoActivity.start(activity, sub);
					}
				}
				break;
			case 200:
				sub = category.toSubscribe();
				if (sub != null) {
					SubsInfoActivity.start(activity, sub);
				}
				break;
			case 201:

				Article article = category.toArticle();
				if (article != null) {
					ArticleContentActivity.start((Context) activity, article);
				}

				break;
			case 202:
				sub = category.toSubscribe();
				if (sub != null) {
					BookShelfHelper.openSubscribe(activity, sub);
				}
				break;
			case 205:
				PRISActivityReadTaste.start(activity, true, category.getPId());
				break;
			case 204:
				UserHomePageActivity.startWithUserId(activity,
						category.getPId());
				break;
			case 208:
				AuthorHomePageActivity.start(activity, category.getPId());
				break;
			case 210: {
				MessageDetails.start(activity, category.getPId(), 0);
			}
				break;
			case 211:
				CheckVersionService.startCheck(activity, true);
				break;
			case 212:
				MallShareBookListActivity.start(activity, null);
				break;
			// Action 101 opens nothing but still records the click.
			case 101:
				break;
			case 213:
				DuibaActivity.startWithCurrentUrl(activity, url);
				break;
			case 100:
				MallFragmentActivity.start(activity);
				break;
			case 112: {
				if (!TextUtils.isEmpty(url)) {
					BookCategoryDetailActivity.start(activity, url,
							category.getDisplayTitle(), category.getTopic());
				}
			}
				break;
			case 110:
			case 111: {
				if (!TextUtils.isEmpty(url)) {
					MallCommonListActivity.start(activity, category
							.getDisplayTitle(), url, false);
				}
			}
				break;
			case 206:

				if (!TextUtils.isEmpty(url)) {

					BookstoreDetailActivity.start(activity, category
							.getDisplayTitle(), url,
							206);
				}

				break;
			case 207:

				if (!TextUtils.isEmpty(url)) {

					BookstoreDetailActivity.start(activity, category
							.getDisplayTitle(), url,
							207);
				}

				break;
			case 114:
				if (!TextUtils.isEmpty(url)) {
					MallCommonListActivity.start(activity,
							category.getDisplayTitle(), url, 0);
				}
				break;
			case 113:
				if (!TextUtils.isEmpty(url)) {

					BookCategoryDetailActivity.start(activity, url,
							category.getDisplayTitle(), category.getTopic());
				}
				break;
			case 203:
				MallUserListActivity.start(activity, category.getDisplayTitle(), category.getUrl());
				break;
			case 115:
				if (!TextUtils.isEmpty(url)) {
					MallCommonListActivity.start(activity,
							category.getDisplayTitle(), url, 3);
				}
				break;

			case 118:

				BaoyueSpecialActivity.start(activity, url);

				break;

			// Tries the url first, then PId, then Id, and the first non-empty one wins; e.g. empty
			// url and PId with Id "x" starts the package page with "x".
			case 120:
				if (!TextUtils.isEmpty(url)) {
					BaoyuePackageDetailActivity.startFromUrl(activity, url);

				} else if (!TextUtils.isEmpty(category.getPId())) {

					BaoyuePackageDetailActivity.start(activity,
							category.getPId());
				} else if (!TextUtils.isEmpty(category.getId())) {
					BaoyuePackageDetailActivity.start(activity,
							category.getId());
				}

				break;
			case 220:

				GameActivity.start(activity, category.getPId());

				break;	
				
			case 116:
			case 117:
                if (!TextUtils.isEmpty(url)) {
                    MallCommonListActivity.start(activity,
                            category.getDisplayTitle(), url, true);
                }
                break;

			// The dialog is tagged with action 31, and only a positive button press on it starts
			// the update check. Returning true here skips the click record.
			default:
				// unknown action: offer a client update check
				BookShelfHelper.showShelfDialog(activity,
						31,
						new MessageDialogListener() {
							@Override
							public void onResult(int result, int action,
									boolean isChecked) {
								switch (action) {
								case 31:
									if (result == AlertDialog.BUTTON_POSITIVE) {
										CheckVersionService
												.startCheck(activity, true);
									}
									break;
								}
							}

						});
				return true;
			}
			// Reached by every case that breaks out of the switch.
			AdProvider.recordClick(category.getAdItem(), 1);
			handled = true;
		}

		return handled;
	}

	/**
	 * Null and unrecognised target types are ignored.
	 */
	public static void openTarget(final Activity activity, Object target) {
		if (target == null) {
			return;

		} else if (target instanceof SubCenterCategory) {
			SubCenterCategory cat = (SubCenterCategory) target;
			handleCategoryClick(activity, cat);

            // Category action-key tracking runs after routing, whatever handleCategoryClick
            // returned.
            if (!TextUtils.isEmpty(cat.getActionKey())) {
                EventTracker.trackPoint(cat.getActionKey(), cat.getActionKeys());
            }

		} else if (target instanceof Subscribe) {

			// Books log action 200 and other subscriptions 199, the same codes the category switch
			// uses for info pages.
			boolean isBooks = (target instanceof Subscribe)
					&& ((Subscribe) target).isBookStatus();

			Subscribe sub = (Subscribe) target;
			SubscribeNavigator.openSubsInfo(activity, sub);

			ActionTracker.logEvent(4167, sub.getSTag(), sub.getId(),
					isBooks ? 200 : 199, sub.getModuleName());

			DAEvent ev = sub.getDaClick();
			if (ev != null) {
				EventTracker.trackEventRaw(ev.getAction(), ev.getCategory(),
						ev.getLabel());
			}

			if (!TextUtils.isEmpty(sub.getEventId())) {
				EventTracker.trackPoint(sub.getEventId(), sub
						.getEventParams());
			}

		} else if (target instanceof Article) {

            Article article = (Article) target;
            // Discover type 2 turns the article into a special-topic subscription flagged as
            // coming from the headline, opens it on the shelf and sends the subscription; every
            // other type opens the article content.
            switch (article.getDiscoverType()) {
            case 2:
                article.setSpecialTopic();
                Subscribe topic = article.getSpecialTopic();
                topic.setFromHeadline(true);
                BookShelfHelper.openSubscribe(activity, topic);
                ServiceFacade.getInstance().sendArticleSubscribe(article, topic);
                break;
            default:
                ArticleContentActivity.start((Context) activity, (Article) target);
                break;
            }

        }
	}

	/**
	 * The listed set is kept apart from the routing switch: for example 205 is routed there but
	 * returns false here, and 600 returns true here.
	 */
	public static boolean isSupportedType(int action) {
		switch (action) {
		case 1:
		case 100:
		case 101:
		case 110:
		case 111:
		case 112:
		case 113:
		case 114:
		case 115:
		case 116:
		case 117:
		case 118:
		case 120:
		case 199:
		case 200:
		case 201:
		case 202:
		case 210:
		case 211:
		case 212:
		case 300:
		case 600:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Subscriptions report module id and module position, categories report module name and
	 * display position; null arguments and other types send nothing.
	 */
	public static void reportEvent(String event, Object target) {
        if (target == null || event == null) {
            return;
        }
        
        if (target instanceof Subscribe) {
            Subscribe book = (Subscribe) target;

            EventTracker.trackBookCenterModule(event, book.getModuleId(), book.getModulePosition(),
                                               book.getInternalPosition(), book.getTitle());
        } else if (target instanceof SubCenterCategory) {
            SubCenterCategory category = (SubCenterCategory) target;

            EventTracker.trackBookCenterModule(event, category.getModuleName(),
                                               category.getDisplayPosition(),
                                               category.getInternalPosition(),
                                               category.getDisplayTitle());
        }
    }
}
