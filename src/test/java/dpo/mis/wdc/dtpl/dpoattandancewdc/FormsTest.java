/*
 * Fills and submits the forms opened from dashboard tiles and the drawer. These are attendance
 * history, operator attendance, leave requests and daily visit entries. Every test starts logged
 * in through the @Before method. Each then reaches its screen via openTile or the drawer and
 * drives spinners and fields through small helpers that idle the main looper after a selection.
 * Checks read the confirmation dialog or toast, the cleared fields, and which optional cards are
 * shown. Dates in the messages use the English day-month-year pattern kept in DATE.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import utils.APIurls;
import utils.AtaindanceGetSet;
import utils.WebHandler;

public class FormsTest extends AppTestBase {
    /**
     * Day, three-letter English month and four-digit year, matching the dates the history list and
     * confirmation messages show.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    /**
     * Runs before each test, so every screen here opens for the same logged-in user.
     */
    @Before
    public void logIn() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
    }

    /**
     * Builds a new dashboard, clicks the tile at the given position and returns the screen that
     * the click started.
     */
    private <T extends android.app.Activity> T openTile(int position, Class<T> screen) {
        MainActivity main = main();
        clickTile(main, position);
        return follow(main, screen);
    }

    /**
     * The looper is idled so the selection listener runs, for example to show or hide a card,
     * before the caller asserts.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks fields up from a root view, so callers pass the screen's decor view.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheDaysOfTheChosenMonth() throws Exception {
        // Records a fingerprint login for this device first, so the current month's history has an
        // entry for today.
        WebHandler.callByPost(new JSONObject().put("imeiNumber", IMEI).put("lat", "25.61").put("lng", "85.14").toString(),
                APIurls.loginWithFingerPrint);
        AtaindanceDetailActivity history = openTile(5, AtaindanceDetailActivity.class);
        Spinner month = history.findViewById(R.id.sp_month);
        // The search button has no id used here; it is the second child of the month spinner's
        // parent.
        View search = ((ViewGroup) month.getParent()).getChildAt(1);

        search.performClick();
        // Searching with no month chosen is refused with a dialog.
        assertEquals("Please select Month", dialogMessage(""));

        // The month's position equals its number, skipping the placeholder at 0; in June this
        // selects position 6.
        select(month, LocalDate.now().getMonthValue());
        search.performClick();
        final ListView list = history.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);

        // Only today's login was recorded, so the list has exactly one entry, with today's date
        // and an in-time.
        assertEquals(1, list.getAdapter().getCount());
        AtaindanceGetSet day = (AtaindanceGetSet) list.getAdapter().getItem(0);
        assertEquals(LocalDate.now().format(DATE), day.date);
        assertFalse(day.inTime.isEmpty());
    }

    @Test
    public void operatorAttendanceIsAccepted() throws Exception {
        OpratorAttaindanceActivity screen = openTile(1, OpratorAttaindanceActivity.class);
        final Spinner month = screen.findViewById(R.id.sp_month);
        final Spinner operator = screen.findViewById(R.id.sp_operator_name);
        // Both spinners are filled by loading, so the test waits for both adapters before reading
        // counts.
        waitUntil(() -> month.getAdapter() != null && operator.getAdapter() != null);
        // A placeholder followed by twelve months starting at April: position 1 is April, 2 May
        // and 3 June, which is why selecting 3 below yields "month 6".
        assertEquals(13, month.getAdapter().getCount());
        assertEquals("April", month.getAdapter().getItem(1));
        // A placeholder plus one operator, whose id in the saved message is 102.
        assertEquals(2, operator.getAdapter().getCount());
        assertEquals("Neha Kumari", operator.getAdapter().getItem(1));

        select(month, 3);
        select(operator, 1);
        View form = screen.getWindow().getDecorView();
        type(form, R.id.et_absent, "2");
        type(form, R.id.et_holiday, "1");
        type(form, R.id.et_remark, "On leave twice");
        screen.findViewById(R.id.btn_submit).performClick();

        assertEquals("Attendance of operator 102 for month 6 saved", dialogMessage(""));
        // The three text fields are concatenated, so one empty result proves all were cleared
        // after saving.
        assertEquals("", text(form, R.id.et_absent) + text(form, R.id.et_holiday) + text(form, R.id.et_remark));
    }

    @Test
    public void operatorAttendanceRefusesEachEmptyField() throws Exception {
        OpratorAttaindanceActivity screen = openTile(1, OpratorAttaindanceActivity.class);
        final Spinner month = screen.findViewById(R.id.sp_month);
        final Spinner operator = screen.findViewById(R.id.sp_operator_name);
        waitUntil(() -> month.getAdapter() != null && operator.getAdapter() != null);
        View form = screen.getWindow().getDecorView();
        View submit = screen.findViewById(R.id.btn_submit);

        // The refusals come in a fixed order: month, absent days, holidays, then remark; each
        // field is filled only after its own message appears.
        submit.performClick();
        assertEquals("Plz Select Month", ShadowToast.getTextOfLatestToast());
        select(month, 3);
        submit.performClick();
        assertEquals("Plz fill day of Absent", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_absent, "2");
        submit.performClick();
        assertEquals("Plz fill day of holiday", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_holiday, "1");
        submit.performClick();
        assertEquals("Plz fill remark", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void operatorAttendanceOfflineAsksForTheOperator() throws Exception {
        // With no active network the operator list is not waited for, and submitting after
        // choosing a month asks for the operator.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OpratorAttaindanceActivity screen = openTile(1, OpratorAttaindanceActivity.class);
        final Spinner month = screen.findViewById(R.id.sp_month);
        waitUntil(() -> month.getAdapter() != null);

        select(month, 3);
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Plz Select Operator", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveRequestIsAccepted() throws Exception {
        ElClSlActivity leave = openTile(4, ElClSlActivity.class);
        View form = leave.getWindow().getDecorView();
        // The leave starts three days ahead and runs for two days; position 1 of the type spinner
        // is Casual Leave, as the message shows.
        LocalDate from = LocalDate.now().plusDays(3);
        select((Spinner) leave.findViewById(R.id.sp_type_of_leave), 1);
        pickDate(leave.findViewById(R.id.iv_from_date), from);
        pickDate(leave.findViewById(R.id.iv_to_date), from.plusDays(1));
        type(form, R.id.et_no_of_day, "2");
        // Station-leave option 1 shows the purpose card, so its purpose field is filled.
        select((Spinner) leave.findViewById(R.id.sp_station_leave), 1);
        type(form, R.id.et_purpose_station_leave, "Family function");
        type(form, R.id.et_reason_of_leave, "Wedding");
        leave.findViewById(R.id.btn_submit).performClick();

        assertEquals("Casual Leave from " + from.format(DATE) + " to " + from.plusDays(1).format(DATE) + " requested",
                dialogMessage(""));
    }

    @Test
    public void leaveTypeOtherAndStationLeaveShowTheirFields() {
        ElClSlActivity leave = openTile(4, ElClSlActivity.class);
        Spinner type = leave.findViewById(R.id.sp_type_of_leave);
        Spinner station = leave.findViewById(R.id.sp_station_leave);
        View extra = leave.findViewById(R.id.card_view_leave_extra);
        View purpose = leave.findViewById(R.id.card_view_proposed_station_leave);
        // The leave types are read right after opening with no wait, and "Other" is the last of
        // the seven, at position 6.
        assertEquals(7, type.getAdapter().getCount());
        assertEquals("Other", type.getAdapter().getItem(6));

        // Only "Other" shows the extra card; switching back to another type hides it again.
        // Station options 1 and 2 show and hide the purpose card the same way.
        select(type, 6);
        assertEquals(View.VISIBLE, extra.getVisibility());
        select(type, 2);
        assertEquals(View.GONE, extra.getVisibility());
        select(station, 1);
        assertEquals(View.VISIBLE, purpose.getVisibility());
        select(station, 2);
        assertEquals(View.GONE, purpose.getVisibility());
    }

    @Test
    public void dailyVisitIsSentAfterConfirm() throws Exception {
        MainActivity main = main();
        clickDrawer(main, R.id.nav_daily_entry);
        DailyBasicEntryActivity entry = follow(main, DailyBasicEntryActivity.class);
        View form = entry.getWindow().getDecorView();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickDate(entry.findViewById(R.id.iv_from_date), yesterday);
        type(form, R.id.et_place_name, "Bihta");
        type(form, R.id.et_objective, "Pond survey");
        type(form, R.id.et_details_entry, "Checked three farm ponds");
        // The add button opens a confirmation dialog; after idling, its positive button is clicked
        // to send the visit.
        entry.findViewById(R.id.btn_add_ta_claim).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("Visit to Bihta on " + yesterday.format(DATE) + " saved", dialogMessage(""));
        // The date text and the three text fields must all be empty after saving.
        assertEquals("", text(form, R.id.tv_from_date_period_of_visit) + text(form, R.id.et_place_name)
                + text(form, R.id.et_objective) + text(form, R.id.et_details_entry));
    }

    @Test
    public void futureVisitDateIsRefused() {
        MainActivity main = main();
        clickDrawer(main, R.id.nav_daily_entry);
        DailyBasicEntryActivity entry = follow(main, DailyBasicEntryActivity.class);

        // Tomorrow is not accepted as a visit date: the date text stays empty and a toast is
        // shown.
        pickDate(entry.findViewById(R.id.iv_from_date), LocalDate.now().plusDays(1));

        assertEquals("", text(entry.getWindow().getDecorView(), R.id.tv_from_date_period_of_visit));
        assertEquals("Please Select Day After Today", ShadowToast.getTextOfLatestToast());
    }
}
