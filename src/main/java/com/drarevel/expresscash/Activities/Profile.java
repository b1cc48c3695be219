/*
 * Shows the signed-in user's name, phone and email, and lets the user change their password
 * through a dialog. assign reads the token, user id and cached name from the "userinfo"
 * preferences and shows a blocking spinner. When the device is online it then posts the id and
 * token to the profile endpoint, and the response or error listener dismisses the spinner. A
 * password change posts the old and new passwords together with the same credentials. Both
 * requests use one lazily built Volley queue that onDestroy stops. A "tookeen not found" status,
 * or a successful password update, overwrites the stored token and id with "x", sets credit to "0"
 * and restarts the app at Login.
 */
package com.drarevel.expresscash.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {
    TextView name, email, phone;
    String tt_name;
    String Tag = "frg user profile";
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    Button changePass, doneChange;
    Dialog myDialog;
    EditText oldPass, newPass, retryNewPass;
    Locale locale;
    Toolbar toolbar;
    /**
     * Stays null until the first request calls getQueue, so an activity that started offline never
     * builds a queue for onDestroy to stop.
     */
    RequestQueue mRequestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_profile);
        init();
        onClick();

    }
    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    private RequestQueue getQueue() {
        if (mRequestQueue == null) {
            // The queue is built once per activity instance, so userData and changePass share the
            // same dispatchers.
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return mRequestQueue;
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String languageCode = pref.getString("key_lang", "ar");
        return languageCode;
    }

    private void init() {
        name = findViewById(R.id.nameNav);
        email = findViewById(R.id.emailNav);
        phone = findViewById(R.id.phoneNav);
        changePass = findViewById(R.id.changePassword);
        toolbar = findViewById(R.id.toolbar_profileUser);
        assign();
    }
    private void assign() {
        progressDialog = new ProgressDialog(Profile.this);
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing values default to "0", and after a forced logout they hold "x". Both are sent
        // unchanged in every request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        txt_name = preferences.getString("userName", "0");
        Log.e("** u", userID);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The spinner cannot be cancelled, so the screen stays blocked until userData's response
        // or error listener dismisses it, or until the offline branch below does.
        progressDialog.show();
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            userData();
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
        }
        // The cached name appears at once; a profile response that carries the user fields later
        // replaces it with the server's "namen" value.
        name.setText(txt_name );
    }
    /**
     * Declared here, but filled by assign and read by both requests.
     */
    String token, userID;
    String txt_name, txt_phone, txt_email;
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Profile.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        // Returning false lets the touch pass through, so the click listener below still fires
        // after the alpha feedback.
        changePass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
// Set view alpha on button pressed
                        v.animate().alpha(0.4f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
// Set view alpha on button released
                        v.animate().alpha(1.0f).setDuration(100).start();
                        v.setAlpha(1f);
                        break;
                    default:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha(0.4f).setDuration(100).start();
                // The dialog is built 100 ms after the tap, once the fade has run. Its edit texts
                // are kept in fields because changePass reads them when it builds the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha(1.0f).setDuration(100).start();
                        myDialog = new Dialog(Profile.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.dialog_change_password);
                        newPass = myDialog.findViewById(R.id.newPass);
                        retryNewPass = myDialog.findViewById(R.id.retryNewPass);
                        oldPass = myDialog.findViewById(R.id.oldPass);
                        doneChange = myDialog.findViewById(R.id.doneChange);
                        myDialog.show();
                        doneChange.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // The checks run in this order: connectivity, then all three
                                    // fields non-empty, then the new password equal to its repeat.
                                    // Only after all three pass does the spinner show and the
                                    // request go out. For example, old "a", new "b" and repeat "c"
                                    // stop at the mismatch toast.
                                    if (!newPass.getText().toString().isEmpty() && !retryNewPass.getText().toString().isEmpty() && !oldPass.getText().toString().isEmpty())

                                        if (!newPass.getText().toString().equals(retryNewPass.getText().toString()))
                                            Toast.makeText(Profile.this, getResources().getString(R.string.valdPass), Toast.LENGTH_LONG).show();
                                        else{
                                            progressDialog.setMessage(getResources().getString(R.string.wait));
                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                            progressDialog.setCancelable(false);
                                            progressDialog.setCanceledOnTouchOutside(false);
                                            progressDialog.show();
                                            changePass();
                                        }
                                    else
                                        Toast.makeText(Profile.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(Profile.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }, 100);
            }
        });

    }

    private void userData() {
        // Both calls share one queue, built with the socket factory from SecureConnection.
        final RequestQueue mQueue = getQueue();
        final JSONObject root = new JSONObject();
        try {
            // The body carries the user id and token under the keys "Id" and "tooken".
            root.put("Id", userID);
            root.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/servicesapi/resladata", root, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject object = response;
                try {
                    // The branch depends on whether the reply has a "status" key. If it does,
                    // "tookeen not found" logs out and any other status shows a generic error
                    // toast. If it does not, getString throws and the catch below reads the
                    // profile fields instead.
                    String status = object.getString("status");
                    if (status.equals("tookeen not found")) {
                        // Each value is written through its own editor and apply call. The Login
                        // intent starts a new task and clears this one, so back navigation cannot
                        // return here.
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = (new Intent(Profile.this, Login.class));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Profile.this, "there exist error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());

                    // Runs only for replies without "status". If "mob", "email" or "namen" is
                    // missing, the values read before it stay in their fields, but none of the
                    // three views is updated, because every setText comes after all three reads.
                    try {
                        txt_phone = object.getString("mob");
                        txt_email = object.getString("email");
                        tt_name = object.getString("namen");
                        name.setText(tt_name);
                        phone.setText(txt_phone);
                        email.setText(txt_email);


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Log.e(Tag, e1.toString());
                    }

                }
                // Reached on every success-path outcome, including a failure in the nested parse.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(Tag, error.toString());
                // The comparison uses exact classes, so subclasses of TimeoutError or ServerError
                // fall through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(Profile.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            }
        });
        mQueue.add(jsonObjectRequest);
    }
    /**
     * Must run only after the dialog has been built, because it reads oldPass and newPass from the
     * dialog's views.
     */
    private void changePass() {
        final RequestQueue mQueue = getQueue();
        final JSONObject root = new JSONObject();
        try {
            root.put("Id", userID);
            root.put("tooken", token);
            root.put("newpassword", newPass.getText().toString());
            root.put("oldpassword", oldPass.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/servicesapi/updatepass", root, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is dismissed before parsing, so it closes whatever the status turns
                // out to be.
                progressDialog.dismiss();

                try {
                    String status = response.getString("status");
                    if (status.equals("tookeen not found")) {
                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        Intent intent = (new Intent(Profile.this, Login.class));
                        preferences.edit().putString("credit", "0").apply();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (status.equals("updated")) {
                        Toast.makeText(Profile.this, "Done change password", Toast.LENGTH_LONG).show();
                        myDialog.dismiss();

                        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = (new Intent(Profile.this, Login.class));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {

                        // Any other status string is shown to the user as sent, and the dialog
                        // stays open for another try.
                        Toast.makeText(Profile.this, status, Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** e", error.toString());
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Profile.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(Profile.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                progressDialog.dismiss();
            }
        });
        // Sets a 50-second timeout with -1 retries and a backoff multiplier of 0, so Volley does
        // not resend a password change after it times out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0f));
        mQueue.add(jsonObjectRequest);
    }
}
