/*
 * Checks the portal's list end to end under Robolectric, using Launcher's helpers to install
 * packages, start the app and read rows. The tests cover the two fixed rows with logo, name and
 * slogan, the Open or Download label chosen by whether each row's package is installed, and what a
 * click starts in each case. They also cover relabelling when the activity resumes and the toast
 * shown when a launch or the package scan fails. Each test sets up the package manager before
 * launch() or before a resume, because the labels are read from that state then.
 */
package com.pelvatix.android.videocallingportal;

import static com.pelvatix.android.videocallingportal.Launcher.button;
import static com.pelvatix.android.videocallingportal.Launcher.install;
import static com.pelvatix.android.videocallingportal.Launcher.launch;
import static com.pelvatix.android.videocallingportal.Launcher.row;
import static com.pelvatix.android.videocallingportal.Launcher.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCallingPortalTest {

    @Test
    public void showsOneRowPerAppWithLogoNameAndSlogan() {
        Activity portal = launch().get();

        // Nothing is installed here, so two rows show that the list is fixed and not built from
        // installed packages.
        assertEquals(2, ((VideoCallingPortal) portal).getListView().getChildCount());
        assertRow(portal, 0, "ooVoo", "Free HD video chat, with up to 12 friends", R.drawable.oovoo);
        assertRow(portal, 1, "Tango", "Make free Video Calls, and send free Video Messages!", R.drawable.tango);
    }

    @Test
    public void buttonReadsOpenForAnInstalledAppAndDownloadForAMissingOne() {
        // Only the first row's package is installed, so row 0 reads Open and row 1 Download.
        install("com.oovoo", true);
        Activity portal = launch().get();
        assertEquals("Open", button(portal, 0).getText());
        assertEquals("Download", button(portal, 1).getText());

        // Removing the first package and installing the second, then relaunching, flips both
        // labels, so the label follows install state and not row position.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.oovoo");
        install("com.sgiggle.production", true);
        portal = launch().get();
        assertEquals("Download", button(portal, 0).getText());
        assertEquals("Open", button(portal, 1).getText());
    }

    @Test
    public void openStartsTheInstalledAppsLaunchIntent() {
        install("com.oovoo", true);
        install("com.sgiggle.production", true);
        Activity portal = launch().get();

        button(portal, 0).performClick();
        // install() named the activity Main under the package, which flattenToShortString shortens
        // to the "/.Main" form.
        assertEquals("com.oovoo/.Main", shadowOf(portal).getNextStartedActivity().getComponent().flattenToShortString());
        button(portal, 1).performClick();
        assertEquals("com.sgiggle.production/.Main",
                shadowOf(portal).getNextStartedActivity().getComponent().flattenToShortString());
    }

    @Test
    public void downloadOpensTheStorePageInANewTask() {
        // With nothing installed, row 0 reads Download, so its click takes the store path.
        Activity portal = launch().get();

        button(portal, 0).performClick();
        Intent started = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.oovoo"), started.getData());
        // Comparing the whole flags value requires FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void returningToTheAppRebuildsTheButtons() {
        ActivityController<? extends Activity> controller = launch();
        assertEquals("Download", button(controller.get(), 0).getText());

        install("com.oovoo", true);
        // Pausing and resuming the same controller, with no relaunch, must re-read install state,
        // so row 0 flips from Download to Open and back again after removal.
        controller.pause().resume();
        assertEquals("Open", button(controller.get(), 0).getText());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.oovoo");
        controller.pause().resume();
        assertEquals("Download", button(controller.get(), 0).getText());
    }

    @Test
    public void openForAnAppWithNoLaunchActivityStartsNothingAndShowsAToast() {
        // Installed without a launcher activity, the package counts as present, so the button
        // reads Open, yet no launch intent exists for it.
        install("com.oovoo", false);
        Activity portal = launch().get();

        button(portal, 0).performClick();
        // Null shows the click started nothing, and the toast below is the only result.
        assertNull(shadowOf(portal).getNextStartedActivity());
        assertEquals("There is a problem with the application, please try again later.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureWhileBuildingTheListShowsAToast() {
        // FailingPortal throws while the list is built during setup. The test expects the activity
        // to catch the failure and show the toast instead of letting setup fail.
        Robolectric.buildActivity(FailingPortal.class).setup();

        assertEquals("There is a problem with the application, please try again later.",
                ShadowToast.getTextOfLatestToast());
    }

    /** The app with a package scan that fails, as when the package manager cannot answer. */
    public static class FailingPortal extends VideoCallingPortal {
        /**
         * Every call to the scan throws, so each setup of this subclass goes down the failure
         * path.
         */
        @Override
        public void checkPackageExistence() {
            throw new IllegalStateException("package manager unavailable");
        }
    }

    private static void assertRow(Activity portal, int position, String name, String slogan, int logo) {
        View row = row(portal, position);
        assertEquals(name, text(row, R.id.list_item_text));
        assertEquals(slogan, text(row, R.id.list_item_subtext));
        // getCreatedFromResId reports which drawable resource the logo was loaded from, so the
        // logo is matched by resource id and not by pixels.
        assertEquals(logo, shadowOf(((ImageView) row.findViewById(R.id.View01)).getDrawable()).getCreatedFromResId());
    }
}
