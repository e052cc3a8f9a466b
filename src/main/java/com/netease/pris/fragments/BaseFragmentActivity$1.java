/*
 * Click listener that finishes the activity it was constructed with when its view is clicked.
 */
package com.netease.pris.fragments;

import android.view.View;

class BaseFragmentActivity$1
  implements View.OnClickListener
{
  final BaseFragmentActivity activity;

  BaseFragmentActivity$1(BaseFragmentActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
