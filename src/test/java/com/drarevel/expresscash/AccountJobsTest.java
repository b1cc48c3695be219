package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.agent;
import static com.drarevel.expresscash.Jobs.click;
import static com.drarevel.expresscash.Jobs.later;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static com.drarevel.expresscash.Jobs.type;
import static com.drarevel.expresscash.Jobs.userinfo;
import static com.drarevel.expresscash.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Authorization.SendCode;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.Profile;
import com.drarevel.expresscash.Notification.FCMRegistrationService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Sign-in (Login, SendCode), log-out and the profile, for agent 1011 (agent1/agent3 for refusals). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static final String ID = "1011";

    private static String code() {
        return agent(ID).get("Code").getAsString();
    }

    /** Types the user name and password into Login and presses the button. */
    private static Login login(String user, String password) {
        StubServer.start();
        Login login = Jobs.open(Login.class, new Intent());
        type(login, R.id.login_userName, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        return login;
    }

    @Test
    public void signsInThroughLoginAndSendCode() {
        Login login = login("home", "pw1011");
        assertEquals(FCMRegistrationService.class.getName(),
                shadowOf(login).getNextStartedService().getComponent().getClassName());
        Activity sendCode = Jobs.next(login);
        assertTrue(sendCode instanceof SendCode);
        type(sendCode, R.id.code, code());
        click(sendCode, R.id.send);
        Activity home = Jobs.next(sendCode);
        assertTrue(home instanceof Home);
        assertEquals("k1011", userinfo().getString("usertoken", null));
        assertEquals(ID, userinfo().getString("userid", null));
        assertEquals(agent(ID).get("Name").getAsString(), text(home, R.id.userNameHeader));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordUnknownAndSuspendedAgents() {
        Login login = login("agent1", "");
        assertEquals(login.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_btn);
        toast("Wrong Password");
        type(login, R.id.login_userName, "nobody");
        click(login, R.id.login_btn);
        toast(login.getString(R.string.usernotfound));
        type(login, R.id.login_userName, "agent3");
        type(login, R.id.login_password, "pass");
        click(login, R.id.login_btn);
        toast(login.getString(R.string.user_bloked));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aDeviceThatConfirmedTheCodeBeforeSkipsIt() {
        StubServer.start();
        agent(ID).addProperty("Confirmed", code());
        userinfo().edit().putString("ConfirmCode", code()).commit();
        assertTrue(Jobs.next(login("home", "pw1011")) instanceof Home);
        assertEquals("k1011", userinfo().getString("usertoken", null));
    }

    @Test
    public void wrongCodeIsRefusedAndTheResentCodeIsAccepted() {
        StubServer.start();
        userinfo().edit().putString("CenterId", ID).putString("IpRecord", "1").commit();
        SendCode sendCode = Jobs.open(SendCode.class, new Intent());
        click(sendCode, R.id.send);
        assertEquals(sendCode.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        String old = code();
        type(sendCode, R.id.code, old.equals("1234") ? "4321" : "1234");
        click(sendCode, R.id.send);
        toast("Wrong Code");

        click(sendCode, R.id.resend);
        toast(sendCode.getString(R.string.doneSend));
        assertTrue(!old.equals(code()));
        type(sendCode, R.id.code, old);
        click(sendCode, R.id.send);
        toast("Wrong Code");
        type(sendCode, R.id.code, code());
        click(sendCode, R.id.send);
        assertTrue(Jobs.next(sendCode) instanceof Home);
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        Jobs.signIn(ID);
        Home home = Jobs.open(Home.class, new Intent());
        click(home, R.id.logoutUser);
        assertTrue(Jobs.next(home) instanceof Login);
        assertEquals("x", userinfo().getString("usertoken", null));
        assertEquals("x", userinfo().getString("userid", null));
        // The server no longer knows the session: a Home opened now goes back to Login.
        Home again = Jobs.open(Home.class, new Intent());
        assertTrue(Jobs.next(again) instanceof Login);
    }

    /** Opens the change-password dialog and sends old, new and repeated passwords. */
    private static void changePassword(Profile profile, String old, String next, String repeat) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.doneChange) == null) {
            click(profile, R.id.changePassword);
            later(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.oldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.newPass)).setText(next);
        ((EditText) dialog.findViewById(R.id.retryNewPass)).setText(repeat);
        dialog.findViewById(R.id.doneChange).performClick();
    }

    @Test
    public void profileShowsTheAgentAndChangesThePassword() {
        Jobs.signIn(ID);
        JsonObject a = agent(ID);
        Profile profile = Jobs.open(Profile.class, new Intent());
        TextView phone = profile.findViewById(R.id.phoneNav);
        waitFor("the profile", () -> a.get("Phone").getAsString().equals(phone.getText().toString()));
        assertEquals(a.get("Name").getAsString(), text(profile, R.id.nameNav));
        assertEquals(a.get("Email").getAsString(), text(profile, R.id.emailNav));

        try {
            changePassword(profile, "pw1011", "new1011", "new1011");
            assertTrue(Jobs.next(profile) instanceof Login);
            assertEquals("x", userinfo().getString("usertoken", null));
            Login old = login("home", "pw1011");
            toast("Wrong Password");
            assertNull(shadowOf(old).getNextStartedActivity());
            Activity next = Jobs.next(login("home", "new1011"));
            assertTrue(next instanceof SendCode || next instanceof Home);
        } finally {
            a.addProperty("Password", "pw1011");
        }
    }

    @Test
    public void passwordChangeNeedsAllFieldsTheSameNewPasswordAndTheOldOne() {
        Jobs.signIn(ID);
        Profile profile = Jobs.open(Profile.class, new Intent());
        changePassword(profile, "pw1011", "", "");
        assertEquals(profile.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "pw1011", "a1", "a2");
        assertEquals(profile.getString(R.string.valdPass), ShadowToast.getTextOfLatestToast());
        changePassword(profile, "wrong", "a1", "a1");
        toast("Wrong Old Password");
        assertEquals("pw1011", agent(ID).get("Password").getAsString());
        assertEquals("k1011", userinfo().getString("usertoken", null));
    }
}
