/*
 * Looks up company invoices for a phone number and hands the amounts to CompanyInvoicesPay.
 * onCreateView applies the saved language. Then init binds the views, reads the stored agent id
 * and token, and builds one Volley queue that lives as long as the view; onDestroyView cancels its
 * requests and stops it. When the device is online and the phone field is not empty, tapping the
 * enquiry button locks the field, shows progress and posts the agent id, secret key and phone
 * through getInovoice. A success opens the pay screen, and a rejected secret key wipes the stored
 * session and restarts at Login. Other failures unlock the field and show a message.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.drarevel.expresscash.Activities.CompanyInvoices.CompanyInvoicesPay;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_CompanyInvoices extends Fragment {
    Toolbar toolbar;
    EditText phone;
    Button enquiry;
    SharedPreferences preferences;
    Progress progressDialog;
    /**
     * Both are read once in init from "userinfo", defaulting to "0", and go into the request body
     * as AgentId and SecretKey.
     */
    String token, userID;
    /**
     * There is one queue per view, created in init and shut down in onDestroyView, so
     * onDestroyView relies on init having run.
     */
    RequestQueue requestQueue;
    Locale locale;
    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage() ;
        View root = inflater.inflate(R.layout.frg_companyinvoices, container, false);

        init(root);

        onClick();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The filter accepts every request, so any enquiry still in flight is cancelled. Volley
        // delivers no responses for cancelled requests, so the listeners will not touch views that
        // are gone.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_companyInvoices);
        phone = view.findViewById(R.id.phone_company);
        enquiry = view.findViewById(R.id.enquiry_invoice);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new Progress(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" and "ar" set an icon; any other stored code keeps the toolbar's default
        // navigation icon.
        if(getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else if(getLangCode().equals("ar")) {

            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    /**
     * Must run before inflate in onCreateView so that the inflated layout uses the saved language.
     * It also changes the JVM default Locale.
     */
    private void loadLanguage() {
        // init value
        locale  = new Locale(getLangCode());

        Locale.setDefault(locale);

        //for config change
        Configuration config = new Configuration();
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());


    }

    private String getLangCode() {

        // Defaults to "ar" when no language has been saved.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String key = sharedPreferences.getString("key_lang", "ar");
        Log.e("**code",key);
        return key ;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the empty-field test, so an offline user sees the
                // internet message even when the field is empty.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (phone.getText().toString().isEmpty()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                   else {
                        // The field stays disabled until a reply or error arrives, so the number
                        // cannot change while the request is pending. Every branch except success
                        // and the session reset turns it back on.
                        phone.setEnabled(false);
                        progressDialog.showProgress(false);
                        getInovoice(phone.getText().toString());
                    }
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
    private void getInovoice(final String txt_phone) {
        // The body carries the stored credentials plus the phone number exactly as typed; no
        // trimming or format check is applied.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("Phone", txt_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/CompanyInvoices/get", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** repsonse" , response.toString());

                        try {
                            // All seven values must be present, since getString throws for a
                            // missing key and the catch shows the retry message. Only the first four, plus
                            // the phone, are passed on.
                            if (response.getString("Response").equals("Success")){

                                String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                String ServiceCost = response.getString("ServiceCost");
                                String Commission = response.getString("Commission");
                                String EndUserPay=response.getString("EndUserPay");
                                String WillBeDeducted=response.getString("WillBeDeducted");
                                String BalancePayable=response.getString("BalancePayable");
                                String LasttCredit=response.getString("LasttCredit");

                                Intent intent = new Intent(getActivity(), CompanyInvoicesPay.class);
                                intent.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                                intent.putExtra("ServiceCost", ServiceCost);
                                intent.putExtra("Commission", Commission);
                                intent.putExtra("EndUserPay", EndUserPay);
                                intent.putExtra("phone", txt_phone);

                                startActivity(intent);
                                progressDialog.hideProgress();

                            }  else if (response.getString("Message").equals("Invalied SecretKey")) {
                                progressDialog.hideProgress();
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                // The token and id become "x" and the credit "0", and Login starts
                                // in a new, cleared task, so pressing back cannot reach this
                                // screen.
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(getActivity(), Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                            else {
                                progressDialog.hideProgress();
                                phone.setEnabled(true);
                                // Shows the server's Message as sent, unlike the fixed resource
                                // strings used in the other failure paths.
                                Toast.makeText(getActivity(), response.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideProgress();
                            phone.setEnabled(true);
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                phone.setEnabled(true);
                Log.e("** err api", error.toString());
                progressDialog.hideProgress();
                // Compares exact classes rather than using instanceof. A ClientError, which Volley
                // derives from ServerError for 4xx replies, matches neither test and falls through
                // to try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 30-second timeout. Volley retries only while its retry count, which starts at 0,
        // stays at or below the maximum, so -1 allows no retry; a timeout goes straight to the
        // error listener as a TimeoutError.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));

        // Added to the fragment's shared queue rather than a per-call one, so onDestroyView can
        // cancel it.
        requestQueue.add(jsonObjectRequest);
    }
}
