/*
 * Groups a flat list of custom theme entries into rows of two and serves them to a list view. Each
 * row is a FrameLayout holding two item views, placed side by side by their margins. The
 * constructor builds the row lists once, and getView recycles rows through a RowHolder tag,
 * rebinding the left and right item views and hiding the unused slot on a short row. Clicks from
 * every item view go through one shared inner listener, which forwards them to the
 * ItemClickListener set from outside, if there is one.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.locker.applock.security.clean.master.R;

import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.comlib.TCommUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomThemeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Each inner list holds up to two entries, left then right; getCount and getItem count rows,
     * not entries.
     */
    private List<ArrayList<AppLockCustomThemeInfo>> rows;
    private Context context;
    private ItemClickListener itemListener;

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * One instance is shared by all item views in all rows, so setItemListener can be called after
     * rows exist and still take effect on the next click.
     */
    private AppLockCustomThemeItemView.ItemListener innerListener = new AppLockCustomThemeItemView.ItemListener() {
        @Override
        public void onItemClicked(AppLockCustomThemeInfo model, View item) {
            if (itemListener != null) {
                itemListener.onItemClick(model, item);
            }
        }
    };

    public CustomThemeAdapter(Context context, ArrayList<AppLockCustomThemeInfo> models) {

        this.context = context;
        rows = new ArrayList<ArrayList<AppLockCustomThemeInfo>>();
        this.inflater = LayoutInflater.from(context);
        buildRows(models);
    }

    /**
     * Example: 5 entries give ceil(5/2) = 3 rows, holding indices 0–1, 2–3 and 4. Null entries are
     * dropped without shifting the others, so a row can end up with one item or none; an empty or
     * null input leaves rows empty.
     */
    private void buildRows(ArrayList<AppLockCustomThemeInfo> models) {
        if (rows != null) {
            rows.clear();
        }
        if (models != null && models.size() > 0) {
            int size = models.size();
            final int COLUMN_COUNT = 2;
            // Float division before ceil makes an odd count round up, so the last entry gets a row
            // of its own.
            int rowCount = (int) Math.ceil((float) size / COLUMN_COUNT);
            for (int i = 0; i < rowCount; i++) {
                ArrayList<AppLockCustomThemeInfo> row = new ArrayList<AppLockCustomThemeInfo>(COLUMN_COUNT);
                for (int j = 0; j < COLUMN_COUNT; j++) {
                    int index = i * COLUMN_COUNT + j;
                    if (index < models.size()) {
                        AppLockCustomThemeInfo model = models.get(index);
                        if (model != null) {
                            row.add(model);
                        }
                    }
                }
                rows.add(row);
            }
        }
    }

    @Override
    public int getCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rows != null ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Unchecked cast; the element type is the inner ArrayList built by buildRows.
        List<AppLockCustomThemeInfo> item = (List<AppLockCustomThemeInfo>) getItem(position);
        // A recycled view already carries its holder as a tag, so only a fresh row is built and
        // measured.
        if (convertView == null) {
            holder = new RowHolder();
            convertView = createRow(holder);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        if (item != null) {
            bindRow(holder, item);
        }
        return convertView;
    }

    private View createRow(RowHolder holder) {

        FrameLayout rowView = new FrameLayout(context);

        AppLockCustomThemeItemView leftItem = new AppLockCustomThemeItemView(context);
        AppLockCustomThemeItemView rightItem = new AppLockCustomThemeItemView(context);
        leftItem.setItemLisener(innerListener);
        rightItem.setItemLisener(innerListener);
        holder.leftItem = leftItem;
        holder.rightItem = rightItem;
        rowView.addView(leftItem, 0);
        rowView.addView(rightItem, 1);

        // Item width splits the screen into two columns, with innerPadding before, between and
        // after them. Example with a 1080px screen and innerPadding of 30px: itemWidth = (1080 - 0
        // - 90) / 2 = 495 and itemHeight = 495 × 16/9 = 880. The left margins come out as 30 and
        // 555, leaving 30px to the right edge.
        float sidePadding = TCommUtil.dip2px(context, 0);
        float ScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float innerPadding = TCommUtil.dip2px(context, 10);
        float itemWidth = (ScreenWidth - 2 * sidePadding - 3 * innerPadding) / 2;
        float ratio = 16.0f / 9.0f; // ratio = 1.7777777777777777777777777777778
        float itemHeight = itemWidth * ratio;// make thumb's width:height = 9:16

        int childCount = rowView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AppLockCustomThemeItemView view = (AppLockCustomThemeItemView) rowView.getChildAt(i);
            // addView above gave each child FrameLayout params, which this cast relies on; the
            // cast on the thumbnail's params likewise needs img_thumb to sit inside a
            // RelativeLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = (int) itemWidth;
            params.setMargins((int) (i * itemWidth + (i + 1) * innerPadding + sidePadding), (int) innerPadding, 0, 0);
            view.setLayoutParams(params);

            ImageView thumbImg = (ImageView) view.findViewById(R.id.img_thumb);
            RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbImg.getLayoutParams();
            thumbParams.width = (int) itemWidth;
            thumbParams.height = (int) itemHeight;
            thumbImg.setLayoutParams(thumbParams);
        }

        return rowView;
    }

    private void bindRow(RowHolder holder, List<AppLockCustomThemeInfo> item) {
        if (item != null && holder != null) {

            // INVISIBLE rather than GONE keeps the slot's size, and it resets visibility on a
            // recycled row whose previous content had two items.
            holder.leftItem.setVisibility(item.size() > 0 ? AppLockCustomThemeItemView.VISIBLE
                    : AppLockCustomThemeItemView.INVISIBLE);
            holder.rightItem.setVisibility(item.size() > 1 ? AppLockCustomThemeItemView.VISIBLE
                    : AppLockCustomThemeItemView.INVISIBLE);

            if (item.size() > 1) {
                holder.rightItem.setModel(item.get(1));
                holder.leftItem.setModel(item.get(0));
            } else if (item.size() > 0) {
                holder.leftItem.setModel(item.get(0));
            }

        }
    }


    private static class RowHolder {
        public AppLockCustomThemeItemView leftItem;
        public AppLockCustomThemeItemView rightItem;
    }



    public interface ItemClickListener {
        void onItemClick(AppLockCustomThemeInfo model, View item);
    }
}
