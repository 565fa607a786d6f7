/*
 * Robolectric tests of the saved-readings screen opened from the drawer: it lists each stored row,
 * lists nothing on an empty table, and deletes everything only after a confirmation. setUp opens
 * the same named Room database the app uses, so the tests can insert and check rows directly while
 * the activity reads them on its own threads.
 */
package it.fenleno.artelab.meterreaderapp;

import static it.fenleno.artelab.meterreaderapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.arch.persistence.room.Room;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;
import it.fenleno.artelab.meterreaderapp.activities.MyReadingsActivity;
import it.fenleno.artelab.meterreaderapp.dbRoom.DaoAccess;
import it.fenleno.artelab.meterreaderapp.dbRoom.Image;
import it.fenleno.artelab.meterreaderapp.dbRoom.MeterReadingDatabase;

@RunWith(RobolectricTestRunner.class)
public class MyReadingsTest {
    private DaoAccess dao;

    @Before
    public void setUp() {
        // allowMainThreadQueries is needed because the tests call the DAO on the test thread,
        // which Room otherwise refuses.
        dao = Room.databaseBuilder(RuntimeEnvironment.getApplication(), MeterReadingDatabase.class,
                MainActivity.DATABASE_NAME).allowMainThreadQueries().build().daoAccess();
    }

    /** Opens My readings from the drawer and waits for rows readings to be listed. */
    private LinearLayout openMyReadings(int rows) throws InterruptedException {
        MainActivity main = launch();
        shadowOf(main).clearNextStartedActivities();
        // The drawer item starts MyReadingsActivity; the started intent is then built into a real
        // activity.
        drawerItem(main, R.id.show_all_images);
        MyReadingsActivity readings = Robolectric.buildActivity(MyReadingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        LinearLayout list = (LinearLayout) readings.findViewById(R.id.readingsList);
        // The rows arrive after a query on an IO thread, so the test polls for the expected count
        // instead of checking at once.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private void storeTwoReadings() {
        // Both rows share one valid 20 × 20 PNG, so each row has an image that can be decoded.
        String image = Base64.encodeToString(png(20, 20), Base64.DEFAULT);
        dao.insertSingleImage(new Image(1234, image));
        dao.insertSingleImage(new Image(5678, image));
    }

    @Test
    public void listsEachStoredValueWithItsImage() throws Exception {
        storeTwoReadings();
        LinearLayout list = openMyReadings(2);

        for (int i = 0; i < 2; i++) {
            // The test expects rows in insertion order: 1234 first, then 5678.
            assertEquals(i == 0 ? "1234" : "5678",
                    ((TextView) list.getChildAt(i).findViewById(R.id.readingValue)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.readingImage)).getDrawable());
        }
    }

    @Test
    public void listsNothingWithoutReadings() throws Exception {
        openMyReadings(0);
    }

    @Test
    public void deleteAllEmptiesTheListOnlyOnceConfirmed() throws Exception {
        storeTwoReadings();
        LinearLayout list = openMyReadings(2);

        list.getRootView().findViewById(R.id.buttonDeleteAll).performClick();
        // Cancel must leave both rows in the table.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, dao.fetchAllImages().size());

        list.getRootView().findViewById(R.id.buttonDeleteAll).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // After confirming, the test waits for the list to empty, then checks the table is empty
        // too.
        waitFor(() -> list.getChildCount() == 0);
        assertTrue(dao.fetchAllImages().isEmpty());
    }
}
