/*
 * Shows the signed-in user's profile and lets them change their password, each through a JSON POST
 * request. onCreateView applies the saved language, inflates the layout, reads the token, id and
 * name from the "userinfo" preferences, and loads the profile if the device is online. The
 * password button opens a dialog whose Done button checks the three fields and then calls
 * changePass. Both requests share one progress dialog and the token and id read in onCreateView.
 * When the server answers "tookeen not found", each request overwrites the session values and
 * opens Login.
 */
package com.drarevel.expresscash.fragments.fragment_home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views bound in init, the session values read in onCreateView, and the password
 * dialog's views, which are replaced each time the dialog is opened.
 */
public class frg_profileUSer extends Fragment {
    String Tag = "frg user profile";
    SharedPreferences preferences;
    /**
     * token and userID default to "0" when absent; txt_name is the stored name, while tt_name,
     * txt_phone and txt_email receive values from the profile reply.
     */
    String token, userID, tt_name, txt_phone, txt_email, txt_name;
    TextView name, phone, email;
    Button changePass;
    ProgressDialog progressDialog;
    Dialog myDialog;
    EditText newPass, retryNewPass, oldPass;
    Button doneChange;
    Locale locale;
    Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings resolve in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_profileuser, container, false);
        // init creates progressDialog, so it must run before the dialog is configured below.
        init(view);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        txt_name = preferences.getString("userName", "0");
        progressDialog.setMessage(getResources().getString(R.string.wait));
        // Style 0 is the spinner style; cancelling is turned off so the user cannot close it while
        // a request is pending.
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Shown before the request. The response listener, the error listener and the offline
        // branch each dismiss it; a reply that comes after the screen was left is dropped.
        progressDialog.show();
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            userData();

        } else {
            // No request is sent offline, so nothing else would dismiss the spinner.
            progressDialog.dismiss();
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();

        }

        changePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new Dialog and rebinds the three fields, so changePass reads
                // the fields of the most recently opened dialog.
                myDialog = new Dialog(getActivity());
                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                myDialog.setContentView(R.layout.dialog_change_password);
                newPass = (EditText) myDialog.findViewById(R.id.newPass);
                retryNewPass = (EditText) myDialog.findViewById(R.id.retryNewPass);
                doneChange = (Button) myDialog.findViewById(R.id.doneChange);
                oldPass = (EditText) myDialog.findViewById(R.id.oldPass);
                myDialog.show();

                doneChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppStatus.getInstance(getActivity()
                                .getApplicationContext()).isOnline()) {

                            // Checks run in order: connectivity, then all three fields filled,
                            // then the new password typed the same twice. Only after all three
                            // pass is the request sent. For example, new "abc" and retry "abd"
                            // stop at the match check with a toast.
                            if (newPass.getText().toString().isEmpty()
                                    || retryNewPass.getText().toString().isEmpty()
                                    || oldPass.getText().toString().isEmpty()) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                            } else {
                                if (!newPass.getText().toString().equals(retryNewPass.getText().toString())) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.valdPass), Toast.LENGTH_LONG).show();
                                } else {
                                    // Reconfigures the shared progress dialog, which the profile
                                    // request may already have dismissed.
                                    progressDialog.setMessage(getResources().getString(R.string.wait));
                                    progressDialog.setProgressStyle(0);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.show();
                                    changePass();
                                }

                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }
        });

        // Shows the stored name at once; a successful profile reply replaces it with the server's
        // "namen" value.
        name.setText(txt_name);
        return view;
    }

    /**
     * Sets the JVM default locale and updates the resources' configuration with the saved language
     * code, so later getString calls in this fragment use that language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang",
                Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }

    private void init(View view) {
        name = view.findViewById(R.id.nameNav);
        email = view.findViewById(R.id.emailNav);
        phone = view.findViewById(R.id.phoneNav);
        changePass = (Button) view.findViewById(R.id.changePassword);
        progressDialog = new ProgressDialog(getActivity());
        toolbar=view.findViewById(R.id.toolbar_profileUser);

        // Only "en" gets the arrow icon; every other code, including the "ar" default, gets
        // right__arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation starts Home with the clear-top and clear-task flags rather than
                // popping this fragment.
                Intent i=new Intent(getActivity(), Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * Posts the user id and token and fills the name, phone and email views from the reply. The
     * shape of the reply chooses the branch. A "status" field means the token expired or another
     * error occurred. Without it, getString throws and the catch block reads the profile fields.
     */
    private void userData() {
        // Each call gets a new queue on an HTTP stack using the app's SSL socket factory; each
        // listener stops the queue after the single reply.
        RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject param = new JSONObject();
        try {
            param.put("Id", userID);
            param.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/servicesapi/resladata", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                // Returns before touching getActivity or resources if the fragment is no longer
                // attached.
                if (!isAdded()) return;
                try {
                    // "tookeen not found" ends the session: token and id become "x", credit
                    // becomes "0", and Login starts as a new task that clears the current one. Any
                    // other status only shows a generic toast.
                    if (response.getString("status").equals("tookeen not found")) {
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent login = new Intent(getActivity(), Login.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(login);
                    } else {
                        Toast.makeText(getActivity(), "there exist error", Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    // No "status" field means the response carries the profile data
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                    try {
                        // The views are set only after all three keys have been read, so if any
                        // one is missing, all three views keep their previous text.
                        txt_phone = response.getString("mob");
                        txt_email = response.getString("email");
                        tt_name = response.getString("namen");
                        name.setText(tt_name);
                        phone.setText(txt_phone);
                        email.setText(txt_email);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Log.e(Tag, ex.toString());

                    }

                }
                // Reached on every path through the listener, including the logout path, unless the
                // screen was left first.
                progressDialog.dismiss();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (!isAdded()) return;
                Log.e(Tag, error.toString());

                // The class is compared exactly, so a subclass of TimeoutError or ServerError
                // falls through to the try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
                progressDialog.dismiss();

            }
        }) ;

        queue.add(request);

    }

    /**
     * Posts the id, token, new password and old password, and reads "status" first. "updated"
     * closes the dialog and signs the user out so they log in again with the new password. The
     * token error also signs out, and any other value is shown as a toast.
     */
    private void changePass() {
        RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject param = new JSONObject();


        try {
            param.put("Id", userID);
            param.put("tooken", token);
            // Read at send time from the latest dialog; the retype field is not sent because it
            // only serves the match check.
            param.put("newpassword", newPass.getText().toString());
            param.put("oldpassword", oldPass.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Tag, e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/servicesapi/updatepass", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                if (!isAdded()) return;
                // Dismissed before parsing, so the spinner closes even when the reply has no
                // "status" and only a log line results.
                progressDialog.dismiss();
                try {
                    String status = response.getString("status");
                    if(status.equals("tookeen not found")){
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        Intent login = new Intent(getActivity(), Login.class);
                        preferences.edit().putString("credit", "0").apply();
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(login);
                    }

                   else if (status.equals("updated")) {
                        // Success also clears the session and opens Login, so the user must sign
                        // in again with the new password.
                        Toast.makeText(getActivity(), "Done change password", Toast.LENGTH_LONG).show();
                        myDialog.dismiss();
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent login = new Intent(getActivity(), Login.class);
                        login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(login);
                    } else {
                        // Any other status string is shown verbatim as the toast text.
                        Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(Tag, e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops this call's queue, then drops the error if the fragment has been detached.
                queue.stop();
                if (!isAdded()) return;
                Log.e(Tag, error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
                // Dismissed on every error class so the non-cancelable spinner does not stay on
                // screen.
                progressDialog.dismiss();
            }
        });

        queue.add(request);
    }
}
