/*
 * Lists unsent tour entries as three lines each: the date, then the labelled place and purpose.
 * The fourth line of the shared row layout stays hidden.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter;

import android.content.Context;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TourListEntity;

import java.util.ArrayList;

/** The tour plan entries added but not yet uploaded. */
public class TourPlanAdapter extends TextRowsAdapter<TourListEntity> {

    public TourPlanAdapter(Context context, ArrayList<TourListEntity> tourList) {
        super(context, tourList);
    }

    @Override
    protected String[] lines(TourListEntity item) {
        return new String[]{item.date, "Place: " + item.place, "Purpose: " + item.purpose};
    }
}
