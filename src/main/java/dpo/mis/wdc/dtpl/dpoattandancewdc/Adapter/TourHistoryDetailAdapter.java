/*
 * Lists tour plan records as four lines each in the shared text row layout: the tour date, then
 * the place, the purpose and the approval status, each with its label.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter;

import android.content.Context;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TourPlanModel;

import java.util.ArrayList;

/** The tour plans of a month as the server keeps them. */
public class TourHistoryDetailAdapter extends TextRowsAdapter<TourPlanModel> {

    public TourHistoryDetailAdapter(Context context, ArrayList<TourPlanModel> tourList) {
        super(context, tourList);
    }

    @Override
    protected String[] lines(TourPlanModel item) {
        return new String[]{item.TourDt, "Place: " + item.Place, "Purpose: " + item.Purpose, "Status: " + item.ApproveStatus};
    }
}
