// Stand-in for Firebase instance ids (FCM cannot run here): a token made once per install and kept.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        String token = FirebaseApp.store().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            FirebaseApp.store().edit().putString("token", token).commit();
        }
        return token;
    }
}
