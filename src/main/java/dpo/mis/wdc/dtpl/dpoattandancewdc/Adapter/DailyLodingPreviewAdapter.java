/*
 * Shows each daily or lodging item of a claim as three lines in the shared text row layout: the
 * expense type, the departure and arrival dates, and then the days, rate and amount.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter;

import android.content.Context;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.LodingDailyModel;

import java.util.ArrayList;

/** The daily and lodging items of a TA claim. */
public class DailyLodingPreviewAdapter extends TextRowsAdapter<LodingDailyModel> {

    public DailyLodingPreviewAdapter(Context context, ArrayList<LodingDailyModel> lodingDailyList) {
        super(context, lodingDailyList);
    }

    @Override
    protected String[] lines(LodingDailyModel item) {
        return new String[]{item.typeofExpense, item.dateDept + " - " + item.dateArrival,
                "Days: " + item.days + "  Rate: " + item.rate + "  Amount: " + item.amount};
    }
}
