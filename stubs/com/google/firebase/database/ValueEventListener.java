// Stand-in for the Firebase Realtime Database's ValueEventListener (a service that can't be had
// here; this folder holds a small in-memory replacement).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
