// Stand-in for com.github.florent37:singledateandtimepicker: not served by any registry here; the builder calls the app makes.
// An AlertDialog with two labelled date+time picker pairs; OK hands both picked Dates to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoubleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(List<Date> dates);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String tab0Text;
        private String tab1Text;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder tab0Text(String tab0Text) {
            this.tab0Text = tab0Text;
            return this;
        }

        public Builder tab1Text(String tab1Text) {
            this.tab1Text = tab1Text;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both date and time pairs show at once, one under the other in a single scrolling dialog.
         * The library's dialog instead shows one tab at a time and switches between the tab0Text
         * and tab1Text pickers.
         */
        public void display() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            final DatePicker date0 = new DatePicker(context);
            final TimePicker time0 = new TimePicker(context);
            final DatePicker date1 = new DatePicker(context);
            final TimePicker time1 = new TimePicker(context);
            layout.addView(label(tab0Text));
            layout.addView(date0);
            layout.addView(time0);
            layout.addView(label(tab1Text));
            layout.addView(date1);
            layout.addView(time1);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(layout);

            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onDateSelected(Arrays.asList(picked(date0, time0), picked(date1, time1)));
                        }
                    })
                    .show();
        }

        private TextView label(String text) {
            TextView label = new TextView(context);
            label.setText(text);
            label.setPadding(32, 16, 32, 16);
            return label;
        }

        @SuppressWarnings("deprecation") // getCurrentHour/Minute: the app's minSdk is 21
        private static Date picked(DatePicker date, TimePicker time) {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
            return picked.getTime();
        }
    }
}
