/*
 * Shows the agent's service providers in a vertical list. onCreateView applies the saved language
 * before inflating, then init binds the views and reads the stored agent id and token, and onClick
 * wires the back arrow. If the device is online, onCreateView shows the progress dialog and calls
 * getSubscribe. getSubscribe fetches the providers over a Volley queue built with the
 * SecureConnection socket factory. On success it fills an adapter_subscription; on one of two
 * session error messages it wipes the stored credentials and sends the user to Login.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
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
import com.drarevel.expresscash.adapter.adapter_subscription;
import com.drarevel.expresscash.model.subscription.Data;
import com.drarevel.expresscash.model.subscription.Subscription;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frg_Add_subscription extends Fragment {
    Toolbar toolbar;
    RecyclerView recyclerView;
    SharedPreferences preferences;
    Progress progressDialog;
    /**
     * Both are read from the "userinfo" preferences in init, and each falls back to "0" when its
     * key is absent; getSubscribe puts both straight into the request path.
     */
    String token, userID;
    adapter_subscription adapterSubscription;
    Subscription subscription;
    TextView text_title1;
    frg_speed frgSpeed;
    Locale locale;
    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflate so that the layout's strings, and the resources used later in this
        // fragment, resolve in the saved language.
        loadLanguage();

        View root = inflater.inflate(R.layout.frg_add_subscription, container, false);

        init(root);

        onClick();

        // When offline, no request is made and the list stays empty, because getSubscribe is only
        // called from here.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){
            progressDialog.showProgress(true);
            getSubscribe();

        }
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

        }

        return root;
    }

    /**
     * Fetches the providers for the stored agent. userID and token go into the URL path, so init()
     * must have read them before this runs. A new request queue is built on every call and
     * stopped when its request ends.
     */
    private void getSubscribe(){

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JsonObjectRequest jsonObjectRequest;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://payments.example/api/GetServicesProvider/" + userID + "/" + token,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue is stopped before the isAdded check, so this per-call queue
                        // shuts down even when the reply is dropped.
                        requestQueue.stop();
                        // A reply that comes after the user left the screen is dropped.
                        if (!isAdded()) return;
                        try {
                            // The whole parse sits in one try block. A missing "Response", "Data"
                            // or item key throws JSONException, nothing is shown, and the catch
                            // puts the exception message in a toast.
                            if (response.getString("Response").equals("Success")){
                                JSONArray jsonArray = response.getJSONArray("Data");
                                ArrayList<Data> arrayList = new ArrayList<>();

                                // Each element must carry Id, Name and Notes. One bad element
                                // aborts the loop, so no partial list reaches the adapter.
                                for (int i=0; i<jsonArray.length(); i++)
                                {
                                    Data data = new Data();

                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    data.setId(jsonObject1.getString("Id"));
                                    data.setName(jsonObject1.getString("Name"));
                                    data.setNotes(jsonObject1.getString("Notes"));
                                    arrayList.add(data);
                                }

                                // An empty Data array only shows the no-provider toast;
                                // text_title1 is made visible only when at least one row exists.
                                if (arrayList.size()==0){
                                    progressDialog.hideProgress();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();}

                                else{

                                    // Each successful reply sets a fresh adapter and layout
                                    // manager rather than updating an existing adapter.
                                    adapterSubscription = new adapter_subscription(getActivity(), arrayList);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(adapterSubscription);
                                    text_title1.setVisibility(View.VISIBLE);
                                    progressDialog.hideProgress();
                                }
                            }
                            else if (response.getString("Response").equals("Error")){
                                String error= response.getString("Message");
                                // The match is exact, trailing space included. A Message of "Agent
                                // Not Found " logs the user out, while "Agent Not Found" falls to
                                // the else branch and only shows a toast.
                                if (error.equals("Agent Not Found ")||error.equals("Invalied Secret Key , Try Again Later "))
                                {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // Overwrites the token and id with "x" and the credit with
                                    // "0", so later reads get these values instead of the "0"
                                    // defaults that init uses for missing keys.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(getActivity(), Login.class);
                                    // CLEAR_TASK together with NEW_TASK starts Login in a fresh
                                    // task, so pressing back cannot return to this screen with the
                                    // wiped session.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    progressDialog.hideProgress();}
                                else{
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                                    progressDialog.hideProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.hideProgress();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (!isAdded()) return;
                Log.e("** err api", error.toString());
                progressDialog.hideProgress();
                // Compares exact classes, not instanceof. A ClientError, which Volley derives from
                // ServerError for 4xx replies, fails both tests and gets the generic try_again
                // message.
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
        requestQueue.add(jsonObjectRequest);
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_subscription);
        recyclerView = view.findViewById(R.id.recycle_subscription);
        text_title1 = view.findViewById(R.id.text_title1);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new Progress(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" and "ar" pick an icon; any other stored code leaves the toolbar's default
        // navigation icon in place.
        if(getLangCode().equals("en")) {
           toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else if(getLangCode().equals("ar")) {

            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        frgSpeed = new frg_speed();




    }

    /**
     * Sets the process-wide default Locale as well as this Resources configuration, so
     * locale-sensitive formatting elsewhere in the app changes too.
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

    /**
     * Returns the "key_lang" value from the "lang" preferences, or "ar" when none is stored. It
     * needs an attached activity because it calls getActivity().
     */
    private String getLangCode() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String key = sharedPreferences.getString("key_lang", "ar");
        Log.e("**code",key);
        return key ;
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to Home with CLEAR_TOP, which finishes any activities stacked above an
                // existing Home instance.
                Intent i = new Intent(getActivity(), Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }

}
