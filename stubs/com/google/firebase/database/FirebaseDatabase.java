// Replacement for firebase-database (com.google.firebase.database): the database read over its REST
// interface. Setting: system property "firebase.database.url" (read at each read), the database's
// base URL; GET <base>/<path>.json returns the node's JSON. The first commit carries no Firebase
// project config, so the default is the placeholder https://YOUR-PROJECT-default-rtdb.firebaseio.com
// (a run or test points it at this machine).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
