/*
 * Robolectric tests of the Donations screen. Each fund's row is clicked, and its form is filled
 * inline or by the fill helpers. Its inquiry button brings up a quote dialog, and passport_send on
 * that dialog pays. pay checks the server's total, waits for the printed receipt's amount line,
 * and checks the balance fell by that total. The Bluetooth variants pair a printer through
 * CertificateJobsTest and check the bytes sent, or leave the print check to
 * CertificateJobsTest.printsWithoutHoldingTheScreen. The rule tests cover an empty amount, a wrong
 * key, too little credit, and leaving before the quote. setUp signs AGENT in and deletes PRINTED
 * before every test.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.CertificateJobsTest.quote;
import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Donations;
import com.drarevel.expresscash.Activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Donations (Home → Donations): each fund quoted, paid and its receipt printed. */
@RunWith(RobolectricTestRunner.class)
public class DonationJobsTest {

    /**
     * A user id of its own for these tests, distinct from ChargeJobsTest's AGENT.
     */
    static final String AGENT = "1015";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        PRINTED.delete();
    }

    @Test
    public void beitZakahFromHome() {
        // Reaches Donations through Home's donations card instead of opening the screen directly.
        Activity donations = Jobs.fromHome(R.id.cardDonations);
        assertTrue(donations instanceof Donations);
        Jobs.click(donations, R.id.donations_beitZakah);
        fillBeitZakah(donations);
        // Beit Zakah's quote must total 50.0, the amount typed with no commission added, and the
        // receipt must name the fund and the donor's phone.
        String receipt = pay(donations, R.id.pay_beitZakah, "50.0");
        assertTrue(receipt, receipt.contains("بيت الزكاة - الأزهر"));
        assertTrue(receipt, receipt.contains(" رقم التليفون : 01011112222"));
    }

    @Test
    public void tahyaMisr() {
        Activity donations = donations(R.id.donations_egypt);
        fillTahyaMisr(donations);
        String receipt = pay(donations, R.id.eg_pay, "100.0");
        assertTrue(receipt, receipt.contains("تبرعات تحيا مصر"));
        assertTrue(receipt, receipt.contains("مشروع تسديد ديون الغارمين"));
    }

    @Test
    public void foodBankFixedAmount() {
        Activity donations = donations(R.id.donations_foodBank);
        fillFoodBank(donations);
        // The food bank's third kind fills its own amount of 35, so nothing is typed into the
        // value field.
        assertEquals("35", text(donations, R.id.valueOf_donations_foodBank));
        String receipt = pay(donations, R.id.enquiry_food_bank, "35.0");
        assertTrue(receipt, receipt.contains("بنك الطعام المصري"));
        assertTrue(receipt, receipt.contains(donations.getString(R.string.kafara)));
    }

    @Test
    public void generalDonationWithType() {
        Activity donations = donations(R.id.donations_magdy);
        // The general donation takes its type from the spinner, here the second one.
        select(donations, R.id.spinnerDonationType, 1);
        Jobs.type(donations, R.id.DonationValue, "75");
        Jobs.type(donations, R.id.userPhone, "01011112222");
        String receipt = pay(donations, R.id.donation_inq, "75.0");
        assertTrue(receipt, receipt.contains(donations.getString(R.string.donations_magdy)));
    }

    // ---- rules and error paths ----

    @Test
    public void emptyAmountAsksToFillAll() {
        Activity donations = donations(R.id.donations_beitZakah);
        Jobs.type(donations, R.id.phone_num_beitZakah, "01011112222");
        Jobs.type(donations, R.id.beit_name, "Ali");
        Jobs.click(donations, R.id.pay_beitZakah);
        // A missing amount is refused with the fill-all toast before any quote dialog.
        assertEquals(donations.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongKeySignsOut() {
        // The token is spoiled before the screen opens, so the first inquiry meets it.
        userinfo().edit().putString("usertoken", "wrong").commit();
        Activity donations = donations(R.id.donations_foodBank);
        Jobs.type(donations, R.id.name_in_foodbank, "Ali");
        Jobs.type(donations, R.id.phone_in_foodBank, "01011112222");
        Jobs.click(donations, R.id.enquiry_food_bank);
        assertTrue(Jobs.next(donations) instanceof Login);
        // Going to Login also clears the stored user id to "x".
        assertEquals("x", userinfo().getString("userid", ""));
    }

    @Test
    public void creditTooLowShowsTheQuoteWithoutPay() {
        // This user's credit is below 75, so the quote shows but cannot be paid.
        Jobs.signIn("1002");
        Activity donations = donations(R.id.donations_shefa);
        Jobs.type(donations, R.id.DonationValue, "75");
        Jobs.type(donations, R.id.userPhone, "01011112222");
        Jobs.click(donations, R.id.donation_inq);
        Dialog quote = quote();
        assertEquals("75.0", text(quote, R.id.passport_totalCost));
        // passport_send is the pay button. It is gone, so only the quote remains.
        assertEquals(android.view.View.GONE, quote.findViewById(R.id.passport_send).getVisibility());
    }

    /** The general donation prints with PrinterBluetooth, then opens Result. */
    @Test
    public void generalDonationBluetoothReceiptThenResult() throws Exception {
        // The returned stream gathers the bytes the app writes to the paired printer.
        ByteArrayOutputStream sent = CertificateJobsTest.pairPrinter(false);
        Activity donations = donations(R.id.donations_masr);
        Jobs.type(donations, R.id.DonationValue, "20");
        Jobs.type(donations, R.id.userPhone, "01011112222");
        // The balance is read just before the inquiry, so the drop covers this donation only.
        double before = Jobs.credit(AGENT);
        Jobs.click(donations, R.id.donation_inq);
        quote().findViewById(R.id.passport_send).performClick();
        // Any byte on the socket shows that printing has begun.
        Jobs.waitFor("the receipt", () -> sent.size() > 0);
        Thread.sleep(11000);  // the screen waits 12 s for the printer before it opens Result
        Activity result = Jobs.next(donations);
        assertTrue(result instanceof Result);
        assertEquals(before - 20, Jobs.credit(AGENT), 0.001);
        assertEquals("تم الدفع بنجاح", text(result, R.id.result));
        // The receipt went to Bluetooth, so nothing was printed as text.
        assertEquals("", printed());
    }

    /** Beit Zakah, Tahya Misr and the food bank print with printer.BluetoothPrinter. */
    @Test
    public void beitZakahBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        Activity donations = donations(R.id.donations_beitZakah);
        fillBeitZakah(donations);
        // Fill the form, then pay and check through bluetoothPay. Beit Zakah, Tahya Misr and the
        // food bank share this pattern.
        bluetoothPay(donations, R.id.pay_beitZakah);
    }

    @Test
    public void tahyaMisrBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        Activity donations = donations(R.id.donations_egypt);
        fillTahyaMisr(donations);
        bluetoothPay(donations, R.id.eg_pay);
    }

    @Test
    public void foodBankBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        Activity donations = donations(R.id.donations_foodBank);
        fillFoodBank(donations);
        bluetoothPay(donations, R.id.enquiry_food_bank);
    }

    /** Beit Zakah's second project, 50, with the donor's phone and name. */
    static void fillBeitZakah(Activity donations) {
        select(donations, R.id.Spinner_beitZakah, 1);
        Jobs.type(donations, R.id.value_beitZakah, "50");
        Jobs.type(donations, R.id.phone_num_beitZakah, "01011112222");
        Jobs.type(donations, R.id.beit_name, "Ali");
    }

    /** Tahya Misr's second project, 100, with the donor's name and phone. */
    static void fillTahyaMisr(Activity donations) {
        select(donations, R.id.spinner_egypt, 1);
        Jobs.type(donations, R.id.eg_name, "Ali");
        Jobs.type(donations, R.id.eg_phnum, "01011112222");
        Jobs.type(donations, R.id.eg_val, "100");
    }

    /** The food bank's third kind (a fixed amount), with the donor's name and phone. */
    static void fillFoodBank(Activity donations) {
        // Index 2 is the third kind, the one with a fixed amount.
        select(donations, R.id.spinner_food_bank, 2);
        Jobs.type(donations, R.id.name_in_foodbank, "Ali");
        Jobs.type(donations, R.id.phone_in_foodBank, "01011112222");
    }

    static void bluetoothPay(Activity a, int inquiry) {
        // Unlike pay, this checks neither the total nor the balance. It only pays and hands the
        // print check to CertificateJobsTest.
        Jobs.click(a, inquiry);
        quote().findViewById(R.id.passport_send).performClick();
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    /** A quote that comes after the agent left the screen is dropped. */
    @Test
    public void leavingBeforeTheQuote() {
        // The lambda fills the general donation and taps its inquiry. Jobs.leaveBeforeTheReply
        // checks the case where the screen is left before the reply comes.
        Jobs.leaveBeforeTheReply(Donations.class, new Intent(), donations -> {
            Jobs.click(donations, R.id.donations_masr);
            Jobs.type(donations, R.id.DonationValue, "20");
            Jobs.type(donations, R.id.userPhone, "01011112222");
            Jobs.click(donations, R.id.donation_inq);
        });
    }

    static Activity donations(int row) {
        Donations donations = Jobs.open(Donations.class, new Intent());
        // Each fund's form opens on the same activity, so the activity itself is returned rather
        // than a next one.
        Jobs.click(donations, row);
        return donations;
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Running the main looper lets the selection listener finish, so fields that depend on the
        // choice, such as the food bank's fixed amount, are set before the test reads or types.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for the quote, checks the total the server computed, pays; gives the printed receipt. */
    static String pay(Activity a, int inquiry, String total) {
        double before = Jobs.credit(AGENT);
        Jobs.click(a, inquiry);
        Dialog quote = quote();
        // The total is compared as text, for example "50.0", exactly as the dialog shows it.
        assertEquals(total, text(quote, R.id.passport_totalCost));
        quote.findViewById(R.id.passport_send).performClick();
        String[] receipt = new String[1];
        // Each poll stores the printed text, through a one-element array because the lambda can't
        // assign a local. The wait ends when the amount line shows the total, so the returned
        // receipt is the one that contains it.
        Jobs.waitFor("the receipt", () -> (receipt[0] = printed()).contains(" قيمة التبرع : " + total));
        // The balance must fall by the quoted total, for example 50.0 for "50.0".
        assertEquals(before - Double.parseDouble(total), Jobs.credit(AGENT), 0.001);
        return receipt[0];
    }
}
