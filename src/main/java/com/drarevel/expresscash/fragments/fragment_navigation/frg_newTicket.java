/*
 * Shows a form for a new support ticket with a title and a details field, and posts it as JSON
 * over HTTPS to the addTicket endpoint. onCreateView applies the saved language before inflating.
 * init then wires the toolbar and the add button. A click checks connectivity and both fields
 * before addTicket runs. addTicket builds a fresh Volley queue for each request and shows a
 * progress indicator; its callbacks stop that queue, hide the indicator and then go to Home, clear
 * stored credentials and open Login, or show an error toast. The user id and token are read once
 * from the "userinfo" preferences in init.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_newTicket extends Fragment {


    Toolbar toolbar;
    SharedPreferences preferences;
    Locale locale;
    /**
     * When the "userinfo" keys are missing, both hold "0", and addTicket sends that value
     * unchanged.
     */
    String token, userID;
    Progress progress;

    EditText address, description;
    Button add;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale must be set before inflating so the layout's strings and drawables resolve in
        // the chosen language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_new_ticket, container, false);
        init(view);

        return view;
    }

    private void init(View view) {


        toolbar = (Toolbar)view.findViewById(R.id.toolbar_newTicket);
        progress = new Progress(getActivity());

        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if(getLangCode().equals("en")){

            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for ResellerServices by starting an activity instead of popping the
                // fragment back stack.
                Intent intent = new Intent(getActivity(),ResellerServices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");


        address = (EditText) view.findViewById(R.id.title_ticket);
        description = (EditText) view.findViewById(R.id.details_ticket);
        add = (Button) view.findViewById(R.id.addTicket);



        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked first, so an offline device gets the notConnect toast
                // even when the fields are empty.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Both fields must be non-empty; only isEmpty is tested, so text made of
                    // spaces passes.
                    if (!address.getText().toString().isEmpty() && !description.getText().toString().isEmpty()) {

                        addTicket();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                    }
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

            }
        });

    }


    private void loadLanguage()

    {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode()
    {
        // Reads a separate "lang" preferences file; with no saved choice the code is "ar".
        SharedPreferences preferences = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String text = preferences.getString("key_lang","ar");
        return text;
    }


    private void addTicket()
    {
        // The indicator stays up until one of the callbacks or the JSON catch below hides it.
        progress.showProgress(true);
        // A new queue is built for every submission, using an SSL socket factory from
        // SecureConnection; both callbacks stop it once the reply or error arrives.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject json = new JSONObject();

        try {

            // These keys, including "usid" and "tooken", are sent verbatim as the request body's
            // field names.
            json.put("usid",userID);
            json.put("tooken",token);
            json.put("Title", address.getText().toString());
            json.put("Des", description.getText().toString());


        } catch (JSONException e) {
            // If a put fails, the indicator is hidden, but the request below is still built and
            // sent with whatever fields were added.
            e.printStackTrace();
            progress.hideProgress();

        }

        String url = "https://service.example/api/servicesapi/addTicket";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The one-off queue is stopped before the attach check, so it ends whether or not
                // the fragment is still shown.
                requestQueue.stop();
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;


                try {
                    String status = response.getString("status");

                    // Both capitalisations of "saved" count as success; any status other than
                    // these and the token error falls to the failure toast.
                    if (status.equals("saved") || status.equals("Saved")) {
                        progress.hideProgress();

                        Toast.makeText(getActivity(), getResources().getString(R.string.addTicket), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    } else if (status.equals("tookeen not found")) {
                        // A rejected token logs the user out: the id and token become "x" and the
                        // credit becomes "0", then Login opens as a new task with the old task
                        // cleared.
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent go = new Intent(getActivity(), Login.class);
                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(go);
                        progress.hideProgress();

                    } else {

                        Toast.makeText(getActivity(), getResources().getString(R.string.failAdd), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();

                    }

                } catch (JSONException e) {
                    // A reply with no "status" string lands here and only hides the indicator,
                    // showing no message.
                    e.printStackTrace();
                    progress.hideProgress();

                }




            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) return;

                progress.hideProgress();
                // The classes are compared exactly, so subclasses of TimeoutError or ServerError
                // fall to the generic try_again toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }

                else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });

        // Caching is off, so each submit goes to the network.
        jsObjRequest.setShouldCache(false);
        // Sets a 20-second timeout; with a negative retry count Volley makes no retry, and the 0
        // backoff multiplier would not grow the timeout anyway.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(jsObjRequest);

    }


}
