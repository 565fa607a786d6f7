package it.fenleno.artelab.meterreaderapp.presenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;
import it.fenleno.artelab.meterreaderapp.contracts.IMainView;
import it.fenleno.artelab.meterreaderapp.dbRoom.Image;
import it.fenleno.artelab.meterreaderapp.dialog.DialogManager;
import it.fenleno.artelab.meterreaderapp.firebase.DbUser;
import it.fenleno.artelab.meterreaderapp.firebase.FirebaseAnalyticsLogger;
import it.fenleno.artelab.meterreaderapp.log.CrashlyticsLogger;
import it.fenleno.artelab.meterreaderapp.login.GoogleLoginManager;
import it.fenleno.artelab.meterreaderapp.permissions.PermissionsManager;
import it.fenleno.artelab.meterreaderapp.rating.RatingManager;
import it.fenleno.artelab.meterreaderapp.request.Base64Converter;
import it.fenleno.artelab.meterreaderapp.sharedPreferences.PreferencesManager;
import it.fenleno.artelab.meterreaderapp.utils.ImagePair;
import it.fenleno.artelab.meterreaderapp.utils.ImageResizer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter between IMainView and the helper managers. Network calls and image decoding run as
 * Singles on Schedulers.io(), and their results are delivered to the view on the Android main
 * thread.
 */
public class MainActivityPresenter {

    private IMainView view;

    private GoogleLoginManager             loginManager;
    private CrashlyticsLogger              crashlyticsLogger;
    private FirebaseAnalyticsLogger        firebaseAnalyticsLogger;
    private DialogManager                  dialogManager;
    private PermissionsManager             permissionManager;
    private InternalDbManager              internalDbManager;
    private RatingManager                  ratingManager;
    private PreferencesManager             preferencesManager;

    public MainActivityPresenter(IMainView view, CrashlyticsLogger crashlyticsLogger, GoogleLoginManager loginManager, FirebaseAnalyticsLogger firebaseAnalyticsLogger, DialogManager dialogManager, PermissionsManager permissionManager, InternalDbManager internalDbManager, RatingManager ratingManager, PreferencesManager preferencesManager) {
        this.view = view;
        this.loginManager = loginManager;
        this.crashlyticsLogger = crashlyticsLogger;
        this.firebaseAnalyticsLogger = firebaseAnalyticsLogger;
        this.dialogManager = dialogManager;
        this.permissionManager = permissionManager;
        this.internalDbManager = internalDbManager;
        this.ratingManager = ratingManager;
        this.preferencesManager = preferencesManager;
    }

    /********* Permission Manager *********/

    /**
     * Adds a permissionManager request to the PermissionManager
     *
     * @param message            the rationale dialog message
     * @param yes                text for the rationale dialog's button that requests
     * @param no                 text for the rationale dialog's button that cancels
     * @param permissions        the permissions that get requested
     * @param requestCode        the permissionManager request code
     * @param permissionsToCheck varargs of the permissions whose rationale state is checked
     */
    public void requestPermissions(String message, String yes, String no, String[] permissions, int requestCode, String... permissionsToCheck) {
        permissionManager.requestPermissions(message, yes, no, permissions, requestCode, permissionsToCheck);
    }

    /********* Meter Image Processing *********/

    /**
     * Manages the logic operation that need to be performed before making an HTTP request to
     * {@link it.fenleno.artelab.meterreaderapp.presenter.MainActivityPresenter#processImage(String, Bitmap) processImage}
     *
     * @param currentUser   the user that has logged in with Firebase
     * @param imageBitmap   the meter image obtained by taking a photo or loading one from the disk
     * @param readingsCount the number of readings already performed by the user
     * @param dbUser        a {@link DbUser} object containing the User data
     */
    public boolean beforeProcessImage(FirebaseUser currentUser, Bitmap imageBitmap, long readingsCount, DbUser dbUser) {
        // check if an image has been selected
        if (imageBitmap == null) {
            view.openImageBeforeProcessing();
            return false;
        // check if the user is logged in
        } else if (currentUser == null) {
            view.logInBeforeProcessing();
            return false;
        // check if the limit of readings has been reached
        } else if (dbUser != null && readingsCount >= dbUser.getNumMaxReads()) {
            // Checks run in order (image, then login, then limit), so only the first failing one
            // reaches the view. A null dbUser skips the limit check. The limit blocks once the
            // count equals the maximum: with max 10, the 11th attempt is refused at readingsCount
            // 10.
            view.showMaxReadsDialog(String.valueOf(dbUser.getNumMaxReads()));
            return false;
        } else return true;
    }

    /**
     * Creates an HTTP request to obtain the meter value
     *
     * @param email      the user email
     * @param imageBitmap the image to process
     */
    public void processImage(String email, final Bitmap imageBitmap) {

        // Logged before the request is sent, so this counts attempts, not successful readings.
        firebaseAnalyticsLogger.logToAnalytics("image_processed");

        // Hidden again in onSuccess or onError.
        view.showProgressDialogProcessing();

        // The Single emits a one-element list; both consumers read only index 0.
        Single.fromCallable(new Callable<List<ImagePair>>() {
            @Override
            public List<ImagePair> call() throws JSONException, IOException {
                // encode image in base64
                String imageEncoded = Base64Converter.convert(ImageResizer.resizeBitmapImage(imageBitmap));

                // The image is resized before base64 encoding, which keeps the body smaller.
                // min_value and max_value are five-digit strings bounding the accepted reading.
                JSONObject requestBody = new JSONObject()
                        .put("client",      "<CLIENT_ID>")
                        .put("password",    "<PASSWORD>")
                        .put("email",       email)
                        .put("typology",    "gas")
                        .put("image",       imageEncoded)
                        .put("min_value",   "00000")
                        .put("max_value",   "99999");


                URL                     url                 = new URL("https://api.example/service/meter/");
                HttpsURLConnection      urlConnection       = (HttpsURLConnection) url.openConnection();
                DataOutputStream        outputStream        = null;
                BufferedReader          bufferedReader      = null;
                InputStreamReader       inputStreamReader   = null;
                StringBuilder           responseBuilder;
                String                  line                = null;

                try {
                    urlConnection.setRequestMethod("POST");

                    // Required before getOutputStream(), otherwise the connection refuses to hand
                    // out a stream for the body.
                    urlConnection.setDoOutput(true);

                    outputStream = new DataOutputStream(urlConnection.getOutputStream());

                    // writeBytes keeps only the low eight bits of each char, so the body arrives
                    // unchanged only while every character is below 0x100. Base64 and JSON
                    // punctuation always are.
                    outputStream.writeBytes(requestBody.toString());

                    outputStream.flush();

                    // The body must be complete before getInputStream(), which sends the request.
                    // On an HTTP error status that call throws IOException, which ends up in
                    // onError.
                    outputStream.close();

                    inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

                    bufferedReader = new BufferedReader(inputStreamReader);

                    responseBuilder = new StringBuilder();

                    // Lines are joined with no separator. This is harmless for JSON, where line
                    // breaks are only whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        responseBuilder.append(line);
                    }

                    bufferedReader.close();
                } finally {
                    // Releases the connection after an error status or a failed read too.
                    urlConnection.disconnect();
                }

                // The raw response is paired with the encoded image that was sent, so the response
                // handler can store that same image locally.
                return Collections.singletonList(new ImagePair(responseBuilder.toString(), imageEncoded));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<ImagePair>>() {
                    @Override
                    public void onSuccess(List<ImagePair> imagePairList) {
                        view.hideProgressDialog();
                        // Runs on the main thread because of observeOn, so the handler may touch
                        // the view directly.
                        responseObtained(imagePairList.get(0).getReadValue(), imagePairList.get(0).getImageEncoded());
                    }

                    @Override
                    public void onError(Throwable error) {
                        // I/O, HTTP-status and JSON-building failures all arrive here: they are
                        // logged and the processing dialog goes away.
                        view.hideProgressDialog();
                        Log.d("RX", "Error processing image!");
                    }
                });
    }

    /**
     * Manages the response obtained from the meter reader service.
     *
     * @param response a {@link String} values representing the JSON obtained as response
     * @param imageEncoded a {@link String} containing the reading image encoded in base64
     */
    private void responseObtained(String response, String imageEncoded) {

        try {
            // The response must be a JSON object whose result_status and image are strings. A
            // missing key throws JSONException, and a wrong type throws ClassCastException. Both
            // are caught below.
            JSONObject jsonObject = new JSONObject(response);

            String resultStatus = (String) jsonObject.get("result_status");
            String returnedFilename = (String) jsonObject.get("image");

            // Any status other than exactly "OK" is handled as a wrong read.
            if (resultStatus.equals("OK")) {

                // The cast needs read_value to be a JSON integer within int range. A decimal or a
                // larger number parses to another Number type and the cast throws.
                Integer meterValue = (Integer) jsonObject.get("read_value");

                // Firebase receives the file name that the server stored the image under, while the
                // local database row below stores the image that was sent.
                view.writeOnFirebase(resultStatus, returnedFilename, String.valueOf(meterValue));

                view.showCorrectRead(meterValue.toString());

                view.setReturnedFilename(returnedFilename);

                internalDbManager.insertIntoDb(new Image(meterValue, imageEncoded));
            } else {
                view.writeOnFirebase(resultStatus, returnedFilename, "");

                view.showWrongRead();
            }

        } catch (Throwable tx) {
            // The full response text is logged, so a rejected reply can be inspected, and the user
            // is told that no value was read. Any of the view calls above that throws also lands
            // here.
            Log.e(MainActivity.TAG, "Could not parse malformed JSON: \"" + response + "\"");
            view.showWrongRead();
        }

        // Runs after a success, a wrong read or a parse failure alike, so the progress dialog is
        // always hidden once a response arrives.
        view.updateUiAfterProcessing();
    }

    /********* App Launch counter *********/

    /**
     * Increments and stores the number of times the application has been launched
     *
     * @return the updated launch count
     */
    public int countAppLaunches() {
        // Read, increment, write. A stored 4 becomes 5, and 5 is returned.
        int launchCount = preferencesManager.getLaunchCount();
        launchCount++;
        preferencesManager.setLaunchCount(launchCount);
        return launchCount;
    }

    /************* Rating ***************/

    /**
     * Checks if the app has been already rated by the user
     *
     * @return true if the user has already rated the app,
     * false otherwise
     */
    public boolean checkUserRatedApp(){
        return preferencesManager.getHasRated();
    }

    /**
     * Checks if the app can show the RATING dialog
     *
     * @param hasRated    true if the user has already rated the app, false otherwise
     * @param launchCount the current application launch count
     * @param message     the rating dialog message
     * @param rateNow     the rating dialog "rate now" button text
     * @param noThanks    the rating dialog "no thanks" button text
     */
    public void shouldShowRateAppDialog(boolean hasRated, int launchCount, String message, String rateNow, String noThanks) {
        // Prompts on every launch from the fifth onward until the user has rated the app.
        if (launchCount >= 5 &&
                !hasRated) {
            ratingManager.promptRateDialog(message, rateNow, noThanks);
        }
    }

    /********* Login *********/

    /**
     * Starts the login process on Google
     *
     * @param data the {@link Intent} that originally start the Login activity
     */
    public void doLogin(Intent data) {
        try {
            // obtain the Google account and authenticate with Firebase
            Task<GoogleSignInAccount> task = loginManager.signInFromIntentData(data);

            GoogleSignInAccount account = loginManager.getGoogleSignInAccount(task);

            loginManager.firebaseAuthWithGoogle(account);
            firebaseAnalyticsLogger.logToAnalytics("signed_in");

            Log.d(view.getTag(), "firebaseAuthWithGoogle:" + account.getId());
            view.setUpUser();

        } catch (ApiException e) {
            // Google Sign In failed
            Log.w(view.getTag(), "Google sign in failed", e);
            crashlyticsLogger.log(Log.ERROR, view.getTag(), "Error reading image");
            view.hideProgressDialog();
        }
    }

    /**
     * Start the login process
     */
    public void signIn(){
        FirebaseUser user = loginManager.getCurrentUser();
        if (user == null) {
            // The sign-in intent is launched only when no Firebase user exists.
            view.launchSignInIntent(loginManager);
        } else {
            view.showToastAlreadySignedIn();
        }
    }

    /**
     * Builds and shows a dialog that notifies the user that the maximum number
     * of readings has been reached
     *
     *
     * @param maxReadingsReachedMsg the message to be shown
     * @param contactUsBtn text for the "Contact us" button
     * @param cancelBtn text for the "Cancel" button
     * @param maxReads the maximum number of readings, shown in the message
     */
    public void showLimitReachedDialog(String maxReadingsReachedMsg, String contactUsBtn, String cancelBtn, String maxReads) {
        dialogManager.buildLimitReachedDialog(maxReadingsReachedMsg, contactUsBtn, cancelBtn, maxReads);
    }

    public boolean checkPermission(String permission) {
        return permissionManager.checkPermission(permission);
    }

    public void updateDB(String url, JSONObject jsonObject) {

        // A new DBUpdater is built for each call, and the JSON is passed in its string form.
        new DBUpdater().update(url, jsonObject.toString());
    }

    public void hideResultPortion() {
        view.hideResultPortion();
    }

    public void loadImageFromDisk(final Intent data, final ContentResolver contentResolver) {

        Single.fromCallable(new Callable<List<Bitmap>>() {
            @Override
            public List<Bitmap> call() throws IOException {
                Uri imageUri = data.getData();
                // getBitmap decodes the image at full size and throws IOException for an
                // unreadable URI, which goes to onError.
                return Collections.singletonList(MediaStore.Images.Media.getBitmap(contentResolver, imageUri));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Bitmap>>() {
                    @Override
                    public void onSuccess(List<Bitmap> list) {
                        showImage(list.get(0));
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("RX", "Error opening image");
                    }
                });
    }

    private void showImage(Bitmap selectedImage) {
        view.showImage(selectedImage);
    }

    public void showImageTakenByPhoto(final File photoFile, final ContentResolver contentResolver) {

        Single.fromCallable(new Callable<List<Bitmap>>() {
            @Override
            public List<Bitmap> call() throws IOException {

                // The authority must match the FileProvider declared for the app, and the file
                // must lie under one of its configured paths. Otherwise getUriForFile throws
                // IllegalArgumentException and onError runs.
                Uri photoURI = FileProvider.getUriForFile(view.getActivityRef().getApplicationContext(),
                        "it.fenleno.artelab.meterreaderapp.fileprovider",
                        photoFile);
                // decodeStream returns null for undecodable data. singletonList accepts null, so
                // showImage can receive null.
                InputStream inputStream = contentResolver.openInputStream(photoURI);
                List<Bitmap> imageList =
                        Collections.singletonList(BitmapFactory.
                                decodeStream(inputStream));
                inputStream.close();
                return imageList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Bitmap>>() {
                    @Override
                    public void onSuccess(List<Bitmap> list) {
                        showImage(list.get(0));
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("RX", "Error opening image");
                    }
                });
    }

    public void restoreImageFromPath(final String path, final ContentResolver contentResolver) {
        Single.fromCallable(new Callable<List<Bitmap>>() {
            @Override
            public List<Bitmap> call() throws IOException {
                File photoFile = new File(path);

                // Same authority rule as in showImageTakenByPhoto. Here the file is built from the
                // given path string.
                Uri photoURI = FileProvider.getUriForFile(view.getActivityRef().getApplicationContext(),
                        "it.fenleno.artelab.meterreaderapp.fileprovider",
                        photoFile);

                InputStream inputStream = contentResolver.openInputStream(photoURI);
                List<Bitmap> imageList =
                        Collections.singletonList(BitmapFactory.
                                decodeStream(inputStream));
                inputStream.close();
                return imageList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Bitmap>>() {
                    @Override
                    public void onSuccess(List<Bitmap> list) {
                        showImage(list.get(0));
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("RX", "Error opening image");
                    }
                });
    }

    public void downloadProfileImage(final String ...params) {
        Single.fromCallable(new Callable<List<Bitmap>>() {
            @Override
            public List<Bitmap> call() throws IOException {
                // Stays null unless the status is 200, so the Single emits null instead of
                // failing. onSuccess checks for that.
                List<Bitmap> imageList = null;
                // Only the first argument is used. Calling with no arguments throws
                // ArrayIndexOutOfBoundsException, which goes to onError.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    // A body that cannot be decoded yields a null bitmap inside the list, and that
                    // null is passed on to the view.
                    imageList = Collections.singletonList(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                }
                connection.disconnect();
                return imageList;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Bitmap>>() {
                    @Override
                    public void onSuccess(List<Bitmap> list) {
                        // no image is returned when the server does not answer with 200
                        if (list != null) {
                            loadProfileImage(list.get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("RX", "Error opening image");
                    }
                });
    }

    private void loadProfileImage(Bitmap image) {
        view.setUserIcon(image);
    }

    public void userRatedApp() {
        preferencesManager.setHasRated();
    }

    public void updateInternalDB(long dbIdentifier, String readValue) {
        internalDbManager.updateDb(dbIdentifier, readValue);
    }

    public boolean firstLaunch() {
        return preferencesManager.firstLaunch();
    }

    public void setTutorialLaunched() {
        preferencesManager.setTutorialLaunched();
    }

}
