/*
 * Checks where the logged-in dashboard leads, using Robolectric: each test signs in as the same
 * user, builds a fresh main screen, then presses a tile, a drawer item or the back key. It then
 * asserts which screen was started next and whether the screen it came from is finishing. The tile
 * and drawer checks pair parallel arrays by index, so their order must follow the dashboard's
 * layout. The back-key test relies on the main looper's fake clock, which pressBack and idleFor
 * advance.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DashboardTest extends AppTestBase {

    /**
     * Sends a full down-then-up back key pair, then drains the main looper so that any posted
     * work, such as finishing or showing a toast, has run before the caller asserts.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tilesAndDrawerOpenTheirScreens() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        // Entry i is the screen that tile i must open. Position 4, the leave screen, is used again
        // at the end of this test.
        Class<?>[] tiles = {MarkAttendanceActivity.class, OpratorAttaindanceActivity.class, TourPlanEntryActivity.class,
                TAClaimMasterActivity.class, ElClSlActivity.class, AtaindanceDetailActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            // A new dashboard is built on each pass because every tile click finishes the
            // dashboard it came from.
            MainActivity main = main();
            clickTile(main, i);
            assertEquals("tile " + i, tiles[i].getName(), nextActivity(main));
            assertTrue(main.isFinishing());
        }
        // items and screens are matched by index, so both arrays must keep the same length and
        // order.
        int[] items = {R.id.nav_attendance, R.id.nav_tour_plan_review, R.id.nav_daily_entry, R.id.nav_expenses_details, R.id.nav_profile};
        Class<?>[] screens = {AtaindanceDetailActivity.class, TourPlanReviewActivity.class, DailyBasicEntryActivity.class,
                ActivityExpencesActivity.class, ChangeDetailsActivity.class};
        for (int i = 0; i < items.length; i++) {
            MainActivity main = main();
            clickDrawer(main, items[i]);
            assertEquals(screens[i].getName(), nextActivity(main));
        }

        MainActivity main = main();
        clickTile(main, 4);
        // The leave screen that tile 4 started, so that back can be pressed on it.
        ElClSlActivity leave = follow(main, ElClSlActivity.class);
        // Back from the leave screen must start the dashboard again and close the leave screen,
        // not just pop it.
        pressBack(leave);
        assertEquals(MainActivity.class.getName(), nextActivity(leave));
        assertTrue(leave.isFinishing());
    }

    @Test
    public void backOnceWarnsAndBackTwiceLeavesForHome() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();

        pressBack(main);
        // Two seconds of fake time pass after the first press, so the next press counts as a first
        // press again and only warns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextActivity(main));
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());

        // A press with no time passed since the warning starts the home intent and finishes the
        // dashboard.
        pressBack(main);
        assertEquals(Intent.ACTION_MAIN, nextActivity(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutUserIdLogsOutToLogin() throws Exception {
        // No user is stored, so the dashboard must send the user back to login and close itself.
        runSplash();

        MainActivity main = main();

        assertEquals(LoginActivity.class.getName(), nextActivity(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareOpensSendTextChooser() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();
        clickDrawer(main, R.id.nav_share);

        // Share leaves the dashboard open; the started intent is a chooser that wraps the real
        // send intent in its extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noticeOpensAndBackReturnsToMain() throws Exception {
        loggedInAs("11", "dpm.patna", "patna@123", "1", "Ravi Kumar");
        MainActivity main = main();
        clickDrawer(main, R.id.nav_notice);
        NoticeActivity notice = follow(main, NoticeActivity.class);

        // Back from the notice screen must reopen the dashboard and finish the notice screen.
        pressBack(notice);

        assertEquals(MainActivity.class.getName(), nextActivity(notice));
        assertTrue(notice.isFinishing());
    }
}
