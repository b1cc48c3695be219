/*
 * Walks each internet-bill provider from Home's internet tile through its inquiry screen to the
 * bill and its payment, as agent 1013, against the bills StubServer holds. The helpers chain
 * together: card opens a provider's inquiry screen, bill types the code and number, inquire asks
 * and opens the bill screen. Then pay checks the amount, the credit drop, the receipt and Result's
 * message. The last three tests cover an unknown number, the Vodafone DSL minimum and a WE
 * re-quote.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drarevel.expresscash.Activities.InternetBills.InquiryVodafoneDsl;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_inquire;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_pay;
import com.drarevel.expresscash.Activities.InternetBills.WePayment;
import com.drarevel.expresscash.Activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Internet bills: each card of the category screen, its inquiry, the payment screen, receipt and Result. */
@RunWith(RobolectricTestRunner.class)
public class InternetBillJobsTest {

    @Before
    public void setUp() {
        // Each test starts as agent 1013 with no receipt file, so printed() holds only that test's
        // receipt.
        Jobs.signIn("1013");
        PRINTED.delete();
    }

    /** Home → internet bills → the card's inquiry screen. */
    static Activity card(int card) {
        return Jobs.fromHome(R.id.cardInternet, card);
    }

    /** Asks for the bill and waits for the screen that shows it. */
    static Activity inquire(Activity inquiry) {
        // show_res sends the inquiry; after moves the looper clock on for the screen's delayed
        // steps, then opens the screen that was started.
        Jobs.click(inquiry, R.id.show_res);
        return Jobs.after(inquiry);
    }

    /** Pays on the bill screen; checks the total came off the credit, the receipt and Result. */
    static Activity pay(Activity bill, String amount, String printedNumber) throws Exception {
        // The amount as the bill screen shows it, for example 150.0 for Link.
        assertEquals(amount, text(bill, R.id.bill_amount));
        double before = Jobs.credit("1013");
        Jobs.click(bill, R.id.paybill);
        Activity result = Jobs.after(bill);
        assertEquals("تم دفع فاتورة الانترنت بنجاح", text(result, R.id.result));
        // The debit is the bill screen's total_amount, which can be more than the bill amount; the
        // 0.001 tolerance absorbs double rounding, so a credit of 1000.0 and a total of 152.5 must
        // leave 847.5.
        assertEquals(before - Double.parseDouble(text(bill, R.id.total_amount)), Jobs.credit("1013"), 0.001);
        // The receipt text is the failure message, so a mismatch shows what was printed.
        // printedNumber is number-dash-code for most providers, as in 4567890-02, and the bare
        // number for new WE and Vodafone DSL.
        assertTrue(printed(), printed().contains(printedNumber));
        return result;
    }

    static Activity bill(int card, String gov, String number) {
        Activity inquiry = card(card);
        Jobs.type(inquiry, R.id.govern_code, gov);
        Jobs.type(inquiry, R.id.tel_num, number);
        return inquire(inquiry);
    }

    @Test
    public void linkDotNet() throws Exception {
        Activity bill = bill(R.id.card_link, "02", "4567890");
        assertEquals("هاني فؤاد", text(bill, R.id.client_name));
        pay(bill, "150.0", "4567890-02");
    }

    @Test
    public void etisalatAdsl() throws Exception {
        pay(bill(R.id.card_etisalat_kh, "02", "2456789"), "120.0", "2456789-02");
    }

    @Test
    public void noorAdsl() throws Exception {
        Activity bill = bill(R.id.card_norDsl, "02", "6789012");
        assertEquals("2024-11-01", text(bill, R.id.bill_start));
        pay(bill, "140.0", "6789012-02");
    }

    @Test
    public void noorDistributorAdsl() throws Exception {
        pay(bill(R.id.card_disNorDsl, "02", "5678901"), "99.0", "5678901-02");
    }

    /** TE Data; Result's exit then goes back to the same inquiry. */
    @Test
    public void teData() throws Exception {
        Activity bill = bill(R.id.card_tedata, "02", "3456789");
        assertEquals("2024-12-01", text(bill, R.id.bill_duration));
        Activity result = pay(bill, "200.0", "3456789-02");
        // Exit on Result must lead back to the generic inquiry screen.
        Jobs.click(result, R.id.exit);
        Activity again = Jobs.next(result);
        assertTrue(again instanceof Internet_bills_inquire);
    }

    @Test
    public void manualWe() throws Exception {
        Activity inquiry = card(R.id.card_manualWe);
        Jobs.type(inquiry, R.id.govern_code, "02");
        Jobs.type(inquiry, R.id.tel_num, "2223334");
        // Manual WE takes its amount from the agent, and the bill screen shows it back as 65.0.
        Jobs.type(inquiry, R.id.value_amount, "65");
        pay(inquire(inquiry), "65.0", "2223334-02");
    }

    @Test
    public void newWe() throws Exception {
        Activity bill = bill(R.id.card_newWe, "02", "7890123");
        // New WE opens its own payment screen, and its receipt carries the number without the
        // code.
        assertTrue(bill instanceof WePayment);
        assertEquals("Super 140", text(bill, R.id.offerName));
        pay(bill, "250.0", "7890123");
    }

    @Test
    public void orangeDsl() throws Exception {
        Activity inquiry = card(R.id.card_disOrangeDsl);
        Jobs.type(inquiry, R.id.govern_code, "03");
        Jobs.type(inquiry, R.id.tel_num, "5556667");
        // Orange uses code 03 and its own amount field, and its bill goes to the shared
        // Internet_bills_pay screen.
        Jobs.type(inquiry, R.id.amountOrange, "120");
        Activity bill = inquire(inquiry);
        assertTrue(bill instanceof Internet_bills_pay);
        pay(bill, "120.0", "5556667-03");
    }

    @Test
    public void vodafoneDsl() throws Exception {
        Activity inquiry = card(R.id.card_vodDsl);
        // Vodafone DSL takes a mobile number in place of a code and landline.
        Jobs.type(inquiry, R.id.mobileNum, "01077788899");
        Jobs.type(inquiry, R.id.amountDsl, "90");
        pay(inquire(inquiry), "90.0", "01077788899");
    }

    // ---- rules and error paths --------------------------------------------------------------

    /** A number the server holds no bill for gets its word and no bill screen. */
    @Test
    public void unknownBill() {
        Activity inquiry = card(R.id.card_link);
        Jobs.type(inquiry, R.id.govern_code, "02");
        Jobs.type(inquiry, R.id.tel_num, "1000000");
        // Clicked directly rather than through inquire, since no next screen should come; the
        // toast wait lets the reply arrive before checking that nothing was started.
        Jobs.click(inquiry, R.id.show_res);
        Jobs.toast("No Bills Found");
        assertNull(shadowOf(inquiry).getNextStartedActivity());
    }

    /** Vodafone DSL takes 5 at least. */
    @Test
    public void vodafoneDslMinimum() {
        // Opened directly with the title extra, not from Home, since only the amount check is
        // tested.
        Activity inquiry = Jobs.open(InquiryVodafoneDsl.class, new Intent().putExtra("title", "DSL"));
        Jobs.type(inquiry, R.id.mobileNum, "01077788800");
        Jobs.type(inquiry, R.id.amountDsl, "3");
        Jobs.click(inquiry, R.id.show_res);
        // click already idles the looper, so the validation toast is read at once; 3 is below the
        // minimum of 5.
        assertEquals(inquiry.getString(R.string.validate5), ShadowToast.getTextOfLatestToast());
    }

    /** WE's bill can be re-quoted for another amount; the payment then takes the new total. */
    @Test
    public void weBillRequoted() {
        Activity bill = bill(R.id.card_newWe, "02", "7890124");
        Jobs.click(bill, R.id.updateBill);
        Jobs.type(bill, R.id.textWeBill, "300");
        Jobs.click(bill, R.id.inquiry);
        // until keeps the clock moving, since paybill only shows once the new quote is in.
        until("the new total", () -> bill.findViewById(R.id.paybill).getVisibility() == View.VISIBLE);
        // The re-quoted amount shows as typed, 300, not 300.0 as after a first inquiry.
        assertEquals("300", text(bill, R.id.bill_amount));
        double before = Jobs.credit("1013"), total = Double.parseDouble(text(bill, R.id.total_amount));
        // The total adds to the amount, so it must be above 300.
        assertTrue(total > 300);
        Jobs.click(bill, R.id.paybill);
        // peek leaves Result's intent in place and only proves the payment finished; the credit
        // must then fall by the re-quoted total.
        until("Result", () -> shadowOf(bill).peekNextStartedActivity() != null);
        assertEquals(before - total, Jobs.credit("1013"), 0.001);
    }
}
