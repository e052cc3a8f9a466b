/*
 * Menu item click listener that picks its action from the icon resource stored at the clicked
 * position in menuIcons: toggling orientation, the more menu, the navigation panel or the
 * brightness panel.
 */
package jp.welvimex.shueishaepubviewer;

import android.view.View;
import android.widget.AdapterView;

import com.netease.juvpris.R;

class PrisBookLiveActivity$19 implements android.widget.AdapterView.OnItemClickListener
{
    final PrisBookLiveActivity activity;
    
    PrisBookLiveActivity$19(PrisBookLiveActivity prisbooklive)
    {
        activity = prisbooklive;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        switch(activity.menuIcons.get(position).intValue())
        {
        case R.drawable.ic_change: 
            activity.toggleOrientation();
            // After each orientation switch the first label flips between the landscape and
            // portrait strings, so the two alternate.
            if(activity.menuLabels[0] == R.string.bookitem_setland)
            {
                activity.menuLabels[0] = R.string.bookitem_setpro;
            } else
            {
                activity.menuLabels[0] = R.string.bookitem_setland;
            }
            break;

        case R.drawable.ic_more: 
            activity.toggleMoreMenu();
            break;

        case R.drawable.ic_page: 
            activity.toggleNavigationPanel();
            break;

        case R.drawable.ic_set_light: 
            activity.toggleBrightnessPanel();
            break;
        }
    }
}
