/*
 * Lists the user's books that have notes, most recently modified first. Each row shows a cover,
 * title, author, last-modified date and note count. The cover source depends on the kind of book.
 * Local books load from a file path, either at once from ImageLoader or later through the row's
 * NoteCoverImageCallback. Uploaded and other books pass their cover URL to UrlImageView. When no
 * cover can be shown, the title appears in a placeholder region instead. Each row's loadKey
 * StringBuilder is cleared on every bind and shared with its callback, and the callback only
 * applies a bitmap whose key matches the builder's current content.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.BookInfo;

import java.util.Calendar;
import java.util.List;

class MyNoteListAdapter extends BaseAdapter {
    final MyNoteActivity activity;
    Context context;
    LayoutInflater inflater;
    int coverHeight;
    List<BookInfo> books;

    public MyNoteListAdapter(MyNoteActivity a, Context context) {
        this.activity = a;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverHeight = this.context.getResources().getDimensionPixelSize(
                R.dimen.my_note_list_item_img_height);
    }

    public void setBooks(List<BookInfo> ls) {
        books = ls;
        // Sorts the caller's list in place, newest first. The list must not be null, since the
        // sort reads its size. This method does not call notifyDataSetChanged, so the caller must
        // refresh the list.
        sortByModifyTime(books);
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    @Override
    public int getCount() {
        if (books == null) {
            return 0;
        }
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every row; getBooks().get(position) is
        // the way to reach a row's BookInfo.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyNoteViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_note_list_item_layout,
                    null);

            holder = new MyNoteViewHolder(this);
            holder.cover = (UrlImageView) convertView
                    .findViewById(R.id.my_note_book_item_cover);

            holder.nameRegion = convertView
                    .findViewById(R.id.linearLayout_book_name_region);
            holder.coverBookName = (TextView) convertView
                    .findViewById(R.id.textView_cover_book_name);

            holder.title = (TextView) convertView
                    .findViewById(R.id.my_note_book_item_title);
            holder.author = (TextView) convertView
                    .findViewById(R.id.my_note_book_item_author);
            holder.modifyTime = (TextView) convertView
                    .findViewById(R.id.my_note_item_last_modify_time);

            holder.count = (TextView) convertView
                    .findViewById(R.id.my_note_count);

            holder.loadKey = new StringBuilder();
            holder.coverCallback = new NoteCoverImageCallback(this, holder.cover, holder.nameRegion, holder.coverBookName, holder.loadKey);

            convertView.setTag(holder);

        } else {
            holder = (MyNoteViewHolder) convertView.getTag();
        }
        BookInfo book = books.get(position);
        Subscribe s = book.getSubscribe();
        
        // Emptying the key means an image callback from this row's previous bind no longer
        // matches.
        holder.loadKey.delete(0, holder.loadKey.length());
        if (s.isLocalBook()) {
            // Local book: drop the recycled row's old cover before deciding what to show.
            holder.cover.setImageBitmap((Bitmap) null);
            String imagePath = s.getSourceCoverImage();
            // A null, empty or whitespace-only cover path falls back to the title placeholder.
            if (imagePath == null || imagePath.trim().length() <= 0) {
                holder.nameRegion.setVisibility(View.VISIBLE);
                holder.coverBookName.setText(book.getTitle());
            } else {
                imagePath = "file://" + imagePath;
                Bitmap bm = ImageLoader.getInstance().getScaledBitmap(
                        imagePath, 2, -1, -1);
                // A bitmap returned here is shown straight away. Otherwise the title placeholder
                // stays up until the async load below delivers an image through the row's
                // callback.
                if (bm != null) {
                    holder.cover.setImageBitmap(bm);
                    holder.nameRegion.setVisibility(View.GONE);
                    holder.coverBookName.setText("");
                } else {
                    holder.nameRegion.setVisibility(View.VISIBLE);
                    holder.coverBookName.setText(book.getTitle());
                    ImageLoader
                            .getInstance()
                            .loadImage(
                                    holder.loadKey,
                                    2,
                                    imagePath,
                                    holder.coverCallback,
                                    2,
                                    0);
                }
            }
        } else if (s.isBookUpload()) {
            // An uploaded book with no cover URL gets the title placeholder instead of a network
            // load.
            if (TextUtils.isEmpty(book.getCoverUrl())) {
                holder.cover.setImageBitmap((Bitmap) null);
                holder.nameRegion.setVisibility(View.VISIBLE);
                holder.coverBookName.setText(book.getTitle());
            } else {
                holder.nameRegion.setVisibility(View.GONE);
                holder.coverBookName.setText("");
                holder.cover.setImageBitmap((Bitmap) null);
                holder.cover.setImageNeedBackground(true);
                holder.cover.setProperty(2, -1, -1,
                        2, 0);
                holder.cover.setIconUrl(book.getCoverUrl());  
            }
        } else {
            // Every other book goes straight to its cover URL. The title placeholder is never
            // shown for these books.
            holder.nameRegion.setVisibility(View.GONE);
            holder.coverBookName.setText("");
            holder.cover.setImageBitmap((Bitmap) null);
            holder.cover.setImageNeedBackground(true);
            holder.cover.setProperty(2, -1, -1,
                    2, 0);
            holder.cover.setIconUrl(book.getCoverUrl());
        }

        holder.title.setText(book.getTitle());
        holder.author.setText(book.getAuthor());
        String time = "";
        // A modify time of zero or less leaves the date blank. Calendar.MONTH counts from zero,
        // hence the +1; a March timestamp gives 2, which is shown as 3.
        if (book.getModifyTime() > 0) {
            Calendar cldr = Calendar.getInstance();
            cldr.setTimeInMillis(book.getModifyTime());
            time = activity.getString(R.string.my_note_modify_time,
                    cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH) + 1,
                    cldr.get(Calendar.DAY_OF_MONTH));
        }
        holder.modifyTime.setText(time);

        holder.count.setText(book.getNoteCount() + "");

        return convertView;
    }

    /**
     * Binary insertion sort in descending modify time. For each i, a binary search over the
     * already sorted prefix [0, i-1] finds the first entry older than the current one. Entries
     * with equal times keep their order, because ties move lower up. Example: times [5, 9] at i=1:
     * mid 0 holds 5 < 9, so upper becomes -1, and 9 is reinserted at index 0, giving [9, 5].
     */
    private void sortByModifyTime(List<BookInfo> ls) {
        // use insertion sort
        int size = ls.size();
        for (int i = 0; i < size; ++i) {
            BookInfo unsorted = ls.get(i);
            int lower = 0;
            int upper = i - 1;
            while (lower <= upper) {
                int mid = (lower + upper) / 2;
                if (ls.get(mid).getModifyTime() < unsorted.getModifyTime()) {
                    upper = mid - 1;
                } else {
                    lower = mid + 1;
                }
            }
            // The target index upper+1 is never past i, so removing the element first does not
            // shift where it goes back in.
            ls.remove(unsorted);
            ls.add(upper + 1, unsorted);
        }
    }
}
