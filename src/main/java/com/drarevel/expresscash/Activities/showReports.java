/*
 * Fetches the agent's report items for a date range through the Retrofit service, keeps those that
 * match the requested typeID, turns them into ReturnedReport rows and lists them with
 * adapter_returned_reports. Credentials and dates come from the intent rather than from
 * preferences; only the language is read from storage. The request is sent once from onCreate when
 * the device is online. The callback hides the progress dialog on both success and failure, and
 * shows a toast when nothing is left to list.
 */
package com.drarevel.expresscash.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Model2.SystemServices.ProcessesReports.ModelReports;
import com.drarevel.expresscash.Model2.SystemServices.ProcessesReports.ReportItem;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.adapter.adapter_returned_reports;
import com.drarevel.expresscash.model.ReturnedReport;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The agent's operations between the dates frg_report_process sends, of its type: 1 all,
 * 2 those that added credit, 3 those that took credit.
 */
public class showReports extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    Progress progress;
    /**
     * All four come from the intent, and a missing extra stays null.
     */
    String userID, token, dateto, datefrom;
    /**
     * Defaults to 1 when the extra is absent, and type 1 keeps every item.
     */
    int typeID;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_show_reports);

        toolbar = findViewById(R.id.toolbar_showReports);
        recyclerView = findViewById(R.id.recycle_showReports);
        progress = new Progress(this);
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto");
        datefrom = getIntent().getStringExtra("datefrom");
        typeID = getIntent().getIntExtra("typeID", 1);

        // Any language other than "en", including the default "ar", gets the right-pointing arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(showReports.this, Home.class);
                // Back always goes to Home, not to the report form that opened this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            progress.showProgress(true);
            getReports();
        } else {
            // When offline, no request is made, and the list stays empty with no retry.
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void getReports() {
        // The dates are passed from-then-to, the reverse of the order the intent extras are read
        // above.
        Service.getService().creatRetrofite().getReports(userID, token, datefrom, dateto).enqueue(new Callback<ModelReports>() {
            @Override
            public void onResponse(Call<ModelReports> call, Response<ModelReports> response) {
                progress.hideProgress();
                ArrayList<ReturnedReport> reports = new ArrayList<>();
                // A failed HTTP status, an empty body or a missing report list all leave reports
                // empty and lead to the no-report toast.
                if (response.isSuccessful() && response.body() != null && response.body().getReport() != null) {
                    for (ReportItem item : response.body().getReport()) {
                        // && binds tighter than ||, so type 2 skips items whose balance did not
                        // rise and type 3 skips those whose balance did not fall. For example, 100
                        // before and 150 after is kept by types 1 and 2 and skipped by 3, while an
                        // unchanged 100 to 100 is kept only by type 1 or any other type value.
                        if (typeID == 2 && item.getNetAfter() <= item.getNetBefore()
                                || typeID == 3 && item.getNetAfter() >= item.getNetBefore()) {
                            continue;
                        }
                        ReturnedReport report = new ReturnedReport();
                        report.setActionDate(item.getTime());
                        // The numeric amount and commission are turned into strings for the row
                        // model.
                        report.setAmount(String.valueOf(item.getAmount()));
                        report.setCommission(String.valueOf(item.getCommission()));
                        report.setCustomerName(item.getCustomerName());
                        report.setNote(item.getNotes());
                        report.setStatus(item.getType());
                        reports.add(report);
                    }
                }
                if (reports.isEmpty()) {
                    Toast.makeText(showReports.this, getResources().getString(R.string.no_report), Toast.LENGTH_LONG).show();
                } else {
                    // The layout manager and adapter are set only when there are rows; with none,
                    // the view is left without an adapter.
                    recyclerView.setLayoutManager(new LinearLayoutManager(showReports.this));
                    recyclerView.setAdapter(new adapter_returned_reports(reports, showReports.this));
                }
            }

            @Override
            public void onFailure(Call<ModelReports> call, Throwable t) {
                // Network failures and failures to convert the response end here; the dialog is
                // hidden before the toast.
                Log.e("** err reports", t.toString());
                progress.hideProgress();
                Toast.makeText(showReports.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources' configuration from the saved code
        // before the layout inflates.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
