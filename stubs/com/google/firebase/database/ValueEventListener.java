// Replacement for firebase-database (com.google.firebase.database): told a node's data, or the error.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
