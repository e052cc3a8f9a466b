/*
 * Reacts to choices in the share menu for one passage, using the activity plus the title and
 * content captured at construction. Forward choices pass their number to forwardShare and log
 * nothing. Platform choices call shareToPlatform and usually set the activity's shareType,
 * sometimes keeping the return value in pendingTag. Evernote, image, Youdao and platform choices
 * then log the share through ActionTracker.
 */
package jp.welvimex.shueishaepubviewer;

import com.netease.pris.activity.view.ShareMenuListener;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.stat.ActionTracker;

class PrisBookLiveActivity$6
  implements ShareMenuListener
{
  final PrisBookLiveActivity activity;
  final String title;
  final String content;

  PrisBookLiveActivity$6(PrisBookLiveActivity paramPrisBookLiveActivity, String paramString1, String paramString2)
  {
    this.activity = paramPrisBookLiveActivity;
    this.title = paramString1;
    this.content = paramString2;
  }

  public void onEvernoteShare()
  {
    this.activity.shareToEvernote(this.title, this.content);
    // Logs source 20 under BookBody, with a last flag of 1 for original books and 0 otherwise; the
    // other logging callbacks follow the same form with their own source.
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(20), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  public void onForwardShareFive()
  {
    this.activity.forwardShare(5, this.title, this.content);
  }

  public void onForwardShareFour()
  {
    this.activity.forwardShare(4, this.title, this.content);
  }

  public void onForwardShareOne()
  {
    this.activity.forwardShare(1, this.title, this.content);
  }

  public void onForwardShareSeven()
  {
    this.activity.forwardShare(7, this.title, this.content);
  }

  public void onForwardShareSix()
  {
    this.activity.forwardShare(6, this.title, this.content);
  }

  public void onForwardShareThree()
  {
    this.activity.forwardShare(3, this.title, this.content);
  }

  public void onForwardShareTwo()
  {
    this.activity.forwardShare(2, this.title, this.content);
  }

  public void onImageShare()
  {
    this.activity.shareImageDefault(this.title, this.content);
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(24), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  public void onPlatformShareEight()
  {
    // Here shareType is set before the call and the return value is discarded, so pendingTag keeps
    // whatever it held.
    this.activity.shareType = 8;
    this.activity.shareToPlatform(true, this.title, 2, 0);
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(14), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  /**
   * Logs source 14, the same source as onPlatformShareEight, though shareType is 14 here and 8
   * there.
   */
  public void onPlatformShareFourteen()
  {
    this.activity.shareType = 14;
    this.activity.shareToPlatform(false, this.title, 2, 0);
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(14), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  public void onPlatformShareFour()
  {
    // The returned value goes to pendingTag, and shareType 32 matches the logged source; the call
    // passes false, 4 and 0.
    this.activity.pendingTag = this.activity.shareToPlatform(false, this.title, 4, 0);
    this.activity.shareType = 32;
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(32), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  /**
   * Unlike the other platform callbacks this leaves shareType and pendingTag unchanged; it passes
   * 1 and 2 and logs source 29.
   */
  public void onPlatformShareOneTwo()
  {
    this.activity.shareToPlatform(false, this.title, 1, 2);
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(29), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  public void onPlatformShareSixteen()
  {
    // Sets pendingTag from the call, then shareType 16, logging source 16; the call passes true
    // with 0 and 0.
    this.activity.pendingTag = this.activity.shareToPlatform(true, this.title, 0, 0);
    this.activity.shareType = 16;
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(16), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  public void onPlatformShareTwentyEight()
  {
    this.activity.pendingTag = this.activity.shareToPlatform(true, this.title, 1, 1);
    this.activity.shareType = 28;
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(28), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  public void onPlatformShareTwentySeven()
  {
    this.activity.pendingTag = this.activity.shareToPlatform(false, this.title, 1, 0);
    this.activity.shareType = 27;
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(27), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  /**
   * Despite the name, shareType and the logged source are both 15; the call passes false, 0 and 0.
   */
  public void onPlatformShareZero()
  {
    this.activity.pendingTag = this.activity.shareToPlatform(false, this.title, 0, 0);
    this.activity.shareType = 15;
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(15), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }

  /**
   * Cancelling and each ignored callback do nothing at all: no share, no shareType change, no log.
   */
  public void onShareCancelled()
  {
  }

  public void onShareIgnoredG()
  {
  }

  public void onShareIgnoredM()
  {
  }

  public void onShareIgnoredN()
  {
  }

  public void onShareIgnoredR()
  {
  }

  /**
   * Youdao logging passes -1 to getSourceName instead of a positive source number.
   */
  public void onYoudaoShare()
  {
    this.activity.shareToYoudao(this.title, this.content);
    ActionTracker.logShare(this.activity.subscribe.getId(), WeiboAccount.getSourceName(-1), 1, 1, "BookBody", this.activity.subscribe.isBookOriginal() ? 1 : 0);
  }
}
