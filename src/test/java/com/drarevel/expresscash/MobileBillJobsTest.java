/*
 * Drives the mobile-bill screen for four carriers through one shared path. menu opens Mobile_bills
 * from Home's card and taps a carrier's card, and payBill types the number, asks for the bill,
 * waits for it, pays, then checks Result's text, the drop in credit and the receipt. The carrier
 * tests differ only in the view ids and expected strings they pass, since each carrier section has
 * its own ids. For the rule tests, bills opens the screen directly with keyCheck set to "false".
 * leaveBeforeTheBill hands a request to Jobs.leaveBeforeTheReply so that the reply arrives after
 * the screen has gone.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.tap;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarevel.expresscash.Activities.Mobile_bills;
import com.drarevel.expresscash.Activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** Mobile bills: from Home's card (or Result's reopening) through inquiry, payment, receipt and Result. */
@RunWith(RobolectricTestRunner.class)
public class MobileBillJobsTest {

    @Before
    public void setUp() {
        Jobs.signIn("1013");
        PRINTED.delete();
    }

    /** Opens Mobile_bills from Home's card and the bill card on its menu. */
    static Activity menu(int card) {
        Activity bills = Jobs.fromHome(R.id.cardMobileBill);
        assertTrue(bills instanceof Mobile_bills);
        // A card of 0 leaves the screen on its menu without clicking anything.
        if (card != 0) Jobs.click(bills, card);
        return bills;
    }

    /** Types the number, asks for the bill, sees it, pays; checks the credit, the receipt and Result. */
    static void payBill(Activity bills, int phone, int enquiry, int bill, int amountView, int pay, int totalView,
                        String number, String amount, String resultText) throws Exception {
        // Takes view ids instead of views so one body can serve every carrier section, and reads
        // the credit first so it can be compared afterwards.
        double before = Jobs.credit("1013");
        Jobs.type(bills, phone, number);
        tap(bills, enquiry);
        // The wait names "the bill" and holds until the bill layout is VISIBLE; the amount view is
        // empty before the reply.
        Jobs.waitFor("the bill", () -> bills.findViewById(bill).getVisibility() == View.VISIBLE);
        assertEquals(amount, text(bills, amountView));
        tap(bills, pay);
        Activity result = Jobs.next(bills);
        assertTrue(result instanceof Result);
        assertEquals(resultText, text(result, R.id.result));
        // The cost is read from the total view of the bills screen, which is still held after
        // Result opens. For example, a credit of 500 and a total of 77.25 must leave 422.75.
        assertEquals(before - Double.parseDouble(text(bills, totalView)), Jobs.credit("1013"), 0.001);
        // The receipt must hold the typed number; on failure the message argument shows the whole
        // receipt.
        assertTrue(printed(), printed().contains(number));
    }

    @Test
    public void vodafoneBill() throws Exception {
        // Arguments follow payBill's order: card, phone field, inquiry button, bill layout, amount
        // view, pay button and total view, then the number, the expected amount and Result's text.
        payBill(menu(R.id.relative_vod_bill), R.id.phone_num_vod_bill, R.id.enquiry_vod, R.id.bill_vod, R.id.txt_bill_vod,
                R.id.pay_bill_vod, R.id.totalCost_re_vod, "01098765432", "75.25", "تم دفع فاتورة فودافون بنجاح");
    }

    @Test
    public void orangeBill() throws Exception {
        payBill(menu(R.id.relative_orange_bill), R.id.phone_num_orange_bill, R.id.enquiry_orange, R.id.bill_orange,
                R.id.txt_bill_orange, R.id.pay_bill_orange, R.id.totalCost_re_orange, "01212345678", "90.0",
                "تم دفع فاتورة أورانج بنجاح");
    }

    @Test
    public void etisalatBill() throws Exception {
        // Reaches Etisalat through the ids ending in _kh, which are different from the ids that
        // etisalatBillFromResult drives.
        payBill(menu(R.id.frg_etislat_bill_kh), R.id.phone_num_etislat_bill_kh, R.id.enquiry_etislat_kh, R.id.bill_etislat_kh,
                R.id.txt_bill_etislat_kh, R.id.pay_bill_etislat_kh, R.id.totalCost_etislat_kh, "01112345678", "110.0",
                "تم دفع فاتورة اتصالات بنجاح");
    }

    @Test
    public void weBill() throws Exception {
        payBill(menu(R.id.frg_we_bill), R.id.phone_num_we_bill, R.id.enquiry_we, R.id.bill_we, R.id.txt_bill_we,
                R.id.pay_bill_we, R.id.totalCost_re_we, "01512345678", "80.0", "تم الدفع بنجاح");
    }

    /** Result's exit after an Etisalat (EtisalatMob) payment reopens that bill screen. */
    @Test
    public void etisalatBillFromResult() throws Exception {
        // Result is opened directly with only keyR set to "90". Clicking exit starts the next
        // activity, which payBill then drives with the ids that lack _kh.
        Result result = Jobs.open(Result.class, new Intent().putExtra("keyR", "90"));
        Jobs.click(result, R.id.exit);
        Activity bills = Jobs.next(result);
        // The expected amount here is "130", without the ".0" that the other carriers show.
        payBill(bills, R.id.phone_num_etislat_bill, R.id.enquiry_etislat, R.id.bill_etislat, R.id.txt_bill_etislat,
                R.id.pay_bill_etislat, R.id.totalCost_etislat, "01112345679", "130", "تم دفع فاتورة أتصالات بنجاح");
    }

    /** Asks for a number's bill and leaves the screen; the reply that comes after (no bill) is dropped. */
    static void leaveBeforeTheBill(int card, int phone, int enquiry) {
        // Uses the same keyCheck extra as bills. The lambda is the action taken before the screen
        // is left, and the number it types is one the server holds no bill for.
        Jobs.leaveBeforeTheReply(Mobile_bills.class, new Intent().putExtra("keyCheck", "false"), bills -> {
            Jobs.click(bills, card);
            Jobs.type(bills, phone, "01000000000");
            tap(bills, enquiry);
        });
    }

    @Test
    public void leavingBeforeTheEtisalatBill() {
        leaveBeforeTheBill(R.id.frg_etislat_bill_kh, R.id.phone_num_etislat_bill_kh, R.id.enquiry_etislat_kh);
    }

    @Test
    public void leavingBeforeTheWeBill() {
        leaveBeforeTheBill(R.id.frg_we_bill, R.id.phone_num_we_bill, R.id.enquiry_we);
    }

    // ---- rules and error paths --------------------------------------------------------------

    static Activity bills(int card) {
        // Opens the screen directly instead of through Home; a card of 0 stays on the menu.
        Activity bills = Jobs.open(Mobile_bills.class, new Intent().putExtra("keyCheck", "false"));
        if (card != 0) Jobs.click(bills, card);
        return bills;
    }

    /** Only an 11-digit number is looked up; a number the server holds no bill for gets its word. */
    @Test
    public void numberRules() {
        Activity bills = bills(R.id.relative_vod_bill);
        // Seven digits fail the 11-digit rule locally, so result_vod shows num_11 right after the
        // tap.
        Jobs.type(bills, R.id.phone_num_vod_bill, "0109876");
        tap(bills, R.id.enquiry_vod);
        assertEquals(bills.getString(R.string.num_11), text(bills, R.id.result_vod));
        // Eleven digits pass the local rule and are sent; the reply toasts "No Bills Found" and
        // the bill layout stays GONE.
        Jobs.type(bills, R.id.phone_num_vod_bill, "01000000000");
        tap(bills, R.id.enquiry_vod);
        Jobs.toast("No Bills Found");
        assertEquals(View.GONE, bills.findViewById(R.id.bill_vod).getVisibility());
    }

    /** A pending invoice can be re-priced (26 at least); the payment then takes the new total. */
    @Test
    public void pendingInvoiceRepriced() {
        Activity bills = bills(R.id.relative_vod_bill);
        Jobs.type(bills, R.id.phone_num_vod_bill, "01012345678");
        tap(bills, R.id.enquiry_vod);
        // For this number, the edit button becoming VISIBLE marks that the reply has arrived.
        Jobs.waitFor("the bill", () -> bills.findViewById(R.id.edit_vod_bill).getVisibility() == View.VISIBLE);
        Jobs.click(bills, R.id.edit_vod_bill);
        // The reprice dialog is read through ids ending in _orange, even though this is the
        // Vodafone section.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.editNewValue_orange)).setText("25");
        edit.findViewById(R.id.btnNewValue_orange).performClick();
        // 25 is one below the minimum of 26, so validate26 is toasted and the dialog stays open.
        assertEquals(bills.getString(R.string.validate26), ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.editNewValue_orange)).setText("100");
        edit.findViewById(R.id.btnNewValue_orange).performClick();
        // The dialog closing marks that the value 100 was accepted.
        Jobs.waitFor("the new total", () -> !edit.isShowing());
        assertEquals("100", text(bills, R.id.txt_bill_vod));
        double before = Jobs.credit("1013"), total = Double.parseDouble(text(bills, R.id.totalCost_re_vod));
        // The total is more than the new amount of 100, so the credit check subtracts the screen's
        // total and not 100.
        assertTrue(total > 100);
        tap(bills, R.id.pay_bill_vod);
        Jobs.next(bills);
        assertEquals(before - total, Jobs.credit("1013"), 0.001);
    }

    /** A service switched off in the agent's privileges loses its card. */
    @Test
    public void cardsFollowPrivileges() {
        // commit writes synchronously, so the set holding "4false" and "5true" is stored before
        // bills(0) opens the screen. The assertions expect the Vodafone card to be hidden and the
        // Orange card to stay shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE).edit()
                .putStringSet("arr_priviliage", new HashSet<>(Arrays.asList("4false", "5true"))).commit();
        Activity bills = bills(0);
        assertEquals(View.GONE, bills.findViewById(R.id.relative_vod_bill).getVisibility());
        assertEquals(View.VISIBLE, bills.findViewById(R.id.relative_orange_bill).getVisibility());
    }

    /** A key the server no longer knows ends the session: Login opens and the stored key is dropped. */
    @Test
    public void staleKeyEndsSession() {
        // A key that the server does not hold is stored before the screen opens, so the first
        // request uses it.
        userinfo().edit().putString("usertoken", "k-old").commit();
        Activity bills = bills(R.id.frg_we_bill);
        Activity login = Jobs.next(bills);
        assertEquals("Login", login.getClass().getSimpleName());
        // "x" differs from the default "", so the key was overwritten with "x" rather than left as
        // "k-old".
        assertEquals("x", userinfo().getString("usertoken", ""));
    }
}
