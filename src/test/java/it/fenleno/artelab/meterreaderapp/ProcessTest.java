/*
 * Robolectric tests of processing a picture: the progress dialog, showing the value read,
 * recording the read in Firebase and in Room, correcting it with the tick, a read with no value,
 * an unreachable service, processing with no picture, and the read limit. process() does the
 * shared steps in order (start the service, launch, sign in, open an image, press Process) and
 * returns the newest dialog. Files the service received are checked in serviceFolder, and Room
 * rows through the DAO opened in setUp.
 */
package it.fenleno.artelab.meterreaderapp;

import static it.fenleno.artelab.meterreaderapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.TextView;

import com.alexzaitsev.meternumberpicker.MeterView;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;
import it.fenleno.artelab.meterreaderapp.dbRoom.DaoAccess;
import it.fenleno.artelab.meterreaderapp.dbRoom.Image;
import it.fenleno.artelab.meterreaderapp.dbRoom.MeterReadingDatabase;
import it.fenleno.artelab.meterreaderapp.firebase.ImageProcess;

@RunWith(RobolectricTestRunner.class)
public class ProcessTest {
    private MainActivity activity;
    private DaoAccess dao;
    /**
     * The number of files in serviceFolder just before Process is pressed, so the limit test can
     * show nothing was uploaded.
     */
    private int storedBefore;

    @Before
    public void setUp() {
        resetStandIns();
        dao = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MeterReadingDatabase.class,
                MainActivity.DATABASE_NAME).allowMainThreadQueries().build().daoAccess();
    }

    /** Signs in, opens an image and presses Process, returning the dialog it shows. */
    private Dialog process(String serviceValue) throws Exception {
        // The value the service should answer with; null gives a status other than OK, as the test
        // of an empty value shows.
        startService(serviceValue);
        activity = launch();
        signIn(activity);
        openImage(activity);
        storedBefore = serviceFolder.list().length;
        click(activity, R.id.buttonProcessPicture);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void readValueIsShownAndStoredInBothDatabases() throws Exception {
        Dialog processing = process(VALUE);
        assertEquals("Processing the picture…", shadowOf((ProgressDialog) processing).getMessage());
        // The wait ends once the Room row exists; the checks below then cover the dialog, the
        // screen and Firebase.
        waitFor(() -> dao.fetchAllImages().size() == 1);

        assertFalse(processing.isShowing());
        MeterView meterView = (MeterView) activity.findViewById(R.id.meterView);
        assertEquals(Integer.parseInt(VALUE), meterView.getValue());
        assertTrue(meterView.isShown() && activity.findViewById(R.id.tick_correct).isShown()
                && activity.findViewById(R.id.textViewLabel).isShown());
        Map<String, Object> read = onlyRead();
        assertEquals(EMAIL, read.get("accountEmail"));
        assertEquals("OK", read.get("status"));
        assertEquals(VALUE, read.get("readValue"));
        String filename = (String) read.get("returnedFilename");
        // The returned filename starts with the value and an underscore, which the tick test
        // relies on when it renames the file.
        assertTrue(filename.startsWith(VALUE + "_"));
        Image row = dao.fetchAllImages().get(0);
        assertEquals(Integer.parseInt(VALUE), row.getReadValue());
        // The image stored in Room is byte for byte the file the service received.
        assertArrayEquals(Files.readAllBytes(new File(serviceFolder, filename).toPath()),
                Base64.decode(row.getImageEncoded(), Base64.DEFAULT));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("image_processed")));
    }

    @Test
    public void tickSendsACorrectedValueOnlyWhenItChanged() throws Exception {
        process(VALUE);
        // The tick updates the row whose id the app got back from the insert.
        waitFor(() -> ShadowLog.getLogsForTag("InternalDb").stream().anyMatch(log -> log.msg.equals("Image inserted into DB!")));
        String filename = (String) onlyRead().get("returnedFilename");

        ((MeterView) activity.findViewById(R.id.meterView)).setText("4712");
        click(activity, R.id.tick_correct);
        assertEquals("Value changed", ShadowToast.getTextOfLatestToast());
        File renamed = new File(serviceFolder, filename.replace(VALUE + "_", "4712_"));
        waitFor(() -> renamed.exists() && dao.fetchAllImages().get(0).getReadValue() == 4712);

        // The value now matches the saved one, so a second press changes nothing.
        click(activity, R.id.tick_correct);
        assertEquals("Value not changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherStatusStoresAnEmptyValueAndSaysNothingWasRead() throws Exception {
        process(null);
        waitFor(() -> ShadowToast.showedToast("No value could be read from the picture"));

        // A read with no value is still recorded in Firebase, with an empty value, but the value
        // is not shown and no Room row is written.
        assertEquals("", onlyRead().get("readValue"));
        assertFalse(activity.findViewById(R.id.meterView).isShown());
        assertTrue(dao.fetchAllImages().isEmpty());
    }

    @Test
    public void unreachableServiceTakesTheProcessingDialogAway() throws Exception {
        startService(VALUE);
        activity = launch();
        signIn(activity);
        openImage(activity);
        // Stopped after the image is open, so only the processing request fails; the progress
        // dialog must still go away.
        stopService();
        click(activity, R.id.buttonProcessPicture);
        Dialog processing = ShadowDialog.getLatestDialog();
        assertEquals("Processing the picture…", shadowOf((ProgressDialog) processing).getMessage());
        waitFor(() -> !processing.isShowing());
    }

    @Test
    public void processWithoutAnImageAsksForOne() throws Exception {
        startService(VALUE);
        activity = launch();
        signIn(activity);
        click(activity, R.id.buttonProcessPicture);
        assertEquals("Open or take a picture before processing it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readLimitShowsTheLimitDialogAndPostsNothing() throws Exception {
        // Five earlier reads for the same account reach the limit of 5, so Process shows the limit
        // dialog and not the progress dialog.
        for (int i = 0; i < 5; i++) {
            FirebaseDatabase.getInstance().getReference().child("reads/earlier" + i)
                    .setValue(new ImageProcess(EMAIL, "OK", i + "_meter.jpg", String.valueOf(i)));
        }
        Dialog limit = process(VALUE);

        assertEquals("You have reached your limit of 5 reads. Contact us to read more.",
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the contact chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // The pause leaves time for any upload to arrive before the file count is compared.
        Thread.sleep(500);
        assertEquals(storedBefore, serviceFolder.list().length);
    }
}
