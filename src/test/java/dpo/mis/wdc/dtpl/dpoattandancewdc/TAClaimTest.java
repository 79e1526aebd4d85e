/*
 * Robolectric tests for the travel allowance claim: it is filled in TAClaimMasterActivity,
 * previewed in PerviewTAClaimActivity and submitted, and the sent JSON is read back through
 * received. Claim items are held in static lists on PerviewTAClaimActivity, so the @Before method
 * empties them and clears the place of visit before each test. Helpers open the claim screen from
 * the main menu, drive spinners, fields and pickers, and produce bill photos by writing bytes to
 * the file the camera intent names. The tests cover sections per allowance, refused input, photos
 * that cannot be compressed or read, matching allowances by name and the day count for stays.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import utils.CommonMethods;
import utils.DatabaseDPM;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TAClaimTest extends AppTestBase {

    /**
     * These three are static and outlive a test. Without this reset, items from one test would be
     * previewed and sent in the next.
     */
    @Before
    public void noClaimInProgress() {
        PerviewTAClaimActivity.transportList = new ArrayList<>();
        PerviewTAClaimActivity.lodingDailyList = new ArrayList<>();
        PerviewTAClaimActivity.placeofvisit = null;
    }

    private TAClaimMasterActivity openClaim() throws Exception {
        // Logs in as user 11, taps tile 3 of the main screen and follows the started activity to
        // the claim screen.
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();
        clickTile(main, 3);
        final TAClaimMasterActivity claim = follow(main, TAClaimMasterActivity.class);
        // The transport spinner gets an adapter only once its data is loaded, so the screen is not
        // touched before then.
        waitUntil(() -> ((Spinner) claim.findViewById(R.id.sp_transport)).getAdapter() != null);
        return claim;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a date-time picker by tapping the view and presses OK on it. */
    private static void pickDateTime(View view) {
        // The latest dialog is taken to be the one this click opened. The looper is idled after
        // each click so the dialog shows and its OK callback writes the text.
        view.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /**
     * Depth-first walk that collects every DatePicker in layout order, so index 0 is the first
     * picker in the dialog.
     */
    private static void findDatePickers(View view, ArrayList<DatePicker> found) {
        if (view instanceof DatePicker) {
            found.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findDatePickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void claimIsPreviewedAndUploadedAndAnOverlappingOneGetsItsPeriod() throws Exception {
        TAClaimMasterActivity claim = openClaim();
        Spinner allowances = claim.findViewById(R.id.sp_allowance_list);
        // Positions 1, 2 and 3 are used below for travelling, daily and lodging items.
        assertEquals(4, allowances.getCount());
        assertEquals("Travelling Allowance", allowances.getItemAtPosition(1));
        assertEquals("Train", ((Spinner) claim.findViewById(R.id.sp_transport)).getItemAtPosition(2));

        type(claim, R.id.et_place_name, "Gaya");
        // The period runs from three days ago to today. from keeps its displayed text so it can be
        // compared with the sent periodVisitFromDate.
        pickDate(claim.findViewById(R.id.iv_from_date), LocalDate.now().plusDays(-3));
        pickDate(claim.findViewById(R.id.iv_to_date), LocalDate.now().plusDays(0));
        String from = text(claim, R.id.tv_from_date_period_of_visit);

        // a travelling item with its bill photographed
        select(claim, R.id.sp_allowance_list, 1);
        pickDateTime(claim.findViewById(R.id.tv_entered_date_dept));
        pickDateTime(claim.findViewById(R.id.tv_entered_time_arrival));
        String departure = text(claim, R.id.tv_entered_date_dept);
        assertFalse(departure.isEmpty() || text(claim, R.id.tv_entered_time_arrival).isEmpty());
        select(claim, R.id.sp_transport, 2);
        type(claim, R.id.et_from_travelling, "Patna");
        type(claim, R.id.et_to_travelling, "Gaya");
        type(claim, R.id.et_distance_travelling, "100");
        type(claim, R.id.et_amount_travelling, "350");
        // onCamera starts a camera intent carrying EXTRA_OUTPUT. The test writes a PNG to that
        // path and returns RESULT_OK, and the activity then shows the bill in iv_one.
        claim.onCamera(null);
        Intent camera = shadowOf(claim).getNextStartedActivity();
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(claim).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertNotNull(((ImageView) claim.findViewById(R.id.iv_one)).getDrawable());
        claim.findViewById(R.id.btn_add_ta_claim).performClick();

        // a second travelling item, without a bill
        pickDateTime(claim.findViewById(R.id.tv_entered_date_dept));
        pickDateTime(claim.findViewById(R.id.tv_entered_time_arrival));
        type(claim, R.id.et_from_travelling, "Gaya");
        type(claim, R.id.et_to_travelling, "Patna");
        type(claim, R.id.et_amount_travelling, "300");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();

        // a daily item, both times from the double picker
        select(claim, R.id.sp_allowance_list, 2);
        // This button opens one dialog with two date pickers. Only the first is moved two days
        // back; the second keeps its own date.
        claim.findViewById(R.id.iv_selected_date_dep).performClick();
        ArrayList<DatePicker> pickers = new ArrayList<>();
        Dialog twoDates = ShadowDialog.getLatestDialog();
        findDatePickers(twoDates.getWindow().getDecorView(), pickers);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        pickers.get(0).updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        ((AlertDialog) twoDates).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(claim, R.id.et_amount_rate, "500");
        type(claim, R.id.et_amount_daily, "1000");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();

        // a lodging item of 36 hours counts two days
        select(claim, R.id.sp_allowance_list, 3);
        ((TextView) claim.findViewById(R.id.tv_entered_date_dept)).setText("1 Dec 2026 08:00 AM");
        ((TextView) claim.findViewById(R.id.tv_entered_time_arrival)).setText("2 Dec 2026 08:00 PM");
        // This fixed span is 36 hours, which is 1.5 days by the clock, yet it is expected as days
        // 2.0 in the lodging JSON. Compare the 30-hour case in the last test, which gives 1.5.
        type(claim, R.id.et_amount_rate, "600");
        type(claim, R.id.et_amount_daily, "1200");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();

        claim.findViewById(R.id.btn_upload).performClick();
        PerviewTAClaimActivity preview = follow(claim, PerviewTAClaimActivity.class);
        // Daily and lodging items share one list, so each list shows two entries.
        assertEquals(2, ((ListView) preview.findViewById(R.id.listView_travelling)).getAdapter().getCount());
        assertEquals(2, ((ListView) preview.findViewById(R.id.listView_daily_loding)).getAdapter().getCount());
        assertTrue(text(preview, R.id.tv_place_of_visit).contains("Gaya"));

        // A successful submit empties the preview's travelling list and both static lists.
        preview.findViewById(R.id.btn_final_upload).performClick();
        String message = dialogMessage(null);
        assertTrue(message.startsWith("Successfully Submitted"));
        assertEquals(0, ((ListView) preview.findViewById(R.id.listView_travelling)).getAdapter().getCount());
        assertTrue(PerviewTAClaimActivity.transportList.isEmpty() && PerviewTAClaimActivity.lodingDailyList.isEmpty());
        // The first claim received must carry the period start as shown on screen, the departure
        // text as Datetime, id 2 for the Train entry at spinner position 2, and a non-empty bill
        // with isBillUploaded true.
        JSONObject sent = received("claims").get(0);
        assertEquals(from, sent.getString("periodVisitFromDate"));
        JSONObject travel = sent.getJSONArray("TravellingAllowance").getJSONObject(0);
        assertEquals(departure, travel.getString("Datetime"));
        assertEquals("2", travel.getString("modeofTransportId"));
        assertEquals("350", travel.getString("amount"));
        assertEquals("true", travel.getString("isBillUploaded"));
        assertFalse(travel.getString("billString").isEmpty());
        JSONObject unbilled = sent.getJSONArray("TravellingAllowance").getJSONObject(1);
        assertEquals("300", unbilled.getString("amount"));
        assertEquals("false", unbilled.getString("isBillUploaded"));
        // The daily item is sent as allowance 2 and the lodging item as 3, matching their spinner
        // positions. A daily item without a photo sends a null billString.
        JSONObject daily = sent.getJSONArray("dailyAllowance").getJSONObject(0);
        assertEquals("2", daily.getString("allowanceID"));
        assertEquals("1000", daily.getString("amount"));
        assertTrue(daily.isNull("billString"));
        JSONObject lodging = sent.getJSONArray("LodingAllowance").getJSONObject(0);
        assertEquals("3", lodging.getString("allowanceID"));
        assertEquals("2.0", lodging.getString("days"));

        // back on the claim screen the place and period stay; a lodging item over them is refused
        preview.onBackPressed();
        claim = follow(preview, TAClaimMasterActivity.class);
        final TAClaimMasterActivity second = claim;
        waitUntil(() -> ((Spinner) second.findViewById(R.id.sp_transport)).getAdapter() != null);
        assertEquals(from, text(claim, R.id.tv_from_date_period_of_visit));
        select(claim, R.id.sp_allowance_list, 3);
        pickDateTime(claim.findViewById(R.id.tv_entered_date_dept));
        pickDateTime(claim.findViewById(R.id.tv_entered_time_arrival));
        type(claim, R.id.et_amount_rate, "800");
        type(claim, R.id.et_amount_daily, "800");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();
        claim.findViewById(R.id.btn_upload).performClick();
        preview = follow(claim, PerviewTAClaimActivity.class);
        preview.findViewById(R.id.btn_final_upload).performClick();
        // The refusal quotes both ends of the period as displayed on the claim screen.
        assertEquals("A claim for " + from + " to " + text(claim, R.id.tv_to_date_value_period_of_visit) + " is already submitted",
                dialogMessage(message));
        // The refused item stays in the static list, and no second claim is received.
        assertEquals(1, PerviewTAClaimActivity.lodingDailyList.size());
        assertEquals(1, received("claims").size());
    }

    @Test
    public void sectionsFollowTheAllowanceAndEmptyOrFutureInputIsRefused() throws Exception {
        TAClaimMasterActivity claim = openClaim();
        View travelling = claim.findViewById(R.id.include_ta_claim);
        View daily = claim.findViewById(R.id.include_ta_claim_daily);
        assertEquals(View.GONE, travelling.getVisibility());
        assertEquals(View.GONE, daily.getVisibility());
        select(claim, R.id.sp_allowance_list, 1);
        assertEquals(View.VISIBLE, travelling.getVisibility());
        assertEquals(View.GONE, daily.getVisibility());
        select(claim, R.id.sp_allowance_list, 3);
        assertEquals(View.GONE, travelling.getVisibility());
        assertEquals(View.VISIBLE, daily.getVisibility());

        // A start date of tomorrow is refused with a toast, and the period field stays empty.
        pickDate(claim.findViewById(R.id.iv_from_date), LocalDate.now().plusDays(1));
        assertEquals("Please Select Day After Today", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(claim, R.id.tv_from_date_period_of_visit));

        // Upload with no items added only toasts; the preview is not started.
        claim.findViewById(R.id.btn_upload).performClick();
        assertEquals("Add Expense First", ShadowToast.getTextOfLatestToast());
        assertNotEquals(PerviewTAClaimActivity.class.getName(), nextActivity(claim));
    }

    /** Takes a photo with the camera, the camera writing the given bytes; returns the photo's file. */
    private static File photograph(TAClaimMasterActivity claim, byte[] bytes) throws Exception {
        claim.onCamera(null);
        Intent camera = shadowOf(claim).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The bytes are written after the camera intent and before its result, as a camera would,
        // so both readable and unreadable content can be fed in.
        Files.write(photo.toPath(), bytes);
        shadowOf(claim).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return photo;
    }

    @Test
    public void billPhotoAsksForStorageAndIsKeptOrLeftOutWhenItCannotBeCompressedOrRead() throws Exception {
        TAClaimMasterActivity claim = openClaim();
        type(claim, R.id.et_place_name, "Gaya");
        pickDate(claim.findViewById(R.id.iv_from_date), LocalDate.now().plusDays(-3));
        pickDate(claim.findViewById(R.id.iv_to_date), LocalDate.now());
        select(claim, R.id.sp_allowance_list, 1);

        // Storage is denied before the camera is asked for, so onCamera must request
        // WRITE_EXTERNAL_STORAGE. Everything is granted afterwards for the rest of the test.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        claim.onCamera(null);
        assertTrue(Arrays.asList(shadowOf(claim).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        grantAllPermissions();

        // the folder for compressed photos cannot be made, so the photo itself is kept
        File folder = new File(Environment.getExternalStorageDirectory(), "WDC");
        // A plain file named WDC sits where the folder for compressed photos would go, so that
        // folder cannot be made. The assert fails if an existing entry cannot be removed.
        assertTrue((!folder.exists() || folder.delete()) && folder.createNewFile());
        // A PNG is made in a temp file and its bytes are copied into the camera's output.
        File photo = photograph(claim, Files.readAllBytes(png(File.createTempFile("bill", ".png")).toPath()));
        assertTrue(photo.exists());
        assertNotNull(((ImageView) claim.findViewById(R.id.iv_one)).getDrawable());
        type(claim, R.id.et_amount_travelling, "350");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();

        // a photo that cannot be read goes as no bill
        photograph(claim, "not an image".getBytes());
        type(claim, R.id.et_amount_travelling, "300");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();

        claim.findViewById(R.id.btn_upload).performClick();
        follow(claim, PerviewTAClaimActivity.class).findViewById(R.id.btn_final_upload).performClick();
        assertTrue(dialogMessage(null).startsWith("Successfully Submitted"));
        // The first item sends its uncompressed photo as the bill. The unreadable second photo is
        // sent with isBillUploaded false and a null billString.
        JSONObject kept = received("claims").get(0).getJSONArray("TravellingAllowance").getJSONObject(0);
        assertEquals("true", kept.getString("isBillUploaded"));
        assertFalse(kept.getString("billString").isEmpty());
        JSONObject unread = received("claims").get(0).getJSONArray("TravellingAllowance").getJSONObject(1);
        assertEquals("false", unread.getString("isBillUploaded"));
        assertTrue(unread.isNull("billString"));
    }

    @Test
    public void anAllowanceNamedTravelIsAddedAsTravel() throws Exception {
        openClaim();
        ContentValues name = new ContentValues();
        name.put("allowancen", "Travel Allowance");
        // Renames allowance 1 in the master and builds a fresh claim screen so the new name is
        // read. Picking it must still show the travelling section and add to transportList only.
        assertTrue(DatabaseDPM.updateAllRow("AllowanceMaster", name, "id = '1'"));
        final TAClaimMasterActivity claim = Robolectric.buildActivity(TAClaimMasterActivity.class).setup().get();
        waitUntil(() -> ((Spinner) claim.findViewById(R.id.sp_transport)).getAdapter() != null);
        select(claim, R.id.sp_allowance_list, 1);
        assertEquals(View.VISIBLE, claim.findViewById(R.id.include_ta_claim).getVisibility());
        type(claim, R.id.et_amount_travelling, "350");
        claim.findViewById(R.id.btn_add_ta_claim).performClick();
        assertEquals(1, PerviewTAClaimActivity.transportList.size());
        assertTrue(PerviewTAClaimActivity.lodingDailyList.isEmpty());
    }

    @Test
    public void allowanceDaysCountLongStaysAndRoundAQuarterDayUpToAHalf() {
        // getTotalDays takes two display-format date-times and returns days as text. Exactly
        // thirty days apart gives 30.0. Thirty hours, which is 1.25 days, gives 1.5, so a quarter
        // day is rounded up to a half.
        CommonMethods methods = new CommonMethods(app);

        assertEquals("30.0", methods.getTotalDays("1 Dec 2026 08:00 AM", "31 Dec 2026 08:00 AM"));
        assertEquals("1.5", methods.getTotalDays("1 Dec 2026 08:00 AM", "2 Dec 2026 02:00 PM"));
    }
}
