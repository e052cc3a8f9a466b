/*
 * Feeds the reader's bottom menu bar straight from the owning activity's menuIcons list and
 * menuLabels array, which stay aligned by position. Each row shows a label and an icon, and is
 * highlighted while the brightness, more or navigation panel it matches is visible.
 */
package jp.welvimex.shueishaepubviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;

class BottomBarAdapter extends BaseAdapter {
	Context context;
	final PrisBookLiveActivity activity;

	public BottomBarAdapter(PrisBookLiveActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * Drops only the context field; getView inflates through the activity, so rows can still be
	 * built afterwards.
	 */
	public void detach() {
		this.context = null;
	}

	/**
	 * The row count follows menuIcons, so menuLabels needs at least as many entries for getView to
	 * index it.
	 */
	public int getCount() {
		return this.activity.menuIcons.size();
	}

	public Object getItem(int position) {
		return this.activity.menuIcons.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BottomBarViewHolder holder = null;
		// Inflates a row only when no recycled view is offered, storing its views in a holder set
		// as the tag so reuse skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.book_bottombar_item, null);
			holder = new BottomBarViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.description = (TextView) convertView.findViewById(R.id.dec);
			convertView.setTag(holder);
		} else {
			holder = (BottomBarViewHolder) convertView.getTag();
		}
		holder.description.setText(this.activity.menuLabels[position]);
		holder.icon.setImageResource(this.activity.menuIcons
				.get(position).intValue());
		// Clearing first is needed because rows are recycled: a view highlighted for one position
		// would otherwise keep that look when reused for another.
		convertView.setBackgroundDrawable(null);
		// highlight the item whose panel is currently shown
		if (((this.activity.brightnessSetting.getVisibility() == View.VISIBLE) && (this.activity.menuIcons
				.get(position).intValue() == R.drawable.ic_set_light))
				|| ((this.activity.moreMenu.getVisibility() == View.VISIBLE) && (this.activity.menuIcons
						.get(position).intValue() == R.drawable.ic_more))
				|| ((this.activity.navigationSetting.getVisibility() == View.VISIBLE) && (this.activity.menuIcons
						.get(position).intValue() == R.drawable.ic_page)))
			convertView.setBackgroundResource(R.drawable.btn_press_major);
		return convertView;
	}
}
