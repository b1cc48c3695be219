/*
 * Exercises the push-notification path under Robolectric, starting Firebase through its init
 * provider before each test. The registration test runs FCMRegistrationService once with
 * "refreshed" set, then compares the sharedToken preferences with the token that Firebase gives
 * back. The message test feeds MyFCMService a RemoteMessage whose "message" data is a JSON object
 * with Address and Description. It then follows that message to the posted system notification, to
 * the row in NoficiationList, and to NotificationDescription opened from that row.
 */
package com.drarevel.expresscash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Notification.NoficiationList;
import com.drarevel.expresscash.Activities.Notification.NotificationDescription;
import com.drarevel.expresscash.Notification.FCMRegistrationService;
import com.drarevel.expresscash.Notification.MyFCMService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notifications: the token, a pushed message, the list and one notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    @Before
    public void startFirebase() {
        // As a phone does when the app starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.drarevel.expresscash.firebaseinitprovider");
    }

    @Test
    public void registrationStoresTheTokenItGot() {
        SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("sharedToken", Context.MODE_PRIVATE);
        shared.edit().putString("token", "old").putBoolean("token_sent", true).commit();
        // handleIntent runs the service's intent handling on the test thread, so the preferences
        // can be read right after it returns.
        Robolectric.buildIntentService(FCMRegistrationService.class, new Intent().putExtra("refreshed", true))
                .create().handleIntent();
        // Google's servers can't be reached here: the token got is null, and "old" is gone.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), shared.getString("token", null));
        // token_sent was true before the run, so false shows that the service reset it along with
        // the token.
        assertFalse(shared.getBoolean("token_sent", true));
    }

    @Test
    public void aPushedMessageIsStoredShownAndListed() {
        Jobs.signIn("1011");
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        // Only the "message" entry of the data map is filled; Address becomes the title and
        // Description becomes the body.
        service.onMessageReceived(new RemoteMessage.Builder("1011@fcm.example")
                .addData("message", "{\"Address\":\"عرض جديد\",\"Description\":\"خصم على كروت الشحن اليوم\"}").build());

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for one message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("عرض جديد", shadowOf(shown).getContentText().toString());
        // getSavedIntent gives the Intent held inside the PendingIntent, so its target and extras
        // can be checked without firing it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationDescription.class.getName(), tap.getComponent().getClassName());

        NoficiationList list = Jobs.open(NoficiationList.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.recycleNotification);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The RecyclerView is measured and laid out by hand at 1000x1000 so that row 0 has a view
        // holder; before layout, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity description = Jobs.next(list);
        assertTrue(description instanceof NotificationDescription);
        assertEquals("عرض جديد", ((TextView) description.findViewById(R.id.titleNotification)).getText().toString());
        assertEquals("خصم على كروت الشحن اليوم", ((TextView) description.findViewById(R.id.descNotification)).getText().toString());
        // The notification's own tap opens the same screen with the same text.
        assertEquals("خصم على كروت الشحن اليوم", tap.getStringExtra("descNotification"));
    }
}
