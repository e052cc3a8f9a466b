/*
 * Result handler for message dialogs in which only message id 18 is acted on; any other id falls
 * through with no effect.
 */
package jp.welvimex.shueishaepubviewer;

import android.content.DialogInterface;
import android.content.Intent;

import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.service.task.ServiceFacade;

class PrisBookLiveActivity$14 implements MessageDialogListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$14(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onResult(int resultCode, int messageId, boolean checked)
    {
        switch(messageId)
        {
        case 18:
            // On the positive button a guest is sent to the login screen, while a signed-in user
            // of a live book whose getBookVip() is 1 gets BrowserActivity with the subscription
            // and the activity's browserListener.
            if(resultCode == DialogInterface.BUTTON_POSITIVE)
            {
                if(ServiceFacade.getInstance().isGuest())
                {
                    Intent intent = new Intent(activity, com.netease.pris.activity.LoginCollectionActivity.class);
                    activity.startActivity(intent);
                } else
                if(activity.subscribe.isBookLive() && activity.subscribe.getBookVip() == 1)
                {
                    BrowserActivity.startWithSubscribe(activity, activity.subscribe, null, 5, activity.browserListener, true);
                }
            }
            // For message 18 the activity finishes whichever button was pressed, even right after
            // starting the next screen.
            activity.finish();
            break;
        }
    }
}
