/*
 * Dispatches the five ids of the CopyMenuBuilderAlt popup to the fragment's copy methods. Id 1
 * calls copySelection, 2 copySelectionAsNote, 3 copySelectionAsQuote, 4 copySelectionAsText and 5
 * copySelectionAsLink; any other id does nothing.
 */
package com.netease.pris.activity.view;

class CopyMenuAltClickHandler implements ActionSelectedListener
{
    final CopyMenuBuilderAlt builder;

    CopyMenuAltClickHandler(CopyMenuBuilderAlt _builder)
    {
        builder = _builder;
    }

    /**
     * The builder adds its items with these same constants, so a changed value moves the menu id
     * and this switch together.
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
            case CopyMenuAltClickHandler.COPY_MENU_COPY:
                builder.contentItem.copySelection();
                break;
            case CopyMenuAltClickHandler.COPY_MENU_SEARCH:
                builder.contentItem.copySelectionAsNote();
                break;
            case CopyMenuAltClickHandler.COPY_MENU_TRANSLATE:
                builder.contentItem.copySelectionAsQuote();
                break;
            case CopyMenuAltClickHandler.COPY_MENU_DICTIONARY:
                builder.contentItem.copySelectionAsText();
                break;
            case CopyMenuAltClickHandler.COPY_MENU_MORE:
                builder.contentItem.copySelectionAsLink();
                break;
        }
    }
}
