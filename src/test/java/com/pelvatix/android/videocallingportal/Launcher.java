/*
 * Drives the app under Robolectric the way a device launcher would, and provides static helpers
 * that the tests reuse. start() reads the comma-separated installed system property and registers
 * each package through install(). It then starts the manifest's launcher activity through launch()
 * and walks the list's child views with row() and text() to print each row. All helpers assume the
 * started activity is a ListActivity whose rows hold list_item_text, list_item_subtext and button1
 * views.
 */
package com.pelvatix.android.videocallingportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stands in for the phone, which Robolectric plays here: it installs the apps named in
 * -Dinstalled, starts the app from its manifest's launcher entry, prints each row of the screen
 * and, with -Dtap=N, taps row N's button and prints the activity start that followed.
 *
 *     mvn -q test -Dtest=Launcher -Dinstalled=com.oovoo -Dtap=1
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // With the property unset, the empty default splits into one empty entry, which the
        // isEmpty check skips; doubled commas are skipped the same way, so "a,,b" installs only a
        // and b.
        for (String packageName : System.getProperty("installed", "").split(",")) {
            if (!packageName.isEmpty()) {
                install(packageName, true);
            }
        }
        // launch() has already taken the activity through setup(), so get() returns an activity
        // that is resumed and showing its list.
        Activity portal = launch().get();
        for (int position = 0; position < ((ListActivity) portal).getListView().getChildCount(); position++) {
            View row = row(portal, position);
            System.out.println("row " + position + ": " + text(row, R.id.list_item_text) + " | "
                    + text(row, R.id.list_item_subtext) + " | [" + text(row, R.id.button1) + "]");
        }
        String tap = System.getProperty("tap");
        if (tap != null && !tap.isEmpty()) {
            // The tap value is a zero-based row index, so -Dtap=1 clicks the second row; a
            // non-numeric value makes parseInt throw and fails the run.
            button(portal, Integer.parseInt(tap)).performClick();
            // getNextStartedActivity consumes the recorded start, so null here means the click
            // started no activity at all.
            Intent started = shadowOf(portal).getNextStartedActivity();
            if (started == null) {
                System.out.println("tap row " + tap + ": nothing started");
            } else {
                // An intent may name its target by component or only by package, so the printout
                // falls back to the package when there is no component.
                ComponentName component = started.getComponent();
                System.out.println("tap row " + tap + ": started action=" + started.getAction()
                        + " data=" + started.getData()
                        + " target=" + (component != null ? component.flattenToShortString() : started.getPackage())
                        + " flags=0x" + Integer.toHexString(started.getFlags()));
            }
        }
    }

    /** Installs an app on the phone; a launchable one has an activity that a launcher starts. */
    static void install(String packageName, boolean launchable) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        packageManager.installPackage(app);
        // Without this block the package counts as installed but has no launch activity. With it,
        // a Main activity under the package gets a MAIN/LAUNCHER filter, which is what
        // getLaunchIntentForPackage looks for.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /** Starts the app as a launcher does: the launch intent for its own package, from the manifest. */
    static ActivityController<? extends Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // This is the same MAIN/LAUNCHER lookup that install() prepares for other packages,
        // applied here to the app's own package as its manifest declares it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        try {
            Class<? extends Activity> activity =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the activity visible. Callers that keep
            // the returned controller can drive further lifecycle steps on the same activity.
            return Robolectric.buildActivity(activity, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Row N as the screen shows it, once the pending layout has run. */
    static View row(Activity portal, int position) {
        // Idling runs queued main-looper work, so list rows that are still waiting on layout exist
        // before getChildAt is asked for them.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListActivity) portal).getListView().getChildAt(position);
    }

    static Button button(Activity portal, int position) {
        // Every row carries its own button1, so the row index picks the button.
        return (Button) row(portal, position).findViewById(R.id.button1);
    }

    static String text(View row, int id) {
        // The id must name a TextView inside the row, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
