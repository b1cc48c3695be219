/*
 * Fetches a list of report entries for a date range and shows them in a vertical RecyclerView.
 * init reads the agent ID, secret key and both dates from the launching intent. When AppStatus
 * reports a connection, it shows the progress indicator and posts those values as JSON to the
 * report endpoint. The response is parsed into ReturnedReport objects and bound through
 * adapter_returned_reports, and each success, parse-failure and error path hides the indicator
 * again. The toolbar arrow starts Home.
 */
package com.drarevel.expresscash.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.adapter.adapter_returned_reports;
import com.drarevel.expresscash.model.ReturnedReport;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnedReports extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Created only when the response holds at least one report, so it stays null otherwise.
     */
    ArrayList<ReturnedReport> returnedReportList;
    /**
     * All four come from intent extras and are sent unchanged as AgentId, SecretKey, To (dateto)
     * and From (datefrom).
     */
    String userID, token, dateto, datefrom;
    Progress progress;
    adapter_returned_reports adapter_returnedReports;
    Toolbar toolbar;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before setContentView, so the inflated layout and resource
        // strings use the stored language.
        loadLanguage();
        setContentView(R.layout.activity_returned_reports);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_new_reportss);
        recyclerView = findViewById(R.id.recycle_returned_reports);
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto_new");
        datefrom = getIntent().getStringExtra("datefrom_new");
        progress = new Progress(this);
        // Only "en" gets the arrow drawable. Every other stored code, including the "ar" default,
        // gets right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // When offline, no request is made and the list stays empty. The progress indicator is
        // shown only on the online path, which is why each callback below hides it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progress.showProgress(true);
            getReturnedPosts();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    //-------------- set Language
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back arrow does not finish this screen. It starts Home with the
                        // clear-top and clear-task flags.
                        Intent intent = new Intent(ReturnedReports.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
    }

    private void getReturnedPosts() {
        // A new queue is built on each call and stopped when its request ends. It uses HurlStack
        // with the socket factory from SecureConnection, so this request goes through that TLS
        // setup.
        RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject postParam = new JSONObject();
        // Android's JSONObject removes a key when put is given null, so a missing extra leaves
        // that field out of the body rather than sending null.
        try {
            postParam.put("AgentId", userID);
            postParam.put("SecretKey", token);
            postParam.put("From", datefrom);
            postParam.put("To", dateto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://backend.example/api/Agents/ReportAllProcessesRetrieved",
                postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                Log.e("** response", response.toString());

                try {
                    // A missing "Reports" key throws JSONException, which lands in the catch below
                    // with the try-again toast. An empty array shows only the no-report toast and
                    // leaves the RecyclerView without an adapter.
                    JSONArray reports = response.getJSONArray("Reports");
                    if (reports.length() == 0) {
                        Toast.makeText(ReturnedReports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                        progress.hideProgress();
                    } else {
                        // Each element must carry all six fields. getString throws on a missing
                        // one, so a single incomplete report sends the whole response into the
                        // catch and nothing is shown.
                        returnedReportList = new ArrayList<>(reports.length());
                        for (int i = 0; i < reports.length(); i++) {
                            JSONObject object1 = (JSONObject) reports.get(i);

                            ReturnedReport returned_reports = new ReturnedReport();
                            returned_reports.setActionDate(object1.getString("ActionDate"));
                            returned_reports.setAmount(object1.getString("Amount"));
                            returned_reports.setCommission(object1.getString("Commission"));
                            returned_reports.setCustomerName(object1.getString("CustomerName"));
                            returned_reports.setNote(object1.getString("Note"));
                            returned_reports.setStatus(object1.getString("Status"));
                            returnedReportList.add(returned_reports);
                        }
                        // The adapter and layout manager are created only after the full list is
                        // built, so every row is bound in one pass.
                        adapter_returnedReports = new adapter_returned_reports(returnedReportList, ReturnedReports.this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(ReturnedReports.this, RecyclerView.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter_returnedReports);
                        progress.hideProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err reports", error.toString());
                // getClass().equals matches the exact class only, so a subclass of TimeoutError or
                // ServerError gets the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ReturnedReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.hideProgress();
            }
        });
        // Sets a 10000 ms initial timeout, max retries -1 and backoff multiplier 0. After the
        // first timeout the retry count of 1 is already above -1, so Volley makes no retry and
        // delivers a TimeoutError to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
        requestQueue.add(request);
    }
}
