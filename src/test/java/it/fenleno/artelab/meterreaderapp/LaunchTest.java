/*
 * Robolectric tests of what MainActivity does at launch and from its drawer: the controls shown,
 * the launch counter kept in SharedPreferences, the tutorial on the first launch, the rate dialog
 * and where its buttons lead, and the contact, about and tutorial screens. The "numRun" counter in
 * the "prefs" file decides when the tutorial and the rate dialog appear, so tests write it before
 * launching to jump to a given launch. Started intents and dialogs are read through Robolectric
 * shadows.
 */
package it.fenleno.artelab.meterreaderapp;

import static it.fenleno.artelab.meterreaderapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.fenleno.artelab.meterreaderapp.activities.AboutUsActivity;
import it.fenleno.artelab.meterreaderapp.activities.MainActivity;
import it.fenleno.artelab.meterreaderapp.activities.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The same "prefs" file the activity writes; tests both seed it and check it.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);

    @Test
    public void mainScreenShowsItsControlsAndCountsTheLaunch() {
        MainActivity activity = launch();

        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(toolbarMenu(activity).findItem(R.id.sign_in).isVisible());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) {
            titles.append(drawer.getItem(i).getTitle()).append(',');
        }
        // The titles must appear in exactly this order, so reordering the drawer menu breaks this
        // check.
        assertEquals("Contact us,About us,Show all images,Rate app,Tutorial,Sign in,Sign out,", titles.toString());
        for (int id : new int[]{R.id.buttonOpenImg, R.id.buttonTakePicture, R.id.buttonProcessPicture}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With no read done yet, the value, the tick and the label are all hidden.
        for (int id : new int[]{R.id.meterView, R.id.tick_correct, R.id.textViewLabel}) {
            assertFalse(activity.findViewById(id).isShown());
        }
        // Each launch adds one to numRun: 1 after the first launch, 2 after the second.
        assertEquals(1, prefs.getInt("numRun", 0));
        launch();
        assertEquals(2, prefs.getInt("numRun", 0));
    }

    @Test
    public void onlyTheFirstLaunchStartsTheTutorial() {
        MainActivity first = launch();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The second launch starts nothing, so the tutorial appears only while numRun is 1.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void rateDialogFromTheFifthLaunchUntilRated() {
        // From 3, the next launch makes the count 4 and shows no dialog; the launch after that
        // makes it 5 and shows the dialog.
        prefs.edit().putInt("numRun", 3).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        launch();
        Dialog later = ShadowDialog.getLatestDialog();
        assertEquals("If you like Meter Reader, please take a moment to rate it.",
                ((TextView) later.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog without setting hasRated, so the sixth launch
        // shows a new dialog, checked by assertNotSame.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(later.isShowing());
        assertFalse(prefs.getBoolean("hasRated", false));

        MainActivity activity = launch();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotSame(later, rate);
        // The positive button opens the store page by package and sets hasRated, after which a
        // launch shows no dialog even though the count keeps rising.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=it.fenleno.artelab.meterreaderapp"), market.getData());
        assertTrue(prefs.getBoolean("hasRated", false));

        // Cleared so that a null latest dialog means the next launch showed none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateNowFallsBackToTheWebPageWithoutAStore() {
        // With 7 stored, the launch makes the count 8, so the rate dialog is due.
        prefs.edit().putInt("numRun", 7).putBoolean("tutorial", false).apply();
        // checkActivities makes starting an intent fail when no activity resolves it, so the store
        // URI fails and the app falls back to the web URI, which the browser registered below
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=it.fenleno.artelab.meterreaderapp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        MainActivity activity = launch();
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(prefs.getBoolean("hasRated", false));
    }

    @Test
    public void drawerOpensContactAboutAndTutorial() {
        MainActivity activity = launch();
        // Drops the tutorial intent from the first launch so the drawer's intents come next.
        shadowOf(activity).clearNextStartedActivities();

        drawerItem(activity, R.id.contact_us);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Contact us starts a chooser, and the email intent is wrapped in its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:contact@meterreader.example"), email.getData());
        ComponentName mailApp = new ComponentName("mail", "Mail");
        // A mail app is registered for ACTION_SENDTO with the mailto scheme; finding exactly one
        // match shows the wrapped intent uses that action and scheme.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        assertEquals(1, activity.getPackageManager().queryIntentActivities(email, 0).size());
        assertEquals("Meter Reader", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello, I would like some information about Meter Reader.", email.getStringExtra(Intent.EXTRA_TEXT));

        drawerItem(activity, R.id.about_us);
        Intent about = shadowOf(activity).getNextStartedActivity();
        // Building the activity from the started intent and finding its text checks that the
        // drawer opened this screen.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertTrue(shown(aboutUs, "Meter Reader reads the value of a gas meter from its picture"));

        drawerItem(activity, R.id.launch_tutorial);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        TutorialActivity steps = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        assertTrue(shown(steps, "1. Open a picture of your gas meter, or take one."));
        assertTrue(shown(steps, "4. If the value is wrong, correct it and press the tick to save it."));
    }

    /**
     * findViewsWithText matches views whose text contains the string, ignoring case; only the
     * first match is checked for being shown, and none found gives false.
     */
    private static boolean shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

}
