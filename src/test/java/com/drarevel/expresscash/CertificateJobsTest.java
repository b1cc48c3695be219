/*
 * Pays for each certificate row of administrative_services the way an agent would, and then covers
 * the rules and failures those screens share. A paying test goes through pay: open the row, fill
 * every field with fill, ask for the quote, check its total through quote, pay, then wait for the
 * built-in printer's receipt and check the credit fell by the total. Other tests cover the empty
 * field, low credit, a second quote, an expired key, leaving before the quote, and the Bluetooth
 * path. The Bluetooth path uses pairPrinter to capture socket bytes, choosePrinter to pick the
 * printer and printsWithoutHoldingTheScreen to check the timing. BrokerJobsTest reuses these
 * static helpers.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Activities.Services;
import com.drarevel.expresscash.Activities.administrative_services;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Civil-registry certificates, the travel permit and the success statement: each row of
 * administrative_services quoted by the server, paid and printed; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

    /**
     * Agent signed in before each test. pay reads this agent's credit.
     */
    static final String AGENT = "1015";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        // An empty receipt store lets pay find only this test's receipt.
        PRINTED.delete();
    }

    @Test
    public void nationalIdCardFromServices() {
        Services services = (Services) Jobs.fromHome(R.id.cardServices);
        // Position 6 of the Services list opens administrative_services.
        tile(services, 6);
        Activity admin = Jobs.next(services);
        assertTrue(admin instanceof administrative_services);
        // pay returns the receipt text after checking the 46.0 total and the 46.0 deduction.
        String receipt = pay(admin, R.id.National_ID_card, R.id.done_national, "46.0");
        assertTrue(receipt, receipt.contains("بطاقة الرقم القومى"));
    }

    @Test
    public void alexandriaIdCard() {
        String receipt = pay(admin(), R.id.national_ID_card_Development_of_an_Alexandrian, R.id.done_idAlex, "46.0");
        assertTrue(receipt, receipt.contains("بطاقة رقم قومى تطوير الاسكندرية"));
    }

    @Test
    public void externalDocumentation() {
        String receipt = pay(admin(), R.id.external_documentation_of_mechanized_birth_certificates, R.id.done_externalDoc, "51.0");
        assertTrue(receipt, receipt.contains("توثيق خارجية شهادات ميلاد مميكنة"));
    }

    @Test
    public void firstBirthCertificate() {
        String receipt = pay(admin(), R.id.first_birth_certificate, R.id.pay_in_firstBirth, "41.0");
        assertTrue(receipt, receipt.contains("شهادة ميلاد أول مرة"));
    }

    @Test
    public void mechanisedBirthCertificate() {
        String receipt = pay(admin(), R.id.mechanical_birth_certificate, R.id.done_mechnical_birth, "41.0");
        assertTrue(receipt, receipt.contains("قيد ميلاد مميكن"));
        // (?s) lets . cross lines. The receipt must have a line with the time word, spaces and a
        // two-digit HH:MM, followed by a newline.
        assertTrue(receipt, receipt.matches("(?s).*الوقت +\\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void marriageCertificate() {
        String receipt = pay(admin(), R.id.mechanical_marriage_certificate, R.id.pay_marriage, "41.0");
        assertTrue(receipt, receipt.contains("قيد زواج ممكين"));
    }

    @Test
    public void divorceCertificate() {
        String receipt = pay(admin(), R.id.mechanical_divorce_certificate, R.id.done_divorce, "41.0");
        assertTrue(receipt, receipt.contains("قيد طلاق ممكن"));
    }

    @Test
    public void deathCertificate() {
        String receipt = pay(admin(), R.id.mechanical_death_certificate, R.id.done_death, "41.0");
        assertTrue(receipt, receipt.contains("شهادة وفاة مميكنة"));
    }

    @Test
    public void commercialRegistryExtract() {
        Activity admin = admin();
        String receipt = pay(admin, R.id.Commercial_Register_Extractor, R.id.done_commerical, "61.0");
        assertTrue(receipt, receipt.contains("مستخرج السجل التجارى"));
        // After payment the app opens Result, and its exit button returns to the certificate list.
        Activity result = Jobs.next(admin);
        assertTrue(result instanceof Result);
        Jobs.click(result, R.id.exit);
        assertTrue(Jobs.next(result) instanceof administrative_services);
    }

    @Test
    public void travelPermit() {
        Activity admin = admin();
        String receipt = pay(admin, R.id.passport, R.id.done_passport, "201.0");
        // The receipt names the service by the tile's string resource, not by a literal.
        assertTrue(receipt, receipt.contains(admin.getString(R.string.tile_passport)));
        assertTrue(receipt, receipt.contains("رقم العملية : "));
        assertTrue(Jobs.next(admin) instanceof Result);
    }

    @Test
    public void successStatement() {
        Activity admin = admin();
        String receipt = pay(admin, R.id.extract_a_success_statement, R.id.done_success, "31.0");
        assertTrue(receipt, receipt.contains(admin.getString(R.string.tile_success)));
        assertTrue(Jobs.next(admin) instanceof Result);
    }

    // ---- rules and error paths shared by the certificate screens ----

    @Test
    public void emptyFieldAsksToFillAll() {
        Activity admin = admin();
        Jobs.click(admin, R.id.external_documentation_of_mechanized_birth_certificates);
        // Asking for a quote with the row's fields left empty shows the fill-all toast and no
        // dialog at all.
        Jobs.click(admin, R.id.done_externalDoc);
        assertEquals(admin.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void creditTooLowShowsTheQuoteWithoutPay() {
        // Agent 1002 is used here because its credit does not cover the 41.0 quote.
        Jobs.signIn("1002");
        Activity admin = admin();
        Jobs.click(admin, R.id.mechanical_death_certificate);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, R.id.done_death);
        Dialog quote = quote();
        assertEquals("41.0", text(quote, R.id.passport_totalCost));
        // The quote still shows its total, but the pay button is hidden.
        assertEquals(View.GONE, quote.findViewById(R.id.passport_send).getVisibility());
    }

    @Test
    public void aSecondQuoteAfterClosingTheFirst() {
        Activity admin = admin();
        Jobs.click(admin, R.id.National_ID_card);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, R.id.done_national);
        Dialog first = quote();
        // Cancelling the first quote must not stop a second request from showing a new dialog.
        first.cancel();
        Jobs.click(admin, R.id.done_national);
        // A new dialog is one that is showing and is not the cancelled one.
        Jobs.waitFor("a new quote", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keyExpiredBeforePaymentSignsOut() {
        Activity admin = admin();
        Jobs.click(admin, R.id.Commercial_Register_Extractor);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, R.id.done_commerical);
        Dialog quote = quote();
        JsonObject agent = Jobs.agent(AGENT);
        double before = Jobs.credit(AGENT);
        // The key in the agent's stub record is changed after the quote and before paying, so
        // payment is refused.
        agent.addProperty("SecretKey", "expired");
        try {
            quote.findViewById(R.id.passport_send).performClick();
            assertTrue(Jobs.next(admin) instanceof Login);
        } finally {
            // Restores the key to "k" followed by the agent id so later tests can pay again.
            agent.addProperty("SecretKey", "k" + AGENT);
        }
        // After the refusal the stored user token is "x" and the credit is untouched.
        assertEquals("x", Jobs.userinfo().getString("usertoken", ""));
        assertEquals(before, Jobs.credit(AGENT), 0);
    }

    /** printer.BluetoothPrinter: the receipt goes to the paired printer as ESC/POS raster. */
    @Test
    public void bluetoothReceiptThenResult() throws Exception {
        // sent collects every byte the app writes to the printer socket.
        ByteArrayOutputStream sent = pairPrinter(false);
        Activity admin = admin();
        Jobs.click(admin, R.id.Commercial_Register_Extractor);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, R.id.done_commerical);
        quote().findViewById(R.id.passport_send).performClick();
        printsWithoutHoldingTheScreen();
        // The connecting toast comes before the connected one.
        Jobs.waitFor("connecting (100)", () -> ShadowToast.showedToast("جاري الاتصال بالطابعة"));
        // Result opens after printing; its keyR extra is "13".
        Activity result = Jobs.next(admin);  // 101 prints, 103 opens Result
        assertTrue(result instanceof Result);
        assertEquals("13", result.getIntent().getStringExtra("keyR"));
        assertTrue(ShadowToast.showedToast("تم الاتصال بالطابعة "));
        byte[] b;
        // Lock on sent, because the reader thread writes to it concurrently.
        synchronized (sent) {
            b = sent.toByteArray();
        }
        // ESC @, GS v 0 with 72 bytes (576 dots) a row, the rows, then ESC d 2; then the footer image
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 72, 0}, Arrays.copyOf(b, 8));
        // Bytes 8 and 9 are the raster height, low byte first. With 500 rows the image ends at 10
        // + 72 × 500 = 36010, where the feed and the footer header must follow.
        int end = 10 + 72 * ((b[8] & 0xFF) | (b[9] & 0xFF) << 8);
        assertArrayEquals(new byte[]{0x1B, 0x64, 2, 0x1B, 0x40, 0x1D, 0x76, 0x30}, Arrays.copyOfRange(b, end, end + 8));
        // Nothing goes to the built-in printer when the type is Bluetooth.
        assertEquals("", printed());
    }

    /** The new forms print with PrinterBluetooth when the printer type is "bluetooth". */
    @Test
    public void travelPermitBluetoothReceipt() throws Exception {
        ByteArrayOutputStream sent = pairPrinter(false);
        Activity admin = admin();
        Jobs.click(admin, R.id.passport);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, R.id.done_passport);
        quote().findViewById(R.id.passport_send).performClick();
        assertTrue(Jobs.next(admin) instanceof Result);
        // More than 72 × 500 = 36000 bytes means more than 500 raster rows have arrived.
        Jobs.waitFor("the receipt", () -> sent.size() > 72 * 500);
        assertEquals("", printed());
    }

    // The other certificate screens print on the Bluetooth printer the same way.
    @Test
    public void nationalIdCardBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.National_ID_card, R.id.done_national);
    }

    @Test
    public void alexandriaIdCardBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.national_ID_card_Development_of_an_Alexandrian, R.id.done_idAlex);
    }

    @Test
    public void externalDocumentationBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.external_documentation_of_mechanized_birth_certificates, R.id.done_externalDoc);
    }

    @Test
    public void firstBirthCertificateBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.first_birth_certificate, R.id.pay_in_firstBirth);
    }

    @Test
    public void mechanisedBirthCertificateBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.mechanical_birth_certificate, R.id.done_mechnical_birth);
    }

    @Test
    public void marriageCertificateBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.mechanical_marriage_certificate, R.id.pay_marriage);
    }

    @Test
    public void divorceCertificateBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.mechanical_divorce_certificate, R.id.done_divorce);
    }

    @Test
    public void deathCertificateBluetoothReceipt() throws Exception {
        bluetoothPay(R.id.mechanical_death_certificate, R.id.done_death);
    }

    /**
     * Pays for one row on a working paired printer and checks that printing does not hold the
     * screen.
     */
    static void bluetoothPay(int row, int done) throws IOException {
        pairPrinter(false);
        Activity admin = admin();
        Jobs.click(admin, row);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, done);
        quote().findViewById(R.id.passport_send).performClick();
        printsWithoutHoldingTheScreen();
    }

    @Test
    public void bluetoothConnectionFailedClosesTheScreen() throws Exception {
        // A closed socket makes the printer connection fail.
        pairPrinter(true);
        Activity admin = admin();
        Jobs.click(admin, R.id.mechanical_divorce_certificate);
        fill(admin.findViewById(R.id.admin_container));
        Jobs.click(admin, R.id.done_divorce);
        quote().findViewById(R.id.passport_send).performClick();
        choosePrinter();
        // On the failed connection the certificate screen finishes.
        Jobs.waitFor("failed (102)", admin::isFinishing);
    }

    // A quote that comes after the agent left the screen is dropped, where its wait can be cancelled.
    @Test
    public void leavingBeforeTheCommercialRegistryQuote() {
        leaveBeforeTheQuote(R.id.Commercial_Register_Extractor, R.id.done_commerical);
    }

    @Test
    public void leavingBeforeTheBirthCertificateQuote() {
        leaveBeforeTheQuote(R.id.mechanical_birth_certificate, R.id.done_mechnical_birth);
    }

    @Test
    public void leavingBeforeTheNationalIdCardQuote() {
        leaveBeforeTheQuote(R.id.National_ID_card, R.id.done_national);
    }

    /**
     * Hands Jobs.leaveBeforeTheReply the screen class, an empty Intent, and the steps that fill
     * one row and ask for its quote.
     */
    static void leaveBeforeTheQuote(int row, int done) {
        Jobs.leaveBeforeTheReply(administrative_services.class, new Intent(), admin -> {
            Jobs.click(admin, row);
            fill(admin.findViewById(R.id.admin_container));
            Jobs.click(admin, done);
        });
    }

    /**
     * Waits for the alert listing bonded printers, then taps its first item, the only device
     * pairPrinter bonds.
     */
    static void choosePrinter() {
        Jobs.waitFor("the printer list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /**
     * Picks the paired printer. On connect (101) the receipt goes out and the main thread is free
     * at once; the connection is closed (103) 10 s later.
     */
    static void printsWithoutHoldingTheScreen() {
        choosePrinter();
        Jobs.waitFor("connected (101)", () -> ShadowToast.showedToast("تم الاتصال بالطابعة "));
        // Right after the connect toast, the disconnect toast must not have been shown.
        assertFalse("the main thread waited for the printer", ShadowToast.showedToast("انقطع الاتصال بالطابعة"));
        // Advancing the main looper by 10 s runs the delayed close, which shows the disconnect
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowToast.showedToast("انقطع الاتصال بالطابعة"));
    }

    /** Printer type "bluetooth" and a paired printer (on or off); gives what the app writes to its socket. */
    static ByteArrayOutputStream pairPrinter(boolean off) throws IOException {
        // commit() is synchronous, so the printer type is stored before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).edit()
                .putString("printerType", "bluetooth").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // One enabled adapter with a single bonded device named POS-80, so the printer list has
        // one entry.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("POS-80");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The RFCOMM socket uses the standard Serial Port Profile UUID.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        if (off) socket.close();  // a printer that is off: the connection fails
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The sink is an InputStream that yields whatever is written to the socket's output
        // stream.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        // The reader copies each chunk into sent under its lock. It stops when read returns 0 or
        // -1, or throws.
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (sent) {
                        sent.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // As a daemon the reader cannot keep the JVM running after the tests finish.
        reader.setDaemon(true);
        reader.start();
        return sent;
    }

    /** Taps the tile at the position in Services' list (laid out whole, as if scrolled to). */
    static void tile(Services services, int position) {
        RecyclerView tiles = services.findViewById(R.id.recycle_home);
        // An exact 480×4000 layout lets every tile get a view holder. Without it, off-screen
        // positions have no holder to click.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 480, 4000);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static administrative_services admin() {
        // Opens the certificate list directly with an empty Intent.
        return Jobs.open(administrative_services.class, new Intent());
    }

    /**
     * Opens the row, fills every field (today from the date picker for the date fields), asks for
     * the quote, checks its total, pays, and gives what the built-in printer printed.
     */
    static String pay(Activity admin, int row, int done, String total) {
        Jobs.click(admin, row);
        fill(admin.findViewById(R.id.admin_container));
        double before = Jobs.credit(AGENT);
        Jobs.click(admin, done);
        Dialog quote = quote();
        assertEquals(total, text(quote, R.id.passport_totalCost));
        quote.findViewById(R.id.passport_send).performClick();
        String[] receipt = new String[1];
        // Polls until the receipt shows the service-cost line with this total, e.g. " تكلفة الخدمة
        // : 46.0".
        Jobs.waitFor("the receipt", () -> (receipt[0] = printed()).contains(" تكلفة الخدمة : " + total));
        // The credit must fall by exactly the quoted total, e.g. 46.0.
        assertEquals(before - Double.parseDouble(total), Jobs.credit(AGENT), 0.001);
        return receipt[0];
    }

    /**
     * Walks the view tree depth first. Focusable EditTexts get a 14-digit number typed in.
     * Non-focusable EditTexts are treated as date fields: clicking one opens a DatePickerDialog,
     * its positive button accepts the preset date, and idling the main looper lets the chosen date
     * reach the field.
     */
    static void fill(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(((ViewGroup) v).getChildAt(i));
        } else if (v instanceof EditText && v.isFocusable()) {
            ((EditText) v).setText("29001011234567");
        } else if (v instanceof EditText) {
            v.performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls until the latest dialog is showing and has the pay button, which marks it as a quote,
     * then returns it.
     */
    static Dialog quote() {
        // A one-slot array lets the lambda hand the found dialog back.
        Dialog[] d = new Dialog[1];
        Jobs.waitFor("the quote ", () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(R.id.passport_send) != null);
        return d[0];
    }
}
