// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which cannot work without
// Google's servers. It holds a random instance id and forgets it when asked to delete it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Only clears the field. The library's call blocks on the network and throws IOException.
     */
    public synchronized void deleteInstanceId() {
        id = null;
    }
}
