/*
 * Checks DateBaseNotification on the Robolectric application context. Three rows are added for ids
 * "7" and "8", and getNotifications("7") must then return only the two rows for "7", in the order
 * they were added, with the title read back through getAddress and the body through
 * getDescription. An id that has no rows must give an empty list.
 */
package com.drarevel.expresscash.Notification;

import static org.junit.Assert.assertEquals;

import com.drarevel.expresscash.Model2.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DateBaseNotificationTest {

    @Test
    public void storesNotificationsAndGivesBackThoseOfOneUser() {
        DateBaseNotification db = new DateBaseNotification(RuntimeEnvironment.getApplication());
        db.addNotification("7", "Offer", "Double credit today");
        db.addNotification("8", "Other", "Not for agent 7");
        db.addNotification("7", "Notice", "Maintenance tonight");

        ArrayList<Notification> list = db.getNotifications("7");
        assertEquals(2, list.size());
        assertEquals("Offer", list.get(0).getAddress());
        assertEquals("Double credit today", list.get(0).getDescription());
        assertEquals("Notice", list.get(1).getAddress());
        assertEquals(0, db.getNotifications("9").size());
    }
}
