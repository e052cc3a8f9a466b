/*
 * Feeds a list of either books or monthly packages, chosen by the type fixed at construction. Type
 * 1 lists MyAllBooks.getBooks(), type 2 lists getBaoyues(), and any other type gives an empty
 * list. setBooks swaps the data and redraws the list. Each row's add button hands work back to the
 * owning StoreHomeFragment. A book is added through owner.addSubscribe. A package is sent through
 * PrisTaskManager.addBaoyueToShelf, with the request id and the package stored on the owner, and a
 * new package request starts only while owner.shelfRequestId is -1.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.data.BookInfo;

public class MyBooksAdapter extends BaseAdapter
{
    public void setBooks(MyAllBooks books)
    {
        this.books = books;
        notifyDataSetChanged();
    }

    private MyAllBooks books;
    final Context context;
    final StoreHomeFragment owner;
    /**
     * Selects the data set: 1 for books and 2 for packages. Any other value makes getCount return
     * 0 and getView bind nothing.
     */
    private final int type;
    
    public MyBooksAdapter(StoreHomeFragment owner, Context context, int type)
    {
        this.owner = owner;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount()
    {
        // Returns 0 until setBooks supplies a non-null MyAllBooks.
        int count = 0;
        if(type == 1)
        {
            if(books != null)
            {
                count = books.getBooks().size();
            }
        }
        else if(type == 2)
        {
            if(books != null)
            {
                count = books.getBaoyues().size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int pos)
    {
        // Returns null when no data is set or the type is neither 1 nor 2. pos must be below
        // getCount, because the list lookup is out of range otherwise.
        Object object = null;
        if(type == 1)
        {
            if(books != null)
            {
                object = books.getBooks().get(pos);
            }
        }
        else if(type == 2)
        {
            if(books != null)
            {
                object = books.getBaoyues().get(pos);
            }
        }
        return object;
    }

    @Override
    public long getItemId(int pos)
    {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        View view;
        MyBookViewHolder holder;
        // A new row is inflated only when there is no view to recycle. The holder is stored as the
        // view's tag, so a recycled row reuses its views without further findViewById calls.
        if(convertView == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.my_book_list_item_layout, null);
            holder = new MyBookViewHolder(this);
            holder.cover = (UrlImageView) view.findViewById(R.id.my_book_item_cover);
            holder.title = (TextView) view.findViewById(R.id.my_book_item_title);
            holder.author = (TextView) view.findViewById(R.id.my_book_item_author);
            holder.time = (TextView) view.findViewById(R.id.my_book_item_time);
            holder.addSubButton = (TextView) view.findViewById(R.id.my_book_item_add_sub);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (MyBookViewHolder) view.getTag();
        }
        
        if(type == 1)
        {
            final BookInfo book = (BookInfo) getItem(pos);
            // The placeholder drawable is set before the URL, so a recycled row does not keep the
            // previous row's cover while the new one loads.
            holder.cover.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.loading_book));
            holder.cover.setImageNeedBackground(true);
            holder.cover.setProperty(2, -1, -1, 2, 0);
            holder.cover.setIconUrl(book.getCoverUrl());
            holder.title.setText(book.getTitle());
            holder.author.setText(book.getAuthor());
            // A first-payment time of zero or below leaves the time line empty instead of
            // formatting it.
            long createTime = book.getFirstPay();
            String createTimeText = "";
            if(createTime > 0) {
                createTimeText = DateTimeUtils.formatFriendlyTime(context, createTime);
            }
            holder.time.setText(createTimeText);
            // The owner maps the book to a Subscribe. Subscribed books hide the add button.
            // Otherwise a new listener is attached on every bind, so a recycled button acts on the
            // current row's subscription.
            final Subscribe sub = owner.getSubscribe(book);
            if(sub.isSubscribed()) {
                holder.addSubButton.setVisibility(View.GONE);
            }
            else {
                holder.addSubButton.setVisibility(View.VISIBLE);
                holder.addSubButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // When offline, the listener shows only a toast and nothing is added.
                        if(!DeviceUtils.isConnected(context)) {
                            ToastUtils.showToast(context, owner.getString(R.string.my_book_list_item_add_no_net));
                        }
                        else {
                            owner.addSubscribe(sub);
                        }
                    }
                });
            }
        }
        else if(type == 2)
        {
            final BaoyueInfo baoyue = (BaoyueInfo) getItem(pos);
            holder.cover.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.loading_book));
            holder.cover.setImageNeedBackground(true);
            holder.cover.setProperty(2, -1, -1, 2, 0);
            holder.cover.setIconUrl(baoyue.getCover());
            holder.title.setText(baoyue.getTitle());
            
            // A package that is already selected hides the add button.
            if(baoyue.isSelected()) {
                holder.addSubButton.setVisibility(View.GONE);
            }
            else {
                holder.addSubButton.setVisibility(View.VISIBLE);
                holder.addSubButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if(!DeviceUtils.isConnected(context)) {
                            ToastUtils.showToast(context, owner.getString(R.string.my_book_list_item_add_no_net));
                        }
                        else if(owner.shelfRequestId == -1){
                            owner.pendingBaoyue = baoyue;
                            owner.shelfRequestId = PrisTaskManager.getInstance().addBaoyueToShelf(baoyue.getBookKey());
                        }
                    }
                });
            }
            
            baoyue.getRemainingMillis();
            String createTimeText;
            
            // With time left, the author line shows the remaining days; for example, if
            // millisToDays returns 3, the expire-time string is filled with "3". With no time
            // left, the expired string is shown instead.
            if(baoyue.getRemainingMillis() > 0) {
                String days = "" + DensityUtil.millisToDays(baoyue.getRemainingMillis());
                createTimeText = owner.getString(R.string.my_all_book_baoyue_expire_time, days);
            }
            else {
                createTimeText = owner.getString(R.string.my_all_book_baoyue_expire);
            }
            
            holder.author.setText(createTimeText);
            // When the first-payment time is positive, the time line shows it formatted. Otherwise
            // the time line keeps the expiry text chosen above.
            long createTime = baoyue.getFirstPay();
            if(createTime > 0) {
                createTimeText = DateTimeUtils.formatFriendlyTime(context, createTime);
            }
            holder.time.setText(createTimeText);
            
        }
        return view;
    }
}
