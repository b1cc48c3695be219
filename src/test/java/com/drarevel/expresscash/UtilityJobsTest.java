/*
 * Pays utility bills, an instalment, a company invoice and a satellite channel under the Arabic
 * locale as agent 1014. Each test checks the screens, the drop in credit, the Result screen and
 * the printed receipt. setUp signs in and deletes PRINTED, so a receipt read later was printed by
 * this test. The rules tests switch to POOR, whose credit is too low for the bills they query, and
 * use staleKey to send the screen back to Login.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.click;
import static com.drarevel.expresscash.Jobs.credit;
import static com.drarevel.expresscash.Jobs.fromHome;
import static com.drarevel.expresscash.Jobs.next;
import static com.drarevel.expresscash.Jobs.open;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.staleKey;
import static com.drarevel.expresscash.Jobs.string;
import static com.drarevel.expresscash.Jobs.tap;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static com.drarevel.expresscash.Jobs.type;
import static com.drarevel.expresscash.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Channels.SendSignal;
import com.drarevel.expresscash.Activities.FinancialTransaction.BTechBill;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesEnquiry;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.OtherServices;
import com.drarevel.expresscash.Activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Utility bills, the B.Tech instalment, company invoices and satellite TV, from Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar")
public class UtilityJobsTest {

    static final String AGENT = "1014", POOR = "1002";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        PRINTED.delete();
    }

    static void pick(Activity a, int listId, String name) {
        // Items are matched with equals against the name, so the adapter's items must be the
        // display strings themselves.
        ListView list = a.findViewById(listId);
        waitFor("the list on " + a.getClass().getSimpleName(), () -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                // The click is made with a null view, and position and id both set to i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing name fails the test at once, naming the item.
        throw new AssertionError(name + " not in the list");
    }

    /** Waits for a dialog other than the busy one. */
    static Dialog dialog() {
        // A busy ProgressDialog is shown while a request runs, so only a showing dialog of another
        // kind counts.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    static JsonObject lastOperation(String agent) {
        JsonObject last = null;
        // Scans all operations and keeps the last match, so the newest operation of that agent is
        // returned; gives null if the agent has none.
        for (JsonElement e : StubServer.data().getAsJsonArray("operations")) {
            if (e.getAsJsonObject().get("AgentId").getAsString().equals(agent)) last = e.getAsJsonObject();
        }
        return last;
    }

    /** Waits for Result, checks its text and that the credit went down by the total. */
    static Activity paid(Activity pay, double before, double total) {
        Activity result = next(pay);
        assertTrue(result.getClass().getSimpleName(), result instanceof Result);
        // The credit is read after Result appears and must be down by exactly the total shown.
        assertEquals(before - total, credit(AGENT), 0.001);
        return result;
    }

    @Test
    public void electricityBillFromHome() throws Exception {
        Activity category = fromHome(R.id.cardElect);
        pick(category, R.id.list_gfCategory, "فواتير الكهرباء");
        Activity companies = next(category);
        pick(companies, R.id.list_gfCompanies, "شمال القاهرة");
        Activity enquiry = next(companies);
        assertEquals("شمال القاهرة", text(enquiry, R.id.title_elct));
        type(enquiry, R.id.num_elect, "2345678");
        tap(enquiry, R.id.enquiry_elect);
        Activity pay = next(enquiry);
        // The total of 96.0 is the 95.0 amount plus 1.0.
        assertEquals("95.0", text(pay, R.id.amount_elect));
        assertEquals("ريم يوسف", text(pay, R.id.name_elect));
        assertEquals("96.0", text(pay, R.id.total_elect));
        double before = credit(AGENT);
        tap(pay, R.id.pay_elect);
        Activity result = paid(pay, before, 96.0);
        assertEquals("تم دفع فاتورة الكهربا بنجاح", text(result, R.id.result));
        String receipt = printed();
        // The receipt must hold the indented bill name, the number and the total.
        assertTrue(receipt, receipt.contains("         فواتير الكهرباء\n") && receipt.contains("الرقم  : 2345678")
                && receipt.contains("اجمالي التكلفة : 96.0"));
    }

    @Test
    public void gasCardOpensTheGasCompaniesUnderTheGasTitle() {
        OtherServices other = open(OtherServices.class, new Intent());
        click(other, R.id.gasBills);
        Activity companies = next(other);
        // The gas card passes tile_gas on, which becomes the companies screen's toolbar title and,
        // next, the enquiry's billsName.
        assertEquals(string(R.string.tile_gas), ((Toolbar) companies.findViewById(R.id.toolbar_gfCompanies)).getTitle());
        pick(companies, R.id.list_gfCompanies, "تاون جاس");
        assertEquals(string(R.string.tile_gas), next(companies).getIntent().getStringExtra("billsName"));
    }

    @Test
    public void utilityBillRules() {
        // A number the company doesn't know: the server's message, and the screen stays.
        Intent water = new Intent().putExtra("title", "مياه القاهرة").putExtra("serviceID", "2341")
                .putExtra("billsID", "234").putExtra("billsName", string(R.string.waterBills));
        GeneralFacilitiesEnquiry enquiry = open(GeneralFacilitiesEnquiry.class, water);
        type(enquiry, R.id.num_elect, "999");
        tap(enquiry, R.id.enquiry_elect);
        // For an unknown number the server's own message is shown, and the field stays enabled for
        // another try.
        toast("No Bills Found");
        assertTrue(enquiry.findViewById(R.id.num_elect).isEnabled());
        // Too little credit: the bill shows but can't be paid.
        Jobs.signIn(POOR);
        enquiry = open(GeneralFacilitiesEnquiry.class, water);
        type(enquiry, R.id.num_elect, "1122334");
        tap(enquiry, R.id.enquiry_elect);
        Activity pay = next(enquiry);
        assertEquals("27.0", text(pay, R.id.amount_elect));
        // For POOR the bill is shown, but the pay button is GONE.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_elect).getVisibility());
        // A stale key sends the agent to Login.
        Jobs.signIn(AGENT);
        staleKey();
        enquiry = open(GeneralFacilitiesEnquiry.class, water);
        type(enquiry, R.id.num_elect, "1122334");
        tap(enquiry, R.id.enquiry_elect);
        // With a stale key the enquiry leads straight to Login, not to the pay screen.
        assertTrue(next(enquiry) instanceof Login);
    }

    @Test
    public void bTechInstalmentFromHome() throws Exception {
        Activity btech = fromHome(R.id.cardOtherServices, R.id.bTech);
        type(btech, R.id.codeBTeck, "BT100200");
        click(btech, R.id.enquiryBTech);
        Dialog d = dialog();
        assertEquals("1250.0", text(d, R.id.fin_amount));
        assertEquals("احمد سمير", text(d, R.id.customerName));
        // As with the other bills, the total is the amount plus 1.0.
        assertEquals("1251.0", text(d, R.id.total_fin));
        double before = credit(AGENT);
        d.findViewById(R.id.yes_fin).performClick();
        Activity result = paid(btech, before, 1251.0);
        // keyR 236 is one of the codes whose exit ResultJobsTest expects to lead to Home.
        assertEquals("236", result.getIntent().getStringExtra("keyR"));
        assertTrue(printed().contains("الكود  : BT100200"));
    }

    @Test
    public void bTechRules() {
        // Too little credit: the dialog offers no payment, only the reason.
        Jobs.signIn(POOR);
        BTechBill btech = open(BTechBill.class, new Intent());
        type(btech, R.id.codeBTeck, "BT100300");
        click(btech, R.id.enquiryBTech);
        Dialog d = dialog();
        assertEquals(View.GONE, d.findViewById(R.id.yes_fin).getVisibility());
        // The no button shows the refusal reason in place of its usual text.
        assertEquals(string(R.string.notenough_credit), text(d, R.id.no_fin));
        // A stale key (this screen's message has no trailing space) sends the agent to Login.
        staleKey();
        btech = open(BTechBill.class, new Intent());
        type(btech, R.id.codeBTeck, "BT100300");
        click(btech, R.id.enquiryBTech);
        assertTrue(next(btech) instanceof Login);
    }

    @Test
    public void companyInvoiceFromHome() throws Exception {
        Activity inquiry = fromHome(R.id.cardCompany);
        type(inquiry, R.id.phone_company, "01033334444");
        tap(inquiry, R.id.enquiry_invoice);
        Activity pay = next(inquiry);
        assertEquals("500.0", text(pay, R.id.amount_companyInvoice));
        assertEquals("501.0", text(pay, R.id.total_companyInvoice));
        double before = credit(AGENT);
        tap(pay, R.id.pay_companyInvoice);
        paid(pay, before, 501.0);
        assertTrue(printed().contains("رقم التليفون : 01033334444"));
        // Paid once, the invoice is gone.
        inquiry = open(inquiry.getClass(), new Intent());
        type(inquiry, R.id.phone_company, "01033334444");
        tap(inquiry, R.id.enquiry_invoice);
        toast("No Bills Found");
    }

    @Test
    public void beinSportFromHome() throws Exception {
        Activity inquiry = fromHome(R.id.cardChannels, R.id.beinsport);
        assertEquals(string(R.string.beinSport), text(inquiry, R.id.channel_name));
        type(inquiry, R.id.phoneNum_Bein, "01011112222");
        tap(inquiry, R.id.show_res_Bein);
        Activity pay = next(inquiry);
        assertEquals("300.0", text(pay, R.id.bill_amount));
        assertEquals("باقة بريميوم", text(pay, R.id.programName));
        assertEquals("301.0", text(pay, R.id.total_amount));
        double before = credit(AGENT);
        tap(pay, R.id.paybill);
        Activity result = paid(pay, before, 301.0);
        // The channel name travels to Result as typeR.
        assertEquals(string(R.string.beinSport), result.getIntent().getStringExtra("typeR"));
        String receipt = printed();
        assertTrue(receipt, receipt.contains("         " + string(R.string.beinSport)) && receipt.contains(" الرقم : 01011112222"));
    }

    @Test
    public void sendSignalFromTheChannels() {
        Activity signal = fromHome(R.id.cardChannels, R.id.sendSignal);
        type(signal, R.id.cardNumber, "7001234567");
        click(signal, R.id.enquirySend);
        Dialog d = dialog();
        assertEquals("16.0", text(d, R.id.passport_totalCost));
        double before = credit(AGENT);
        d.findViewById(R.id.yes).performClick();
        // Sending a signal goes to Home with a paiddone toast instead of Result, so the credit and
        // the operation are checked directly.
        assertTrue(next(signal) instanceof Home);
        assertEquals(before - 16.0, credit(AGENT), 0.001);
        assertEquals(string(R.string.paiddone), ShadowToast.getTextOfLatestToast());
        // The stored operation records the card number that was sent.
        assertEquals("7001234567", lastOperation(AGENT).get("Number").getAsString());
    }
}
