/*
 * Shows accounts as one list, with bound items first and unbound items after, and draws each row
 * from an AccountItem's type and status. setAccounts fills both lists and picks the bound section
 * title. getView reuses an AccountViewHolder per row and can draw section headers. It loads
 * avatars of bound accounts through ImageLoader and passes taps on the unbind label to the
 * OnUnbindListener. clearAccounts ends the adapter's use.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.image.RequestCallback;
import com.netease.juvpris.R;
import com.netease.service.mblog.base.BindStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户帐号adapter
 */
public class AccountListAdapter extends BaseAdapter {

    /**
     * Type codes 1 to 7, -1 and -3; each has a name and icon case in getView's switch.
     */
    public static int[] typeCodes = new int[] {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            -1,
            -3
        };
	
	/**
	 * Rows 0 to boundItems.size()-1 come from this list and the remaining rows come from
	 * unboundItems; getCount, getItem and both header checks rely on this order.
	 */
	private List<AccountItem> boundItems = new ArrayList<AccountItem>();

	private List<AccountItem> unboundItems = new ArrayList<AccountItem>();

	private Context context;

	OnUnbindListener unbindListener;
	
	private int imageFlags;
	
	private String sectionTitle;
	
	private boolean showSections;

	/**
	 * Maps an index to the BindStatus constant with that ordinal; an index outside the enum's
	 * range throws ArrayIndexOutOfBoundsException.
	 */
	public static BindStatus statusAt(int position) {
		return BindStatus.values()[position];
	}
	
	public AccountListAdapter(Context context, boolean showSections) {
		this.context = context;
		this.showSections = showSections;
	}

	/**
	 * Replaces both lists with the given elements, and unboundItems must not be null because
	 * addAll(null) throws. Only the first bound item's type picks the title: 3 and 2 format it
	 * with a weibo name, -5 uses the phone title, and any other type keeps the title from an
	 * earlier call.
	 */
	public void setAccounts(List<AccountItem> boundItems, List<AccountItem> unboundItems) {
	    this.unboundItems.clear();
        this.boundItems.clear();
		if (boundItems != null && boundItems.size() > 0) {
			AccountItem item = boundItems.get(0);
			if (item.type == 3) {
				sectionTitle = context.getResources().getString(R.string.already_bound_weibo_account_section_title_format, 
						context.getResources().getString(R.string.weibo_type_sina_name_text));
			} else if (item.type == 2) {
				sectionTitle = context.getResources().getString(R.string.already_bound_weibo_account_section_title_format, 
						context.getResources().getString(R.string.weibo_type_tencent_name_text));
			} else if (item.type == -5) {
				sectionTitle = context.getResources().getString(R.string.already_bound_phone_account_section_title_format);
			}
			this.boundItems.addAll(boundItems);
		}
		this.unboundItems.addAll(unboundItems);
	}
	
	/**
	 * Empties and nulls both lists and drops the listener, so it must be the adapter's last call:
	 * getCount, getItem and setAccounts dereference the lists afterwards.
	 */
	public void clearAccounts() {
		if (unboundItems != null) {
			unboundItems.clear();
			unboundItems = null;
		}
		if (boundItems != null) {
			boundItems.clear();
			boundItems = null;
		}
		if (unbindListener != null) {
			unbindListener = null;
		}
	}
	
	public void setUnbindListener(OnUnbindListener unbindListener) {
		this.unbindListener = unbindListener;
	}

	@Override
	public int getCount() {
		return boundItems.size() + unboundItems.size();
	}
	
	/**
	 * True only for row 0, and only when there is at least one bound item; with none, row 0 is the
	 * unbound header instead.
	 */
	private boolean isBoundHeader(int index) {
		return index == 0 && boundItems.size() > 0;
	}
	
	/**
	 * The first unbound row sits at index boundItems.size(), so with 2 bound and 3 unbound items,
	 * row 2 gets the unbound header. With no unbound items that index equals getCount, so no row
	 * matches.
	 */
	private boolean isUnboundHeader(int index) {
		return index - boundItems.size() == 0;
	}
	
	/**
	 * Positions past both lists, or negative positions, return null. With 2 bound and 3 unbound
	 * items, position 4 gives newIdx 2, the last unbound item, and position 5 gives newIdx 3 and
	 * null.
	 */
	@Override
	public Object getItem(int position) {
		final int size1 = boundItems.size();
		final int size2 = unboundItems.size();
		Object ret = null;
		if (position >= 0 && position < size1) {
			ret = boundItems.get(position);
		} else if (position >= size1) {
			final int newIdx = position - size1;
			if (newIdx >= 0 && newIdx < size2) {
				ret = unboundItems.get(newIdx);
			}
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ui_wb_preference, null);
			AccountViewHolder holder = new AccountViewHolder();
			holder.boundText = (TextView) convertView.findViewById(R.id.bound);
			holder.avatar = (ImageView) convertView.findViewById(R.id.header_portrait);
			holder.thirdPartName = (TextView) convertView.findViewById(R.id.third_part_name);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.boundImage = (ImageView) convertView.findViewById(R.id.bound_image);
			holder.weiboInfo = convertView.findViewById(R.id.weibo_info);
			holder.dividerTitle = (TextView) convertView.findViewById(R.id.divider_title);
			
			final ImageView avatar = holder.avatar;
			// Made once per inflated row, this callback captures that row's avatar view, not an
			// item. It reads the tag when the bitmap arrives, so it checks against the latest
			// bind's StringBuilder. A null tag lets any bitmap through, and a null bitmap leaves
			// the icon unchanged.
			holder.imageCallback = new RequestCallback() {
            
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    StringBuilder builder = (StringBuilder) avatar.getTag();
                    if (builder == null || (builder != null && builder.toString().equals(url))) {
                        if (bitmap != null) {
                            avatar.setImageBitmap(bitmap);
                        }
                    }
                    
                }
            };
			convertView.setTag(holder);
		}
		AccountViewHolder vh = (AccountViewHolder) convertView.getTag();
		final AccountItem item = (AccountItem) getItem(position);
		// Each row draws its own header. The divider shows sectionTitle on the first bound row and
		// a fixed title on the first unbound row. It is hidden on every other row so that recycled
		// rows drop an earlier header.
		if (showSections) {
			if (isBoundHeader(position)) {
				vh.dividerTitle.setVisibility(View.VISIBLE);
				vh.dividerTitle.setText(sectionTitle);
			} else if (isUnboundHeader(position)) {
				vh.dividerTitle.setVisibility(View.VISIBLE);
				vh.dividerTitle.setText(R.string.bound_account_section_title);
			} else {
				vh.dividerTitle.setVisibility(View.GONE);
			}
		} else {
			vh.dividerTitle.setVisibility(View.GONE);
		}
		// Types without a case leave both ids at -1.
		int typeName = -1;
		int avatarRes = -1;
		switch (item.type) {
		case 1:
			typeName = R.string.weibo_type_netease_name_text;
			avatarRes = R.drawable.zixun_share_icon_wangyi;
			break;
		case 2:
			typeName = R.string.weibo_type_tencent_name_text;
			avatarRes = R.drawable.rss_share_icon_tengxun;
			break;
		case 3:
			typeName = R.string.weibo_type_sina_name_text;
			avatarRes = R.drawable.rss_share_icon_sina;
			break;
		case 4:
			typeName = R.string.weibo_type_sohu_name_text;
			avatarRes = R.drawable.zixun_share_icon_soho;
			break;
		case 5:
			typeName = R.string.weibo_type_renren_name_text;
			avatarRes = R.drawable.zixun_share_icon_renren;
			break;
		case 6:
			typeName = R.string.weibo_type_douban_name_text;
			avatarRes = R.drawable.zixun_share_icon_douban;
			break;
		case 7:
			typeName = R.string.weibo_type_kaixin_name_text;
			avatarRes = R.drawable.zixun_share_icon_kaixin;
			break;
		case -1:
			typeName = R.string.youdao_note_name_text;
			avatarRes = R.drawable.rss_share_icon_youdao;
			break;
		case -5:
			typeName = R.string.phone_contact_name_text;
			avatarRes = R.drawable.zixun_share_icon_tongxunlu;
			break;
		case -2:
			typeName = R.string.google_reader_name_text;
			avatarRes = R.drawable.ic_google_reader;
			break;
		case 15:
			typeName= R.string.weibo_type_weixin_name_text;
			avatarRes = R.drawable.rss_share_icon_weixin;
			break;
		case -3:
	        typeName = R.string.youdao_reader_name_text;
	        avatarRes = R.drawable.zixun_share_icon_youdaoyuedu;
	        break;
		}

		vh.thirdPartName.setText(typeName);
		vh.avatar.setImageResource(avatarRes);

		if (item.status == BindStatus.STATUS_BOUND) {
			vh.boundText.setText(R.string.weibo_unbound_text);
			vh.boundText.setVisibility(View.VISIBLE);
			vh.boundImage.setVisibility(View.GONE);
			vh.thirdPartName
					.setTextColor(SkinManager.getInstance(context)
							.getSkinColor(
									R.color.weibo_setting_item_thirdpart_text_color));

			// A new StringBuilder per bind becomes both the avatar's tag and the load's tag; the
			// callback applies a bitmap only while the tag's text equals the loaded url.
			final StringBuilder loadTag = new StringBuilder();
			vh.avatar.setTag(loadTag);
			ImageLoader.getInstance().loadImageWithTag(loadTag, 1, item.avatarUrl, vh.imageCallback, -1, -1, 2, imageFlags);

			vh.userName.setText(item.name);
			vh.userName.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.weibo_setting_item_username_bound_text_color));
		} else {
			vh.avatar.setTag(new StringBuilder());
			vh.boundImage.setVisibility(View.VISIBLE);
			vh.boundText.setVisibility(View.GONE);

			if (item.status == BindStatus.STATUS_EXPIRED) {
				vh.thirdPartName.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.weibo_setting_item_thirdpart_text_color));
				vh.userName.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.weibo_setting_expire_item_color));
				vh.userName.setText(R.string.weibo_token_expired);
			} else if (item.status == BindStatus.STATUS_UNBOUND) {
				vh.thirdPartName.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.weibo_setting_item_username_unbound_text_color));
				vh.userName.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.weibo_setting_item_username_unbound_text_color));
				vh.userName.setText(R.string.weibo_un_setting_text);
			} 
		}
		// A selected item hides both indicators. This leaves boundText invisible, so no click
		// listener is attached below.
		if (item.selected) {
			vh.boundImage.setVisibility(View.GONE);
			vh.boundText.setVisibility(View.GONE);
		}
		if (vh.boundText.getVisibility() == View.VISIBLE && unbindListener != null) {
			vh.boundText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The status is checked again at tap time, so an item whose status changed
					// after binding does not fire onUnbind.
					if (item.status == BindStatus.STATUS_BOUND) {
						unbindListener.onUnbind(item);
					}
				}
			});
		}
		return convertView;
	}

}
