/*
 * Robolectric tests of the checks and failure paths under the charge, card and line jobs. They
 * cover air charge input checks, a number from another network, too little credit, a stale session
 * key, and a card paid without a receipt. airCharge opens the AirCharge screen directly, with the
 * "key" extra picking the network, and ask fills the number and value and taps the inquiry. There
 * is no @Before here, so each test signs in itself and clears PRINTED only where it needs to. The
 * quote waits and the Result exit check come from ChargeJobsTest.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.ChargeJobsTest.AGENT;
import static com.drarevel.expresscash.ChargeJobsTest.dialogWith;
import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.later;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.drarevel.expresscash.Activities.AirCharge.AirCharge;
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.BuyLines.BuyLines;
import com.drarevel.expresscash.Activities.ChargeCards.ChargeCards;
import com.unstoppable.submitbuttonview.SubmitButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the charge, card and line jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRulesTest {

    /**
     * A user whose credit falls short of the amounts used below, in this and the donation and fee
     * tests.
     */
    static final String POOR = "1002";

    static Activity airCharge(int network) {
        // With key 1, an 010 number passes straight to the quote, while an 011 number first brings
        // up the question about another network.
        return Jobs.open(AirCharge.class, new Intent().putExtra("key", network));
    }

    static void ask(Activity charge, String number, String value) {
        Jobs.type(charge, R.id.airch_phnum, number);
        Jobs.type(charge, R.id.airch_val, value);
        Jobs.click(charge, R.id.show_details_airCharging);
    }

    @Test
    public void airChargeWantsElevenDigitsAndAValueFrom5To200() {
        Jobs.signIn(AGENT);
        Activity charge = airCharge(1);
        // Each row gives a number, a value, and the name of the string resource the toast must
        // show. The rows are an empty number, a ten-digit number, a value of 4, and a value of
        // 201.
        String[][] refused = {{"", "50", "fill_all_f"}, {"0101234567", "50", "num_11"},
                {"01012345678", "4", "check_valueCharge"}, {"01012345678", "201", "check_valueCharge"}};
        for (String[] c : refused) {
            ask(charge, c[0], c[1]);
            // Looks the resource up by its name, so each row can name its message as text.
            int id = charge.getResources().getIdentifier(c[2], "string", charge.getPackageName());
            assertEquals(c[0] + "/" + c[1], charge.getString(id), ShadowToast.getTextOfLatestToast());
            // The latest dialog stays null only if no dialog has shown at all, so this proves that
            // no refused input reached a quote.
            assertNull(ShadowDialog.getLatestDialog());
        }
        // 5 is the lowest value accepted, and it is quoted as 5.0.
        ask(charge, "01012345678", "5");
        assertEquals("5.0", text(dialogWith(R.id.passport_bill), R.id.passport_bill));
    }

    @Test
    public void aNumberOfAnotherNetworkAsksFirst() {
        Jobs.signIn(AGENT);
        Activity leave = airCharge(1);
        ask(leave, "01112345678", "10");
        // Declining leaves for the category screen rather than quoting.
        dialogWith(R.id.noContinue).findViewById(R.id.noContinue).performClick();
        assertEquals(CategoryAirCharge.class.getName(), shadowOf(leave).getNextStartedActivity().getComponent().getClassName());

        Activity go = airCharge(1);
        ask(go, "01112345678", "10");
        // Accepting goes on to a normal quote for the same number and value.
        dialogWith(R.id.yesContinue).findViewById(R.id.yesContinue).performClick();
        Dialog d = dialogWith(R.id.passport_bill);
        assertEquals("01112345678", text(d, R.id.mobileNum));
        assertEquals("10.0", text(d, R.id.passport_bill));
    }

    @Test
    public void tooLittleCreditHidesThePayButton() {
        Jobs.signIn(POOR);
        // Network 2 takes the 012 number without asking about another network.
        Activity charge = airCharge(2);
        ask(charge, "01212345678", "50");
        Dialog d = dialogWith(R.id.passport_bill);
        // With too little credit, the confirm button and its question are hidden, and the
        // remaining button carries the not-enough-credit text.
        assertEquals(View.GONE, d.findViewById(R.id.yes).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.aresure).getVisibility());
        assertEquals(charge.getString(R.string.notenough_credit), text(d, R.id.no));
        // The SubmitButton shows the inquiry's result, then is ready again a second later.
        SubmitButton button = charge.findViewById(R.id.show_details_airCharging);
        assertEquals("✔", button.getText().toString());
        later(1000);
        assertEquals(charge.getString(R.string.lbl_inquire), button.getText().toString());
        Jobs.type(charge, R.id.airch_phnum, "");
        // performClick returns true only when a click listener ran, so after the reset the button
        // handles taps again, and an empty number gets the fill-all toast.
        assertTrue(button.performClick());
        assertEquals(charge.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        Activity lines = Jobs.open(BuyLines.class, new Intent().putExtra("key_card", "we"));
        // Once the free numbers have loaded, the line request button is hidden for this user.
        Jobs.waitFor("the free numbers", () -> ((android.widget.Spinner) lines.findViewById(R.id.spinnerLines)).getAdapter() != null);
        assertEquals(View.GONE, lines.findViewById(R.id.btnReqLine).getVisibility());
    }

    @Test
    public void aStaleKeyEndsTheSession() {
        Jobs.signIn(AGENT);
        userinfo().edit().putString("usertoken", "stale").commit();
        // New lines only forget the session.
        Jobs.open(BuyLines.class, new Intent().putExtra("key_card", "we"));
        // The session counts as cleared when the token reads "x".
        Jobs.waitFor("the session cleared", () -> "x".equals(userinfo().getString("usertoken", "")));

        // A stale token again, with the user id put back, so the air charge inquiry meets the
        // stale key itself.
        userinfo().edit().putString("usertoken", "stale").putString("userid", AGENT).commit();
        Activity charge = airCharge(1);
        ask(charge, "01012345678", "10");
        // The inquiry opens Login without flags (the credit line's own check adds some).
        Jobs.waitFor("Login from the inquiry", () -> {
            Intent i = shadowOf(charge).getNextStartedActivity();
            return i != null && i.getFlags() == 0 && i.getComponent().getClassName().equals(Login.class.getName());
        });
        // The inquiry's path also leaves the token set to "x".
        assertEquals("x", userinfo().getString("usertoken", ""));
    }

    @Test
    public void aCardWithoutTypeCodePaysAndCancelSkipsTheReceipt() throws Exception {
        Jobs.signIn(AGENT);
        PRINTED.delete();
        double before = Jobs.credit(AGENT);
        // key_card 2 picks a card whose first listed value costs 10.
        Activity cards = Jobs.open(ChargeCards.class, new Intent().putExtra("key_card", 2));
        Jobs.waitFor("the card values", () -> ((android.widget.Spinner) cards.findViewById(R.id.spinner_value_cardCh)).getAdapter() != null);
        Jobs.click(cards, R.id.executeCards);
        dialogWith(R.id.yes).findViewById(R.id.yes).performClick();
        // The card list shows only after payment, so the balance has already dropped by 10 before
        // cancel is pressed.
        Dialog list = dialogWith(R.id.cancelDialog);
        assertEquals(before - 10, Jobs.credit(AGENT), 0.001);
        ((Button) list.findViewById(R.id.cancelDialog)).performClick();
        Activity result = Jobs.next(cards);
        // Cancelling the list prints nothing: the receipt file is never created.
        assertFalse(PRINTED.exists());
        ChargeJobsTest.assertExitsTo(result, ChargeCards.class);
    }
}
