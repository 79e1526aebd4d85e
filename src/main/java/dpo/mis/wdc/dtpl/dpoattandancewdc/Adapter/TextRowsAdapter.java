/*
 * Backs a list view with an item list and turns each item into a row of up to four text lines. A
 * subclass supplies only the lines for one item; this class does the counting, the lookup and the
 * reuse of rows.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dpo.mis.wdc.dtpl.dpoattandancewdc.R;

import java.util.ArrayList;

/**
 * A list adapter whose rows (layout list_row) show up to four lines of text about each item.
 */
public abstract class TextRowsAdapter<T> extends BaseAdapter {
    private static final int[] LINE_IDS = {R.id.tv_line_one, R.id.tv_line_two, R.id.tv_line_three, R.id.tv_line_four};
    private final Context context;
    private final ArrayList<T> items;

    protected TextRowsAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the lines in display order; anything past the fourth is not shown.
     */
    protected abstract String[] lines(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
        String[] text = lines(items.get(position));
        // All four lines are reset on every call, because a recycled row may still hold text from
        // an item that had more lines. For example, three strings fill lines one to three and set
        // line four to GONE, so it takes no space.
        for (int i = 0; i < LINE_IDS.length; i++) {
            TextView line = row.findViewById(LINE_IDS[i]);
            line.setText(i < text.length ? text[i] : "");
            line.setVisibility(i < text.length ? View.VISIBLE : View.GONE);
        }
        return row;
    }
}
