/*
 * Lists attendance days as three lines each in the shared text row layout: the date, the in and
 * out times, and the work duration.
 */
package utils;

import android.content.Context;

import dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter.TextRowsAdapter;

import java.util.ArrayList;

/** The days of an attendance history. */
public class HistoryListAdapter extends TextRowsAdapter<AtaindanceGetSet> {

    public HistoryListAdapter(Context context, ArrayList<AtaindanceGetSet> ataindanceList) {
        super(context, ataindanceList);
    }

    @Override
    protected String[] lines(AtaindanceGetSet item) {
        return new String[]{item.date, "In: " + item.inTime + "  Out: " + item.outTime, "Duration: " + item.workduration};
    }
}
