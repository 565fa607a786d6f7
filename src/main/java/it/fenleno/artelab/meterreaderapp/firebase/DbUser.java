/*
 * Holds the profile fields copied from a signed-in Firebase account together with the number of
 * reads that user may make. Every setter is private, so values are set only by the constructor and
 * outside code can read but not change them.
 */
package it.fenleno.artelab.meterreaderapp.firebase;

import com.google.firebase.auth.FirebaseUser;

public class DbUser {
    private String displayName;
    private String photoUrl;
    private String email;
    private String phoneNumber;
    private int numMaxReads;

    /**
     * Leaves every field null and the read limit at 0.
     */
    public DbUser() {
    }

    /**
     * Every user built from a FirebaseUser starts with a read limit of 5. The photo URL is kept as
     * a string, or null for an account without a photo.
     */
    public DbUser(FirebaseUser fbUser) {
        setDisplayName(fbUser.getDisplayName());
        setPhoneNumber(fbUser.getPhoneNumber());
        // getPhotoUrl returns a Uri, so the null check keeps toString from being called on a
        // missing photo.
        setPhotoUrl(fbUser.getPhotoUrl() == null ? null : fbUser.getPhotoUrl().toString());
        setEmail(fbUser.getEmail());
        setNumMaxReads(5);
    }

    public String getDisplayName(){
        return displayName;
    }
    public String getPhotoUrl(){
        return photoUrl;
    }
    public String getEmail(){
        return email;
    }
    public String getPhoneNumber(){
        return phoneNumber;
    }

    private void setDisplayName(String displayName){
        this.displayName = displayName;
    }
    private void setPhotoUrl(String photoUrl){
        this.photoUrl = photoUrl;
    }
    private void setEmail(String email){
        this.email = email;
    }
    private void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    public int getNumMaxReads(){
        return this.numMaxReads;
    }

    private void setNumMaxReads(int numMaxReads){
        this.numMaxReads = numMaxReads;
    }
}
