/*
 * Drives the reseller screens under Robolectric as agent 1016 and checks both what each screen
 * shows and what the server's data holds afterwards. Most tests enter through card, which opens
 * ResellerServices, clicks one card and takes the Navigation_List it starts; the rest enter
 * through Jobs.drawer. Some tests first send requests straight through the Retrofit service, so
 * the list screens have tickets or receipts to read back. The leaving tests start Navigation_List
 * with a "k" extra that picks the section, then hand it to Jobs.leaveBeforeTheReply with the
 * action that triggers the request.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.drawer;
import static com.drarevel.expresscash.Jobs.last;
import static com.drarevel.expresscash.Jobs.string;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static com.drarevel.expresscash.Jobs.userinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.Navigation_List;
import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Network.Service;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

/** The agent's tools: tickets, sub-agents, deposit receipts, credit transfer, his place. */
@RunWith(RobolectricTestRunner.class)
public class ResellerJobsTest {

    /**
     * SUB is the agent that the sub-agents list and the transfer tests expect under AGENT;
     * resellerRulesAndErrors uses 1011 as an agent that is not one of AGENT's sub-agents.
     */
    static final String AGENT = "1016", SUB = "2016";

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
    }

    /** Clicks the ResellerServices card and gives the Navigation_List screen it opens. */
    static Activity card(int id) {
        // The menu is opened with a null intent. Jobs.next then gives the activity that the card
        // click started, rather than the menu itself.
        ResellerServices menu = Jobs.open(ResellerServices.class, null);
        Jobs.click(menu, id);
        return Jobs.next(menu);
    }

    static String started(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next start or nothing.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Gives null when nothing was started or the intent has no component, so callers can
        // compare against a class name without a null check.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    static String rows(Activity a, int list) {
        // The adapter is set only once the server's reply arrives, so the rows are read after it
        // appears.
        Jobs.waitFor("the list", () -> ((ListView) a.findViewById(list)).getAdapter() != null);
        return Jobs.text(a.findViewById(list));
    }

    @Test
    public void openTicket() {
        // R.id.addTicket is both the menu card and the form's send button, so the same id is
        // clicked twice on different screens.
        Activity nav = card(R.id.addTicket);
        Jobs.type(nav, R.id.title_ticket, "الطابعة لا تعمل");
        Jobs.type(nav, R.id.details_ticket, "لا تطبع الايصالات منذ الصباح");
        Jobs.click(nav, R.id.addTicket);
        toast(R.string.addTicket);
        // A confirmed ticket sends the agent on to Home.
        assertEquals(Home.class.getName(), started(nav));
        // last reads the newest stored ticket, which must carry the typed title and the signed-in
        // agent.
        assertEquals("الطابعة لا تعمل", last("tickets").get("Title").getAsString());
        assertEquals(AGENT, last("tickets").get("AgentId").getAsString());
    }

    static void addAgent(Activity nav, String user, String mobile, String nationalId) {
        Jobs.type(nav, R.id.Agent_Name, user);
        Jobs.type(nav, R.id.Agent_center_Name, "مركز جديد");
        Jobs.type(nav, R.id.Agent_full_Name, "سامي فؤاد");
        Jobs.type(nav, R.id.Agent_Mobile, mobile);
        Jobs.type(nav, R.id.Agent_NationalIdNumber, nationalId);
        Jobs.click(nav, R.id.Add_Agent_Button);
    }

    @Test
    public void addAgent() {
        // The mobile and national id differ from those in the other tests, so this agent is not
        // rejected as already registered.
        addAgent(card(R.id.newCenter), "newshop", "01077700001", "29001010107771");
        toast(R.string.added);
        JsonObject added = last("agents");
        assertEquals("newshop", added.get("UserName").getAsString());
        // The new agent is stored with the signed-in agent as its Parent.
        assertEquals(AGENT, added.get("Parent").getAsString());
        assertEquals("en", added.get("Language").getAsString());
    }

    @Test
    public void showTicketsBetweenTwoDates() throws Exception {
        // Seeds a ticket through the service directly, with "k" + AGENT as the key. The test then
        // expects its title and details as two consecutive rows in the list.
        Service.getService().creatRetrofite().addTicket(AGENT, "k" + AGENT, "رصيد لم يصل", "تحويل امس").execute();
        Activity nav = drawer(R.id.linViewTickets);
        Jobs.click(nav, R.id.show_tickets);
        String shown = rows(nav, R.id.list_tickets);
        assertTrue(shown, shown.contains("رصيد لم يصل\nتحويل امس\n"));
    }

    @Test
    public void viewDepositReceipts() throws Exception {
        // Seeds a receipt of 300 dated 3-2-2024; the list shows name, value and date, each
        // followed by a newline.
        Service.getService().creatRetrofite().uploadReceipt(AGENT, "k" + AGENT, "300", "محمود سعيد", "aW1n", "3-2-2024", "1").execute();
        Activity nav = drawer(R.id.linViewRec);
        assertTrue(rows(nav, R.id.list_items).contains("محمود سعيد\n300\n3-2-2024\n"));
    }

    /** Opens the upload screen and fills it: the second bank, a name, 500 and a photo. */
    static Activity uploadForm() throws Exception {
        Activity nav = card(R.id.uploadReceipt);
        Spinner bank = nav.findViewById(R.id.receipt_bank);
        // The spinner is filled from the server's bank list, which is expected to hold exactly two
        // entries.
        Jobs.waitFor("the banks", () -> bank.getAdapter() != null && bank.getAdapter().getCount() == 2);
        // Selecting position 1 picks the second bank, which the upload test expects to be stored
        // as BankId "2".
        bank.setSelection(1);
        Jobs.type(nav, R.id.receipt_name, "علي حسن");
        Jobs.type(nav, R.id.receipt_amount, "500");
        Jobs.click(nav, R.id.receipt_photo);
        // The photo button must start an ACTION_GET_CONTENT intent for a result; its intent is
        // reused below to return the result.
        ShadowActivity.IntentForResult pick = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The stream is registered before the result is delivered, because the screen may read the
        // picked Uri as soon as it gets the result.
        shadowOf(nav.getContentResolver()).registerInputStream(photo, new FileInputStream("stubs/offer1.png"));
        shadowOf(nav).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return nav;
    }

    @Test
    public void uploadDepositReceiptWithItsPhoto() throws Exception {
        Jobs.click(uploadForm(), R.id.receipt_send);
        toast(R.string.doneSend);
        JsonObject deposit = last("deposits");
        assertEquals("علي حسن", deposit.get("Name").getAsString());
        assertEquals("500", deposit.get("Value").getAsString());
        // "2" follows from setSelection(1) in uploadForm.
        assertEquals("2", deposit.get("BankId").getAsString());
        // Only checks that the photo the screen read from the registered stream reached the server
        // as a non-empty string.
        assertFalse(deposit.get("Photo").getAsString().isEmpty());
    }

    @Test
    public void subAgentsCredit() {
        Activity nav = card(R.id.agentCredit);
        String shown = rows(nav, R.id.list_items);
        // Each sub-agent row is "name (id)" and then its credit, each on its own line; the
        // expected credit comes from the server's own record.
        assertTrue(shown, shown.contains("مركز فرعي (" + SUB + ")\n" + Jobs.credit(SUB) + "\n"));
    }

    @Test
    public void transferCreditToSubAgent() {
        // Both balances are read first, so exactly 75 must leave AGENT and reach SUB.
        double mine = Jobs.credit(AGENT), his = Jobs.credit(SUB);
        Activity nav = card(R.id.Credit_transfer);
        Jobs.type(nav, R.id.transfer_agent, SUB);
        Jobs.click(nav, R.id.transfer_check);
        // Send stays disabled until the check reply fills in the sub-agent's name.
        Jobs.waitFor("the agent's name", () -> nav.findViewById(R.id.transfer_send).isEnabled());
        assertEquals("مركز فرعي", text(nav, R.id.transfer_name));
        Jobs.type(nav, R.id.transfer_amount, "75");
        Jobs.type(nav, R.id.transfer_notes, "دفعة");
        Jobs.click(nav, R.id.transfer_send);
        toast(R.string.done_transfer);
        assertEquals(mine - 75, Jobs.credit(AGENT), 0.001);
        assertEquals(his + 75, Jobs.credit(SUB), 0.001);
    }

    static void here() {
        // Grants fine location and sets a last known GPS fix of 30.05, 31.25. The place tests
        // expect these as "30.05,31.25".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.05);
        l.setLongitude(31.25);
        LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(m).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void sendMyPlace() {
        here();
        Activity nav = drawer(R.id.linsend);
        Jobs.click(nav, R.id.place_button);
        toast(R.string.doneSend);
        // The place is stored on the agent's record as "lat,lng".
        assertEquals("30.05,31.25", Jobs.agent(AGENT).get("Place").getAsString());
    }

    @Test
    public void nearestPlaceOpensTheMapThere() {
        here();
        Activity nav = drawer(R.id.linnear);
        Jobs.click(nav, R.id.place_button);
        Intent map = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The nearest-place screen opens a geo: URI with the same coordinates instead of sending
        // them.
        assertEquals("geo:30.05,31.25", map.getDataString());
    }

    // Replies that come after the agent left the screen are dropped.
    @Test
    public void leavingBeforeTheReceipts() {
        // These sections request data as soon as they open, so no action is needed before leaving.
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("viewReceipts"), nav -> { });
    }

    @Test
    public void leavingBeforeTheBanks() {
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("uploadRec"), nav -> { });
    }

    @Test
    public void leavingBeforeTheAgentsCredit() {
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("creditAgent"), nav -> { });
    }

    @Test
    public void leavingBeforeTheTickets() {
        // The tickets list requests only after show_tickets is clicked, so the action clicks it.
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("showTicket"), nav -> Jobs.click(nav, R.id.show_tickets));
    }

    @Test
    public void leavingBeforeTheAgentsName() {
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("transferCredit"), nav -> {
            // Any agent id will do here; only a pending name lookup is needed.
            Jobs.type(nav, R.id.transfer_agent, "9999");
            Jobs.click(nav, R.id.transfer_check);
        });
    }

    @Test
    public void leavingBeforeTheNewTicketIsConfirmed() {
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("openTicket"), nav -> {
            Jobs.type(nav, R.id.title_ticket, "الطابعة لا تعمل");
            Jobs.type(nav, R.id.details_ticket, "لا تطبع الايصالات");
            Jobs.click(nav, R.id.addTicket);
        });
    }

    @Test
    public void leavingBeforeTheAgentIsAdded() {
        Jobs.leaveBeforeTheReply(Navigation_List.class, key("AddAgent"),
                nav -> addAgent(nav, "lateshop", "01077700002", "29001010107773"));
    }

    @Test
    public void leavingBeforeTheReceiptIsUploaded() throws Exception {
        // The form must be filled, photo included, before sending, so this test builds it itself
        // instead of using leaveBeforeTheReply.
        FragmentActivity nav = (FragmentActivity) uploadForm();
        Jobs.replyAfter(() -> {
            // The send click and the fragment removal run in the same block. commitNow removes the
            // fragment synchronously, so it is gone before anything else runs.
            Jobs.click(nav, R.id.receipt_send);
            FragmentManager screens = nav.getSupportFragmentManager();
            screens.beginTransaction().remove(screens.findFragmentById(R.id.nav_container)).commitNow();
        });
    }

    static Intent key(String k) {
        // The "k" extra tells Navigation_List which section to show; the values are those passed
        // by the leaving tests.
        return new Intent(RuntimeEnvironment.getApplication(), Navigation_List.class).putExtra("k", k);
    }

    @Test
    public void resellerRulesAndErrors() {
        // A ticket needs both fields.
        Activity ticket = card(R.id.addTicket);
        Jobs.type(ticket, R.id.title_ticket, "عنوان");
        // Only the title is filled, so the screen refuses with fill_all_f.
        Jobs.click(ticket, R.id.addTicket);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        // A sub-agent's mobile has 11 digits and is not already registered.
        Activity agent = card(R.id.newCenter);
        Jobs.type(agent, R.id.Agent_Name, "shop2");
        Jobs.type(agent, R.id.Agent_center_Name, "مركز");
        Jobs.type(agent, R.id.Agent_full_Name, "اسم");
        // Four digits trip the 11-digit rule before the mobile is checked against the server.
        Jobs.type(agent, R.id.Agent_Mobile, "0100");
        Jobs.type(agent, R.id.Agent_NationalIdNumber, "29001010107772");
        Jobs.click(agent, R.id.Add_Agent_Button);
        assertEquals(string(R.string.num_11), ShadowToast.getTextOfLatestToast());
        // This number has 11 digits but is already registered, so the server's refusal shows as
        // phoneExist.
        Jobs.type(agent, R.id.Agent_Mobile, "01000001011");
        Jobs.click(agent, R.id.Add_Agent_Button);
        toast(R.string.phoneExist);

        // A deposit receipt without its photo is not sent.
        Activity upload = card(R.id.uploadReceipt);
        Jobs.type(upload, R.id.receipt_name, "علي");
        Jobs.type(upload, R.id.receipt_amount, "10");
        // No photo was picked, so the same fill_all_f message shows even with name and amount
        // filled.
        Jobs.click(upload, R.id.receipt_send);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        // Credit goes only to one's own sub-agents, and no more than one has.
        Activity transfer = card(R.id.Credit_transfer);
        Jobs.type(transfer, R.id.transfer_agent, "1011");
        Jobs.click(transfer, R.id.transfer_check);
        // 1011 is not one of AGENT's sub-agents, so it is not found and send stays disabled.
        toast(R.string.agent_not_found);
        assertFalse(transfer.findViewById(R.id.transfer_send).isEnabled());
        Jobs.type(transfer, R.id.transfer_agent, SUB);
        Jobs.click(transfer, R.id.transfer_check);
        Jobs.waitFor("the agent's name", () -> transfer.findViewById(R.id.transfer_send).isEnabled());
        // An amount above AGENT's credit is refused with notenough_credit.
        Jobs.type(transfer, R.id.transfer_amount, "99999999");
        Jobs.click(transfer, R.id.transfer_send);
        toast(R.string.notenough_credit);

        // Without the location permission it is asked for and nothing is sent.
        Activity place = drawer(R.id.linsend);
        // here() is not called in this test, so the permission is missing and is requested instead
        // of a place being sent.
        Jobs.click(place, R.id.place_button);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(place).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Jobs.agent(AGENT).has("Place"));

        // An expired secret key: the ticket screen logs out.
        Jobs.staleKey();
        Activity expired = card(R.id.addTicket);
        Jobs.type(expired, R.id.title_ticket, "عنوان");
        Jobs.type(expired, R.id.details_ticket, "تفاصيل");
        Jobs.click(expired, R.id.addTicket);
        // Each poll of started consumes one started intent, so the wait ends only when the latest
        // start is Login.
        Jobs.waitFor("login", () -> Login.class.getName().equals(started(expired)));
        // Logging out leaves "x" as the stored userid.
        assertEquals("x", userinfo().getString("userid", ""));
    }
}
