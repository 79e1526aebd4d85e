/*
 * Checks the profile screen that a logged-in user opens from the drawer. It checks that the screen
 * shows the user's name and district, that a valid password change reaches the local UserDetails
 * table, that three kinds of bad input are refused with their messages and leave the stored
 * password unchanged, and that a gallery picture becomes the profile image.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import utils.DatabaseDPM;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeDetailsTest extends AppTestBase {

    private ChangeDetailsActivity openProfile() throws Exception {
        // Current password patna@123 for user dpm.patna in district 1, which the later assertions
        // compare against.
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();
        clickDrawer(main, R.id.nav_profile);
        return follow(main, ChangeDetailsActivity.class);
    }

    /**
     * Fills the three password fields, submits them and returns the text of the next dialog. The
     * before argument must be the previous message, so the wait skips a dialog that is still
     * showing from the last call.
     */
    private static String change(ChangeDetailsActivity profile, String current, String newPassword, String confirm, String before) throws Exception {
        ((EditText) profile.findViewById(R.id.et_current_pass)).setText(current);
        ((EditText) profile.findViewById(R.id.et_new_pass)).setText(newPassword);
        ((EditText) profile.findViewById(R.id.et_confirm_new_pass)).setText(confirm);
        // Passing a null view works only while the handler does not read its argument.
        profile.onChange(null);
        return dialogMessage(before);
    }

    private static String localPassword() {
        // Reads the password from the local table, so the check sees what the app stored rather
        // than what the screen shows.
        Cursor row = DatabaseDPM.getAllRows("UserDetails", "userID = 'dpm.patna'");
        String password = row.getString(row.getColumnIndex("password"));
        row.close();
        return password;
    }

    @Test
    public void profileShowsUserAndAValidChangeIsSavedOnBothSides() throws Exception {
        ChangeDetailsActivity profile = openProfile();
        assertEquals("Ravi Kumar", ((TextView) profile.findViewById(R.id.tv_name_of_ps_data)).getText().toString());
        assertEquals("Patna", ((TextView) profile.findViewById(R.id.tv_counsellor_name)).getText().toString());

        ((EditText) profile.findViewById(R.id.et_current_pass)).setText("patna@123");
        ((EditText) profile.findViewById(R.id.et_new_pass)).setText("patna@456");
        ((EditText) profile.findViewById(R.id.et_confirm_new_pass)).setText("patna@456");
        profile.onChange(null);
        // A valid change shows a confirmation first; the change happens only after its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("Password changed", dialogMessage(null));
        assertEquals("patna@456", localPassword());
    }

    @Test
    public void wrongCurrentEmptyNewAndUnequalPasswordsAreRefused() throws Exception {
        ChangeDetailsActivity profile = openProfile();

        String message = change(profile, "patna@000", "patna@456", "patna@456", null);
        assertEquals("Enter Current Password does not Matched!", message);
        // Each case passes on the last message, so the wait moves on only when new dialog text
        // appears.
        message = change(profile, "patna@123", "", "patna@456", message);
        assertEquals("Enter New Password!", message);
        message = change(profile, "patna@123", "patna@456", "patna@789", message);
        assertEquals("Enter new Password and Confirm Password not Matched!", message);
        // None of the refused attempts may change the stored password.
        assertEquals("patna@123", localPassword());
    }

    @Test
    public void photoFromGalleryBecomesTheProfileImage() throws Exception {
        ChangeDetailsActivity profile = openProfile();
        ImageView image = profile.findViewById(R.id.profile_image);

        image.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = png(File.createTempFile("profile", ".png"));
        // Returns a file URI to a 40 x 30 PNG as the gallery's result.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        // A width of 40 shows the picked picture was set at its own size.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
