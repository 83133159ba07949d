/*
 * A RecyclerView adapter whose first headerViews.size() positions are header rows and whose
 * remaining positions map to items, offset by that count. Each header gets its own view type, so a
 * header's holder is never reused for another header or for a theme cell. Theme cells show a
 * placeholder, then load the thumbnail through a fresh Volley image loader. SpacingDecoration asks
 * the adapter which positions are headers, so that only theme cells are padded.
 */
package ad.policy;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ps.theme.pro.model.ThemeItem;
import com.ps.theme.pro.ui.widget.ParallelIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home grid: the header views first, one row each, then one cell per theme with its icon and
 * name.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of a theme cell; header i has view type i + 1. */
    private static final int TYPE_THEME = 0;

    final Context context;
    public final List<View> headerViews = new ArrayList<>();
    public final List<ThemeItem> items = new ArrayList<>();

    /**
     * The header is put into headerViews by the caller.
     */
    public ThemeAdapter(Context context, View header) {
        this.context = context;
    }

    public boolean isHeaderPosition(int position) {
        return position < headerViews.size();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With two headers, position 0 gets type 1, position 1 gets type 2, and position 2 onward
        // gets TYPE_THEME.
        return isHeaderPosition(position) ? position + 1 : TYPE_THEME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_THEME) {
            // viewType - 1 recovers the header's index in headerViews, and that very view becomes
            // the holder's item view.
            return new RecyclerView.ViewHolder(headerViews.get(viewType - 1)) {
            };
        }
        return new ThemeHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeHolder) {
            ThemeHolder themeHolder = (ThemeHolder) holder;
            // With one header, position 3 binds items.get(2).
            ThemeItem item = items.get(position - headerViews.size());
            themeHolder.name.setText(item.themeName);
            // The placeholder is set on every bind, so a reused cell does not keep the previous
            // theme's icon. An empty url leaves only the placeholder, and the listener's 0 ids add
            // no default or error image.
            themeHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.theme_thumb));
            if (!TextUtils.isEmpty(item.thumbNailUrl)) {
                VolleyQueues.getImageLoader().get(item.thumbNailUrl,
                        ImageLoader.getImageListener(themeHolder.icon, 0, 0));
            }
        }
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ParallelIconView icon;
        final TextView name;

        ThemeHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.theme_icon);
            name = view.findViewById(R.id.theme_name);
        }
    }

    /**
     * Space around each theme cell, in units of the given size (the screen density); header rows
     * get none.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        final int space;

        public SpacingDecoration(int unit) {
            // With a unit of 3, each side of a theme cell gets 12 pixels.
            space = 4 * unit;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // This cast assumes the RecyclerView's adapter is a ThemeAdapter.
            ThemeAdapter adapter = (ThemeAdapter) parent.getAdapter();
            // getChildAdapterPosition returns -1 for a view no longer bound to a position. Since
            // -1 is below the header count, such a view is treated as a header and gets no offset.
            if (!adapter.isHeaderPosition(parent.getChildAdapterPosition(view))) {
                outRect.set(space, space, space, space);
            }
        }
    }
}
