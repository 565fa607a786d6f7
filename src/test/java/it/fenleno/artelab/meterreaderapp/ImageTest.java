/*
 * Robolectric tests of how the main screen gets a picture: the storage permission request and its
 * rationale dialog, the gallery picker, the camera intent writing into a FileProvider file, and
 * keeping the read and the photo when the activity is recreated. setUp resets shared test state,
 * launches MainActivity and drops the intents that launch started, so each test's next started
 * activity is one it caused. The tests read permissions, started intents and dialogs through
 * Robolectric shadows.
 */
package it.fenleno.artelab.meterreaderapp;

import static it.fenleno.artelab.meterreaderapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexzaitsev.meternumberpicker.MeterView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private MainActivity activity;

    @Before
    public void setUp() {
        resetStandIns();
        activity = launch();
        // A first launch starts the tutorial, as LaunchTest shows; clearing it keeps that intent
        // out of getNextStartedActivity below.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void openImageAsksForTheStoragePermissionWithARationaleWhereDue() {
        // The permission is not granted here, so the click requests it, and Robolectric records
        // the system permission activity as started for a result.
        click(activity, R.id.buttonOpenImg);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // With a rationale due, the next click shows the explanation dialog instead of requesting
        // again, which assertSame on the last request proves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        click(activity, R.id.buttonOpenImg);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("Meter Reader needs this permission to open or take the picture of the meter.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Only the positive button makes a new request, and it carries request code 2.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void openImageShowsThePickedImageAndHidesTheOldRead() throws Exception {
        // Puts a read on screen first, so the test can check that opening a new image hides it.
        activity.showCorrectRead("12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        click(activity, R.id.buttonOpenImg);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        // A cancelled pick with null data must leave the ImageView empty.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(((ImageView) activity.findViewById(R.id.imageView)).getDrawable());

        // Picks an image for real; afterwards none of the three read widgets is shown.
        openImage(activity);
        for (int id : new int[]{R.id.meterView, R.id.tick_correct, R.id.textViewLabel}) {
            assertFalse(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void takePictureSendsTheFileProviderUriAndShowsThePhoto() throws Exception {
        takePicture(activity);
    }

    @Test
    public void rotationKeepsTheReadValueAndThePhoto() throws Exception {
        startService(VALUE);
        // Built through a controller, not launch(), so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        takePicture(activity);
        signIn(activity);
        click(activity, R.id.buttonProcessPicture);
        waitFor(() -> activity.findViewById(R.id.meterView).isShown());
        // The stand-in keeps what it was sent: the photo scaled down to 1024 px on its longer side.
        Bitmap sent = BitmapFactory.decodeFile(new File(serviceFolder, (String) onlyRead().get("returnedFilename")).getPath());
        // The resize ratio is 1024 / 2000 = 0.512, so the 2000 × 1500 photo is sent as 1024 × 768
        // (1500 × 0.512).
        assertEquals(1024, sent.getWidth());
        assertEquals(768, sent.getHeight());

        // Recreating models a rotation; width 2000 on the next line shows the screen restores the
        // full-size photo, not the scaled copy it sent.
        activity = controller.recreate().get();
        ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        waitFor(() -> imageView.getDrawable() instanceof BitmapDrawable);
        assertEquals(2000, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(Integer.parseInt(VALUE), ((MeterView) activity.findViewById(R.id.meterView)).getValue());
    }

    private static void takePicture(MainActivity activity) throws Exception {
        // Both permissions are granted so the click starts the camera at once, with no permission
        // request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        click(activity, R.id.buttonTakePicture);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera must be told to write to this FileProvider URI; the file written below sits
        // at the path that URI maps to on external storage.
        assertEquals(Uri.parse("content://it.fenleno.artelab.meterreaderapp.fileprovider/meterreader/meter_image.png"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        File photo = new File(Environment.getExternalStorageDirectory(), "meterreader/meter_image.png");
        // The test writes the photo itself, as the camera would, before returning RESULT_OK.
        Files.write(photo.toPath(), png(2000, 1500));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        // Waiting on width 2000 makes sure the drawable is the photo just written and not an
        // earlier one.
        waitFor(() -> imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth() == 2000);
    }
}
