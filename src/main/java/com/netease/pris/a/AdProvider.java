/*
 * Fetches ads from AdManager controllers, each created once per category string and then reused.
 * getCategoryController, getListController and getSubscribeController build that string. Keyed
 * lookups go to a 20-entry LRU cache that destroys controllers it drops. Subscribe lookups with no
 * source id go to an unbounded map. Because the key format is shared, a category key and a list
 * key can land on the same controller. The file also records shows and clicks, filters article ads
 * by style, and picks the image URLs to display.
 */
package com.netease.pris.a;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.netease.ad.AdInfo;
import com.netease.ad.AdManager;
import com.netease.ad.FlexAdController;
import com.netease.ad.document.AdItem;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.ScreenUtils;
import com.netease.framework.http.PrisRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/********************************
 * 广告提供方
 ********************************/
public class AdProvider {
	/**
	 * Keyed as "c=" plus the type. This map only ever grows, so these controllers are never
	 * evicted or destroyed.
	 */
	private static HashMap<String, FlexAdController> subscribeControllers = new HashMap<String, FlexAdController>();
	/**
	 * Shared by the category, list and sourced subscribe paths, so creating controllers on one
	 * path can evict those of another.
	 */
	private static LruCache<String, FlexAdController> controllerCache = new AdControllerCache(20);
	
	private static FlexAdController getCategoryController(String id, String source, int type) {
		// For id "a", source "b" and type 3 the key is "c=3&sourceId=a,b". With the id alone it is
		// "c=3&sourceId=a,", and the trailing comma is kept, unlike in getListController.
		StringBuffer builder = new StringBuffer();
		builder.append("c=").append(type);
		builder.append("&sourceId=");
		
		if(!TextUtils.isEmpty(id)) {
			builder.append(id).append(",");
		}
		
		if(!TextUtils.isEmpty(source)) {
			builder.append(source);
		}
		
		String st = builder.toString();
        FlexAdController crl = controllerCache.get(st);
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(crl == null) {
			params.put("category", st);
			params.put("location", "all");
			// The cache key itself is sent as the category parameter, so equal keys always map to
			// one controller.
			crl = AdManager.getInstance().creatFlexAdController(params);
			controllerCache.put(st, crl);
		}
		
		return crl;
	}
	
	public static AdItem getAdItem(String id, String source, int type) {
		AdItem ai = null;
		FlexAdController crl = getCategoryController(id, source, type);
		
		if(crl != null) {
			AdInfo info = crl.getAd();
			
			if(info != null) {
				ai = info.getAdItem();
			}
		}
		
		return ai;
	}
	
	public static List<AdItem> getAdCache(String id, String source, int type) {
		List<AdItem> items = null;
		FlexAdController crl = getCategoryController(id, source, type);
		
		if(crl != null) {
			items = crl.getCache();
		}
		
		return items;
	}

	private static FlexAdController getListController(List<String> sources, int type) {
		StringBuffer builder = new StringBuffer("c=");
		builder.append(type).append("&sourceId=");
		
		// A null list falls back to "headline_1"; an empty list leaves the source id blank.
		if(sources == null) {
			builder.append("headline_1");
		}
		else {
			for(String s : sources) {
				builder.append(s).append(",");
			}
		}
		
		String st = builder.toString();
        // Strips the comma left after the last source: ["x","y"] with type 5 becomes
        // "c=5&sourceId=x,y".
        if(st.trim().endsWith(",")) {
            st = st.substring(0, st.lastIndexOf(","));
        }
		
		FlexAdController crl = controllerCache.get(st);
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(crl == null) {
			params.put("category", st);
			params.put("location", "all");
			crl = AdManager.getInstance().creatFlexAdController(params);
			controllerCache.put(st, crl);
		}
		
		return crl;
	}
	
	private static FlexAdController getSubscribeController(Subscribe subs, int type) {
		FlexAdController crl = null;
		String sid;

        // A null subscription yields an empty sid, which takes the map branch below.
        if (subs == null) {
            sid = "";
        } else if (subs.isHeadline()) {
			sid = "headline_1";
		} else if (type == 35) {
			sid = subs.getId();
		} else {
            // These statuses, and audio or video entries, get no controller, so callers receive
            // null.
            if (subs.isSpecialTopic() || subs.isGuessLikeStatus() || subs.isMBlogStatus() || subs.isFavoriteStatus() || subs.isCollectionStatus()) {
                return crl;
            }

            switch (subs.getEntryStatus_Type()) {
            	case EAudio:
                case EVideo:
                    return crl;
                default:
                    sid = subs.getId();
                    break;
            }
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		// An empty id from getId also lands here and shares the per-type controller.
		if(TextUtils.isEmpty(sid)) {
			String id = "c=" + type;
			crl = subscribeControllers.get(id);
			
			if(crl == null) {
				params.put("category", id);
				params.put("location", "all");
				crl = AdManager.getInstance().creatFlexAdController(params);
				subscribeControllers.put(id, crl);
			}
		}
		else {
			String cid = "c=" + type + "&sourceId=" + sid ;
			crl = controllerCache.get(cid);
			
			if(crl == null) {
				params.put("category", cid);
				params.put("location", "all");
				crl = AdManager.getInstance().creatFlexAdController(params);
				controllerCache.put(cid, crl);
			}
		}
		return crl;
	}
	
	public static AdItem getSubscribeAdItem(Subscribe subs, int type) {
		AdItem ai = null;
		FlexAdController crl = getSubscribeController(subs, type);
		
		if(crl != null) {
			AdInfo info = crl.getAd();
		
			if(info != null) {
				ai = info.getAdItem();
			}
		}
		
		return ai;
	}
	
	/**
	 * A null Subscribe makes this the per-type controller, keyed "c=" plus the type.
	 */
	public static AdItem getAdItemForType(int type) {
		return getSubscribeAdItem((Subscribe)null, type);
	}
	
	public static List<AdItem> getSubscribeAdCache(Subscribe subs, int type) {
		List<AdItem> items = null;
		FlexAdController crl = getSubscribeController(subs, type);
		
		if(crl != null) {
			items = crl.getCache();
		}
		
		return items;
	}
	
	public static List<AdItem> getAdCacheForType(int type) {
		return getSubscribeAdCache((Subscribe)null, type);
	}
	
	/***
	 * 获取排序后的广告
     */
	public static List<AdItem> getSortedAds(List<String> sources, int type) {
		List<AdItem> items = null;
		FlexAdController crl = getListController(sources, type);
		
		if(crl != null) {
			List<AdItem> cache = crl.getCache();
	
			if(cache != null) {
				// Collects each distinct location in the cache, then asks the controller for one
				// ad per location.
				Set<String> locations = new HashSet<String>();
				
				for(AdItem item : cache) {
					locations.add(item.getLocation());
				}
				
				items = new ArrayList<AdItem>();
				List<AdItem> removedItems = new ArrayList<AdItem>();
				
				for(String loc : locations) {
					if(loc != null) {
						AdInfo info = crl.getAd(loc);
						
						if(info != null) {
							AdItem ai = info.getAdItem();
							
							if(ai != null) {
								if (items.size() > 0) {
									for (AdItem item : items) {
										// A new ad whose getAdLoc matches one already collected is
										// marked in removedItems. removeAll then drops the marked
										// items before the result is sorted.
										if (item.getAdLoc() == ai.getAdLoc()) {
											removedItems.add(ai);
										}
									}
								}

								items.add(ai);
							}
						}
					}
				}
				
				items.removeAll(removedItems);
				Collections.sort(items, new AdLocComparator());
			}
		}
		
		// Returns null when there is no controller or cache, and an empty list when no location
		// yields an ad.
		return items;
	}
	
	public static void prefetchSubscribe(Subscribe subs, int type) {
		if(subs != null) {
			switch(type) {
				default:
					break;
			}
		}
	}

    
    /***
     * 记录广告展示
     */
    public static void recordShow(AdItem ai, int type) {
        if(ai != null) {
            // A fresh AdInfo wraps the item for each call; the type argument is not read.
            new AdInfo(ai).addShow();
        }
    }
    
    /***
     * 记录广告点击
     */
    public static void recordClick(AdItem ai, int type) {
        if(ai != null) {
            new AdInfo(ai).onClick(false);
        }
    }
    
    
    public static void refreshAds() {
        // Runs the ad service set-up of PrisApp.onCreate again, with the current request headers.
        AdManager.getInstance().init(PrisApp.getInstance(), AdManager.getInstance().getAppId());
        AdManager.getInstance().setAdGetHeader(PrisRequest.defaultHeaders());
    }

	public static boolean isArticleAdValid(Article article) {
		if (article == null) {
			return false;
		}
		AdItem ai = article.getAdItem();
		if (ai == null) {
			return false;
		}
        // A missing or empty URL array rejects the ad before the style check.
        String[] urls = ai.getAllImageUrl();
        int size = urls != null ? urls.length : 0;
        if (size <= 0) {
            return false;
        }
        
        boolean useful = true;
        switch (ai.getStyle()) {
            case 1:
            	useful = ((size >= 1) && !TextUtils.isEmpty(urls[0]));
            	break;
        
            case 3:
            	useful = ((size >= 1) && !TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(article.getTitle()));
            	break;
        
            case 10:
            	useful = ((size >= 1) && !TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(article.getTitle()));
            	break;
        
            // Style 11 needs three non-empty URLs and a title; for example, ["a","b",""] fails.
            case 11:
            	useful = ((size >= 3) && !TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(urls[1]) && !TextUtils.isEmpty(urls[2]) && !TextUtils.isEmpty(article.getTitle()));
            	break;
        
            // Style 13 also needs a non-empty video URL.
            case 13:
            	useful = ((size >= 1) && !TextUtils.isEmpty(urls[0]) && !TextUtils.isEmpty(ai.getVideoURL()) && !TextUtils.isEmpty(article.getTitle()));
                break;
        
            // Any style not listed above is rejected.
            default:
                useful = false;
                break;
	    }
		
		return useful;
	}

	public static AdImageInfo buildAdImage(AdItem ai) {
		
		AdImageInfo image = null;
		
		if(ai != null) {
			String [] urls = ai.getAllImageUrl();
			// The number of URLs picks the layout. Zero URLs, or more than four, returns null, as
			// does any branch that finds no usable main image.
			int len = urls != null ? urls.length : 0;
			
			if(len > 0) {
				image = new AdImageInfo();
				
				switch (len) {

					case 1:
						if (!TextUtils.isEmpty(urls[0])) {
							image.setImageUrl(urls[0]);
							image.setShowLarge(true);
						} else {
							return null;
						}

						break;

					case 2:
						// With two URLs, a wide screen prefers urls[0] and any other screen
						// prefers urls[1]; the other URL is the fallback.
						if (isWideScreen(PrisApp.getInstance())) {
							if (!TextUtils.isEmpty(urls[0])) {
								image.setImageUrl(urls[0]);
								image.setShowLarge(true);
							} else if (!TextUtils.isEmpty(urls[1])) {
								image.setImageUrl(urls[1]);
								image.setShowLarge(true);
							} else {
								return null;
							}

						} else {
							if (!TextUtils.isEmpty(urls[1])) {
								image.setImageUrl(urls[1]);
								image.setShowLarge(true);
							} else if (!TextUtils.isEmpty(urls[0])) {
								image.setImageUrl(urls[0]);
								image.setShowLarge(true);
							} else {
								return null;
							}

						}

						break;

					case 3:
						// A non-empty third URL becomes the thumbnail and showLarge is false.
						// Otherwise this falls back to the two-URL rule with a large image.
						if(!TextUtils.isEmpty(urls[2])) {

							image.setThumbUrl(urls[2]);
							image.setShowLarge(false);

							if (isWideScreen(PrisApp.getInstance())) {
								if (!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
								} else if (!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
								} else {
									return null;
								}

							} else {
								if (!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
								} else if (!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
								} else {
									return null;
								}

							}
						}
						else {
							if (isWideScreen(PrisApp.getInstance())) {
								if (!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
									image.setShowLarge(true);
								} else if (!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
									image.setShowLarge(true);
								} else {
									return null;
								}

							} else {
								if (!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
									image.setShowLarge(true);
								} else if (!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
									image.setShowLarge(true);
								} else {
									return null;
								}

							}
						}

						break;
					case 4:
						// With four URLs, a wide screen tries urls[2] then urls[3] as the
						// thumbnail and prefers urls[0] as the image. Other screens try urls[3]
						// then urls[2] and prefer urls[1]. For example, a narrow screen with
						// ["a","b","","d"] gets thumbnail "d" and image "b".
						if (isWideScreen(PrisApp.getInstance())) {

							if(!TextUtils.isEmpty(urls[2])) {
								image.setThumbUrl(urls[2]);
								image.setShowLarge(false);

								if(!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
								}
								else if(!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
								}
								else {
									return null;
								}
							} else if(!TextUtils.isEmpty(urls[3])) {
								image.setThumbUrl(urls[3]);
								image.setShowLarge(false);

								if(!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
								}
								else if(!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
								}
								else {
									return null;
								}
							}
							else {
								if(!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
									image.setShowLarge(true);
								}
								else if(!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
									image.setShowLarge(true);
								}
								else {
									return null;
								}

							}
						} else {
							if (!TextUtils.isEmpty(urls[3])) {
								image.setThumbUrl(urls[3]);
								image.setShowLarge(false);

								if (!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
								} else if (!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
								} else {
									return null;
								}
							} else if (!TextUtils.isEmpty(urls[2])) {
								image.setThumbUrl(urls[2]);
								image.setShowLarge(false);

								if (!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
								} else if (!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
								} else {
									return null;
								}
							}
							else {
								if(!TextUtils.isEmpty(urls[1])) {
									image.setImageUrl(urls[1]);
									image.setShowLarge(true);
								}
								else if(!TextUtils.isEmpty(urls[0])) {
									image.setImageUrl(urls[0]);
									image.setShowLarge(true);
								}
								else {
									return null;
								}

							}
						}
						break;

					default:
						return null;
				}
			}
		}

		return image;
	}


	/***
     * 判断是否是宽屏手机
     */
    public static boolean isWideScreen(Context context) {
        // Compares height divided by width with 1.77 and 1.5, and returns true when 1.77 is at
        // least as close. For example, 1920 by 1080 gives a ratio near 1.778, which is about 0.008
        // from 1.77 and 0.278 from 1.5, so the result is true.
        int width = ScreenUtils.getScreenWidth(context);
        float ratio = (float) ScreenUtils.getScreenHeight(context) / width;
        return !(Math.abs(ratio - 1.77d) > Math.abs(ratio - 1.5d));
    }
}
