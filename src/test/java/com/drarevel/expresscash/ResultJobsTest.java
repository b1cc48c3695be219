/*
 * Checks that Result's exit button starts the screen named by each keyR code. It does this by
 * opening Result with the extras a payment screen would give it and reading the intent that the
 * exit starts. The table pairs each target with its codes. For the first code of each group, and
 * for every Mobile_bills code, the target is also opened with that intent to check that it does
 * not finish at once. Codes listed under Home have no screen of their own and lead back to Home.
 */
package com.drarevel.expresscash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarevel.expresscash.Activities.AirCharge.AirCharge;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeEtisalatMard;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeVodafoneMard;
import com.drarevel.expresscash.Activities.Channels.ChanelCategory;
import com.drarevel.expresscash.Activities.ChargeCards.ChargeCards;
import com.drarevel.expresscash.Activities.FinancialTransaction.ActiveOrangeMoney;
import com.drarevel.expresscash.Activities.FinancialTransaction.OneCardInquiry;
import com.drarevel.expresscash.Activities.FinancialTransaction.PayEgyptBank;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_inquire;
import com.drarevel.expresscash.Activities.LandPhone.Land_phone_bill;
import com.drarevel.expresscash.Activities.LandPhone.NewLineLand;
import com.drarevel.expresscash.Activities.Mobile_bills;
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Activities.administrative_services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Result's exit: each keyR that the payment screens send leads back to the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class ResultJobsTest {

    /** Opens Result with the extras a payment screen gives it and presses its exit. */
    private static Intent exit(String keyR) {
        // Codes 1 and 2 carry an int typeR of 3, and code 4 carries a name as typeR plus
        // ServiceID. The final asserts expect these to be passed on under other keys.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Result.class).putExtra("keyR", keyR);
        if (keyR.equals("1") || keyR.equals("2")) in.putExtra("typeR", 3);
        if (keyR.equals("4")) in.putExtra("typeR", "وي الانترنت المنزلي").putExtra("ServiceID", "195");
        Result result = Jobs.open(Result.class, in);
        Jobs.click(result, R.id.exit);
        return shadowOf(result).getNextStartedActivity();
    }

    @Test
    public void theExitGoesBackToTheScreenThatTheCodeNames() {
        // The target screens are opened for real, so an agent must be signed in.
        Jobs.signIn("1011");
        Object[][] groups = {
                {AirCharge.class, "1"}, {ChargeCards.class, "2"}, {Land_phone_bill.class, "3"},
                {Internet_bills_inquire.class, "4"}, {Mobile_bills.class, "5", "6", "7", "90"},
                {GeneralFacilitiesCompanies.class, "25"}, {administrative_services.class, "13"},
                {Internet_bills_categories.class, "34", "125", "126"}, {OneCardInquiry.class, "27"},
                {ActiveOrangeMoney.class, "77"}, {NewLineLand.class, "78"}, {PayEgyptBank.class, "79"},
                {ChanelCategory.class, "127"}, {ChargeVodafoneMard.class, "291"}, {ChargeEtisalatMard.class, "292"},
                // Codes with a screen of their own in no branch (transfers, company bills, gigabytes,
                // total charge, channels, expenses, machines, insurance, WE bill, donations…).
                {Home.class, "12", "15", "20", "21", "50", "109", "128", "164", "180", "200", "204", "220", "232", "236", "376", "419"},
        };
        for (Object[] group : groups) {
            Class<?> target = (Class<?>) group[0];
            for (int i = 1; i < group.length; i++) {
                String code = (String) group[i];
                Intent to = exit(code);
                // The code is the assert message, so a failure names the code that went wrong.
                assertEquals(code, target.getName(), to.getComponent().getClassName());
                // Every Mobile_bills code (5, 6, 7, 90) leads to the same screen and is passed on
                // as keyType.
                if (target == Mobile_bills.class) assertEquals(code, to.getStringExtra("keyType"));
                if (i == 1 || target == Mobile_bills.class) {
                    // isFinishing is false when the target accepted the intent it was given.
                    assertFalse(code, Jobs.open(target.asSubclass(Activity.class), to).isFinishing());
                }
            }
        }
        // Code 1's typeR of 3 reaches AirCharge as "key"; code 2's reaches ChargeCards as
        // "key_card".
        assertEquals(3, exit("1").getIntExtra("key", 0));
        assertEquals(3, exit("2").getIntExtra("key_card", 0));
        Intent internet = exit("4");
        assertEquals("195", internet.getStringExtra("ServiceID"));
        // Code 4's typeR becomes the internet inquiry's "title", and ServiceID is passed on
        // unchanged.
        assertEquals("وي الانترنت المنزلي", internet.getStringExtra("title"));
    }
}
