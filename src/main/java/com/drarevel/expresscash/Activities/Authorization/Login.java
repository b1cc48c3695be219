/*
 * Signs an agent in and routes the server's reply. The button handler checks connectivity and the
 * two fields, locks the button and shows progress, then login sends the stored CenterId and
 * ConfirmCode with the push token through the Retrofit login call. Both callbacks unlock the
 * button and hide progress before anything else. A "Success" reply either writes the session into
 * the "userinfo" preferences or saves what the code screen needs, and any other reply becomes a
 * toast. The saved language is applied in onCreate before the layout is inflated.
 */
package com.drarevel.expresscash.Activities.Authorization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Model2.Authorization.ModelLogin;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.Notification.FCMRegistrationService;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.net.SocketTimeoutException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with user name and password. A reply that needs a code stores IpRecord and CenterId for
 * SendCode and opens it; a direct login stores the session as SendCode does and opens Home.
 */
public class Login extends AppCompatActivity {

    EditText editUserName, editPassword;
    Button btnLogin;
    /**
     * The "userinfo" preferences are shared with other screens: session token and agent id,
     * CenterId, IpRecord, ConfirmCode and receivedMessage all live here.
     */
    SharedPreferences preferences;
    Progress progressDialog;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout's strings are resolved in the saved
        // language rather than the device's.
        loadLanguage();
        setContentView(R.layout.activity_login);

        editUserName = findViewById(R.id.login_userName);
        editPassword = findViewById(R.id.login_password);
        btnLogin = findViewById(R.id.login_btn);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        progressDialog = new Progress(this);

        // Fetches the push token into prefs "sharedToken", sent with the login.
        startService(new Intent(this, FCMRegistrationService.class));

        // Home sends "update" after the agent refused the new version.
        if ("update".equals(getIntent().getStringExtra("keyVersion"))) {
            Toast.makeText(this, getResources().getString(R.string.update_now), Toast.LENGTH_LONG).show();
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Only emptiness is checked; the text is not trimmed, so a field holding just
                    // spaces passes.
                    if (editUserName.getText().toString().isEmpty() || editPassword.getText().toString().isEmpty()) {
                        Toast.makeText(Login.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Locking the button stops a second tap from sending a second login while
                        // one is in flight; each callback makes it clickable again.
                        btnLogin.setClickable(false);
                        progressDialog.showProgress(false);
                        login(editUserName.getText().toString(), editPassword.getText().toString());
                    }
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Id is the center this device last signed in to and OldSmsCode the code it confirmed
     * (both kept by SendCode), so the server can skip the code for the same agent. Nothing in
     * the app gives ID1, so it is left out (null).
     */
    private void login(String userName, String password) {
        // If the registration service has not stored a token yet, the request carries the default
        // value instead.
        String fireBaseToken = getSharedPreferences("sharedToken", MODE_PRIVATE).getString("token", "");
        // Final because the callback uses it: a direct login writes this same code back as
        // ConfirmCode.
        final String oldSmsCode = preferences.getString("ConfirmCode", "");

        Service.getService().creatRetrofite().login(preferences.getString("CenterId", ""), userName, password,
                oldSmsCode, fireBaseToken, null, 1).enqueue(new Callback<ModelLogin>() {
            @Override
            public void onResponse(Call<ModelLogin> call, Response<ModelLogin> response) {
                // Done first so every branch below, including an HTTP error or an empty body,
                // leaves the screen usable again.
                btnLogin.setClickable(true);
                progressDialog.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    ModelLogin body = response.body();
                    if ("Success".equals(body.getStatus())) {
                        // The server decides whether a code is needed; a direct login skips
                        // SendCode entirely.
                        if (body.getIsDirectLogin()) {
                            // The same five values SendCode.createShared stores.
                            preferences.edit().putString("usertoken", body.getSecretKey()).apply();
                            preferences.edit().putString("userid", body.getCenterId()).apply();
                            preferences.edit().putString("userName", body.getName()).apply();
                            preferences.edit().putString("receivedMessage", "Yes").apply();
                            // No new code was confirmed, so the previous one is kept, and the next
                            // login sends the same OldSmsCode.
                            preferences.edit().putString("ConfirmCode", oldSmsCode).apply();
                            startActivity(new Intent(Login.this, Home.class));
                        } else {
                            // A code was sent: SendCode reads these two, as after a resend.
                            preferences.edit().putString("receivedMessage", "No").apply();
                            preferences.edit().putString("IpRecord", body.getIpRecord()).apply();
                            preferences.edit().putString("CenterId", body.getCenterId()).apply();
                            startActivity(new Intent(Login.this, SendCode.class));
                        }
                    } else {
                        // Two known server messages map to localized strings; any other message is
                        // shown exactly as the server sent it.
                        String message = body.getMessage();
                        if ("Account Not Found".equals(message)) {
                            Toast.makeText(Login.this, R.string.usernotfound, Toast.LENGTH_LONG).show();
                        } else if ("Suspended Account".equals(message)) {
                            Toast.makeText(Login.this, R.string.user_bloked, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Reached for a non-2xx status or an empty body.
                    Toast.makeText(Login.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ModelLogin> call, Throwable t) {
                Log.e("** err login", t.toString());
                btnLogin.setClickable(true);
                progressDialog.hideProgress();
                // A timeout gets the "not connected" text; every other failure gets the generic
                // retry text.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(Login.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Login.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets both the JVM default locale and this activity's resources to the saved language code,
     * so strings looked up afterwards come from that language's resources.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // The language code is stored under "key_lang" in the "lang" preferences; "ar" is used
        // when none has been saved.
        return getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }
}
