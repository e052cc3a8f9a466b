/*
 * Answers the three-item popup that BaikeMenuTask builds, using the selection text captured when
 * the popup was created. Id 0 passes the text to openProtocolLinkAlt, 1 to openProtocolLink and 2
 * to postTextEvent; any other id does nothing.
 */
package com.netease.pris.activity.view;

class BaikeMenuClickHandler implements ActionSelectedListener
{
    final BaikeMenuTask task;
    final String text;

    BaikeMenuClickHandler(BaikeMenuTask _task, String _text)
    {
        task = _task;
        text = _text;
    }

    /**
     * These values must match the ids BaikeMenuTask passes to addItemRes.
     */
    public static final int BAIKE_MENU_WEJIBAIKE = 0;
    public static final int BAIKE_MENU_BAIDUBAIKE = 1;
    public static final int BAIKE_MENU_TRANSFORM = 2;

    @Override
    public void onActionSelected(int _id)
    {
        switch(_id)
        {
            case BAIKE_MENU_WEJIBAIKE:
                task.contentItem.openProtocolLinkAlt(text);
                break;
            case BAIKE_MENU_BAIDUBAIKE:
                task.contentItem.openProtocolLink(text);
                break;
            case BAIKE_MENU_TRANSFORM:
                task.contentItem.postTextEvent(text);
                break;
        }
    }
}
