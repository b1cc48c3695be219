package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.after;
import static com.drarevel.expresscash.Jobs.fromHome;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.until;
import static com.drarevel.expresscash.Jobs.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.AddSupscription;
import com.drarevel.expresscash.Activities.Gigat.AddGigatEnquiry;
import com.drarevel.expresscash.Activities.InternetBills.UpDown.UpDownStep1;
import com.drarevel.expresscash.Activities.InternetBills.UpDown.PayUpDown;
import com.drarevel.expresscash.Activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WE speed upgrade/downgrade, extra gigabytes and ADSL subscriptions, from Home. */
@RunWith(RobolectricTestRunner.class)
public class AdslJobsTest {

    @Before
    public void setUp() {
        Jobs.signIn("1013");
        PRINTED.delete();
    }

    /** Taps the row of a RecyclerView once it is shown. */
    static void tapRow(Activity a, int list, int row) {
        RecyclerView r = a.findViewById(list);
        until("the list", () -> r.getAdapter() != null && r.getAdapter().getItemCount() > row);
        r.measure(0, 0);
        r.layout(0, 0, 1000, 2000);
        r.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void upgradeWeSpeed() throws Exception {
        Activity step3 = upgradeOffer(fromHome(R.id.cardInternet, R.id.card_upDown));
        assertEquals(2, ((Spinner) step3.findViewById(R.id.duration_upDown3)).getCount());
        Jobs.click(step3, R.id.cost_upDown3);
        Activity pay = after(step3);
        assertTrue(pay instanceof PayUpDown);
        assertEquals("400.0", text(pay, R.id.bill_amount));
        double before = Jobs.credit("1013");
        Jobs.click(pay, R.id.payUpDown);
        Activity result = after(pay);
        assertTrue(result instanceof Result);
        assertEquals(before - Double.parseDouble(text(pay, R.id.total_amount)), Jobs.credit("1013"), 0.001);
        assertTrue(printed(), printed().contains("طارق محمود") && printed().contains("02-7890123"));
    }

    @Test
    public void extraGigabytes() throws Exception {
        Activity enquiry = fromHome(R.id.cardGigat);
        ((Spinner) enquiry.findViewById(R.id.spinner_gov_gigat)).setSelection(12);
        Jobs.type(enquiry, R.id.tel_gigat, "3456789");
        Jobs.click(enquiry, R.id.choose_chargeType);
        until("the packages", () -> enquiry.findViewById(R.id.btn_gigat).getVisibility() == View.VISIBLE);
        ((Spinner) enquiry.findViewById(R.id.spinner_type)).setSelection(1);
        Jobs.click(enquiry, R.id.btn_gigat);
        Activity pay = after(enquiry);
        assertEquals("015-3456789", text(pay, R.id.phone_addGigat));
        assertEquals("60.0", text(pay, R.id.amount_addGigat));
        double before = Jobs.credit("1013");
        Jobs.click(pay, R.id.pay_addGigat);
        Activity result = after(pay);
        assertEquals("تم شحن الجيجات بنجاح", text(result, R.id.result));
        assertEquals(before - Double.parseDouble(text(pay, R.id.total_addGigat)), Jobs.credit("1013"), 0.001);
        assertTrue(printed(), printed().contains("015-3456789"));
    }

    @Test
    public void subscriptionProvidersAndSpeeds() {
        Activity subscription = fromHome(R.id.cardSub);
        tapRow(subscription, R.id.recycle_subscription, 0);
        until("the speeds", () -> subscription.findViewById(R.id.recycle_speed) != null
                && ((RecyclerView) subscription.findViewById(R.id.recycle_speed)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) subscription.findViewById(R.id.recycle_speed)).getAdapter().getItemCount());
    }

    // ---- rules and error paths --------------------------------------------------------------

    /** A line the server has no WE customer for stops at step 1 with its word. */
    @Test
    public void upgradeUnknownCustomer() {
        Activity step1 = Jobs.open(UpDownStep1.class, new Intent());
        Jobs.type(step1, R.id.govern_codeUp, "02");
        Jobs.type(step1, R.id.tel_numUp, "1000000");
        Jobs.click(step1, R.id.show_resUp);
        Jobs.toast("Customer Not Found");
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    /** With too little credit the gigabytes inquiry says so and opens no payment. */
    @Test
    public void gigabytesLowCredit() {
        Jobs.signIn("1002");
        Activity enquiry = Jobs.open(AddGigatEnquiry.class, new Intent());
        Jobs.type(enquiry, R.id.tel_gigat, "3456700");
        Jobs.click(enquiry, R.id.choose_chargeType);
        until("the packages", () -> enquiry.findViewById(R.id.btn_gigat).getVisibility() == View.VISIBLE);
        Jobs.click(enquiry, R.id.btn_gigat);
        until("the answer", () -> "NotEnoughtCreditMsg".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(enquiry).getNextStartedActivity());
    }

    /** The upgrade prints with printer.BluetoothPrinter. */
    @Test
    public void upgradeBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        Activity step3 = upgradeOffer(Jobs.open(UpDownStep1.class, new Intent()));
        Jobs.click(step3, R.id.cost_upDown3);
        Jobs.click(after(step3), R.id.payUpDown);
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    /** Asks step 1 for line 02-7890123 and picks its second offer; gives step 3. */
    static Activity upgradeOffer(Activity step1) {
        Jobs.type(step1, R.id.govern_codeUp, "02");
        Jobs.type(step1, R.id.tel_numUp, "7890123");
        Jobs.click(step1, R.id.show_resUp);
        Activity step2 = after(step1);
        tapRow(step2, R.id.recyclePremotion, 1);
        return after(step2);
    }

    /** The packages' reply, come after the agent went back to the providers, is dropped. */
    @Test
    public void leavingThePackagesBeforeTheirReply() {
        Activity subscription = chooseAProviderWithAnExpiredKey();
        ((AddSupscription) subscription).getSupportFragmentManager().executePendingTransactions();
        ((AddSupscription) subscription).backSpeed();
        ((AddSupscription) subscription).getSupportFragmentManager().executePendingTransactions();
        assertEquals("Login", after(subscription).getClass().getSimpleName());
    }

    /** The providers' reply, come after the agent left the screen, is dropped. */
    @Test
    public void leavingTheProvidersBeforeTheirReply() {
        userinfo().edit().putString("usertoken", "k-old").commit();
        Jobs.leaveBeforeTheReply(AddSupscription.class, new Intent(), subscription -> { });
    }

    /** A session that expired while the providers were shown ends at Login when one is chosen. */
    @Test
    public void subscriptionSessionExpired() {
        Activity subscription = chooseAProviderWithAnExpiredKey();
        assertEquals("Login", after(subscription).getClass().getSimpleName());
    }

    /** Opens the providers, lets the key expire, and chooses the second provider. */
    static Activity chooseAProviderWithAnExpiredKey() {
        Activity subscription = Jobs.open(AddSupscription.class, new Intent());
        RecyclerView providers = subscription.findViewById(R.id.recycle_subscription);
        until("the providers", () -> providers.getAdapter() != null);
        userinfo().edit().putString("usertoken", "k-old").commit();
        tapRow(subscription, R.id.recycle_subscription, 1);
        return subscription;
    }
}
