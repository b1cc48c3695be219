/*
 * Drives the broker newspaper-ad screens the way an agent would, against the test backend. setUp
 * signs in agent 1015 and clears the receipt store before each test. The first test reaches Broker
 * through Home and the Services tile list, fills and pays an announcement, and checks the quoted
 * total, the agent's credit, the stored operation and the printed receipt. The second test opens
 * Broker directly and sends the same payment to a paired Bluetooth printer. The third checks that
 * a stored privilege entry hides one section of Broker. The helpers quote, tile, pairPrinter and
 * printsWithoutHoldingTheScreen come from CertificateJobsTest.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.CertificateJobsTest.quote;
import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.drarevel.expresscash.Activities.Advertisment.Broker;
import com.drarevel.expresscash.Activities.Advertisment.Broker_announcement;
import com.drarevel.expresscash.Activities.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Newspaper ads: Home → Services → Broker → Broker_announcement, priced by the server and paid. */
@RunWith(RobolectricTestRunner.class)
public class BrokerJobsTest {

    /**
     * Agent signed in before every test; its credit is read before and after paying.
     */
    static final String AGENT = "1015";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        // Clearing the store first means printed() later holds only what this test printed.
        PRINTED.delete();
    }

    @Test
    public void announcementFromServices() {
        Services services = (Services) Jobs.fromHome(R.id.cardServices);
        // Position 7 of the Services list is the tile that opens Broker. tile lays the list out at
        // full height so that position has a view holder to click.
        CertificateJobsTest.tile(services, 7);
        Activity broker = Jobs.next(services);
        assertTrue(broker instanceof Broker);
        Jobs.click(broker, R.id.announcement);
        Activity ad = Jobs.next(broker);
        assertTrue(ad instanceof Broker_announcement);
        // Every text field gets the same value. The amount field is typed separately with a
        // number.
        int[] fields = {R.id.name_in_broker_announcments, R.id.national_id_broker_announcements, R.id.linetype_broker_announcment,
                R.id.number_broker_announcment, R.id.notes_broker_announcment, R.id.subject_broker_announcment,
                R.id.advertisingformat_broker_announcment, R.id.mob_num_broker_announcment, R.id.address_broker_announcements};
        for (int f : fields) Jobs.type(ad, f, "Ali 0101");
        Jobs.type(ad, R.id.value_broker_announcment, "200");
        // Credit is read just before paying so the deduction can be checked against the quote.
        double before = Jobs.credit(AGENT);
        Jobs.click(ad, R.id.pay_broker_announcment);
        Dialog quote = quote();
        // For an entered value of 200 the quote totals 201.0. The credit then falls by 201, while
        // the operation's Amount records the 200 typed.
        assertEquals("201.0", text(quote, R.id.passport_totalCost));
        quote.findViewById(R.id.passport_send).performClick();
        // A one-slot array lets the lambda keep the last text it polled, so the receipt can be
        // checked after the wait.
        String[] receipt = new String[1];
        // Polls printed() until the total line with 201.0 appears.
        Jobs.waitFor("the receipt", () -> (receipt[0] = printed()).contains("اجمالي التكلفة                 201.0"));
        assertEquals(before - 201, Jobs.credit(AGENT), 0.001);
        assertEquals(200, Jobs.last("operations").get("Amount").getAsDouble(), 0.001);
        assertTrue(receipt[0], receipt[0].contains("اعلانات الوسيط"));
        assertTrue(receipt[0], receipt[0].contains("اسم العميل           Ali 0101"));
    }

    /** The announcement prints with printer.BluetoothPrinter. */
    @Test
    public void announcementBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        // Opened straight with an empty Intent instead of going through Home, since only the
        // printing is under test here.
        Broker broker = Jobs.open(Broker.class, new Intent());
        Jobs.click(broker, R.id.announcement);
        Activity ad = Jobs.next(broker);
        for (int f : new int[]{R.id.name_in_broker_announcments, R.id.national_id_broker_announcements, R.id.linetype_broker_announcment,
                R.id.number_broker_announcment, R.id.notes_broker_announcment, R.id.subject_broker_announcment,
                R.id.advertisingformat_broker_announcment, R.id.mob_num_broker_announcment, R.id.address_broker_announcements}) {
            Jobs.type(ad, f, "Ali 0101");
        }
        Jobs.type(ad, R.id.value_broker_announcment, "200");
        Jobs.click(ad, R.id.pay_broker_announcment);
        quote().findViewById(R.id.passport_send).performClick();
        // Picks the paired printer and checks that the connection closes only after 10 s of looper
        // time.
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    @Test
    public void privilegeOffHidesTheAlexandriaSubscription() {
        // commit() writes synchronously, so the privilege set holding only "23false" is stored
        // before Broker reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).edit()
                .putStringSet("arr_priviliage", Collections.singleton("23false")).commit();
        Broker broker = Jobs.open(Broker.class, new Intent());
        // With that entry the broker_alex_only section is gone while the announcement entry stays
        // visible.
        assertEquals(View.GONE, broker.findViewById(R.id.broker_alex_only).getVisibility());
        assertEquals(View.VISIBLE, broker.findViewById(R.id.announcement).getVisibility());
    }
}
