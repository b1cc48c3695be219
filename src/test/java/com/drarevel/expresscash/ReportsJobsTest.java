/*
 * Checks the agent's report screens against StubServer data for AGENT. Tests that need a fresh
 * operation first call pay, which posts a payment directly through the Retrofit service built by
 * Service.getService(), so the report must then show that number or invoice. Each screen is
 * reached through Jobs.drawer with a menu entry id. The test then clicks the show button, waits
 * for the list's adapter or the totals layout, and reads the rows through Jobs.text.
 * reportRulesAndErrors walks through the refusals in one test: an empty number, an unknown number,
 * an empty month, another agent's invoice and an expired key.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.drawer;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.string;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Navigation_List;
import com.drarevel.expresscash.Activities.NewReports;
import com.drarevel.expresscash.Network.Service;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stub.StubServer;

/** Reports: operations between two dates and a reprint, search by number, daily credit, returns, commission. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

    /**
     * Shared by setUp, pay's arguments, the "k" + AGENT key and the agent filter in
     * dailyCreditSumsTodaysPayments.
     */
    static final String AGENT = "1016";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
    }

    /** Pays through the server's payment route, as a payment screen does; gives the invoice id. */
    static String pay(String mobile, String amount) throws Exception {
        // execute() runs the call synchronously, so the operation is on the server before any
        // screen asks for it; amount is passed twice and "1" and "74" are passed as they stand.
        return Service.getService().creatRetrofite().payFinancialTransaction("k" + AGENT, AGENT, mobile, amount, "1",
                "74", amount).execute().body().getInvoiceId();
    }

    /**
     * DatePicker months count from 0, so month 0 is January and the range runs from 1 to 31
     * January 2024.
     */
    static void january2024(Activity a) {
        ((DatePicker) a.findViewById(R.id.from)).updateDate(2024, 0, 1);
        ((DatePicker) a.findViewById(R.id.to)).updateDate(2024, 0, 31);
    }

    @Test
    public void operationsBetweenTwoDatesListAndReprint() throws Exception {
        String invoice = pay("01066600001", "40");
        Activity nav = drawer(R.id.linReports);
        Jobs.click(nav, R.id.Show_reports);
        NewReports reports = (NewReports) Jobs.next(nav);
        RecyclerView list = reports.findViewById(R.id.recycle_new_reports);
        // A non-null adapter marks that the report reply has arrived.
        Jobs.waitFor("the report list", () -> list.getAdapter() != null);
        assertTrue(Jobs.text(list).contains("01066600001"));

        // PRINTED is cleared only after the payment, so the receipt checked below comes from the
        // reprint alone.
        PRINTED.delete();
        // The reprint is taken from the last row, and the wait below then needs the receipt to
        // hold the invoice that pay returned.
        int last = list.getAdapter().getItemCount() - 1;
        list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.btnPrintReport).performClick();
        Jobs.waitFor("the receipt", () -> printed().contains("رقم العملية : " + invoice));
        assertTrue(printed().contains("رقم التليفون : 01066600001"));
        // The amount typed as "40" comes back on the receipt as "40.0".
        assertTrue(printed().contains("قيمة الشحن : 40.0"));
    }

    /** A search result that comes after the agent left the screen is dropped. */
    @Test
    public void leavingBeforeTheSearchResult() {
        // The Intent comes from ResellerJobsTest.key("reportDay"). The lambda types a number and
        // asks, and the screen is then left before the reply arrives.
        Jobs.leaveBeforeTheReply(Navigation_List.class, ResellerJobsTest.key("reportDay"), search -> {
            Jobs.type(search, R.id.text_day, "01012345678");
            Jobs.click(search, R.id.button_report_day);
        });
    }

    @Test
    public void searchByNumberListsItsOperations() throws Exception {
        String invoice = pay("01066600002", "15");
        Activity nav = drawer(R.id.linSearch);
        Jobs.type(nav, R.id.text_day, "01066600002");
        Jobs.click(nav, R.id.button_report_day);
        RecyclerView list = nav.findViewById(R.id.recycle_report_day);
        // Both conditions are needed: the list turns VISIBLE and receives its adapter once the
        // reply is in.
        Jobs.waitFor("the operations", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // Exactly one row is expected for this number, and it holds the invoice that pay returned.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Jobs.text(list).contains(invoice));
    }

    @Test
    public void dailyCreditSumsTodaysPayments() throws Exception {
        pay("01066600003", "70");
        // Adds up Total for every "pay" operation of AGENT whose Time starts with today's ISO date
        // (yyyy-MM-dd), which includes the 70 just paid. For example, an earlier payment of 40
        // today would give 110.
        double paid = 0;
        String today = LocalDate.now().toString();
        for (JsonElement e : StubServer.data().getAsJsonArray("operations")) {
            JsonObject op = e.getAsJsonObject();
            if (op.get("AgentId").getAsString().equals(AGENT) && op.get("Kind").getAsString().equals("pay")
                    && op.get("Time").getAsString().startsWith(today)) paid += op.get("Total").getAsDouble();
        }
        Activity nav = drawer(R.id.linDailyCredit);
        Jobs.click(nav, R.id.showResult);
        Jobs.waitFor("the totals", () -> nav.findViewById(R.id.lin_daily).getVisibility() == View.VISIBLE);
        assertEquals(paid, Double.parseDouble(text(nav, R.id.daily_consumer)), 0.001);
        // The returned total is expected to read 0.
        assertEquals(0, Double.parseDouble(text(nav, R.id.daily_retrive)), 0.001);
    }

    @Test
    public void returnedOperationsBetweenTwoDates() {
        Activity nav = drawer(R.id.linReturnReport);
        // Sets both pickers to January 2024 before the request.
        january2024(nav);
        Jobs.click(nav, R.id.Show_reports);
        Activity returned = Jobs.next(nav);
        RecyclerView list = returned.findViewById(R.id.recycle_returned_reports);
        Jobs.waitFor("the returned operations", () -> list.getAdapter() != null);
        // The stub data holds one returned operation in that month, labelled for operation 99995.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Jobs.text(list).contains("مرتجع العملية 99995"));
    }

    @Test
    public void collectedCommissionListsPaymentsWithTheirCommission() throws Exception {
        pay("01066600004", "55");
        Activity nav = drawer(R.id.linCollectedCom);
        Jobs.click(nav, R.id.Show_det);
        Activity shown = Jobs.next(nav);
        RecyclerView list = shown.findViewById(R.id.recycle_showReports);
        Jobs.waitFor("the operations", () -> list.getAdapter() != null);
        String text = Jobs.text(list);
        // The checks rely on row fields being separated by "\n": the number, then the amount 55.0
        // followed by the commission 1.0.
        assertTrue(text.contains("01066600004\n"));
        assertTrue(text.contains("55.0\n1.0\n"));
    }

    @Test
    public void reportRulesAndErrors() {
        // An empty number is refused before anything is sent; a number with no operation says so.
        Activity search = drawer(R.id.linSearch);
        // Nothing has been typed yet, so fill_all_f is toasted before any request is sent.
        Jobs.click(search, R.id.button_report_day);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        Jobs.type(search, R.id.text_day, "01999999999");
        Jobs.click(search, R.id.button_report_day);
        toast(R.string.no_reprt_day);

        // A month with no operation of the agent's.
        Activity nav = drawer(R.id.linReports);
        ((DatePicker) nav.findViewById(R.id.from)).updateDate(2023, 0, 1);
        ((DatePicker) nav.findViewById(R.id.to)).updateDate(2023, 0, 31);
        Jobs.click(nav, R.id.Show_reports);
        // The report screen still opens for an empty month, and the no_report toast comes from it.
        Jobs.next(nav);
        toast(R.string.no_report);

        // Reprinting an operation that is not the agent's is refused with the server's message.
        NewReports reports = Jobs.open(NewReports.class, new Intent().putExtra("userID", AGENT).putExtra("token", "k" + AGENT)
                .putExtra("datefrom_new", "1-1-2024").putExtra("dateto_new", "1-31-2024"));
        // click_item is called directly with invoice "99998", and the server answers it with "Not
        // Found".
        reports.click_item("99998", "");
        toast("Not Found");

        // An expired secret key: the reprint logs out, the daily credit shows the server's word.
        NewReports expired = Jobs.open(NewReports.class, new Intent().putExtra("userID", AGENT).putExtra("token", "old"));
        expired.click_item("1", "");
        // Each poll takes one started intent off the queue, so earlier non-Login entries are
        // skipped until Login appears.
        Jobs.waitFor("login", () -> {
            Intent next = shadowOf(expired).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(Login.class.getName());
        });
        // Signs in again after the logout and then calls Jobs.staleKey, so the daily-credit
        // request carries a key the server rejects with "Invalied SecretKey".
        Jobs.signIn(AGENT);
        Jobs.staleKey();
        Activity daily = drawer(R.id.linDailyCredit);
        Jobs.click(daily, R.id.showResult);
        toast("Invalied SecretKey");
    }
}
