/*
 * Signs the user in with Google and then into Firebase with the same account. The activity starts
 * getSignInIntent, hands the returned data to signInFromIntentData, unwraps the account with
 * getGoogleSignInAccount and passes it to firebaseAuthWithGoogle, which trades the Google ID token
 * for a Firebase session and reports back to the view. The two sessions are separate: signOut ends
 * the Google one, signOutAuth the Firebase one.
 */
package it.fenleno.artelab.meterreaderapp.login;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import it.fenleno.artelab.meterreaderapp.contracts.IMainView;

public class GoogleLoginManager {
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth auth;
    private IMainView view;

    public GoogleLoginManager(IMainView view, String clientId){

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        this.view = view;
        this.googleSignInClient = GoogleSignIn.getClient(view.getActivityRef(), gso);

        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();
    }

    public Intent getSignInIntent(){
        return this.googleSignInClient.getSignInIntent();
    }

    public Task<Void> signOut(){
        return this.googleSignInClient.signOut();
    }


    public FirebaseUser getCurrentUser(){
        return auth.getCurrentUser();
    }
    public void signOutAuth(){
        auth.signOut();
    }
    public FirebaseAuth getAuth(){
        return auth;
    }

    public Task<GoogleSignInAccount> signInFromIntentData(Intent data){
        return GoogleSignIn.getSignedInAccountFromIntent(data);
    }

    public GoogleSignInAccount getGoogleSignInAccount(Task<GoogleSignInAccount> task) throws ApiException{
        // Throws ApiException when the sign-in task failed, for example when the user cancelled
        // the account picker.
        return task.getResult(ApiException.class);
    }


    public void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(view.getTag(), "firebaseAuthWithGoogle:" + acct.getId());
        view.showProgressDialogSignIn();

        // Only the ID token is passed; the access token argument is left null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        getAuth().signInWithCredential(credential)
                .addOnCompleteListener(view.getActivityRef(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(view.getTag(), "signInWithCredential:success");
                        } else {
                            Log.w(view.getTag(), "signInWithCredential:failure", task.getException());
                        }
                        // Runs after both success and failure, so setUpUser has to read the
                        // current Firebase user itself instead of assuming the sign-in worked; the
                        // progress dialog is hidden either way.
                        view.setUpUser();
                        view.hideProgressDialog();

                    }
                });
    }
}
