/*
 * Shows a list of report entries for a number the user types in. The typed value, with the stored
 * user id and token, forms the path of a GET request sent through a lazily built Volley queue. A
 * "Success" reply's "Report" array is parsed into Report objects and shown in a RecyclerView.
 * Certain "Error" messages wipe the stored credentials and open the login screen. The language
 * saved in the "lang" preferences sets the locale before the layout is inflated and also picks the
 * toolbar arrow.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.adapter.adapter_reportDay;
import com.drarevel.expresscash.Model2.ReportDay.Report;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_reports_number extends Fragment {
    Toolbar toolbar;
    RecyclerView recyclerView;
    adapter_reportDay adapter_report;
    EditText number;
    /**
     * Rebuilt from scratch on each non-empty "Success" reply, sized to the array length.
     */
    Report[] reports;
    Progress progressDialog;
    Button getReports;
    SharedPreferences preferences;
    /**
     * Read once in init, so every request in this fragment's life uses these values; a missing key
     * yields "0".
     */
    String token,userID;
    Locale locale;
    CardView lin_data;
    /**
     * Stays null until the first request, so onDestroy must check it before stopping.
     */
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The locale is applied before inflating so that the inflated views pick up strings for
        // the chosen language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_report_day, container, false);

        // init must come first, because the listeners set in onClick dereference toolbar and
        // getReports.
        init(view);
        onClick();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar_report_day);
        recyclerView = view.findViewById(R.id.recycle_report_day);
        number=view.findViewById(R.id.text_day);
        getReports= view.findViewById(R.id.button_report_day);
        lin_data= view.findViewById(R.id.lin_data);

        // Only "en" and "ar" set an icon; any other stored code leaves the toolbar's default
        // navigation icon.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        progressDialog = new Progress(getActivity());

// init toolbar
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toHome = new Intent(getActivity(), Home.class);
                toHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(toHome);
            }
        });

        getReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Only a zero-length field is rejected; a value made only of spaces is sent as
                    // is.
                    if(number.getText().toString().isEmpty()){
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The list stays hidden until a non-empty "Success" reply makes it visible
                        // again, so old results vanish while a new request is pending.
                        recyclerView.setVisibility(View.GONE);
                        getReport(number.getText().toString());
                    }
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void getReport(String s) {

        // The first click builds a queue over HurlStack, using the socket factory from
        // SecureConnection. Later clicks reuse it.
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity(),
                    new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // show progress dialog
        progressDialog.showProgress(true);


        JSONObject jsonBody = new JSONObject();


        // Path segments are user id, then token, then the typed number, joined with slashes in
        // that order.
        String url = "https://payments-portal.example/api/Agents/NumberReports/" + userID + "/" + token + "/"+s;


        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                Log.e("** response", response.toString());

                try {
                    // The "Response" field decides the branch. A missing key throws JSONException,
                    // which is caught below. Values other than "Success" or "Error" show a generic
                    // message.
                    if (response.getString("Response").equals("Success")) {

                        JSONArray jsonArray = response.getJSONArray("Report");
                        // With an empty array the list stays hidden (it was hidden on click), and
                        // only a toast is shown.
                        if (jsonArray.length()==0){
                            // hide dialog
                            progressDialog.hideProgress();
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_reprt_day), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Each item must carry all six keys; if one is missing, getString
                            // throws and the catch block drops the whole batch with a "try again"
                            // toast.
                            reports = new Report[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                Report report = new Report();

                                report.setAmount(jsonObject.getString("Amount"));
                                report.setNet(jsonObject.getString("Net"));
                                report.setNotes(jsonObject.getString("Notes"));
                                report.setRecordId(jsonObject.getString("RecordId"));
                                report.setTime(jsonObject.getString("Time"));
                                report.setType(jsonObject.getString("Type"));

                                reports[i] = report;
                            }
                            // lin_data is hidden only once results arrive; empty or failed replies
                            // leave it as it was.
                            lin_data.setVisibility(View.GONE);
                            adapter_report = new adapter_reportDay(getActivity(), reports);
                            // A new adapter and layout manager are attached on every success,
                            // replacing any earlier results.
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                                    RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setAdapter(adapter_report);
                            recyclerView.setVisibility(View.VISIBLE);

                            progressDialog.hideProgress();
                        }

                    } else if (response.getString("Response").equals("Error")) {
                        String res= response.getString("Message");
                        // Messages are compared exactly, trailing spaces included; any other
                        // message is shown verbatim as a toast.
                        if(res.equals("Agent Not Found ")||res.equals("Invalied Secret Key , Try Again Later ")){
                            // Token and id are overwritten with "x" and credit with "0"; each put
                            // uses its own edit and apply.
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            // navigate to login page
                            Intent in = new Intent(getActivity(), Login.class);
                            // CLEAR_TASK with NEW_TASK empties the back stack, so Back from Login
                            // cannot return to this screen.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            progressDialog.hideProgress();
                        }
                        else{
                            String str = response.getString("Message");
                            Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                            // hide progress dialog
                            progressDialog.hideProgress();
                        }
                    } else {
                        progressDialog.hideProgress();
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as the success path: getActivity and getResources below need an
                // attached fragment.
                if (!isAdded()) return;
                Log.e("** err api", error.toString());

                // hide progress dialog
                progressDialog.hideProgress();

                // Exact class comparison: a subclass of TimeoutError or ServerError does not match
                // here and gets the generic "try again" message.
                if (error.getClass().equals(TimeoutError.class)) {
                    // Show timeout error message
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        // The progress dialog is already showing; every path in both listeners hides it, except
        // the two early returns when the fragment is detached.
        queue.add(request);

    }

    /**
     * Sets the process-wide default locale and pushes a fresh Configuration that carries only the
     * locale into this fragment's resources.
     */
    private void loadLanguage() {

        String languageCode = getLangCode();
        locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Returns "ar" when no language was stored; each call reads preferences again and logs the
     * code.
     */
    private String getLangCode(){
        SharedPreferences preferencesLang = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String languageCode = preferencesLang.getString("key_lang","ar");
        Log.e("**code" , languageCode);
        return languageCode;
    }
}
