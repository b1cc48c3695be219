/*
 * Tests the products and offers screens reached from Home as agent 1016. Ordering a product goes
 * through a confirm dialog and takes its price from the agent's credit, which the test reads
 * before and after through Jobs.credit. The short-credit test writes a credit of 10 into the
 * agent's stored record and restores the old value in a finally block, so later tests see the
 * original balance.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.fromHome;
import static com.drarevel.expresscash.Jobs.later;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.Offers.OffersDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Products the company sells to its agents, and its offers. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    static final String AGENT = "1016";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
    }

    static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // The adapter is set only after the server's reply arrives.
        Jobs.waitFor("the list", () -> list.getAdapter() != null);
        Jobs.text(list);
        return list;
    }

    @Test
    public void productsListAndOrderOne() {
        Activity products = fromHome(R.id.cardproducts);
        RecyclerView list = list(products, R.id.recycleProduct);
        // The server's data holds two products; the one at position 0 is expected to cost 25.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Jobs.text(list).contains("بكرة ورق طباعة\n25\n"));
        double before = Jobs.credit(AGENT);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnOrderProduct).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yesBuy).performClick();
        toast(R.string.sendReqSuccess);
        assertEquals(Home.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
        // A confirmed order lowers the credit by that 25.
        assertEquals(before - 25, Jobs.credit(AGENT), 0.001);
    }

    @Test
    public void offersListAndOneWithItsImage() {
        Activity offers = fromHome(R.id.cardOffers);
        RecyclerView list = list(offers, R.id.recycleOffers);
        assertTrue(Jobs.text(list).contains("خصم على كروت الشحن"));
        // Clicking the first offer opens its details screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = Jobs.next(offers);
        assertEquals(OffersDetails.class, details.getClass());
        assertEquals("عمولة 3% على كل كروت الشحن", text(details, R.id.DetailsOffer));
        ImageView image = details.findViewById(R.id.Offer_Image);
        // Picasso hands its results over in batches 200 ms apart, on the looper clock.
        Jobs.waitFor("the offer's image", () -> {
            // Each poll moves the looper clock 250 ms, past one 200 ms batch, so a loaded bitmap
            // can reach the view.
            later(250);
            return image.getDrawable() instanceof BitmapDrawable;
        });
        // The served offer image is 16 pixels wide.
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void orderRefusedWhenCreditIsShort() {
        Activity products = fromHome(R.id.cardproducts);
        double credit = Jobs.credit(AGENT);
        // With the credit at 10, the product at position 1 is expected to cost more, so ordering
        // it is refused.
        Jobs.agent(AGENT).addProperty("Credit", 10.0);
        try {
            RecyclerView list = list(products, R.id.recycleProduct);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnOrderProduct).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yesBuy).performClick();
            // The refusal is the server's message text, shown as-is, not a string resource.
            toast("NotEnoughtCreditMsg");
            assertEquals(10.0, Jobs.credit(AGENT), 0.001);
        } finally {
            Jobs.agent(AGENT).addProperty("Credit", credit);
        }
    }
}
