/*
 * Calls the presenter and the managers make on the main screen: showing the picture, progress
 * dialogs and read results, starting the picker, camera, sign-in, rating and contact intents, and
 * handing back the filename and Room row id of a processed read.
 */
package it.fenleno.artelab.meterreaderapp.contracts;

import android.graphics.Bitmap;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;
import it.fenleno.artelab.meterreaderapp.login.GoogleLoginManager;

/**
 * What the presenter and the managers ask of the main screen.
 */
public interface IMainView {
    void setUpUser();

    void setUserIcon(Bitmap photo);

    void setUserIcon(int id);

    void rateApp();

    void contactUsIntent();

    void hideResultPortion();

    void updateUiAfterProcessing();

    void hideProgressDialog();

    void eraseRead();

    /**
     * Gets the id returned by the Room insert; ProcessTest shows the tick later updates that same
     * row.
     */
    void setIdFromInsertedImage(long idInsertedImage);

    void processImage();

    void showProgressDialogProcessing();

    void showMaxReadsDialog(String readLimit);

    void launchOpenImageIntent();

    void launchTakePictureIntent();

    void openImageBeforeProcessing();

    void logInBeforeProcessing();

    void showImage(Bitmap imageBitmap);

    void showProgressDialogSignIn();

    void showToastAlreadySignedIn();

    void launchSignInIntent(GoogleLoginManager loginManager);

    /**
     * Receives the status, the filename the service returned and the read value to record in
     * Firebase.
     */
    void writeOnFirebase(String status, String returnedFilename, String readValue);

    String getTag();

    void showCorrectRead(String readValue);

    void showWrongRead();

    void setReturnedFilename(String returnedFilename);

    MainActivity getActivityRef();
}
