/*
 * Feeds a grid view one tile per entry of the name array, each tile showing that name and the
 * image resource at the same index. The count comes from the names, so the image array needs at
 * least as many entries, or getView throws for the extra positions.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dpo.mis.wdc.dtpl.dpoattandancewdc.R;

/** The dashboard tiles: an icon with its name under it. */
public class CustomGrid extends BaseAdapter {
    private final Context context;
    private final String[] web;
    private final int[] imageId;

    public CustomGrid(Context context, String[] web, int[] imageId) {
        this.context = context;
        this.web = web;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        return web.length;
    }

    @Override
    public Object getItem(int position) {
        return web[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as it is, and both its text and its image are overwritten
        // below, so nothing from the tile's earlier position stays on screen.
        View grid = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.grid_single, parent, false);
        ((TextView) grid.findViewById(R.id.grid_text)).setText(web[position]);
        ((ImageView) grid.findViewById(R.id.grid_image)).setImageResource(imageId[position]);
        return grid;
    }
}
