/*
 * Robolectric tests that drive the air charge category screen through its paying flows: the plain
 * air charge per operator, the bulk charge, and the Vodafone, Etisalat and Orange card screens.
 * Each test opens the category with the intent fromHome builds and clicks a card. It fills the
 * number and value, waits for the quote through dialogWith, confirms, and answers the print
 * question. It then checks that the agent's credit fell by the quoted total and that the receipt
 * carries the invoice id of the last recorded operation. setUp signs AGENT in and deletes PRINTED
 * before every test, so printed() holds only that test's receipt text. ChargeRulesTest reuses
 * AGENT, dialogWith and assertExitsTo.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.last;
import static com.drarevel.expresscash.Jobs.later;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeEtisalatMard;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeVodafoneMard;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.Result;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import stub.StubServer;

/** Air charge, bulk charge and the Mard cards, from the category screen as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {

    /**
     * The user every test here signs in as, and whose balance Jobs.credit reads before and after
     * each payment. ChargeRulesTest imports it too.
     */
    static final String AGENT = "1012";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        // Deleting the receipt file before each test keeps an earlier test's receipt from
        // satisfying a contains check here.
        PRINTED.delete();
    }

    /** Opens a category screen the way Home's moveToService does. */
    static <T extends Activity> T fromHome(Class<T> category) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), category);
        // The category screen gets the same "keyCheck" extra and the same task flags it would get
        // from Home, so it runs as it does in the app.
        i.putExtra("keyCheck", "false");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Jobs.open(category, i);
    }

    /** Waits for a dialog holding the view id, giving delayed shows their time. */
    static Dialog dialogWith(int id) {
        // Each poll first runs 350 ms of delayed work, so dialogs shown through a posted delay get
        // the chance to appear. The condition holds only when the latest dialog is showing and
        // holds the view, so the dialog returned below is that one. The message names the amounts
        // even when the caller waits for another view.
        Jobs.waitFor("a dialog with the amounts", () -> {
            later(350);
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Opens Vodafone's air charge from the category screen and asks what 50 to 01012345678 costs. */
    static Activity askFiftyFor01012345678() {
        // card_charge_vod picks Vodafone. The quote dialog is not waited for here; callers do that
        // through dialogWith, so a test can still act on the charge screen first.
        CategoryAirCharge menu = fromHome(CategoryAirCharge.class);
        Jobs.click(menu, R.id.card_charge_vod);
        Activity charge = Jobs.next(menu);
        Jobs.type(charge, R.id.airch_phnum, "01012345678");
        Jobs.type(charge, R.id.airch_val, "50");
        Jobs.click(charge, R.id.show_details_airCharging);
        return charge;
    }

    /** Answers "yes" to the print question once the payment went through. */
    static void printYes() {
        // The dialog must be an AlertDialog and already showing, because clicking the positive
        // button of a dialog not yet shown would not reach its listener.
        Jobs.waitFor("the print question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void airChargeTakesTheTotalOffAndPrints() throws Exception {
        // The balance is read before any click, so the later difference covers only this charge.
        double before = Jobs.credit(AGENT);
        Activity charge = askFiftyFor01012345678();
        Dialog d = dialogWith(R.id.passport_bill);
        // The bill is 50.0 and the commission 1.0, yet the total is 50.0, so the check at the end
        // expects exactly before - 50, not 51.
        assertEquals("50.0", text(d, R.id.passport_bill));
        assertEquals("1.0", text(d, R.id.passport_commision));
        assertEquals("50.0", text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        // Lets the delayed step after "yes" run, so the print question exists before printYes
        // looks for it.
        later(150);
        printYes();
        Activity result = Jobs.next(charge);
        assertTrue(result instanceof Result);
        // The Result screen must show the charge's success text.
        assertEquals("تم الشحن بنجاح", text(result, R.id.result));
        assertEquals(before - 50, Jobs.credit(AGENT), 0.001);
        // The invoice id comes from the newest record in the server's "operations" list, and the
        // receipt must carry it after its label.
        String invoice = last("operations").get("InvoiceId").getAsString();
        assertTrue(printed(), printed().contains("رقم العملية : " + invoice));
        assertTrue(printed(), printed().contains("01012345678"));
    }

    @Test
    public void aSecondTapOnYesWithinTheDelayChargesOnce() throws Exception {
        double before = Jobs.credit(AGENT);
        Activity charge = askFiftyFor01012345678();
        Dialog d = dialogWith(R.id.passport_bill);
        // Two taps on "yes" land before the 150 ms delay runs, so both fall within the delay.
        d.findViewById(R.id.yes).performClick();
        d.findViewById(R.id.yes).performClick();
        later(150);
        printYes();
        Jobs.next(charge);
        // Half a second of real time, then the looper's pending work, gives a second payment every
        // chance to arrive before the balance is read. A drop of exactly 50 proves one charge.
        Thread.sleep(500);
        later(0);
        assertEquals(before - 50, Jobs.credit(AGENT), 0.001);
    }

    @Test
    public void airChargeReceiptGoesToThePairedBluetoothPrinter() throws Exception {
        // commit() writes at once, so the screen reads "bluetooth" as the printer type when it
        // prints.
        RuntimeEnvironment.getApplication().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).edit()
                .putString("printerType", "bluetooth").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is on and has exactly one bonded device, the printer the receipt should go
        // to.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Bytes the app writes to the socket's output stream come out of this sink.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            try {
                // Copies every byte into got until the sink reports end of stream or fails. The
                // failure is swallowed, so the wait below fails instead if the bytes stop short.
                for (int b; (b = sink.read()) >= 0; ) got.write(b);
            } catch (Exception ignored) {
            }
        });
        // A daemon thread doesn't keep the test JVM alive if the sink never closes.
        reader.setDaemon(true);
        reader.start();

        CategoryAirCharge menu = fromHome(CategoryAirCharge.class);
        // card_charge_orange picks Orange, with a 012 number and a value of 20.
        Jobs.click(menu, R.id.card_charge_orange);
        Activity charge = Jobs.next(menu);
        Jobs.type(charge, R.id.airch_phnum, "01212345678");
        Jobs.type(charge, R.id.airch_val, "20");
        Jobs.click(charge, R.id.show_details_airCharging);
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        later(150);
        printYes();
        // The expected length follows from the newimage drawable's width. rowBytes rounds the
        // width up to whole bytes, so a width of 384 gives 48 and size 10 + 48 × 700 + 3 = 33613.
        // That is a 10-byte header, 700 rows of raster, and 3 bytes after it.
        int width = BitmapFactory.decodeResource(charge.getResources(), R.drawable.newimage).getWidth();
        int rowBytes = (width + 7) / 8, size = 10 + rowBytes * 700 + 3;
        // Waits until the whole image has come over the socket, not just its start.
        Jobs.waitFor("the receipt image on the Bluetooth socket", () -> got.size() >= size);
        byte[] b = got.toByteArray();
        // ESC @, then GS v 0 with the raster's width in bytes and its height in dots.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0, (byte) rowBytes, (byte) (rowBytes >> 8),
                (byte) 700, (byte) (700 >> 8)}, Arrays.copyOf(b, 10));
        // The stream must hold exactly the header, the raster and the three closing bytes, with
        // nothing more.
        assertEquals(size, b.length);
        // Six seconds of real time pass before the Result screen is expected to have started.
        Thread.sleep(6000);
        assertTrue(Jobs.next(charge) instanceof Result);
    }

    @Test
    public void bulkChargeTakesTheTotalOffAndPrints() throws Exception {
        double before = Jobs.credit(AGENT);
        CategoryAirCharge menu = fromHome(CategoryAirCharge.class);
        // airChargeTotal opens an operator list, and Etisalat's card there opens the bulk form
        // with its own number and value fields.
        Jobs.click(menu, R.id.airChargeTotal);
        Activity operators = Jobs.next(menu);
        Jobs.click(operators, R.id.card_charge_etislat);
        Activity bulk = Jobs.next(operators);
        Jobs.type(bulk, R.id.airch_total, "01112345678");
        Jobs.type(bulk, R.id.val_total, "400");
        Jobs.click(bulk, R.id.details_totalCharge);
        Dialog d = dialogWith(R.id.passport_bill);
        // A 400 charge shows a commission of 6.0 but a total of 400.0, and the balance must drop
        // by 400.
        assertEquals("6.0", text(d, R.id.passport_commision));
        assertEquals("400.0", text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        // No extra delay is run before printYes here, because its wait covers the time before the
        // question shows.
        printYes();
        Activity result = Jobs.next(bulk);
        assertEquals(before - 400, Jobs.credit(AGENT), 0.001);
        assertTrue(printed(), printed().contains("رقم العملية : " + last("operations").get("InvoiceId").getAsString()));
        // After a bulk charge, the Result screen's exit leads to Home.
        assertExitsTo(result, Home.class);
    }

    @Test
    public void vodafoneMardSellsACardTypeOfTheServersLists() throws Exception {
        double before = Jobs.credit(AGENT);
        CategoryAirCharge menu = fromHome(CategoryAirCharge.class);
        Jobs.click(menu, R.id.cardchargeMardVod);
        Activity mard = Jobs.next(menu);
        // The value spinner drives the type spinner: choosing a value reloads the list of card
        // types.
        Spinner values = mard.findViewById(R.id.spinnerValues), types = mard.findViewById(R.id.spinnerCardType);
        // Each poll runs 50 ms of delayed work until the type list has an adapter, which means the
        // server lists have loaded.
        Jobs.waitFor("the card types", () -> {
            later(50);
            return types.getAdapter() != null;
        });
        // The values must be the "Key" fields of the server's Vodafone list, in the same order.
        assertEquals(keys(serverList("mard", "Vodafone")), items(values));
        values.setSelection(1);
        // After the second value is picked, the types must become the server's "mix" list, so the
        // wait ends only once the new list is shown.
        Jobs.waitFor("the second value's card types", () -> {
            later(50);
            return items(types).equals(keys(serverList("mardTypes", "mix")));
        });
        types.setSelection(1);
        Jobs.type(mard, R.id.airch_phnum, "01012345678");
        Jobs.click(mard, R.id.show_details_airCharging);
        Dialog d = dialogWith(R.id.passport_bill);
        // The bill must equal the Amount of the type picked at index 1. The total is read from the
        // dialog, since it isn't fixed here.
        String amount = serverList("mardTypes", "mix").get(1).getAsJsonObject().get("Amount").getAsString();
        assertEquals(Double.parseDouble(amount), Double.parseDouble(text(d, R.id.passport_bill)), 0.001);
        double total = Double.parseDouble(text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        printYes();
        Activity result = Jobs.next(mard);
        assertEquals(before - total, Jobs.credit(AGENT), 0.001);
        assertTrue(printed(), printed().contains("رقم العملية : " + last("operations").get("InvoiceId").getAsString()));
        // Vodafone's Result exit goes back to its own card screen, not to Home.
        assertExitsTo(result, ChargeVodafoneMard.class);
    }

    @Test
    public void etisalatMardPaysAndWithoutReceiptReturnsToItsScreen() throws Exception {
        double before = Jobs.credit(AGENT);
        CategoryAirCharge menu = fromHome(CategoryAirCharge.class);
        Jobs.click(menu, R.id.cardchargeMardEtisalat);
        Activity mard = Jobs.next(menu);
        Spinner types = mard.findViewById(R.id.spinnerCardType);
        // The Etisalat screen has one spinner, so the card list alone is waited for, without
        // running delayed work.
        Jobs.waitFor("the card list", () -> types.getAdapter() != null);
        assertEquals(keys(serverList("mard", "etisalat")), items(types));
        types.setSelection(1);
        Jobs.type(mard, R.id.airch_phnum, "01112345678");
        Jobs.click(mard, R.id.show_details_airCharging);
        Dialog d = dialogWith(R.id.passport_bill);
        double total = Double.parseDouble(text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        // Clicking the negative button declines the receipt. The flow must still reach Result and
        // charge the balance.
        Jobs.waitFor("the print question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Activity result = Jobs.next(mard);
        assertEquals(before - total, Jobs.credit(AGENT), 0.001);
        // With no receipt to read, the number is checked on the newest recorded operation instead.
        assertEquals("01112345678", last("operations").get("Number").getAsString());
        assertExitsTo(result, ChargeEtisalatMard.class);
    }

    @Test
    public void orangeAhsnNasPaysAndPrints() throws Exception {
        double before = Jobs.credit(AGENT);
        CategoryAirCharge menu = fromHome(CategoryAirCharge.class);
        Jobs.click(menu, R.id.cardOrangeAhsnNas);
        Activity nas = Jobs.next(menu);
        Spinner types = nas.findViewById(R.id.spinnerCardType);
        Jobs.waitFor("the bundle list", () -> types.getAdapter() != null);
        // No type is picked, so the first bundle stays selected, and its Amount is the bill
        // checked below.
        assertEquals(keys(serverList("mard", "Orange")), items(types));
        Jobs.type(nas, R.id.airch_phnum, "01212345678");
        Jobs.click(nas, R.id.show_details_airCharging);
        Dialog d = dialogWith(R.id.passport_bill);
        assertEquals(serverList("mard", "Orange").get(0).getAsJsonObject().get("Amount").getAsDouble(),
                Double.parseDouble(text(d, R.id.passport_bill)), 0.001);
        double total = Double.parseDouble(text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        printYes();
        Activity result = Jobs.next(nas);
        assertEquals(before - total, Jobs.credit(AGENT), 0.001);
        assertTrue(printed(), printed().contains("رقم العملية : " + last("operations").get("InvoiceId").getAsString()));
        assertExitsTo(result, Home.class);
    }

    static JsonArray serverList(String list, String name) {
        // Returns the named array inside the named object of StubServer.data(), for example "mard"
        // then "Orange".
        return StubServer.data().getAsJsonObject(list).getAsJsonArray(name);
    }

    static List<String> keys(JsonArray list) {
        List<String> k = new ArrayList<>();
        // Keeps the list's order, because the comparison with the spinner's items is
        // order-sensitive.
        for (JsonElement e : list) k.add(e.getAsJsonObject().get("Key").getAsString());
        return k;
    }

    static List<String> items(Spinner s) {
        List<String> k = new ArrayList<>();
        // The loop stops at once when the spinner has no adapter, so it gives an empty list rather
        // than failing. Each item must be a String.
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) k.add((String) s.getAdapter().getItem(i));
        return k;
    }

    /** The Result screen's exit button opens the given screen. */
    static void assertExitsTo(Activity result, Class<?> target) {
        // The failure message names the class actually shown, in case it isn't Result.
        assertTrue(result.getClass().getName(), result instanceof Result);
        Jobs.click(result, R.id.exit);
        // Compares class names of the next intent the Result screen started after its exit was
        // clicked.
        assertEquals(target.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
