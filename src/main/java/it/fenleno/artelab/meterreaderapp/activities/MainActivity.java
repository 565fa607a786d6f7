/*
 * Drives the main meter-reading screen: the user opens a gallery image or takes a camera photo,
 * the image is shown, and processing hands it to the presenter, which calls back view methods such
 * as showCorrectRead or showWrongRead to reveal or hide the read value in the meter widget. A tick
 * button sends a user-corrected value both to a remote service and to the local Room database.
 * Sign-in state comes from Google login, while the Firebase Realtime Database keeps user records
 * under users and read records under reads. A live listener keeps the signed-in user's read count
 * in numOfReads, and the image path and meter value survive activity recreation through the
 * saved-instance bundle.
 */
package it.fenleno.artelab.meterreaderapp.activities;

import android.app.ProgressDialog;
import android.arch.persistence.room.Room;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alexzaitsev.meternumberpicker.MeterView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import it.fenleno.artelab.meterreaderapp.R;
import it.fenleno.artelab.meterreaderapp.contracts.IMainView;
import it.fenleno.artelab.meterreaderapp.dbRoom.MeterReadingDatabase;
import it.fenleno.artelab.meterreaderapp.dialog.DialogManager;
import it.fenleno.artelab.meterreaderapp.firebase.DbUser;
import it.fenleno.artelab.meterreaderapp.firebase.FirebaseAnalyticsLogger;
import it.fenleno.artelab.meterreaderapp.firebase.ImageProcess;
import it.fenleno.artelab.meterreaderapp.log.CrashlyticsLogger;
import it.fenleno.artelab.meterreaderapp.login.GoogleLoginManager;
import it.fenleno.artelab.meterreaderapp.permissions.PermissionsManager;
import it.fenleno.artelab.meterreaderapp.presenter.InternalDbManager;
import it.fenleno.artelab.meterreaderapp.presenter.MainActivityPresenter;
import it.fenleno.artelab.meterreaderapp.rating.RatingManager;
import it.fenleno.artelab.meterreaderapp.sharedPreferences.PreferencesManager;
import it.fenleno.artelab.meterreaderapp.utils.FilenameUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, IMainView {
    public static final String TAG = MainActivity.class.getName();
    /**
     * File name of the local Room database built in onCreate.
     */
    public static final String DATABASE_NAME = "meterreading_db";
    /**
     * Request codes let onActivityResult tell the camera result (1) from the gallery result (2);
     * code 3 is passed along with the camera permission request.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_OPEN_IMAGE = 2;
    static final int REQUEST_WRITE_IMAGE = 3;
    static final String STATE_IMAGE = "image";
    static final String STATE_RESULT = "result";
    /**
     * Request code for the Google sign-in activity, checked in onActivityResult before the result
     * goes to the presenter's doLogin.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * Permission sets requested before opening the gallery (read storage) and before taking a
     * photo (write storage plus camera).
     */
    private static final String[] PERMISSION_OPEN_IMAGE = {READ_EXTERNAL_STORAGE};
    private static final String[] PERMISSION_TAKE_PHOTO = {WRITE_EXTERNAL_STORAGE, CAMERA};
    /**
     * Top-level Firebase node names: user records live under users, keyed by email, and read
     * records live under reads.
     */
    private static String USERS = "users";
    private static String READS = "reads";
    private GoogleLoginManager loginManager;
    private ProgressDialog progressDialog;
    private DatabaseReference mDatabase;
    /**
     * Number of read records for the signed-in user, or -1 until the Firebase listener first
     * delivers a count; it is passed to the presenter as part of the check before processing.
     */
    private int numOfReads;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private String userEmail;
    /**
     * Filename for the latest processed image; updateReadOnDb derives a new name from it and,
     * after a change, stores that new name so later taps compare against it.
     */
    private String returnedFilename;
    private MeterView meterView;
    /**
     * Image currently shown, null until one is opened or taken, and handed to the presenter when
     * processing starts.
     */
    private Bitmap imageBitmap = null;
    private DbUser currentDbUser;
    private ImageView mImageView;
    private ImageButton mButtonTickCorrect;
    /**
     * Absolute path of the file the camera writes into, kept in the saved state so the photo can
     * be reloaded after recreation.
     */
    private String imgPath;
    /**
     * Set in onCreateOptionsMenu; setUserIcon reads the sign-in item from it, so icon updates need
     * the menu to be inflated first.
     */
    private Menu menu;
    private TextView textViewLabel;
    /**
     * Row id of the image stored in the local database, used to update that same row when the user
     * corrects the value.
     */
    private long idInsertedImage;
    /**
     * The query and its listener are kept together so the listener can be detached from the same
     * query when it is replaced or when the activity is destroyed.
     */
    private Query readsQuery;
    private ValueEventListener readsListener;
    MainActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After the superclass setup, the Room database is built with
        // fallbackToDestructiveMigration, so a schema version change with no migration drops and
        // recreates the local tables and loses their stored rows.
        super.onCreate(savedInstanceState);

        //ROOM
        MeterReadingDatabase db = Room.databaseBuilder(getApplicationContext(),
                MeterReadingDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();

        //presenter
        presenter = new MainActivityPresenter(this, new CrashlyticsLogger(), new GoogleLoginManager(this, getString(R.string.default_web_client_id)), new FirebaseAnalyticsLogger(this), new DialogManager(this), new PermissionsManager(getActivityRef(), new DialogManager(this)), new InternalDbManager(db, this), new RatingManager(new DialogManager(this)), new PreferencesManager(this));

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.new_activity_main);

        //istanzio le view
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mImageView = findViewById(R.id.imageView);
        meterView = findViewById(R.id.meterView);
        mButtonTickCorrect = findViewById(R.id.tick_correct);
        textViewLabel = findViewById(R.id.textViewLabel);
        Button buttonOpenImg = findViewById(R.id.buttonOpenImg);
        Button buttonTakePic = findViewById(R.id.buttonTakePicture);
        Button buttonProcessPic = findViewById(R.id.buttonProcessPicture);

        //inizializzo i menu laterale
        NavigationView navigation = findViewById(R.id.navigation_view);
        // The toggle listens to the drawer, and syncState aligns its icon with the drawer's
        // current open or closed state; onOptionsItemSelected forwards toolbar clicks to it first.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        navigation.setNavigationItemSelectedListener(this);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //FIREBASE INIT
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // A separate login manager is used here for the current user, the sign-in intent and
        // sign-out.
        loginManager = new GoogleLoginManager(this, getString(R.string.default_web_client_id));

        // One progress dialog is reused for both the processing and the sign-in messages.
        progressDialog = new ProgressDialog(this);


        /**** RATE APP ****/
        boolean alreadyRated = presenter.checkUserRatedApp();
        // The presenter decides from the rated flag and the launch count whether to show the rate
        // dialog with these texts.
        int appLaunchesCount = presenter.countAppLaunches();
        presenter.shouldShowRateAppDialog(alreadyRated, appLaunchesCount, getString(R.string.rate_app_long), getString(R.string.rate_now), getString(R.string.rate_later));


        //APRO FOTO DA GALLERIA
        buttonOpenImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImage();
            }
        });


        //SCATTO FOTO
        buttonTakePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });


        //PROCESSO L'IMMAGINE
        buttonProcessPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processImage();
            }
        });

        // UPDATE ON DATABASE IF THE USER CHANGES THE VALUE
        mButtonTickCorrect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a value the user has changed to both stores; see updateReadOnDb.
                updateReadOnDb();

            }
        });


        // SONO AL PRIMO LANCIO DELL'APP: LANCIA TUTORIAL
        if (presenter.firstLaunch()) {
            // The tutorial flag is set right after launching it, so later starts skip the
            // tutorial.
            launchTutorial();
            presenter.setTutorialLaunched();
        }

    }


    /**
     * Detects an edit by comparing the filename derived from the meter's current value with the
     * stored one. When they differ, the old and new names are posted to the remote service, the
     * local row with idInsertedImage gets the new value, and returnedFilename takes the new name,
     * so a second tap with no further change shows the not-changed toast.
     */
    private void updateReadOnDb() {

        try {
            String currentValue = String.valueOf(meterView.getValue()).trim();
            String newFilename = FilenameUtil.replaceWithNewValue(returnedFilename, currentValue);
            //se ho modificato effettivamente il valore
            if (!returnedFilename.equals(newFilename)) {

                JSONObject postParams = new JSONObject().put("client", "YOUR_CLIENT_ID").put("password", "YOUR_PASSWORD").put("old_filename", returnedFilename).put("new_filename", newFilename);

                presenter.updateDB("https://meterreader.example/service/updategt/", postParams);
                presenter.updateInternalDB(idInsertedImage, currentValue);

                // Storing the new name makes later taps compare against the value just saved
                // rather than the first read.
                returnedFilename = newFilename;

                Toast.makeText(this, getString(R.string.value_changed), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, getString(R.string.value_not_changed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // If building the request body throws, nothing is sent and no toast is shown.
            e.printStackTrace();
        }


    }


    /**
     * Asks for the storage and camera permissions through the presenter, then launches the camera
     * only if both are granted at the moment of the check; otherwise this tap ends there. The
     * previous result is hidden first so it does not stay next to a new image.
     */
    private void takePicture() {
        presenter.requestPermissions(getString(R.string.additional_request), getString(R.string.accept), getString(R.string.cancel), new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, REQUEST_WRITE_IMAGE, PERMISSION_TAKE_PHOTO);
        if (presenter.checkPermission(WRITE_EXTERNAL_STORAGE) && presenter.checkPermission(CAMERA)) {
            presenter.hideResultPortion();
            launchTakePictureIntent();
        }
    }

    /**
     * Follows the same pattern as takePicture, but needs only the read-storage permission before
     * opening the gallery picker.
     */
    private void openImage() {
        presenter.requestPermissions(getString(R.string.additional_request), getString(R.string.accept), getString(R.string.cancel), new String[]{READ_EXTERNAL_STORAGE}, REQUEST_OPEN_IMAGE, PERMISSION_OPEN_IMAGE);
        if (presenter.checkPermission(READ_EXTERNAL_STORAGE)) {
            presenter.hideResultPortion();
            launchOpenImageIntent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here ensures no progress dialog stays on screen while the activity is paused.
        progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reads count listener would otherwise outlive this activity.
        if (readsListener != null) {
            readsQuery.removeEventListener(readsListener);
        }
    }

    /**
     * With no signed-in user, only the default account icon is set. Otherwise the read-count
     * listener is registered again and the users node is read once: a missing record is written
     * from the Firebase user, an existing one is loaded, and the record's photo URL is passed to
     * the presenter to fetch the profile image.
     */
    @Override
    public void setUpUser() {

        final FirebaseUser currentUser = loginManager.getCurrentUser();
        if (currentUser == null) {
            setUserIcon(R.drawable.account);
        } else {
            userEmail = currentUser.getEmail();
            numOfReads = getNumOfReadFromFirebase(userEmail);

            //get user from DB, if there isn't create
            mDatabase.child(USERS).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DbUser user = new DbUser(currentUser);
                    String userMail = user.getEmail().replace(".", ",");
                    if (!dataSnapshot.hasChild(userMail)) {
                        //the user is not in the database, so i add it
                        mDatabase.child(USERS).child(userMail).setValue(user);
                    } else {
                        //the user is in the database, so i get it
                        user = dataSnapshot.child(userMail).getValue(DbUser.class);
                    }
                    // getValue may return null, so the profile image is requested only for a
                    // non-null record.
                    currentDbUser = user;
                    if (currentDbUser != null)
                        presenter.downloadProfileImage(currentDbUser.getPhotoUrl());

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    @Override
    public void setUserIcon(Bitmap photo) {
        // The bitmap is wrapped in a drawable so it can serve as the sign-in item's icon; menu
        // must already be set.
        menu.findItem(R.id.sign_in).setIcon(new BitmapDrawable(getResources(), photo));
    }

    @Override
    public void setUserIcon(int id) {
        menu.findItem(R.id.sign_in).setIcon(id);
    }

    /**
     * Resets the field to -1, registers a listener and returns the field as it is at that moment.
     * Firebase delivers data to the listener later, so only the field gets the real count. The
     * listener replaces the one registered before, stays attached and rewrites numOfReads on every
     * change.
     */
    private int getNumOfReadFromFirebase(String userEmail) {
        numOfReads = -1;
        if (readsListener != null) {
            readsQuery.removeEventListener(readsListener);
        }
        // Matches read records whose accountEmail equals the user's email, so the number of
        // children equals the number of reads.
        readsQuery = mDatabase.child(READS).orderByChild("accountEmail").equalTo(userEmail);
        readsListener = readsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                numOfReads = (int) dataSnapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return numOfReads;
    }

    // CREA ICONA ACCOUNT
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //save the menu in a variable
        this.menu = menu;
        //inflating the menu file
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu_toolbar, menu);
        // Runs after inflation because setUpUser sets the sign-in item's icon through the saved
        // menu.
        setUpUser();
        return true;
    }

    //GESTISCE I CLICK SUL MENU DELLA TOOLBAR
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button click to open or close the drawer before any other
        // item is checked.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.sign_in:
                presenter.signIn();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void launchTutorial() {
        Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
        startActivity(intent);
    }

    //Allow user to rate your app
    @Override
    public void rateApp() {
        // The market scheme opens the store app; if no activity can handle it, the fallback opens
        // the web store page instead, and in both cases the presenter records that the user rated.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
            presenter.userRatedApp();

        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            presenter.userRatedApp();

        }
    }


    //command to contact us
    @Override
    public void contactUsIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto: URI and no type limits the chooser to email apps.
        emailIntent.setData(Uri.parse("mailto:contact@meterreader.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.request_info));
        // A chooser lets the user pick the email app each time, with the subject and body already
        // filled in.
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    //fun utilized to hide the meter view, the confirm button and the "value read" label
    @Override
    public void hideResultPortion() {
        // INVISIBLE rather than GONE keeps the layout space, so the screen does not shift when the
        // result reappears.
        meterView.setVisibility(View.INVISIBLE);
        mButtonTickCorrect.setVisibility(View.INVISIBLE);
        textViewLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateUiAfterProcessing() {
        hideProgressDialog();

    }

    /**
     * Starts the Google sign-in activity only when nobody is signed in; its result returns to
     * onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        if (loginManager.getCurrentUser() == null) {
            startActivityForResult(loginManager.getSignInIntent(), RC_SIGN_IN);
        } else {
            Toast.makeText(this, getString(R.string.already_signed_in), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Calls signOutAuth and then the Google client's signOut; when that task completes, setUpUser
     * runs again and, with no current user, resets the icon to the default.
     */
    private void signOut() {
        loginManager.signOutAuth();
        loginManager.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        hideProgressDialog();
                        // user is now signed out
                        Toast.makeText(MainActivity.this, getString(R.string.signed_out), Toast.LENGTH_SHORT).show();
                        setUpUser();

                    }
                });
    }


    @Override
    public void hideProgressDialog() {
        progressDialog.hide();
    }

    /**
     * Clears the meter result before storing the new bitmap, so an old read never shows next to a
     * different image.
     */
    private void setImageBitmap(Bitmap imageBitmap) {
        eraseRead();
        this.imageBitmap = imageBitmap;

    }


    @Override
    public void eraseRead() {
        meterView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setIdFromInsertedImage(long idInsertedImage) {
        this.idInsertedImage = idInsertedImage;
    }


    @Override
    public void processImage() {
        // Processing requires a signed-in user. numOfReads is the signed-in user's count of reads,
        // kept up to date by the listener that setUpUser registered.
        FirebaseUser currentUser = loginManager.getCurrentUser();
        if (currentUser != null) {
            // beforeProcessImage decides from the user, the image, the read count and the stored
            // user record whether processing may start; only then is the image sent along with the
            // user's email.
            if (presenter.beforeProcessImage(currentUser, imageBitmap, numOfReads, currentDbUser)) {
                presenter.processImage(currentUser.getEmail(), imageBitmap);
            }

        } else {
            Toast.makeText(this, R.string.login_before, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void showProgressDialogProcessing() {
        // Not cancelable, so the user cannot dismiss it while the read is running;
        // updateUiAfterProcessing hides it.
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showMaxReadsDialog(String readLimit) {

        // The message, button texts and readLimit go to the presenter, which builds the
        // limit-reached dialog with a contact option.
        presenter.showLimitReachedDialog(getString(R.string.num_max_reads_reached_message), getString(R.string.contact_us), getString(R.string.cancel), readLimit);
    }


    @Override
    public void launchOpenImageIntent() {
        // ACTION_GET_CONTENT with the images content URI asks a picker for an image, and the
        // chosen URI comes back in onActivityResult's data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_OPEN_IMAGE);
    }

    @Override
    public void launchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo into this file through a FileProvider content
        // URI, and the authority must match the app's configured provider.
        File photoFile = FilenameUtil.createImageFilename();
        // The photo is read back from this path in onActivityResult, because a capture with
        // EXTRA_OUTPUT does not return the image in its result intent.
        imgPath = photoFile.getAbsolutePath();

        Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "it.fenleno.artelab.meterreaderapp.fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);

        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void openImageBeforeProcessing() {
        Toast.makeText(this, getString(R.string.open_picture_before), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void logInBeforeProcessing() {
        Toast.makeText(this, getString(R.string.login_before), Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick, meaning any result other than RESULT_OK, changes nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            File imgFile = new File(imgPath);
            presenter.showImageTakenByPhoto(imgFile, getContentResolver());
        }

        if (requestCode == REQUEST_OPEN_IMAGE && resultCode == RESULT_OK) {
            // Let's read picked image data - its URI

            if (data != null) {
                // The picker's returned intent carries the image URI; a null intent is ignored.
                presenter.loadImageFromDisk(data, getContentResolver());
            }
        }

        // The sign-in result is passed to the presenter; the toast is shown only for a sign-in
        // that succeeded.
        if (requestCode == RC_SIGN_IN) {
            presenter.doLogin(data);
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.signed_in), Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void showImage(Bitmap imageBitmap) {
        // setImageBitmap also hides any previous read and keeps the bitmap for processing;
        // CENTER_CROP fills the view and trims the edges that overflow.
        setImageBitmap(imageBitmap);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageBitmap(imageBitmap);


    }


    @Override
    public void showProgressDialogSignIn() {
        progressDialog.setMessage("Signing in...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showToastAlreadySignedIn() {
        Toast.makeText(this, getString(R.string.already_signed_in), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void launchSignInIntent(GoogleLoginManager loginManager) {
        startActivityForResult(loginManager.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only values that are set get saved, and onRestoreInstanceState checks each key before
        // reading it.
        if (imgPath != null) {
            outState.putString(STATE_IMAGE, imgPath);
        }
        if (meterView != null) {
            // The meter's int value travels as text; for example, 1234 is saved as "1234" and
            // parsed back to 1234 on restore.
            outState.putString(STATE_RESULT, String.valueOf(meterView.getValue()));
        }

        super.onSaveInstanceState(outState);
    }


    // Recover your state: image (from path) and result.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_IMAGE)) {
            imgPath = savedInstanceState.getString(STATE_IMAGE);
            // The bitmap itself is not saved, so the image is reloaded from its file path through
            // the presenter.
            presenter.restoreImageFromPath(imgPath, getContentResolver());

        }
        if (savedInstanceState.containsKey(STATE_RESULT)) {
            // the result is saved as a string
            int res = Integer.parseInt(savedInstanceState.getString(STATE_RESULT));
            meterView.setValue(res);
        }
    }

    @Override
    public void writeOnFirebase(String status, String returnedFilename, String readValue) {
        // Each read is stored under reads and keyed by the record's date string, so setValue at an
        // existing key replaces that record; the read-count listener then sees the change.
        ImageProcess imageProcess = new ImageProcess(userEmail, status, returnedFilename, readValue);
        mDatabase.child(READS).child(imageProcess.getStringDate()).setValue(imageProcess);
    }

    @Override
    public String getTag() {
        return TAG;
    }


    //click on the items in the navigation menu
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each drawer item maps to one action, and the drawer closes afterwards for every item,
        // handled or not.
        switch (item.getItemId()) {
            case R.id.contact_us:
                contactUsIntent();
                break;
            case R.id.about_us:
                launchAboutUsActivity();
                break;
            case R.id.show_all_images:
                launchAllImagesActivity();
                break;
            case R.id.rate_app:
                rateApp();
                break;
            case R.id.launch_tutorial:
                launchTutorial();
                break;
            case R.id.sign_in:
                signIn();
                break;
            case R.id.sign_out:
                signOut();
                break;
        }

        mDrawerLayout.closeDrawer(GravityCompat.START);
        return super.onOptionsItemSelected(item);
    }


    private void launchAllImagesActivity() {
        Intent intent = new Intent(getApplicationContext(), MyReadingsActivity.class);
        startActivity(intent);
    }

    private void launchAboutUsActivity() {
        Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
        startActivity(intent);
    }


    //function called by the presenter to show the value read
    @Override
    public void showCorrectRead(String readValue) {

        // readValue must be a plain integer string, so "00123" sets the meter to 123; the value,
        // tick button and label then become visible together.
        meterView.setValue(Integer.parseInt(readValue));
        meterView.setVisibility(View.VISIBLE);
        mButtonTickCorrect.setVisibility(View.VISIBLE);
        textViewLabel.setVisibility(View.VISIBLE);
    }


    //if no value could be read
    @Override
    public void showWrongRead() {
        //set the wrong value not visible
        meterView.setVisibility(View.INVISIBLE);
        mButtonTickCorrect.setVisibility(View.INVISIBLE);
        textViewLabel.setVisibility(View.INVISIBLE);
        Toast.makeText(this, getString(R.string.no_value_read), Toast.LENGTH_LONG).show();
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    public void setReturnedFilename(String returnedFilename) {
        // Stored for updateReadOnDb, which derives the corrected filename from it.
        this.returnedFilename = returnedFilename;
    }

    @Override
    public MainActivity getActivityRef() {
        return this;
    }

}
