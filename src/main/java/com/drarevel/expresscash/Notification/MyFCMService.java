/*
 * Handles incoming Firebase data messages: the "message" entry of the data payload is parsed as
 * JSON into a Notification, stored in the local database under the current user id, and shown as a
 * system notification. assign() must run first in onMessageReceived because it creates the Gson
 * and database helpers and reads the user id afresh for every message.
 */
package com.drarevel.expresscash.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.drarevel.expresscash.Activities.Notification.NotificationDescription;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Model2.Notification;

public class MyFCMService extends FirebaseMessagingService {

    Gson gson;
    DateBaseNotification dateBaseNotification;
    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences on each message, so a change of user takes effect from
     * the next message; it is "0" when no user id is stored.
     */
    String userID;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        assign();

        Log.e("** message",""+(String)remoteMessage.getData().get("message"));
        String messageJsonString=(String)remoteMessage.getData().get("message");


        // parse the message JSON into a notification object
        Notification notification= gson.fromJson(messageJsonString,Notification.class);
        // fromJson returns null for a null or empty string, so a payload without a "message" entry
        // is dropped without saving or notifying.
        if (notification == null) {
            return;
        }

        String title =notification.getAddress();
        String body=notification.getDescription();

        // save data into data base
        dateBaseNotification.addNotification(userID,title,body);
        // send a notification on user
        sendNotfy(title,body);

    }

    private void sendNotfy(String title,String body) {
        Intent i =new Intent(this, NotificationDescription.class);
        i.putExtra("titleNotification",title);
        i.putExtra("descNotification",body);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Apps targeting Android 12 or later must give a mutability flag; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing pending intent with request code 0, so tapping opens
        // the newest title and body.
        PendingIntent pendingIntent =PendingIntent.getActivity(this,0,i,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the "Default" channel, which is created below on Android O and later; only the
        // title is shown as content text, while the body reaches NotificationDescription through
        // the intent extras.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.express_new)
                .setContentText(title)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default",
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0, so each new notification replaces the previous one on screen instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void assign() {
        gson=new Gson();
        dateBaseNotification=new DateBaseNotification(this);

        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);

        userID=preferences.getString("userid","0");
    }

}
