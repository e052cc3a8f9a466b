/*
 * Static helpers for account binding. Two helpers build LoginResult values for the already-bound
 * and success cases, and one maps a channel type number to a display-name string. Another shows a
 * confirm dialog that, on the positive button, starts MBlogBindActivity binding for the same type.
 */
package com.netease.social.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.netease.juvpris.R;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.service.mblog.base.LoginResult;

/**
 * 一些通用的微博、渠道绑定关系工具方法
 *
 */
public class SocialBindUtils {
    /**
     * 构造“账号已经被绑定”的返回结果
     */
    public static LoginResult buildBoundAccountResult(String key, String userName){
        // Built with code -5. The same key is stored as both key and bound key, alongside the user
        // name.
        LoginResult result = new LoginResult(-5);

        result.setKey(key);
        result.setBoundKey(key);
        result.setUserName(userName);

        return result;
    }
    /**
     * 构造绑定账号成功的返回结果
     */
    public static LoginResult buildSuccessResult(String key, String userName){
        // Built with code 0, key and user name only; no bound key is set.
        LoginResult result = new LoginResult(0);
        result.setKey(key);
        result.setUserName(userName);

        return result;
    }

    /**
     * 用于统一展示“已经绑定过其它账号”的弹出框
     * @param msgResId 用于提示账号已经绑定之前账号的信息
     */
    public static void showBoundAccountDialog(final Context context, int msgResId, String userName, final int weiboType){
        MessageDialog.showWithMessage(context, -1, msgResId, userName, R.string.already_bound_account_dialog_positive_btn_text, R.string.already_bound_account_dialog_negative_btn_text, new MessageDialogListener() {

            @Override
            public void onResult(int resultCode, int requestId, boolean hasChecked) {
                // Only the positive button acts, and only for types 2, 3 and 15. Each of these
                // starts binding for the same type with true. Any other type, or any other button,
                // does nothing here.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    if (weiboType == 3){
                        MBlogBindActivity.startBinding(context, 3, true);
                    }else if (weiboType == 2){
                        MBlogBindActivity.startBinding(context, 2, true);
                    }else if (weiboType == 15) {
                        MBlogBindActivity.startBinding(context, 15, true);
                    }
                }
            }
        });
    }

    /**
     * 根据微博的渠道类型, 返回渠道的显示名称
     */
    public static String getWeiboTypeName(Context context, int weiboType) {
        // Types other than 2, 3 and 15 fall to default and return this empty string.
        String name = "";

        switch (weiboType) {
            case 2:
                name = context.getString(R.string.weibo_type_tencent_name_text);
                break;
            case 3:
                name = context.getString(R.string.weibo_type_sina_name_text);
                break;
            case 15:
                name = context.getString(R.string.weibo_type_weixin_name_text);
                break;
            default:
            	break;
        }

        return name;
    }
}
