/*
 * Home-key listener that shows the network-flow dialog on a home press only when the bookshelf
 * helper reports pending work; recent-apps presses are ignored.
 */
package com.netease.pris.fragments;

import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.HomeKeyListener;
import com.netease.pris.imageview.BookShelfHelper;

class BaseFragmentActivity$2
  implements HomeKeyListener
{
  final BaseFragmentActivity activity;

  BaseFragmentActivity$2(BaseFragmentActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onHomePressed()
  {
    if (BookShelfHelper.hasPendingWork())
      DialogHelper.showNetworkFlowDialog();
  }

  @Override
  public void onRecentAppsPressed()
  {
  }
}
