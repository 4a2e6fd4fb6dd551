// Stand-in for Firebase (FCM cannot run here): keeps the application context for the other stand-ins.
package com.google.firebase;

import android.content.Context;
import android.content.SharedPreferences;

public class FirebaseApp {

    private static Context context;

    public static FirebaseApp initializeApp(Context c) {
        context = c.getApplicationContext();
        return new FirebaseApp();
    }

    /** The stand-ins' own store, kept per install like the device's. */
    public static SharedPreferences store() {
        return context.getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
    }
}
