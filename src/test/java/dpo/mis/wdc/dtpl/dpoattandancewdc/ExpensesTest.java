/*
 * Runs the expense screen end to end. Each test opens the screen from the drawer and waits for its
 * head spinners to fill. It then picks a payment date, amount and details, and may attach a bill
 * through the camera dialog's first option. Each check reads the result dialog or toast, the
 * cleared form, and the body recorded under "expenses". One test blanks the shared static URL
 * scheme so that loading fails, and restores it afterwards. Another checks that a bill picked on
 * one instance of the screen is not sent by a later one.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import utils.APIurls;

/**
 * Native graphics gives the tests real bitmap handling, which the bill photo checks on the
 * ImageView rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpensesTest extends AppTestBase {

    /**
     * The head spinners get their adapter only after loading, so the screen is returned once the
     * main head spinner has one; the head counts asserted later depend on this wait.
     */
    private ActivityExpencesActivity openExpenses() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();
        clickDrawer(main, R.id.nav_expenses_details);
        final ActivityExpencesActivity expenses = follow(main, ActivityExpencesActivity.class);
        waitUntil(() -> ((Spinner) expenses.findViewById(R.id.sp_mainHead)).getAdapter() != null);
        return expenses;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after setSelection lets the spinner's posted selection callback run before the next
     * step reads or sets dependent spinners.
     */
    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    @Test
    public void expenseWithBillIsSubmittedAndTheFormCleared() throws Exception {
        ActivityExpencesActivity expenses = openExpenses();
        // These counts and the sub-component item at position 3 come from the recorded head data;
        // the selections below depend on these positions.
        assertEquals(2, ((Spinner) expenses.findViewById(R.id.sp_mainHead)).getCount());
        assertEquals(3, ((Spinner) expenses.findViewById(R.id.sp_sub_head)).getCount());
        assertEquals(3, ((Spinner) expenses.findViewById(R.id.sp_component)).getCount());
        Spinner subComponents = expenses.findViewById(R.id.sp_sub_component);
        assertEquals("Block Level Workshop", subComponents.getItemAtPosition(3));
        // In this data each sent id is the chosen position plus one: main head 1 gives 2, sub head
        // 2 gives 3, component 2 gives 3 and sub-component 3 gives 4, as the asserts on the sent
        // body show.
        select(expenses, R.id.sp_mainHead, 1);
        select(expenses, R.id.sp_sub_head, 2);
        select(expenses, R.id.sp_component, 2);
        select(expenses, R.id.sp_sub_component, 3);

        // Yesterday is an accepted payment date; its displayed text is kept so it can be compared
        // with the success message.
        pickDate(expenses.findViewById(R.id.tv_cal_last_rec_date), LocalDate.now().plusDays(-1));
        String date = ((TextView) expenses.findViewById(R.id.tv_cal_last_rec_date)).getText().toString();
        EditText amount = expenses.findViewById(R.id.et_amount);
        amount.setText("250");
        ((EditText) expenses.findViewById(R.id.et_brief_details)).setText("Block workshop hall");
        // The camera dialog's first item picks from the gallery; the started gallery intent is
        // then answered with a file Uri to a temporary PNG.
        expenses.onCamera(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        Intent gallery = shadowOf(expenses).getNextStartedActivity();
        File bill = png(File.createTempFile("bill", ".png"));
        shadowOf(expenses).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill)));
        idle();
        ImageView photo = expenses.findViewById(R.id.iv_one);
        // A drawable on the photo view shows the bill was loaded before submitting.
        assertNotNull(photo.getDrawable());

        expenses.findViewById(R.id.btn_submit).performClick();
        // After a successful save the date, the amount and the photo are cleared, so a second
        // submit does not resend them.
        assertEquals("Expense of 250 on " + date + " saved", dialogMessage(null));
        assertEquals("", ((TextView) expenses.findViewById(R.id.tv_cal_last_rec_date)).getText().toString());
        assertEquals("", amount.getText().toString());
        assertNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
        JSONObject sent = received("expenses").get(0);
        assertEquals("2", sent.getString("mainHeadId"));
        assertEquals("3", sent.getString("submainHeadId"));
        assertEquals("3", sent.getString("componentId"));
        assertEquals("4", sent.getString("subComponentId"));
        assertEquals("Block workshop hall", sent.getString("details"));
        // The bill attached above must travel in the request as a non-empty image field.
        assertFalse(sent.getString("imageUpload").isEmpty());
    }

    @Test
    public void missingDateOrAmountIsRefused() throws Exception {
        ActivityExpencesActivity expenses = openExpenses();
        EditText amount = expenses.findViewById(R.id.et_amount);
        amount.setText("250");
        ((EditText) expenses.findViewById(R.id.et_brief_details)).setText("Block workshop hall");

        expenses.findViewById(R.id.btn_submit).performClick();
        // Submitting with no date is refused first, before the amount is checked.
        assertEquals("Please Select date of payment", ShadowToast.getTextOfLatestToast());

        // A future date is rejected and the date text is left empty, so the earlier refusal still
        // applies.
        pickDate(expenses.findViewById(R.id.tv_cal_last_rec_date), LocalDate.now().plusDays(1));
        assertEquals("Please Select Day Before Today", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) expenses.findViewById(R.id.tv_cal_last_rec_date)).getText().toString());

        pickDate(expenses.findViewById(R.id.tv_cal_last_rec_date), LocalDate.now());
        // Today's date is picked but the amount is emptied, so the refusal moves to the amount
        // field's error.
        amount.setText("");
        expenses.findViewById(R.id.btn_submit).performClick();
        assertEquals("please enter expense amount of activity. ", amount.getError().toString());

        // Idling first lets any posted request run, so an empty list proves nothing was sent.
        idle();
        assertTrue(received("expenses").isEmpty());
    }

    @Test
    public void submittingWhenTheHeadsDidNotLoadIsRefused() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();
        // getScheme is static and shared by every screen, so it is saved here and restored in the
        // finally block; otherwise later tests would keep failing to load.
        String scheme = APIurls.getScheme;
        APIurls.getScheme = "";
        try {
            clickDrawer(main, R.id.nav_expenses_details);
            ActivityExpencesActivity expenses = follow(main, ActivityExpencesActivity.class);
            // With the heads not loaded, opening shows the failure dialog, and submitting a form
            // that is otherwise complete is still refused with the same text as a toast.
            assertEquals("Data not found, Please try again.", dialogMessage(null));
            pickDate(expenses.findViewById(R.id.tv_cal_last_rec_date), LocalDate.now().plusDays(-1));
            ((EditText) expenses.findViewById(R.id.et_amount)).setText("250");
            ((EditText) expenses.findViewById(R.id.et_brief_details)).setText("Block workshop hall");

            expenses.findViewById(R.id.btn_submit).performClick();
            assertEquals("Data not found, Please try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            APIurls.getScheme = scheme;
        }
        idle();
        assertTrue(received("expenses").isEmpty());
    }

    @Test
    public void galleryAsksForStorageAndABillLeftUnsentIsNotSentLater() throws Exception {
        ActivityExpencesActivity expenses = openExpenses();
        // With storage denied, the gallery choice requests the permission instead of opening the
        // gallery.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        expenses.onCamera(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(Arrays.asList(shadowOf(expenses).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // Once granted, the same choice opens the gallery, a bill is picked, and the screen is
        // left by back without submitting.
        grantAllPermissions();
        expenses.onCamera(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        Intent gallery = shadowOf(expenses).getNextStartedActivity();
        shadowOf(expenses).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(File.createTempFile("bill", ".png")))));
        idle();
        expenses.onBackPressed();

        // opened again, an expense without a bill goes without one
        final ActivityExpencesActivity again = Robolectric.buildActivity(ActivityExpencesActivity.class).setup().get();
        waitUntil(() -> ((Spinner) again.findViewById(R.id.sp_mainHead)).getAdapter() != null);
        pickDate(again.findViewById(R.id.tv_cal_last_rec_date), LocalDate.now().plusDays(-1));
        ((EditText) again.findViewById(R.id.et_amount)).setText("250");
        ((EditText) again.findViewById(R.id.et_brief_details)).setText("Block workshop hall");
        again.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogMessage(null).startsWith("Expense of 250"));
        // isNull holds whether the field is absent or JSON null, so either way no image came from
        // the first instance.
        assertTrue(received("expenses").get(0).isNull("imageUpload"));
    }
}
