package it.fenleno.artelab.meterreaderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;

/** Drives the app as a user would, and the meter-service stand-in in its own process. */
final class TestSupport {
    static final String VALUE = "4711";
    static final String EMAIL = "ada.lovelace@example.com";
    static final String PHOTO = "https://api.example/photo/ada.png";
    static File serviceFolder;
    private static Process service;
    private static String serviceValue;

    private TestSupport() {
    }

    static void resetStandIns() {
        FirebaseAuth.getInstance().signOut();
        // A null write at the root path clears the whole in-memory tree.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** Starts the stand-in answering value (null: it reads no value), unless it already does. */
    static void startService(String value) throws Exception {
        // Reused only while the process is alive and was started with the same value, null
        // included.
        if (service != null && service.isAlive() && Objects.equals(value, serviceValue)) {
            return;
        }
        stopService();
        serviceFolder = Files.createTempDirectory("meterservice").toFile();
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", "target/classes", "meterservice.MeterServiceStandIn", "443",
                System.getProperty("standin.keystore"), "standin", serviceFolder.getPath()));
        if (value != null) {
            command.add(value);
        }
        File log = new File(serviceFolder.getParentFile(), serviceFolder.getName() + ".log");
        // Standard error goes into the same log, so the failure message below shows everything the
        // process printed.
        service = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        // Kills the process when the test JVM exits, even if stopService is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
        serviceValue = value;
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("The stand-in did not start: " + new String(Files.readAllBytes(log.toPath())));
    }

    static void stopService() throws InterruptedException {
        if (service != null) {
            service.destroy();
            // Waits for the process to end so the port is free before the next start.
            service.waitFor();
            service = null;
        }
    }

    static MainActivity launch() {
        // Each test has new external storage, while FileProvider keeps the roots it found first.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 50 ms of Robolectric's clock, such as the
        // stubs' posted auth results and listener calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the main thread and the app's background work run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of a real 20 ms sleep, at least 20 seconds, so background threads can
        // progress while idle runs what they post to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    static Menu toolbarMenu(Activity activity) {
        // The app's toolbar is found by the support library's action_bar id.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static Drawable accountIcon(Activity activity) {
        return toolbarMenu(activity).findItem(R.id.sign_in).getIcon();
    }

    static void drawerItem(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses a button of the latest dialog shown, which may be the support library's or the framework's. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    /** Answers the sign-in screen that the app started with the account, or cancels it. */
    static void answerSignIn(Activity activity, String email) {
        answerSignIn(activity, email, PHOTO);
    }

    /** The same, for an account with this profile photo (null: none). */
    static void answerSignIn(Activity activity, String email, String photo) {
        // Takes the request off the queue, so a second answer needs a new request.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The ID token is "token-" plus the email; the GoogleSignIn stub remembers the account
        // under it, and the FirebaseAuth stub later signs in whichever account that token stands
        // for.
        Intent result = email == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("id-" + email, email, "Ada Lovelace", photo, "token-" + email));
        shadowOf(activity).receiveResult(request.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        idle();
    }

    /** Signs in from the toolbar and waits for the profile photo, which comes once the profile is read. */
    static void signIn(Activity activity) throws InterruptedException {
        toolbarMenu(activity).performIdentifierAction(R.id.sign_in, 0);
        answerSignIn(activity, EMAIL);
        // Checks the type first, since the account icon is not a bitmap until the photo has
        // loaded.
        waitFor(() -> accountIcon(activity) instanceof BitmapDrawable
                && ((BitmapDrawable) accountIcon(activity)).getBitmap().getWidth() == 96);
    }

    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Picks an image, with the storage permission granted, and waits until it shows. */
    static void openImage(Activity activity) throws Exception {
        // Granted before the tap, so the app goes straight to the picker instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        click(activity, R.id.buttonOpenImg);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(Environment.getExternalStorageDirectory(), "meterreader/picked.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png(64, 40));
        // The picked file is handed back as a content URI from the app's FileProvider authority,
        // not as a file path.
        Uri picked = FileProvider.getUriForFile(activity, "it.fenleno.artelab.meterreaderapp.fileprovider", file);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView imageView = (ImageView) activity.findViewById(R.id.imageView);
        waitFor(() -> imageView.getDrawable() != null);
    }

    /** What the stand-in database holds at path, read as the app reads it. */
    static DataSnapshot database(String path) {
        // A one-element array, because the anonymous listener can only write to an effectively
        // final variable.
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The snapshot is delivered through the main looper, so it is null until idle runs; if
        // nothing is delivered within that time, null is returned.
        idle();
        return snapshot[0];
    }

    /** The one read that the stand-in database holds. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> onlyRead() {
        Map<String, Map<String, Object>> reads = database("reads").getValue(Map.class);
        // Fails unless exactly one read is stored.
        assertEquals(1, reads.size());
        return reads.values().iterator().next();
    }
}
