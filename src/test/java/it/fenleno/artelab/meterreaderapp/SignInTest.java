package it.fenleno.artelab.meterreaderapp;

import static it.fenleno.artelab.meterreaderapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PROFILE = "users/ada,lovelace@example,com";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        resetStandIns();
        startService(VALUE);
        activity = launch();
        // Drops whatever the launch started, so the next started activity a test reads is one its
        // own tap caused.
        shadowOf(activity).clearNextStartedActivities();
    }

    @Test
    public void toolbarSignInStartsOneScreenStoresTheProfileAndShowsThePhoto() throws Exception {
        toolbarMenu(activity).performIdentifierAction(R.id.sign_in, 0);
        // peek leaves the request queued, because answerSignIn takes it with getNext.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        answerSignIn(activity, EMAIL);
        // Nothing else is queued, so the tap started exactly one sign-in screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        // The 96-pixel photo replaces the account icon only after the profile is read, so this
        // waits instead of checking once.
        waitFor(() -> accountIcon(activity).getIntrinsicWidth() == 96);

        DataSnapshot profile = database(PROFILE);
        assertEquals("Ada Lovelace", profile.child("displayName").getValue(String.class));
        assertEquals(EMAIL, profile.child("email").getValue(String.class));
        assertEquals(PHOTO, profile.child("photoUrl").getValue(String.class));
        // The stub user has no phone number, and null values are dropped when the profile is
        // stored.
        assertFalse(profile.hasChild("phoneNumber"));
        assertEquals(Integer.valueOf(5), profile.child("numMaxReads").getValue(Integer.class));

        // A later sign-in reads the stored profile back and writes nothing over it.
        FirebaseDatabase.getInstance().getReference().child(PROFILE + "/numMaxReads").setValue(7);
        drawerItem(activity, R.id.sign_out);
        signIn(activity);
        // Still 7 and not the first sign-in's 5, so the second sign-in kept the stored value.
        assertEquals(Integer.valueOf(7), database(PROFILE).child("numMaxReads").getValue(Integer.class));
    }

    @Test
    public void drawerSignInStartsTheScreenOnlyWhileSignedOut() throws Exception {
        drawerItem(activity, R.id.sign_in);
        answerSignIn(activity, EMAIL);
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        drawerItem(activity, R.id.sign_in);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("You are already signed in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountWithoutAPhotoSignsInAndStoresItsProfile() {
        toolbarMenu(activity).performIdentifierAction(R.id.sign_in, 0);
        answerSignIn(activity, EMAIL, null);

        assertEquals(EMAIL, database(PROFILE).child("email").getValue(String.class));
        // The null photo is dropped when the profile is stored, so the key is missing rather than
        // null.
        assertFalse(database(PROFILE).hasChild("photoUrl"));
    }

    @Test
    public void signingInAgainOrRotatingKeepsOneReadsCountListener() throws Exception {
        // The stub database keeps each lasting listener here, keyed by listener, so the map's size
        // counts them.
        Map<?, ?> listeners = ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "lastingListeners");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int before = listeners.size();
        signIn(controller.get());
        drawerItem(controller.get(), R.id.sign_out);
        signIn(controller.get());
        controller.recreate();
        idle();
        // Two sign-ins and a recreate add only one listener; a second one would make this before +
        // 2 or more.
        assertEquals(before + 1, listeners.size());
    }

    @Test
    public void cancelledSignInLeavesTheUserSignedOut() {
        toolbarMenu(activity).performIdentifierAction(R.id.sign_in, 0);
        // A null email answers with RESULT_CANCELED and no result intent.
        answerSignIn(activity, null);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(ShadowToast.showedToast("Signed in"));
    }

    @Test
    public void signOutRestoresTheAccountIconAndProcessingAsksToSignIn() throws Exception {
        signIn(activity);
        drawerItem(activity, R.id.sign_out);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.account, shadowOf(accountIcon(activity)).getCreatedFromResId());
        click(activity, R.id.buttonProcessPicture);
        assertEquals("Sign in before processing a picture", ShadowToast.getTextOfLatestToast());
    }
}
