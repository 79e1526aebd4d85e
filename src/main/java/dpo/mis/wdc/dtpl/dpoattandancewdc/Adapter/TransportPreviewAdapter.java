/*
 * Lists each travel item of a claim as three lines: the start and end date-times, the mode of
 * travel with its from and to places, and the distance with the amount.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.Adapter;

import android.content.Context;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TransportModel;

import java.util.ArrayList;

/** The travelling items of a TA claim. */
public class TransportPreviewAdapter extends TextRowsAdapter<TransportModel> {

    public TransportPreviewAdapter(Context context, ArrayList<TransportModel> transportList) {
        super(context, transportList);
    }

    @Override
    protected String[] lines(TransportModel item) {
        return new String[]{item.datetime + " - " + item.datetimeD, item.modeOfTravel + ": " + item.from + " to " + item.to,
                "Distance: " + item.distance + "  Amount: " + item.amount};
    }
}
