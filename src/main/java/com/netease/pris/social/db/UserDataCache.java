/*
 * Removes the current user's cached social items of one type from the provider at
 * TmpSocialItemContract.socialItemUri. Of the four methods, only deleteByType has a body.
 */
package com.netease.pris.social.db;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.provider.tmp.TmpSocialItemContract;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.HotInfo;
import com.netease.service.task.ServiceFacade;

import java.util.List;

public class UserDataCache {

  public static void deleteByType(String type) {
    if (type == null) {
      return;
    }

    Context context = ShareTextHelper.getContext();
    String userId = ServiceFacade.getInstance().getUserName();
    // The type is matched as the decimal text of String.hashCode(), so the same string always
    // gives the same key; for example "a" becomes "97".
    context.getContentResolver().delete(
        TmpSocialItemContract.socialItemUri,
        "userid=? AND type=?", new String[] {
            userId, String.valueOf(type.hashCode())
        });
  }

  public static void clear() {
  }

  public static void saveActions(List<AppActionInfo> actions) {
  }

  public static void saveHot(String type, List<HotInfo> hots) {
  }
}
