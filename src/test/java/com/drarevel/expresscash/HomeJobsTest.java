/*
 * Drives the signed-in agent's Home screen under Robolectric against the shared JSON data
 * StubServer serves. Each test signs agent 1011 in and opens screens through Jobs. It then waits
 * on the main looper until the replies land in views, SharedPreferences or Info statics. Tests
 * that change the server data (version, operations) put it back in a finally block, so the other
 * tests see the starting state. Navigation checks take the intent each click started and launch
 * that screen with it, so every target must come up without finishing.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.click;
import static com.drarevel.expresscash.Jobs.later;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static com.drarevel.expresscash.Jobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.AddSupscription;
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.Activities.BuyLines.CategoryBuyLines;
import com.drarevel.expresscash.Activities.Channels.ChanelCategory;
import com.drarevel.expresscash.Activities.ChargeCards.CategoryChargeCards;
import com.drarevel.expresscash.Activities.CompanyInvoices.CompanyInvoice;
import com.drarevel.expresscash.Activities.Donations;
import com.drarevel.expresscash.Activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesCategory;
import com.drarevel.expresscash.Activities.Gigat.AddGigatEnquiry;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.Insurances.CategoryInsurances;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Activities.LandPhone.CategoryLandPhone;
import com.drarevel.expresscash.Activities.Mobile_bills;
import com.drarevel.expresscash.Activities.Navigation_List;
import com.drarevel.expresscash.Activities.NewReports;
import com.drarevel.expresscash.Activities.Notification.NoficiationList;
import com.drarevel.expresscash.Activities.Offers.Offers;
import com.drarevel.expresscash.Activities.OtherServices;
import com.drarevel.expresscash.Activities.Profile;
import com.drarevel.expresscash.Activities.RequestProducts;
import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.expresscash.Utils.Info;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** Home (credit, privileges, receipt data, version, its menus), the language and the printer choice. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Agent id used for sign-in and credit lookups, and passed as the userID extra of the reprint
     * together with the token k1011.
     */
    static final String ID = "1011";

    @Test
    public void homeShowsTheCreditAndKeepsThePrivilegesAndTheReceiptData() {
        // Emptied first, so the later wait for a non-empty value passes only once Home has loaded
        // the company data in this run, not from an earlier test.
        Info.phone_print = "";
        Jobs.signIn(ID);
        Home home = Jobs.open(Home.class, new Intent());
        TextView credit = home.findViewById(R.id.credit);
        // Formatted with String.valueOf, so a credit of 100000 must appear as 100000.0; the wait
        // passes only when Home shows exactly the server's figure.
        String held = String.valueOf(Jobs.credit(ID));
        waitFor("the credit", () -> held.equals(credit.getText().toString()));
        // The first entry of the company list is what Home must copy into Info and into the
        // company_data preferences.
        JsonObject company = StubServer.data().getAsJsonArray("company").get(0).getAsJsonObject();
        waitFor("the company data", () -> !Info.phone_print.isEmpty());
        assertEquals(company.get("CustomerServiceNumber").getAsString(), Info.phone_print);
        assertEquals(company.get("TextBelow").getAsString(), Info.MessageToPrint);
        assertEquals(Info.phone_print, home.getSharedPreferences("company_data", 0).getString("phone_print", null));
        // Only checks that some privilege set was stored, not what it contains.
        waitFor("the privileges", () -> home.getSharedPreferences("pref_privilage", 0).getStringSet("arr_priviliage", null) != null);
        assertNull("Version 1 is current: no upgrade offered", ShadowDialog.getLatestDialog());

        // Service 211 is switched off on the server: its card is hidden, the others stay.
        Activity internet = Jobs.open(Internet_bills_categories.class, new Intent());
        assertEquals(View.GONE, internet.findViewById(R.id.card_alfagr).getVisibility());
        assertEquals(View.VISIBLE, internet.findViewById(R.id.card_tedata).getVisibility());
    }

    @Test
    public void aNewerVersionOffersTheUpgradeWhichDownloadsTheFile() throws Exception {
        Jobs.signIn(ID);
        // Changing this object changes what StubServer answers on the next version check; the
        // finally block puts back 1, which the first test needs in order to see no upgrade dialog.
        JsonObject version = StubServer.data().getAsJsonObject("version");
        version.addProperty("Version", "2");
        try {
            // Granted before Home opens, so the download runs with the storage permission already
            // held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Home home = Jobs.open(Home.class, new Intent());
            waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work the click posted, so the progress dialog is up before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog busy = ShadowDialog.getLatestDialog();
            assertTrue(busy instanceof ProgressDialog && busy.isShowing());
            // One-slot array because the lambda can only write through an effectively final
            // reference; getNextStartedActivity removes the intent, so it must be kept on the
            // first non-null read.
            Intent[] install = new Intent[1];
            waitFor("the installer", () -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // By the time the installer intent is sent, the progress dialog must be gone.
            assertFalse(busy.isShowing());
            // The bytes saved in the app's files directory must match the served file exactly, so
            // a short or partial download fails here.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/app.apk")),
                    Files.readAllBytes(new File(home.getFilesDir(), "app.apk").toPath()));
        } finally {
            version.addProperty("Version", "1");
        }
    }

    @Test
    public void everyTileDrawerItemAndBottomButtonOpensItsScreen() {
        Jobs.signIn(ID);
        Home home = Jobs.open(Home.class, new Intent());
        // Each row pairs a view id with its target. A Class means that activity starts; a String
        // means Navigation_List starts with that value as the extra k. The 32 rows are items 0 to
        // 31 in the failure message.
        Object[][] targets = {
                {R.id.cardAirCharge, CategoryAirCharge.class}, {R.id.cardChargeCards, CategoryChargeCards.class},
                {R.id.cardLandPhone, CategoryLandPhone.class}, {R.id.cardInternet, Internet_bills_categories.class},
                {R.id.cardMobileBill, Mobile_bills.class}, {R.id.cardDonations, Donations.class},
                {R.id.cardElect, GeneralFacilitiesCategory.class}, {R.id.cardFin, Financial_transactions_category.class},
                {R.id.cardSub, AddSupscription.class}, {R.id.cardGigat, AddGigatEnquiry.class},
                {R.id.cardCompany, CompanyInvoice.class}, {R.id.cardChannels, ChanelCategory.class},
                {R.id.cardScholarityExpenses, CategoryScholasticExpenses.class}, {R.id.cardproducts, RequestProducts.class},
                {R.id.cardBuyLines, CategoryBuyLines.class}, {R.id.cardInsurances, CategoryInsurances.class},
                {R.id.cardOffers, Offers.class}, {R.id.cardOtherServices, OtherServices.class},
                {R.id.discount, Offers.class}, {R.id.notfy, NoficiationList.class},
                {R.id.lichangepass, Profile.class},
                {R.id.linchangelang, "changeLang"}, {R.id.linchangeprint, "changePrint"}, {R.id.linReports, "newReports"},
                {R.id.linSearch, "reportDay"}, {R.id.linViewRec, "viewReceipts"}, {R.id.linViewTickets, "showTicket"},
                {R.id.linCollectedCom, "collectedCom"}, {R.id.linDailyCredit, "dailyCredit"},
                {R.id.linReturnReport, "returnedReports"}, {R.id.linnear, "nearPosition"}, {R.id.linsend, "sendPlace"},
        };
        // The bottom bar's first three children, in order, are checked after the table as items 32
        // to 34; item 33 is the centre button and must start ResellerServices.
        ViewGroup bar = home.findViewById(R.id.space);
        List<View> buttons = new ArrayList<>();
        List<Object> wanted = new ArrayList<>();
        for (Object[] t : targets) {
            buttons.add(home.findViewById((Integer) t[0]));
            wanted.add(t[1]);
        }
        // The bottom bar: notifications, the centre button (reseller tools), the profile.
        Object[] barTargets = {NoficiationList.class, ResellerServices.class, Profile.class};
        for (int i = 0; i < 3; i++) {
            buttons.add(bar.getChildAt(i));
            wanted.add(barTargets[i]);
        }
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).performClick();
            // getNextStartedActivity removes the intent, so each pass sees only what its own click
            // started; a click that starts nothing leaves started null and the next line throws.
            Intent started = shadowOf(home).getNextStartedActivity();
            Object want = wanted.get(i);
            Class<?> cls = want instanceof String ? Navigation_List.class : (Class<?>) want;
            assertEquals("item " + i, cls.getName(), started.getComponent().getClassName());
            if (want instanceof String) assertEquals(want, started.getStringExtra("k"));
            // Launching the target with the exact intent Home built catches any screen that
            // finishes itself straight away.
            assertFalse(cls.getSimpleName(), Jobs.open(cls.asSubclass(Activity.class), started).isFinishing());
        }
        click(home, R.id.menu);
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // The drawer animates open, so the loop moves the looper clock on 20 ms at a time for at
        // most 50 rounds, about one second, before the final assertion.
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.START); i++) {
            later(20);
            drawer.computeScroll(); // what drawing a frame does on a phone
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    /**
     * Collects every TextView's text depth-first into the given list and returns that same list,
     * so callers can pass a new one inline.
     */
    private static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /** Opens Navigation_List with the key, as Home's drawer does. */
    private static Activity navigation(String k) {
        return Jobs.open(Navigation_List.class, new Intent(RuntimeEnvironment.getApplication(), Navigation_List.class).putExtra("k", k));
    }

    /**
     * Picks a language radio button and confirms. The screen then starts Home, which is opened
     * anew from that intent so its views are inflated in the chosen language.
     */
    private static Activity chooseLanguage(int button) {
        Activity nav = navigation("changeLang");
        ((RadioButton) nav.findViewById(button)).performClick();
        click(nav, R.id.done_chang_lang);
        Activity home = Jobs.next(nav);
        assertTrue(home instanceof Home);
        return home;
    }

    @Test
    public void changingTheLanguageBringsTheScreensUpInEnglishAndBackInArabic() {
        Jobs.signIn(ID);
        Activity home = chooseLanguage(R.id.lang_english);
        // The choice is stored under key_lang in the lang preferences.
        assertEquals("en", home.getSharedPreferences("lang", 0).getString("key_lang", null));
        assertTrue(texts(home.getWindow().getDecorView(), new ArrayList<>()).contains("Airtime top-up"));
        // Profile is opened anew to show the language reaches screens other than Home too.
        Activity profile = Jobs.open(Profile.class, new Intent());
        assertEquals("Change the password", text(profile, R.id.changePassword));

        // Switching back means the test ends with Arabic chosen.
        home = chooseLanguage(R.id.lang_arabic);
        assertTrue(texts(home.getWindow().getDecorView(), new ArrayList<>()).contains("شحن رصيد"));
        profile = Jobs.open(Profile.class, new Intent());
        assertEquals("تغيير كلمة المرور", text(profile, R.id.changePassword));
    }

    /**
     * Returns the printerType stored after confirming, read once Home has been started.
     */
    private static String choosePrinter(int button) {
        Activity nav = navigation("changePrint");
        ((RadioButton) nav.findViewById(button)).performClick();
        click(nav, R.id.done_chang_printer);
        assertTrue(Jobs.next(nav) instanceof Home);
        return nav.getSharedPreferences("printer_shared", 0).getString("printerType", null);
    }

    /** Re-prints operation 1011001 from the operations report, as the agent would. */
    private static void reprint() {
        // Month, day and year without zero padding, joined by dashes; the report asks for today
        // only, the same day stamped on the test's operation.
        String today = LocalDate.now().getMonthValue() + "-" + LocalDate.now().getDayOfMonth() + "-" + LocalDate.now().getYear();
        NewReports reports = Jobs.open(NewReports.class, new Intent(RuntimeEnvironment.getApplication(), NewReports.class)
                .putExtra("userID", ID).putExtra("token", "k1011").putExtra("datefrom_new", today).putExtra("dateto_new", today));
        RecyclerView list = reports.findViewById(R.id.recycle_new_reports);
        // The report loads in the background, so the test waits for at least one row before laying
        // the list out.
        waitFor("the report", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Measuring and laying out make the RecyclerView bind its rows; a row outside the
        // 2000-pixel height has no holder, and the loop then throws on it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Only the row showing the test operation's number is printed; the others are left
            // alone.
            if (((TextView) row.findViewById(R.id.txtNotesReport)).getText().toString().equals("01011111111")) {
                row.findViewById(R.id.btnPrintReport).performClick();
            }
        }
    }

    @Test
    public void thePrinterChoiceIsStoredAndTheReceiptGoesThatWay() throws Exception {
        Jobs.signIn(ID);
        // An operation for agent 1011, timed today, so it falls inside the range reprint asks for;
        // its number is what the row match and the receipt check look for.
        JsonObject op = new JsonObject();
        for (String[] kv : new String[][]{{"InvoiceId", "1011001"}, {"AgentId", ID}, {"Kind", "pay"},
                {"Time", LocalDate.now() + " 10:00"}, {"ServiceId", "7"}, {"ServiceName", "شحن فودافون"},
                {"Number", "01011111111"}, {"CustomerName", ""}, {"Amount", "10.0"}, {"Commission", "0.0"},
                {"Total", "10.0"}, {"NetBefore", "100000.0"}, {"NetAfter", "99990.0"}, {"Notes", ""}}) {
            op.addProperty(kv[0], kv[1]);
        }
        StubServer.data().getAsJsonArray("operations").add(op);
        try {
            // Wireless is checked before any choice is made.
            assertTrue(((RadioButton) navigation("changePrint").findViewById(R.id.printer_wireless)).isChecked());
            assertEquals("bluetooth", choosePrinter(R.id.printer_bluetooth));
            assertTrue(((RadioButton) navigation("changePrint").findViewById(R.id.printer_bluetooth)).isChecked());
            // Deleted so that a file can only come from this reprint.
            PRINTED.delete();
            reprint();
            // No paired Bluetooth printer here: the receipt goes nowhere near the built-in one.
            toast("فشل الاتصال بالطابعة");
            assertFalse(PRINTED.exists());

            // Back on wireless, the same reprint goes to the built-in printer, whose file appears
            // in the background.
            assertEquals("wireless", choosePrinter(R.id.printer_wireless));
            reprint();
            waitFor("the built-in printer", PRINTED::exists);
            assertTrue(printed().contains("01011111111"));
        } finally {
            // Removes the added operation so later reports do not list it.
            StubServer.data().getAsJsonArray("operations").remove(op);
        }
    }
}
