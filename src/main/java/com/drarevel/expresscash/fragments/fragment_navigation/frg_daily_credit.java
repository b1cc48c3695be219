/*
 * Shows an agent's transaction report for a date range chosen on two date pickers. Before the
 * layout is inflated, the saved language is applied to the resources. After that the views are
 * bound, a Volley queue and the stored credentials are prepared, and click handlers are attached.
 * Pressing the result button formats both picker dates and shows them. It then posts them with the
 * agent id and token, and a successful reply fills six text views and swaps the visible layout.
 * Requests tagged with this fragment are cancelled when its view is destroyed.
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_daily_credit extends Fragment {
    TextView textView_consumer,textView_addBalance,textView_convert,textView_profit,textView_retrived,textView_transformer,toperiod,fromPeriod;
    Toolbar toolbar;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences in assign(); each falls back to "0" when nothing is
     * stored.
     */
    String token,userID;
    Locale locale;
    Progress progressDialog;
    RelativeLayout layoutDaily;
    ProgressBar progressBar;
    DatePicker from,to;
    Button show_result;
    LinearLayout linDaily,linPeroid;
    /**
     * Built as month-day-year strings on each button press and read by getDailyCreit() when it
     * builds the request body.
     */
    String datefrom,dateto;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so that the strings in the new layout resolve in the saved
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_daily_credit, container, false);
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Only requests tagged with this fragment in getDailyCreit() are cancelled, so no response
        // callback touches the views after they are gone.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        super.onDestroyView();
    }



    private void init(View view) {
        textView_consumer = view.findViewById(R.id.daily_consumer);
        textView_addBalance = view.findViewById(R.id.daily_balance);
        textView_convert = view.findViewById(R.id.daily_convert);
        textView_profit = view.findViewById(R.id.daily_profit);
        textView_retrived = view.findViewById(R.id.daily_retrive);
        textView_transformer = view.findViewById(R.id.daily_transformer);
        toolbar = view.findViewById(R.id.toolbar_daily);
        layoutDaily = view.findViewById(R.id.layoutDaily);
        progressBar = view.findViewById(R.id.progressDaily);
        show_result = view.findViewById(R.id.showResult);
        from = view.findViewById(R.id.from);
        to  = view.findViewById(R.id.to);
        linDaily = view.findViewById(R.id.lin_daily);
        linPeroid = view.findViewById(R.id.lin_peroid);
        fromPeriod = view.findViewById(R.id.fromPeriod);
        toperiod = view.findViewById(R.id.toPeriod);
        assign();
    }

    private void assign() {
        // The HTTP stack is built with the socket factory from SecureConnection, so every request
        // from this queue uses that SSL setup.
        requestQueue = Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new Progress(getActivity());
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        // Only "en" and "ar" pick an arrow icon; any other stored code leaves the toolbar's
        // default navigation icon.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Both pickers start at today's date
        Calendar today = Calendar.getInstance();
        int yearFrom = today.get(Calendar.YEAR);
        int monthFrom = today.get(Calendar.MONTH);
        int dayFrom = today.get(Calendar.DAY_OF_MONTH);
        // A null listener means picker changes are only read when the button is pressed, not
        // tracked as they happen.
        from.init(yearFrom, monthFrom,  dayFrom, null);

        Calendar today1 = Calendar.getInstance();
        int year = today1.get(Calendar.YEAR);
        int month = today1.get(Calendar.MONTH);
        int day = today1.get(Calendar.DAY_OF_MONTH);
        to.init(year, month, day, null);
    }

    private void onClick() {
        show_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // When offline, no dialog is shown and no request is made; only a toast appears.
                 if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                     progressDialog.showProgress(false);
                     Integer year = from.getYear();
                     Integer month =from.getMonth();
                     Integer day = from.getDayOfMonth();
                     // DatePicker months are zero-based, so one is added first. Because month + 1
                     // is evaluated before the string concatenation, getMonth() 0, day 5 and year
                     // Y give "1-5-Y". The from date is never checked against the to date.
                     datefrom = String.valueOf(month + 1 + "-" + day + "-" + year);

                     Integer year2 = to.getYear();
                     Integer month2 =to.getMonth();
                     Integer day2 = to.getDayOfMonth();
                     dateto = String.valueOf(month2 + 1) + "-" + day2 + "-" + year2;

                     Log.e("** dateto",dateto);
                     Log.e("** datefrom",datefrom);

                     // The period labels show the same strings that are sent, before the server
                     // has answered.
                     fromPeriod.setText(datefrom);
                     toperiod.setText(dateto);

                    getDailyCreit();

                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
                }

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to Home with the clear flags instead of popping the fragment back stack.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void loadLanguage() {
        String lang = getLangCode();
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // A fresh Configuration holding only the locale is pushed into the resources, and the
        // process-wide default locale is replaced as well.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences preferences1 = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        // With no stored choice, the language is Arabic.
        String lang = preferences1.getString("key_lang","ar");
        Log.e("** code",lang);
        return lang;
    }

    private void getDailyCreit() {

        // The body carries the agent id, the token as SecretKey, and both formatted dates.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("From", datefrom);
            jsonObject.put("To", dateto);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json",e.toString());
            progressDialog.hideProgress();
        }

         // The fragment is used as the tag, so onDestroyView() can cancel this request by tag. The
         // response and error listeners run on the main thread and update the views directly.
         JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://agentservice.example/api/Agents/GetDailyTransaction", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {
                    String resp = response.getString("Response");
                    String Message = response.getString("Message");
                    // Any Response value other than "Done" is treated as a failure, and the
                    // server's Message is shown as it is.
                    if (resp.equals("Done")) {
                        // getString throws JSONException if Report or any of the six keys is
                        // missing, so the catch below only hides the dialog and leaves the layout
                        // unchanged.
                        JSONObject object = response.getJSONObject("Report");
                        String Consumer = object.getString("Consumer");
                        String TheRedux = object.getString("TheRedux");
                        String AddedBalance = object.getString("AddedBalance");
                        String TransferFrom = object.getString("TransferFrom");
                        String TransferTo = object.getString("TransferTo");
                        String ProfitReturn = object.getString("ProfitReturn");

                        // The mapping is not one-to-one by name: TransferFrom goes to the convert
                        // view and TheRedux goes to the retrieved view.
                        textView_consumer.setText(Consumer);
                        textView_addBalance.setText(AddedBalance);
                        textView_convert.setText(TransferFrom);
                        textView_retrived.setText(TheRedux);
                        textView_profit.setText(ProfitReturn);
                        textView_transformer.setText(TransferTo);

                        // The intro and period sections are hidden and the result section is
                        // shown. Nothing shown restores them, so a second request reuses the
                        // result section.
                        layoutDaily.setVisibility(View.GONE);
                        linPeroid.setVisibility(View.GONE);
                        linDaily.setVisibility(View.VISIBLE);
                        progressDialog.hideProgress();
                    }else {
                        Toast.makeText(getActivity(),Message,Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        progressDialog.hideProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json",e.toString());
                    progressDialog.hideProgress();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hideProgress();
                progressBar.setVisibility(View.GONE);
                Log.e("** err", error.toString());
                // getClass().equals matches only the exact class, so a subclass of TimeoutError or
                // ServerError falls through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setTag(this);
        requestQueue.add(request);
        // The socket timeout is 20 * 1500 = 30000 ms, with -1 as the retry count and no backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1500, -1, 0.0f));

    }

}
