/*
 * Drives the financial-transaction screens as an agent would, with Arabic resources. Each test
 * opens a screen from Home or directly with an Intent, fills its fields through the Jobs helpers,
 * taps pay and confirms. It then checks the totals shown, the agent's credit, the last operation
 * recorded and the printed receipt text. Form-filling and photo-picking live in static helpers
 * here (fillOrangeMoney, fillBanqueMisr, askOneCard, choosePhoto), so the payment tests and the
 * Bluetooth-receipt tests reuse one set of inputs. Rule tests cover refusals: a short phone
 * number, too little credit, a missing or non-image photo, and a stale key that sends the agent to
 * Login.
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
import static com.drarevel.expresscash.UtilityJobsTest.AGENT;
import static com.drarevel.expresscash.UtilityJobsTest.POOR;
import static com.drarevel.expresscash.UtilityJobsTest.dialog;
import static com.drarevel.expresscash.UtilityJobsTest.lastOperation;
import static com.drarevel.expresscash.UtilityJobsTest.paid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.FinancialTransaction.ActiveOrangeMoney;
import com.drarevel.expresscash.Activities.FinancialTransaction.Financial_transaction;
import com.drarevel.expresscash.Activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.expresscash.Activities.FinancialTransaction.PayEgyptBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Wallet deposits, machine top-ups, Orange Money wallets, Banque Misr instalments and OneCard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar")
public class WalletJobsTest {

    @Before
    public void setUp() {
        // Every test begins signed in as AGENT. Tests that need another agent or key, such as POOR
        // or staleKey, switch to it themselves after this.
        Jobs.signIn(AGENT);
        // PRINTED is deleted before each test, so receipt text left by an earlier test cannot
        // satisfy a printed().contains check here.
        PRINTED.delete();
    }

    @Test
    public void walletDepositFromHome() throws Exception {
        // fromHome takes the card id and then the item id, reaching the deposit screen the way an
        // agent does. The title check proves that the orange_mone item led here.
        Activity deposit = fromHome(R.id.cardFin, R.id.orange_mone);
        assertEquals(string(R.string.orange_mone), text(deposit, R.id.toolbar_title_fin));
        type(deposit, R.id.mobile_fin, "01277770001");
        type(deposit, R.id.amount_fin, "200");
        tap(deposit, R.id.pay_fin);
        Dialog d = dialog();
        // The dialog shows a service charge of 2.0 for an amount of 200, so the total is 200 + 2.0
        // = 202.0. That 202.0 is passed to paid together with the credit read just before the
        // confirm.
        assertEquals("2.0", text(d, R.id.fin_service));
        assertEquals("202.0", text(d, R.id.total_fin));
        // The credit is read after the dialog opens and before yes_fin is clicked, so only the
        // effect of the confirm is measured.
        double before = credit(AGENT);
        d.findViewById(R.id.yes_fin).performClick();
        paid(deposit, before, 202.0);
        // 73 is the serviceID that the orange_mone card carries, which the table in
        // eachWalletCardDepositsIntoItsOwnWallet also expects.
        assertEquals("73", lastOperation(AGENT).get("ServiceId").getAsString());
        // The receipt line keeps its run of spaces between the label and the number, so any change
        // to the receipt layout breaks this exact match.
        assertTrue(printed().contains("رقم التليفون            01277770001"));
    }

    @Test
    public void aSecondTapOnTheConfirmedDepositDoesNotPayAgain() throws Exception {
        Activity deposit = fromHome(R.id.cardFin, R.id.orange_mone);
        type(deposit, R.id.mobile_fin, "01277770001");
        type(deposit, R.id.amount_fin, "200");
        tap(deposit, R.id.pay_fin);
        Dialog d = dialog();
        double before = credit(AGENT);
        d.findViewById(R.id.yes_fin).performClick();
        // The second click happens only while the dialog is still up with yes_fin enabled. If the
        // screen has already closed it or disabled the button, there is nothing to tap, and the
        // single-charge check below still applies.
        if (d.isShowing() && d.findViewById(R.id.yes_fin).isEnabled()) d.findViewById(R.id.yes_fin).performClick();
        // next, the half-second sleep and idling the main looper give a duplicate payment, had one
        // been sent, time to finish and post its result before the credit is read.
        next(deposit);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one 202.0 (200 plus the 2.0 charge) may leave the credit. A second payment would
        // make the drop 404.0.
        assertEquals(before - 202.0, credit(AGENT), 0.001);
    }

    @Test
    public void eachWalletCardDepositsIntoItsOwnWallet() {
        // Each row holds three values: the item id on the category screen, the title string
        // expected on the deposit screen, and the serviceID extra that screen must receive (73, 74
        // and 75 for the three wallets).
        int[][] cards = {{R.id.orange_mone, R.string.orange_mone, 73}, {R.id.vodafone_cash, R.string.vodafone_cash, 74},
                {R.id.etisalt_cash, R.string.etisalt_cash, 75}};
        for (int[] card : cards) {
            // A fresh category screen is opened for each row, so each card's click starts from a
            // clean screen rather than the one left by the previous row.
            Activity category = open(Financial_transactions_category.class, new Intent());
            click(category, card[0]);
            Activity deposit = next(category);
            assertEquals(string(card[1]), text(deposit, R.id.toolbar_title_fin));
            assertEquals(String.valueOf(card[2]), deposit.getIntent().getStringExtra("serviceID"));
        }
    }

    @Test
    public void walletDepositRules() {
        // Opens the deposit screen directly with the serviceID that the vodafone_cash card passes
        // (74), skipping Home. The same Intent is reused for all three cases below.
        Intent vodafone = new Intent().putExtra("keyFinancial", "2").putExtra("serviceID", "74");
        // A mobile number that isn't 11 digits is refused before asking anything.
        Financial_transaction deposit = open(Financial_transaction.class, vodafone);
        type(deposit, R.id.mobile_fin, "0101");
        type(deposit, R.id.amount_fin, "100");
        tap(deposit, R.id.pay_fin);
        assertEquals(string(R.string.num_11), ShadowToast.getTextOfLatestToast());
        // Too little credit: the server refuses the deposit and the screen says why.
        Jobs.signIn(POOR);
        deposit = open(Financial_transaction.class, vodafone);
        type(deposit, R.id.mobile_fin, "01077770002");
        type(deposit, R.id.amount_fin, "100");
        tap(deposit, R.id.pay_fin);
        // The confirm dialog still opens for POOR; the refusal only comes after yes_fin is
        // clicked.
        dialog().findViewById(R.id.yes_fin).performClick();
        toast(R.string.notenough_credit);
        // POOR's credit is expected to still be 20.0, so the refused 100 took nothing.
        assertEquals(20.0, credit(POOR), 0.001);
        // A stale key: the cost inquiry answers "tookeen not found" and the agent goes to Login.
        staleKey();
        deposit = open(Financial_transaction.class, vodafone);
        type(deposit, R.id.mobile_fin, "01077770002");
        // 10 is below POOR's 20.0, so credit cannot be the reason for stopping here; only the
        // stale key is left.
        type(deposit, R.id.amount_fin, "10");
        tap(deposit, R.id.pay_fin);
        assertTrue(next(deposit) instanceof Login);
    }

    @Test
    public void machineTopUp() throws Exception {
        Activity machine = fromHome(R.id.cardFin, R.id.fawry);
        assertEquals(string(R.string.machineFawry), text(machine, R.id.machineTitle));
        type(machine, R.id.numMachine, "M-4411");
        type(machine, R.id.typeMachine, "POS");
        type(machine, R.id.valueMachine, "500");
        click(machine, R.id.inq_machine);
        Dialog d = dialog();
        // The 500 typed plus a 1.0 charge gives the 501.0 total, which is also the amount passed
        // to paid.
        assertEquals("501.0", text(d, R.id.total_fin));
        double before = credit(AGENT);
        d.findViewById(R.id.yes_fin).performClick();
        Activity result = paid(machine, before, 501.0);
        // keyR is read from the Intent of the screen that paid returns.
        assertEquals("164", result.getIntent().getStringExtra("keyR"));
        assertEquals("M-4411", lastOperation(AGENT).get("Number").getAsString());
        assertTrue(printed().contains(" رقم الماكينة : M-4411"));
    }

    /** The gallery hands back two photos; the provider says what kind of file each is. */
    static void choosePhoto(Activity a, int button, String mime) {
        Uri uri = Uri.parse("content://gallery/" + button + "/" + mime.replace('/', '.'));
        // Only getType matters to the screens under test; the other provider methods give empty
        // answers (null or 0).
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public String getType(Uri u) {
                // Reverses the folding: image.png becomes image/png again, and text.plain becomes
                // text/plain.
                return u.getLastPathSegment().replace('.', '/');
            }

            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                return null;
            }

            public Uri insert(Uri u, ContentValues v) {
                return null;
            }

            public int delete(Uri u, String s, String[] a) {
                return 0;
            }

            public int update(Uri u, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
        // Gives the URI a short stream of bytes, so opening it for reading yields data.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        click(a, button);
        // Clicking the upload button must start a GET_CONTENT pick. Taking that Intent off the
        // queue here also means later getNextStartedActivity calls see only what comes after it.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the pick as if the gallery had returned the URI with RESULT_OK; the screen
        // receives this as its activity result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void orangeMoneyWalletWithTwoPhotos() throws Exception {
        Activity open = fromHome(R.id.cardFin, R.id.active_orangeMoney);
        fillOrangeMoney(open, "01277770003");
        choosePhoto(open, R.id.upload1, "image/png");
        choosePhoto(open, R.id.upload2, "image/jpeg");
        // The second preview becoming visible shows that the second photo was accepted.
        assertEquals(View.VISIBLE, open.findViewById(R.id.image2_user).getVisibility());
        double before = credit(AGENT);
        click(open, R.id.active_orange);
        // The total taken is 11.0, although no amount is typed on this screen.
        paid(open, before, 11.0);
        // The recorded CustomerName is the name that fillOrangeMoney typed.
        assertEquals("سامي فهمي", lastOperation(AGENT).get("CustomerName").getAsString());
        assertTrue(printed().contains("الرقم القومى  : 28501010100777"));
    }

    @Test
    public void orangeMoneyWalletRules() {
        ActiveOrangeMoney open = open(ActiveOrangeMoney.class, new Intent());
        fillOrangeMoney(open, "01277770004");
        // Only a picture is taken.
        choosePhoto(open, R.id.upload1, "text/plain");
        // The refusal leaves upload1 visible, so the agent can pick again.
        assertEquals(string(R.string.confirmImage), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, open.findViewById(R.id.upload1).getVisibility());
        // So is a plain file, whose kind no provider tells.
        ShadowToast.reset();
        click(open, R.id.upload1);
        shadowOf(open).receiveResult(shadowOf(open).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/id.png")));
        assertEquals(string(R.string.confirmImage), ShadowToast.getTextOfLatestToast());
        // Both photos are needed before anything is sent.
        choosePhoto(open, R.id.upload1, "image/png");
        click(open, R.id.active_orange);
        assertEquals(string(R.string.add_twoImage), ShadowToast.getTextOfLatestToast());
        // null proves the tap started no screen, because choosePhoto has already taken its own
        // pick Intents off the queue.
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void banqueMisrInstalment() throws Exception {
        Activity bank = fromHome(R.id.cardFin, R.id.payBankEgypt);
        fillBanqueMisr(bank);
        double before = credit(AGENT);
        click(bank, R.id.pay_egy);
        Activity result = paid(bank, before, 301.0);
        assertEquals("79", result.getIntent().getStringExtra("keyR"));
        assertTrue(printed().contains(" اجمالي التكلفة : 301.0"));
    }

    /** Orange Money, Banque Misr and OneCard print with printer.BluetoothPrinter. */
    @Test
    public void orangeMoneyBluetoothReceipt() throws Exception {
        // The printer is paired through CertificateJobsTest before the screen is opened, and the
        // receipt checks are left to printsWithoutHoldingTheScreen.
        CertificateJobsTest.pairPrinter(false);
        Activity open = open(ActiveOrangeMoney.class, new Intent());
        fillOrangeMoney(open, "01277770008");
        choosePhoto(open, R.id.upload1, "image/png");
        choosePhoto(open, R.id.upload2, "image/jpeg");
        click(open, R.id.active_orange);
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    @Test
    public void banqueMisrBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        PayEgyptBank bank = open(PayEgyptBank.class, new Intent());
        fillBanqueMisr(bank);
        click(bank, R.id.pay_egy);
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    @Test
    public void oneCardBluetoothReceipt() throws Exception {
        CertificateJobsTest.pairPrinter(false);
        // next() of the inquiry screen is the OneCard pay screen, as oneCardTopUp shows.
        click(next(askOneCard()), R.id.pay_oneCard);
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    /**
     * The phone differs per test (ending 0003, 0004 and 0008), while the name and national ID stay
     * fixed. The name and ID are what the operation and receipt checks in
     * orangeMoneyWalletWithTwoPhotos look for.
     */
    static void fillOrangeMoney(Activity open, String phone) {
        type(open, R.id.phone_orange, phone);
        type(open, R.id.name_orange, "سامي فهمي");
        type(open, R.id.nationalID_orange, "28501010100777");
    }

    /**
     * The amount 300 is what banqueMisrInstalment expects back as a total of 301.0.
     */
    static void fillBanqueMisr(Activity bank) {
        type(bank, R.id.name_egy, "منير سعد");
        type(bank, R.id.amount_egy, "300");
        type(bank, R.id.phone_egy, "01077770005");
        type(bank, R.id.nationalID_egy, "28001010100555");
    }

    /** Opens OneCard from Home and asks to top up account OC-300 by 50; gives the inquiry screen. */
    static Activity askOneCard() {
        Activity inquiry = fromHome(R.id.cardFin, R.id.onecard);
        type(inquiry, R.id.phone_oneCardInq, "01077770006");
        type(inquiry, R.id.numAcc_oneCardInq, "OC-300");
        type(inquiry, R.id.amount_oneCardInq, "50");
        // Returns the inquiry screen itself; callers take next() of it to reach the pay screen.
        click(inquiry, R.id.inquiry_oneCard);
        return inquiry;
    }

    @Test
    public void banqueMisrStaleKeyGoesToLogin() {
        // The key is made stale before the screen opens, so the payment call itself meets the
        // stale key.
        staleKey();
        PayEgyptBank bank = open(PayEgyptBank.class, new Intent());
        fillBanqueMisr(bank);
        click(bank, R.id.pay_egy);
        assertTrue(next(bank) instanceof Login);
    }

    @Test
    public void oneCardTopUp() throws Exception {
        Activity pay = next(askOneCard());
        // The pay screen shows the 50 typed on the inquiry screen as 50.0 and a total of 51.0,
        // which is one more.
        assertEquals("50.0", text(pay, R.id.amount_oneCard));
        assertEquals("51.0", text(pay, R.id.total_oneCard));
        double before = credit(AGENT);
        click(pay, R.id.pay_oneCard);
        Activity result = paid(pay, before, 51.0);
        assertEquals("27", result.getIntent().getStringExtra("keyR"));
        // The account OC-300 is recorded as the operation's Number, while the receipt shows the
        // phone 01077770006 instead.
        assertEquals("OC-300", lastOperation(AGENT).get("Number").getAsString());
        assertTrue(printed().contains("الرقم  : 01077770006"));
    }
}
