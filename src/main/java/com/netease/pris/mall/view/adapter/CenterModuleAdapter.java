/*
 * Turns a list of JSON module descriptions into RecyclerView rows. setNodes resets the list and
 * fixes the root and parent node that every CenterModule built afterwards is tied to.
 * appendModules and replaceModule build modules from JSON and keep only types found in
 * CenterModule.SUPPORMODULES. The flat row list expands each type 40 module into one row per book,
 * and every other module takes a single row. getItemAt does this mapping for getItemViewType and
 * bindItem, and the view type then picks the layout in createModuleViewHolder.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.CenterModuleItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CenterModuleAdapter extends RecyclerView.Adapter<ModuleViewHolder> {
    private LayoutInflater inflater;
    /**
     * Modules in display order. getModules hands out this same list, and setModules swaps in the
     * caller's list without copying, so changes made on either side are seen here.
     */
    private List<CenterModule> modules = new ArrayList<CenterModule>();
    private ItemChangeListener itemClickListener;

    /**
     * Node context passed into every CenterModule. Until setNodes runs, appendModules and
     * replaceModule build modules with null nodes.
     */
    private CenterNode rootNode = null;
    private CenterNode parentNode = null;

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int i) {
        bindItem(holder, i);
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createModuleViewHolder(viewGroup, i);
    }

    public CenterModuleAdapter(Context context, ItemChangeListener itemClickListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    public void setNodes(CenterNode rootNode, CenterNode parentNode, List<JSONObject> data) {
        // Clearing first makes this a full reset; the caller still has to notify the adapter.
        modules.clear();
        this.rootNode = rootNode;
        this.parentNode = parentNode;
        appendModules(data);
    }

    public void appendModules(List<JSONObject> data) {
        if (data != null && data.size() > 0) {
            // Indices continue from the current size. An unsupported module still uses up an
            // index: appending three items to two modules, with the middle item unsupported, adds
            // modules with indices 2 and 4.
            int index = modules.size();
            for (JSONObject item : data) {
                CenterModule centerModule = new CenterModule(rootNode, parentNode, item, index++);
                if (CenterModule.SUPPORMODULES.contains(centerModule.getModule())) {
                    modules.add(centerModule);
                }
            }
        }
    }

    public void replaceModule(JSONObject jsonObject, int position) {
        // A position at or past the end is ignored. An unsupported replacement is also ignored and
        // leaves the old module in place. The position is a module index, not a row position; the
        // two differ once a type 40 module has expanded.
        if (position < modules.size()) {
            CenterModule centerModule = new CenterModule(rootNode, parentNode, jsonObject, position);
            if (CenterModule.SUPPORMODULES.contains(centerModule.getModule())) {
                modules.set(position, centerModule);
            }
        }
    }

    public List<CenterModule> getModules() {
        return modules;
    }

    public void setModules(List<CenterModule> modules) {
        this.modules = modules;
    }

    // Module type 40 takes one row per book; every other module takes a single row.
    @Override
    public int getItemCount() {
        // A type 40 module with no books adds no rows. Modules [10, 40 with 3 books, 36] give 1 +
        // 3 + 1 = 5 rows.
        int count = 0;
        for (CenterModule module : modules) {
            if (module.getModule() == 40) {
                List<Subscribe> subs = module.getBooks();
                count = count + subs.size();
            } else {
                ++count;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A module row reports its own module type, and a book row reports 40, so every book uses
        // the type 40 layout. A position past the end yields null and type 0.
        Object obj = getItemAt(position);
        if (obj instanceof CenterModule) {
            CenterModule centerModule = (CenterModule) obj;
            return centerModule.getModule();
        } else if (obj instanceof Subscribe) {
            return 40;
        }
        return 0;
    }

    public void bindItem(ModuleViewHolder holder, int position) {
        if (holder != null) {
            Object item = getItemAt(position);
            View view = holder.itemView;
            // The inflated root view decides how to bind: a CenterModuleItemLayout takes the
            // module and the listener, and a BookItemCell takes a single Subscribe. Any other root
            // is left unbound.
            if (view instanceof CenterModuleItemLayout) {
                CenterModuleItemLayout layout = (CenterModuleItemLayout) view;
                layout.bindItem((CenterModule) item, position);
                layout.setItemClickListener(itemClickListener);
            } else if (view instanceof BookItemCell) {
                BookItemCell cell = (BookItemCell) view;
                cell.setSubscribe((Subscribe) item);
                // Tags the cell with the bind time in milliseconds.
                cell.setTag(Long.valueOf(System.currentTimeMillis()));
            }
        }
    }

    // Maps a flat row position to its module, or to a single book of a type 40 module.
    private Object getItemAt(int position) {
        // count is the first row index of the current module. With modules [A, B(40, 2 books), C],
        // position 0 returns A, positions 1 and 2 return B's books 0 and 1, and position 3 returns
        // C. Position 4 matches nothing and returns null.
        int count = 0;
        for (CenterModule module : modules) {
            if (module.getModule() != 40) {
                if (position != count) {
                    ++count;
                    continue;
                }
                return module;
            }

            List<Subscribe> subs = module.getBooks();
            int c = subs.size();
            if (position < count + c) {
                return module.getBooks().get(position - count);
            } else {
                count += c;
            }
        }

        return null;
    }

    public ModuleViewHolder createModuleViewHolder(ViewGroup viewGroup, int viewType) {
        // Unmatched view types, including 0 from an out-of-range position, fall back to the blank
        // module layout.
        int layout = R.layout.book_store_blank_module_layout;
        switch (viewType) {
            case 10:
                layout = R.layout.discover_banner_view_layout;
                break;
            case 16:
                layout = R.layout.discover_advertisement_banner_layout;
                break;
            case 1:
                layout = R.layout.bookstore_two_banner_layout_item;
                break;
            case 30:
                layout = R.layout.book_store_category_view;
                break;
            case 35:
                layout = R.layout.bookstore_monthly_subscription_service_layout_item;
                break;
            case 36:
                layout = R.layout.bookstore_multi_books_linear_layout_item;
                break;
            case 37:
                layout = R.layout.bookstore_multi_books_matrix_layout_item;
                break;
            case 38:
                layout = R.layout.bookstore_multi_books_linear_one_three_layout_item;
                break;
            case 39:
                layout = R.layout.bookstore_multi_books_linear_sale_layout_item;
                break;
            case 33:
                layout = R.layout.bookstore_ranking_books_linear_layout_item;
                break;
            case 34:
                layout = R.layout.bookstore_ranking_books_matrix_layout_item;
                break;
            case 40:
                layout = R.layout.book_item_cell;
                break;

            case 41:
                layout = R.layout.book_store_special_single_cover;
                break;
            case 42:
                layout = R.layout.book_store_special_multi_cover;
                break;
            case 43:
                layout = R.layout.book_store_custom_read_gene;
                break;
            case 44:
                layout = R.layout.book_store_special_wide_cover;
                break;
            case 32:
                layout = R.layout.book_store_rounded_user_head_view;
                break;
            default:
                break;
        }

        // Inflated with the parent for its layout params but not attached, since RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(layout, viewGroup, false);
        return new ModuleViewHolder(view);
    }
}
