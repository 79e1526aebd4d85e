/*
 * Robolectric tests for entering tour plans in TourPlanEntryActivity and reviewing them in
 * TourPlanReviewActivity, each run after logging in as user 11. Entry tests add future dates with
 * a place and purpose to the on-screen list and upload it. They check that the list empties on
 * success, stays on a failed connection, and refuses a date repeated in the list or already
 * planned. planned posts dates straight to the addTourPlan URL through WebHandler, to give the
 * duplicate and review tests existing plans.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses.TourPlanModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import utils.APIurls;
import utils.WebHandler;

public class TourPlanTest extends AppTestBase {
    /**
     * Matches the date text seen in the toasts and the review list, for example 05-Jun-2031.
     * Locale.ENGLISH keeps month abbreviations English whatever the default locale.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);

    @Before
    public void logIn() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
    }

    /** Plans the dates for user 11 on the server, as an earlier upload would have. */
    private static void planned(String... dates) throws Exception {
        JSONArray list = new JSONArray();
        for (String date : dates) {
            // Each date is sent with the same place and purpose; the tests that use this only look
            // at dates.
            list.put(new JSONObject().put("date", date).put("place", "Bihta").put("purpose", "Survey"));
        }
        WebHandler.callByPost(new JSONObject().put("api", "123").put("userId", "11").put("toulist", list).toString(),
                APIurls.addTourPlan);
    }

    private TourPlanEntryActivity openEntry() {
        MainActivity main = main();
        clickTile(main, 2);
        return follow(main, TourPlanEntryActivity.class);
    }

    private static void add(TourPlanEntryActivity entry, LocalDate date, String place, String purpose) {
        // Picks the date, fills place and purpose, then taps add, so one call adds at most one
        // row.
        pickDate(entry.findViewById(R.id.iv_cal_last_rec_date), date);
        ((TextView) entry.findViewById(R.id.et_place_name)).setText(place);
        ((TextView) entry.findViewById(R.id.et_purpose_name)).setText(purpose);
        entry.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void addedDatesAreUploadedAndLeaveTheList() throws Exception {
        TourPlanEntryActivity entry = openEntry();
        add(entry, LocalDate.now().plusDays(1), "Bihta", "Pond survey");
        add(entry, LocalDate.now().plusDays(2), "Danapur", "Training");
        final ListView list = entry.findViewById(R.id.tour_list_view);
        assertEquals(2, list.getAdapter().getCount());

        entry.findViewById(R.id.btn_upload).performClick();

        // The emptied list is awaited rather than asserted at once, because the upload completes
        // later.
        waitUntil(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void uploadThatCannotReachTheServiceSaysSoAndKeepsTheDates() throws Exception {
        TourPlanEntryActivity entry = openEntry();
        add(entry, LocalDate.now().plusDays(1), "Bihta", "Pond survey");
        String url = APIurls.addTourPlan;
        // An empty URL cannot be connected to. The static field is restored in finally so that
        // later tests keep the real address.
        APIurls.addTourPlan = "";
        try {
            entry.findViewById(R.id.btn_upload).performClick();
            assertEquals("Failed to connect", dialogMessage(""));
        } finally {
            APIurls.addTourPlan = url;
        }
        assertEquals(1, ((ListView) entry.findViewById(R.id.tour_list_view)).getAdapter().getCount());
    }

    @Test
    public void sameDateTwiceIsRefusedAndADateAlreadyPlannedStays() throws Exception {
        LocalDate day = LocalDate.now().plusDays(3);
        // The date three days ahead is planned on the server first.
        planned(day.format(DATE));
        TourPlanEntryActivity entry = openEntry();
        ListView list = entry.findViewById(R.id.tour_list_view);

        add(entry, day, "Bihta", "Pond survey");
        // The second add of the same date toasts Already Added Date followed by the date, and only
        // one row remains.
        add(entry, day, "Danapur", "Training");
        assertEquals("Already Added Date :   " + day.format(DATE), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        // The upload is refused because the server already holds that date, and the row stays in
        // the list.
        entry.findViewById(R.id.btn_upload).performClick();
        assertEquals("Already Exited Date of Tour Plan are present in list", dialogMessage(""));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void reviewListsTheMonthsPlansNewestFirst() throws Exception {
        // Month spinner item 3 must read June. Selecting it and submitting must list both plans,
        // the later date first.
        planned("05-Jun-2031", "20-Jun-2031");
        MainActivity main = main();
        clickDrawer(main, R.id.nav_tour_plan_review);
        TourPlanReviewActivity review = follow(main, TourPlanReviewActivity.class);
        final Spinner month = review.findViewById(R.id.sp_month);
        waitUntil(() -> month.getAdapter() != null);
        assertEquals("June", month.getAdapter().getItem(3));
        month.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        review.findViewById(R.id.btn_submit).performClick();
        final ListView list = review.findViewById(R.id.tour_list_view);
        waitUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("20-Jun-2031", ((TourPlanModel) list.getAdapter().getItem(0)).TourDt);
        assertEquals("05-Jun-2031", ((TourPlanModel) list.getAdapter().getItem(1)).TourDt);
    }
}
