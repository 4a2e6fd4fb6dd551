/*
 * Resolves one app-wide id and keeps it in static fields that init fills and isAvailable and
 * getUid read. When nothing is stored, init starts a chain of steps. In each step askNext binds
 * one provider service, and onServiceConnected queries it, unbinds it and calls askNext again,
 * until the list runs out and the id is stored. Until then isAvailable is false and getUid returns
 * null, so callers must check first. The pending instance stops a second init from starting a
 * second chain.
 */
package com.lanviza.byapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app UID (OpenUDID). Kept in openudid_prefs once made. A first init asks the other apps'
 * org.OpenUDID.GETUDID services (the reply OpenUdidBinder gives: the echoed int, then the id) and
 * takes the id most of them give; with no answer, one is made from ANDROID_ID or at random.
 */
class DeviceIdentity implements ServiceConnection {

    /**
     * Shared by all callers; only init and the final part of askNext write them.
     */
    private static String uid = null;
    private static boolean available = false;
    private static DeviceIdentity pending = null;

    /**
     * Each id a provider returned, mapped to how many providers returned it.
     */
    final Map values = new HashMap();
    private final Context context;
    private final SharedPreferences prefs;
    private final List<ResolveInfo> providers;

    private DeviceIdentity(Context context, SharedPreferences prefs) {
        this.context = context.getApplicationContext();
        this.prefs = prefs;
        // askNext consumes this list from the front, one provider per step.
        this.providers = this.context.getPackageManager().queryIntentServices(new Intent("org.OpenUDID.GETUDID"), 0);
    }

    static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        uid = prefs.getString("openudid", null);
        available = uid != null;
        // A stored id ends the call here; when there is none, a chain already under way is left to
        // finish.
        if (!available && pending == null) {
            pending = new DeviceIdentity(context, prefs);
            pending.askNext();
        }
    }

    static boolean isAvailable() {
        return available;
    }

    static String getUid() {
        return uid;
    }

    // Binds the next provider of another app; when none is left, the id is chosen and stored
    private void askNext() {
        while (!providers.isEmpty()) {
            ResolveInfo info = providers.remove(0);
            // The app's own package is skipped, so its own service is never counted as an answer.
            if (info.serviceInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            // A successful bind ends this step and onServiceConnected resumes the loop; a failed
            // bind just moves on to the next provider.
            if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                return;
            }
        }
        // With answers, the first key in ValueComparator's order wins. With none, ANDROID_ID is
        // used unless it is null, shorter than 15 characters or the one listed value. In those
        // cases a random 64-bit number is written in hex; for example, 255 gives ff.
        String id = values.isEmpty() ? null : (String) sortedByCount().firstKey();
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() < 15 || id.equals("9774d56d682e549c")) {
                id = Long.toHexString(new SecureRandom().nextLong());
            }
        }
        // commit writes synchronously, so the id is saved before available turns true.
        prefs.edit().putString("openudid", id).commit();
        uid = id;
        available = true;
        // Clearing pending lets a later init start another chain if the stored id is ever missing.
        pending = null;
    }

    private TreeMap sortedByCount() {
        TreeMap sorted = new TreeMap(new ValueComparator(this));
        sorted.putAll(values);
        return sorted;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // A random number is sent and must come back as the reply's first int; a reply that
            // doesn't echo it is not counted.
            int check = new SecureRandom().nextInt();
            data.writeInt(check);
            if (service != null && service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0) && reply.readInt() == check) {
                String id = reply.readString();
                if (id != null) {
                    // Counts repeats: a second provider returning abc moves its count from 1 to 2.
                    values.put(id, values.containsKey(id) ? (Integer) values.get(id) + 1 : 1);
                }
            }
        } catch (Exception e) {
            // no answer from this provider
        } finally {
            data.recycle();
            reply.recycle();
        }
        // Unbinding before askNext keeps at most one provider bound at a time; any exception above
        // is caught, so the chain still reaches this point.
        context.unbindService(this);
        askNext();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
