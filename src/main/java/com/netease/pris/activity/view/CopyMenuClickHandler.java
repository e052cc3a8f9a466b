/*
 * Dispatches the five ids of the CopyMenuBuilder popup to the fragment's copy methods. Id 1 calls
 * copySelection, 2 copySelectionAsNote, 3 copySelectionAsQuote, 4 copySelectionAsText and 5
 * copySelectionAsLink; other ids are ignored.
 */
package com.netease.pris.activity.view;

class CopyMenuClickHandler implements ActionSelectedListener
{
    final CopyMenuBuilder builder;

    CopyMenuClickHandler(CopyMenuBuilder _builder)
    {
        builder = _builder;
    }

    /**
     * CopyMenuBuilder adds its items with these constants, so the popup ids and this switch always
     * agree.
     */
    public static final int COPY_MENU_COPY = 1;
    public static final int COPY_MENU_SEARCH = 2;
    public static final int COPY_MENU_TRANSLATE = 3;
    public static final int COPY_MENU_DICTIONARY = 4;
    public static final int COPY_MENU_MORE = 5;

    @Override
    public void onActionSelected(int _id)
    {
        switch (_id)
        {
            case CopyMenuClickHandler.COPY_MENU_COPY:
                builder.contentItem.copySelection();
                break;
            case CopyMenuClickHandler.COPY_MENU_SEARCH:
                builder.contentItem.copySelectionAsNote();
                break;
            case CopyMenuClickHandler.COPY_MENU_TRANSLATE:
                builder.contentItem.copySelectionAsQuote();
                break;
            case CopyMenuClickHandler.COPY_MENU_DICTIONARY:
                builder.contentItem.copySelectionAsText();
                break;
            case CopyMenuClickHandler.COPY_MENU_MORE:
                builder.contentItem.copySelectionAsLink();
                break;
        }
    }
}
