package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's service base (see FirebaseMessaging). deliver() finds
 * the app's service for com.google.firebase.MESSAGING_EVENT in the manifest and hands it the
 * message, as the push service does.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void deliver(Context context, Map<String, String> data) throws Exception {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION).setPackage(context.getPackageName()), 0);
        for (ResolveInfo info : services) {
            FirebaseMessagingService service = (FirebaseMessagingService) Class
                    .forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
            service.attachBaseContext(context.getApplicationContext());
            service.onCreate();
            service.onMessageReceived(new RemoteMessage(data));
            service.onDestroy();
        }
    }
}
