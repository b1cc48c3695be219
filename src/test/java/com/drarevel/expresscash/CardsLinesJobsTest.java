/*
 * Tests the charge-card and new-line purchases from the category screens that Home opens, against
 * StubServer's data. AGENT and the helpers fromHome, dialogWith and items come from
 * ChargeJobsTest. Each test works out what the screens should offer from StubServer.data(). Two
 * tests replace one JSON entry in that shared data and put it back in a finally block, so other
 * tests see the original offers even when an assertion fails. Timing relies on later(ms) and
 * Jobs.waitFor polling: card receipts print 5 s apart, and Result opens after the last one.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.ChargeJobsTest.AGENT;
import static com.drarevel.expresscash.ChargeJobsTest.dialogWith;
import static com.drarevel.expresscash.ChargeJobsTest.fromHome;
import static com.drarevel.expresscash.ChargeJobsTest.items;
import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.last;
import static com.drarevel.expresscash.Jobs.later;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.BuyLines.BuyLines;
import com.drarevel.expresscash.Activities.BuyLines.CategoryBuyLines;
import com.drarevel.expresscash.Activities.ChargeCards.CategoryChargeCards;
import com.drarevel.expresscash.Activities.ChargeCards.ChargeCards;
import com.drarevel.expresscash.Activities.Home;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.StubServer;

/** Charge cards and new lines, from the category screen as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class CardsLinesJobsTest {

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        // Start from an empty receipt store so printed() only shows this test's output.
        PRINTED.delete();
    }

    @Test
    public void twoChargeCardsAreIssuedShownAndPrinted() throws Exception {
        double before = Jobs.credit(AGENT);
        CategoryChargeCards menu = fromHome(CategoryChargeCards.class);
        Jobs.click(menu, R.id.card_vod);
        Activity cards = Jobs.next(menu);
        // One spinner holds the card values and the other holds how many cards to buy.
        Spinner values = cards.findViewById(R.id.spinner_value_cardCh), count = cards.findViewById(R.id.spinnerNumCards);
        // The values spinner gets its adapter only once the values have arrived, so the test polls
        // for it.
        Jobs.waitFor("the card values", () -> values.getAdapter() != null);
        // The offered values must be the keys of the stub's CardList for service "10", in the same
        // order.
        assertEquals(ChargeJobsTest.keys(StubServer.data().getAsJsonObject("cards").getAsJsonObject("10")
                .getAsJsonArray("CardList")), items(values));
        // Index 1 of each spinner gives two cards of 15.0 each, as the quote and the credit check
        // below show.
        values.setSelection(1);
        count.setSelection(1);
        // The short pause lets the selections take effect before the buy button reads them.
        later(50);
        Jobs.click(cards, R.id.executeCards);
        Dialog d = dialogWith(R.id.passport_bill);
        assertEquals("15.0", text(d, R.id.passport_bill));
        // Bill and total are both 15.0 for one card. Two cards take 2 × 15.0 = 30 from the credit.
        assertEquals("15.0", text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        Dialog list = dialogWith(R.id.recycleCards);
        RecyclerView shown = list.findViewById(R.id.recycleCards);
        // Each poll advances 50 ms so the RecyclerView can lay out its rows, until both cards are
        // shown.
        Jobs.waitFor("the two cards", () -> {
            later(50);
            return shown.getChildCount() == 2;
        });
        assertEquals(before - 30, Jobs.credit(AGENT), 0.001);
        // Row 0 pairs with last("operations", 1) and row 1 with last("operations", 0). Each row's
        // code and serial must match its stored operation.
        for (int i = 0; i < 2; i++) {
            JsonObject op = last("operations", 1 - i);
            TextView code = shown.getChildAt(i).findViewById(R.id.txtChargeCodeCard);
            TextView serial = shown.getChildAt(i).findViewById(R.id.txtSerialCard);
            assertEquals(op.get("ChargeCode").getAsString(), code.getText().toString());
            assertEquals(op.get("CardSerial").getAsString(), serial.getText().toString());
        }
        list.findViewById(R.id.printCard).performClick();
        // The second receipt prints 5 s after the first, while the screen stays free.
        assertTrue(printed(), printed().contains(last("operations", 1).get("ChargeCode").getAsString()));
        assertFalse(printed(), printed().contains(last("operations", 0).get("ChargeCode").getAsString()));
        // Advancing 5 s prints the second card, after which Result opens.
        later(5000);
        Activity result = Jobs.next(cards);
        assertEquals("تم ارسال كود الشحن بنجاح", text(result, R.id.result));
        for (int i = 0; i < 2; i++) {
            // Both receipts must carry the card's code, serial and invoice id.
            JsonObject op = last("operations", i);
            assertTrue(printed(), printed().contains(op.get("ChargeCode").getAsString()));
            assertTrue(printed(), printed().contains("سيريال : " + op.get("CardSerial").getAsString()));
            assertTrue(printed(), printed().contains("رقم العملية : " + op.get("InvoiceId").getAsString()));
        }
        // Back from Result, a reprint prints both cards again.
        PRINTED.delete();
        // The card list dialog still answers its print button after Result has opened.
        list.findViewById(R.id.printCard).performClick();
        // Both cards need the full 5 s gap to be printed again.
        later(5000);
        for (int i = 0; i < 2; i++) {
            assertTrue(printed(), printed().contains(last("operations", i).get("ChargeCode").getAsString()));
        }
        // Leaving Result must go back to the ChargeCards screen.
        ChargeJobsTest.assertExitsTo(result, ChargeCards.class);
    }

    /** With a fee on the card, its receipt gives the card's value apart from the total paid. */
    @Test
    public void cardReceiptShowsTheCardsValue() {
        // Cost of service "10" in the shared stub data is replaced for this test and restored in
        // finally.
        JsonObject vodafone = StubServer.data().getAsJsonObject("services").getAsJsonObject("10");
        JsonElement cost = vodafone.get("Cost");
        // With this Cost a 15.0 card is charged 16.0: 15.0 + 1. The receipt must show both
        // figures.
        vodafone.add("Cost", new JsonParser().parse("[1, 0]"));
        try {
            CategoryChargeCards menu = fromHome(CategoryChargeCards.class);
            Jobs.click(menu, R.id.card_vod);
            Activity cards = Jobs.next(menu);
            Spinner values = cards.findViewById(R.id.spinner_value_cardCh);
            Jobs.waitFor("the card values", () -> values.getAdapter() != null);
            // Only the value is chosen. The count spinner keeps its default, which yields the
            // single card waited for below.
            values.setSelection(1);
            later(50);
            Jobs.click(cards, R.id.executeCards);
            dialogWith(R.id.passport_bill).findViewById(R.id.yes).performClick();
            Dialog list = dialogWith(R.id.recycleCards);
            RecyclerView shown = list.findViewById(R.id.recycleCards);
            Jobs.waitFor("the card", () -> {
                later(50);
                return shown.getChildCount() == 1;
            });
            list.findViewById(R.id.printCard).performClick();
            assertTrue(printed(), printed().contains("القيمة : 15.0"));
            assertTrue(printed(), printed().contains("اجمالي : 16.0"));
        } finally {
            // Put the original Cost back even if an assertion failed, since later tests read the
            // same data.
            vodafone.add("Cost", cost);
        }
    }

    /** With no card values to offer, the buy button asks for nothing. */
    @Test
    public void noCardValuesNothingToBuy() {
        JsonObject vodafone = StubServer.data().getAsJsonObject("cards").getAsJsonObject("10");
        JsonArray offered = vodafone.getAsJsonArray("CardList");
        // An empty CardList leaves the values spinner with an adapter but nothing to select.
        vodafone.add("CardList", new JsonArray());
        try {
            CategoryChargeCards menu = fromHome(CategoryChargeCards.class);
            Jobs.click(menu, R.id.card_vod);
            Activity cards = Jobs.next(menu);
            Spinner values = cards.findViewById(R.id.spinner_value_cardCh);
            // The adapter is still set for an empty list, so this wait ends.
            Jobs.waitFor("the card values", () -> values.getAdapter() != null);
            Jobs.click(cards, R.id.executeCards);
            // Gives any quote request time to show a dialog before checking.
            later(500);
            // The latest dialog must not be a quote, because no bill view is present.
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.passport_bill));
        } finally {
            // Restore the offered values for other tests.
            vodafone.add("CardList", offered);
        }
    }

    @Test
    public void aNewLineIsOrderedAndNoLongerOffered() {
        double before = Jobs.credit(AGENT);
        CategoryBuyLines menu = fromHome(CategoryBuyLines.class);
        // Orange's free numbers come from the stub's bills.lines.orange.Data.
        Jobs.click(menu, R.id.card_orange);
        Activity lines = Jobs.next(menu);
        Spinner numbers = lines.findViewById(R.id.spinnerLines);
        Jobs.waitFor("the free numbers", () -> numbers.getAdapter() != null);
        List<String> offered = items(numbers);
        JsonArray free = StubServer.data().getAsJsonObject("bills").getAsJsonObject("lines")
                .getAsJsonObject("orange").getAsJsonArray("Data");
        // The spinner lists exactly the stub's free numbers, starting with the same first number.
        assertEquals(free.size(), offered.size());
        assertEquals(free.get(0).getAsJsonObject().get("Number").getAsString(), offered.get(0));
        Jobs.type(lines, R.id.clientName, "سامي فؤاد");
        Jobs.type(lines, R.id.nationalID, "29001010104444");
        Jobs.type(lines, R.id.serial, "8920000123");
        Jobs.click(lines, R.id.btnReqLine);
        Dialog d = dialogWith(R.id.passport_bill);
        // The total is read from the quote rather than fixed, so the credit check follows whatever
        // price the server quotes.
        double total = Double.parseDouble(text(d, R.id.passport_totalCost));
        d.findViewById(R.id.yes).performClick();
        // After paying, the app returns to Home with the paid toast.
        Activity home = Jobs.next(lines);
        assertTrue(home instanceof Home);
        assertEquals(lines.getString(R.string.paiddone), ShadowToast.getTextOfLatestToast());
        assertEquals(before - total, Jobs.credit(AGENT), 0.001);
        JsonObject op = last("operations");
        // The number ordered is the first one offered, the spinner's default selection.
        assertEquals(offered.get(0), op.get("Number").getAsString());
        assertEquals("سامي فؤاد", op.get("CustomerName").getAsString());
        // The national id and SIM serial are stored inside the operation's Notes.
        assertTrue(op.get("Notes").getAsString(), op.get("Notes").getAsString().contains("29001010104444"));
        assertTrue(op.get("Notes").getAsString(), op.get("Notes").getAsString().contains("8920000123"));

        // Reopened directly with key_card "orange" to reload the free numbers after the order.
        Activity again = Jobs.open(BuyLines.class, new Intent().putExtra("key_card", "orange"));
        Spinner now = again.findViewById(R.id.spinnerLines);
        Jobs.waitFor("the free numbers", () -> now.getAdapter() != null);
        // The ordered number is gone and the list is one shorter, e.g. 3 offered before leaves 2.
        assertFalse(items(now).contains(offered.get(0)));
        assertEquals(offered.size() - 1, items(now).size());
    }
}
