// Stand-in for com.kunzisoft:switchdatetime: not served by any registry here; the members the app calls, views built in code.
// A dialog with a month-and-day header, a DatePicker (within min/max) and a TimePicker whose buttons hand the picked Date to the listener.
package com.kunzisoft.switchdatetime;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    private static final String TAG_LABEL = "LABEL";
    private static final String TAG_POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String TAG_NEGATIVE_BUTTON = "NEGATIVE_BUTTON";
    private static final String TAG_NEUTRAL_BUTTON = "NEUTRAL_BUTTON";

    private boolean is24HoursMode;
    private Date minimumDateTime;
    private Date maximumDateTime;
    private Date defaultDateTime;
    private boolean startAtCalendarView;
    private SimpleDateFormat dayAndMonthSimpleDate;
    private OnButtonWithNeutralClickListener mListener;

    private DatePicker datePicker;
    private TimePicker timePicker;

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton, String neutralButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_LABEL, label);
        args.putString(TAG_POSITIVE_BUTTON, positiveButton);
        args.putString(TAG_NEGATIVE_BUTTON, negativeButton);
        args.putString(TAG_NEUTRAL_BUTTON, neutralButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    public void setMinimumDateTime(Date minimumDateTime) {
        this.minimumDateTime = minimumDateTime;
    }

    public void setMaximumDateTime(Date maximumDateTime) {
        this.maximumDateTime = maximumDateTime;
    }

    public void setDefaultDateTime(Date defaultDateTime) {
        this.defaultDateTime = defaultDateTime;
    }

    /** The date picker comes first in the dialog (otherwise the time picker does). */
    public void startAtCalendarView() {
        startAtCalendarView = true;
    }

    /** The header format may hold only month, week and day fields. */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat simpleDateFormat) throws SimpleDateMonthAndDayFormatException {
        if (!Pattern.matches("[MLwWdDFEu\\s.,/'-]*", simpleDateFormat.toPattern())) {
            throw new SimpleDateMonthAndDayFormatException(simpleDateFormat.toPattern() + " isn't allowed for month and day");
        }
        this.dayAndMonthSimpleDate = simpleDateFormat;
    }

    public void setOnButtonClickListener(OnButtonWithNeutralClickListener onButtonClickListener) {
        this.mListener = onButtonClickListener;
    }

    @Override
    @SuppressWarnings("deprecation") // setCurrentHour/Minute: the app's minSdk is 21
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Calendar start = Calendar.getInstance();
        if (defaultDateTime != null) {
            start.setTime(defaultDateTime);
        }

        final TextView header = new TextView(requireContext());
        header.setPadding(32, 16, 32, 16);
        datePicker = new DatePicker(requireContext());
        if (minimumDateTime != null) {
            datePicker.setMinDate(minimumDateTime.getTime());
        }
        if (maximumDateTime != null) {
            datePicker.setMaxDate(maximumDateTime.getTime());
        }
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        showDay(header);
                    }
                });
        timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));
        showDay(header);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(header);
        // Both pickers stay on screen together here. The library shows only one at a time and lets
        // the user switch between them, with startAtCalendarView choosing which one shows first.
        if (startAtCalendarView) {
            layout.addView(datePicker);
            layout.addView(timePicker);
        } else {
            layout.addView(timePicker);
            layout.addView(datePicker);
        }
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(layout);

        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(TAG_LABEL))
                .setView(scrollView)
                .setPositiveButton(args.getString(TAG_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onPositiveButtonClick(pickedDate());
                    }
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onNegativeButtonClick(pickedDate());
                    }
                })
                .setNeutralButton(args.getString(TAG_NEUTRAL_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onNeutralButtonClick(pickedDate());
                    }
                })
                .create();
    }

    private void showDay(TextView header) {
        if (dayAndMonthSimpleDate != null) {
            header.setText(dayAndMonthSimpleDate.format(pickedDate()));
        }
    }

    @SuppressWarnings("deprecation")
    private Date pickedDate() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return picked.getTime();
    }

    public interface OnButtonWithNeutralClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);

        void onNeutralButtonClick(Date date);
    }

    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }
}
