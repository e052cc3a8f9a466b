package com.netease.pris.activity.view;

import com.netease.pris.activity.dialog.MessageDialogListener;

class TocDialogCallback
    implements MessageDialogListener
{

    final CartoonTocView tocView;

    Object payload;

    public TocDialogCallback(CartoonTocView cartoontocview, Object obj)
    {
        tocView = cartoontocview;
        payload = obj;
    }

    @Override
    public void onResult(int which, int requestCode, boolean isChecked)
    {
        // Acts only on dialog 27 when which is -1, passing the stored payload back unchanged; all
        // other results are ignored.
        switch(requestCode)
        {
            case 27:
                if(which == -1)
                    tocView.onDialogConfirmed(payload);
                break;
            default:
                break;
        }
    }
}
