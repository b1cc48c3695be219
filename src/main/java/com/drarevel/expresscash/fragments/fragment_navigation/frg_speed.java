/*
 * Shows the service packages for one selected item. onCreateView applies the stored language,
 * binds the views, and reads the id from the fragment arguments and the user id and token from the
 * "userinfo" preferences. If the device is online it shows a progress dialog and fetches the
 * packages over HTTPS with Volley. A success reply is parsed field by field into Data objects and
 * shown through adapter_speed, while an error reply is parsed with Gson into Speed, and two
 * specific messages reset the stored session and restart at Login. Both the toolbar arrow and the
 * hardware back key call backSpeed on the host activity.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.adapter.adapter_speed;
import com.drarevel.expresscash.model.Speed.Data;
import com.drarevel.expresscash.model.Speed.Speed;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in init and read later by getSpeed's callbacks, so init must run before
 * getSpeed.
 */
public class frg_speed extends Fragment {

    Toolbar toolbar;
    RecyclerView recyclerView;
    adapter_speed adapter_speed;
    Progress progressDialog;
    /**
     * speedID comes from the "id_sub" argument and stays null when no arguments were passed; token
     * and userID fall back to "0" when absent from preferences, and all three are joined into the
     * request path.
     */
    String speedID, token, userID;
    SharedPreferences preferences;
    /**
     * Set in onCreateView from the host activity; both back paths call it without a null check.
     */
    Interface_BackSpeed interfaceBackSpeed;
    TextView text_title2;
    Speed speed;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflate so the layout's strings resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_speed, container, false);

        init(view);
        // init must run first, because onClick registers its handler on the toolbar that init
        // finds.
        onClick();

        // When offline only a toast is shown, so no request is made and the progress dialog is
        // never shown.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

            progressDialog.showProgress(true);

            getSpeed();

        } else {

            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }


        // Throws ClassCastException if the activity does not implement Interface_BackSpeed; the
        // click handler reads this field only when invoked, so setting it after onClick still
        // takes effect.
        setListener((Interface_BackSpeed) getActivity());


        return view;


    }


    private void getSpeed() {

        // For example, speedID 7, userID 12 and token abc give a path ending in /7/12/abc.
        String link = "https://service.example/api/GetServicePackagesInServicProvider/" + speedID + "/" + userID + "/" + token;


        // A new request queue is built per call, using the socket factory from SecureConnection
        // for HTTPS, and stopped when its request ends.
        RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, link, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stopping before the isAdded check ends the per-call queue even when the reply is
                // dropped.
                queue.stop();
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;

                try {

                    // A Response value other than Success or Error falls through both branches
                    // without hiding the progress dialog.
                    if (response.getString("Response").equals("Success")) {

                        // getString and getJSONArray throw JSONException when a key is missing,
                        // which the catch below turns into a toast.
                        JSONArray array = response.getJSONArray("Data");

                        ArrayList<Data> arrayList = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {

                            Data data = new Data();

                            JSONObject jsonObject = array.getJSONObject(i);

                            // All four keys are required in every element; one missing key aborts
                            // the whole list through the catch.
                            data.setId(jsonObject.getString("Id"));
                            data.setServicePackageName(jsonObject.getString("ServicePackageName"));
                            data.setNotes(jsonObject.getString("Notes"));
                            data.setPrice(jsonObject.getString("Price"));

                            arrayList.add(data);
                        }

                        // An empty Data array shows the no_speed toast and skips setting up the
                        // list and showing text_title2.
                        if (arrayList.size() == 0) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_speed), Toast.LENGTH_SHORT).show();
                            progressDialog.hideProgress();
                            return;
                        }

                        // speedID is passed to the adapter with the rows; a new adapter and layout
                        // manager are created on each successful load.
                        adapter_speed = new adapter_speed(getActivity(), arrayList, speedID);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter_speed);

                        text_title2.setVisibility(View.VISIBLE);

                        progressDialog.hideProgress();

                    } else if (response.getString("Response").equals("Error")) {

                        // Gson maps the whole reply into Speed only so its message can be read.
                        speed = new Gson().fromJson(response.toString(), Speed.class);
                        // Only these two exact message strings, trailing space included, trigger
                        // the logout; any other message is shown as a toast.
                        if (speed.getMessage().equals("Agent Not Found") || speed.getMessage().equals("Invalied Secret Key , Try Again Later ")) {
                            // Session is no longer valid: clear the stored credentials and go back to login
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            // Each put uses its own editor and apply, so the three values are
                            // saved as separate writes.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // CLEAR_TASK together with NEW_TASK removes the current task's
                            // activities, so back cannot return to this screen from Login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.hideProgress();
                            return;
                        } else {
                            Toast.makeText(getActivity(), speed.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.hideProgress();
                            return;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.hideProgress();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in onResponse, the queue is stopped before the detached check.
                queue.stop();
                if (!isAdded()) return;

                Log.e("** err api", error.toString());

                progressDialog.hideProgress();


                // The exact class comparison means subclasses of TimeoutError or ServerError get
                // the generic try_again message.
                if(error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }

                else if(error.getClass().equals(ServerError.class)){

                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        queue.add(request);

    }


    /**
     * Reads the arguments and preferences and picks the toolbar arrow by language; codes other
     * than en and ar leave the navigation icon as the layout set it.
     */
    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar_speed);
        recyclerView = view.findViewById(R.id.recycle_speed);
        text_title2 = view.findViewById(R.id.text_title2);

        if (getArguments() != null) {

            speedID = getArguments().getString("id_sub");
            Log.e("** speedID", speedID);
        }


        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new Progress(getActivity());

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // getLangCode reads the preferences on every call, so this check can read them twice.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);

        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }


    /**
     * Sets the process-wide default locale and updates the Resources configuration, so later
     * string lookups, including the toasts here, use this language.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Returns the "key_lang" value from the "lang" preferences, or "ar" when none is stored.
     */
    private String getLangCode() {

        SharedPreferences preferences2 = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String code = preferences2.getString("key_lang","ar");
        Log.e("**code",code);
        return code;

    }


    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                interfaceBackSpeed.backSpeed();
            }
        });

    }


    /**
     * Implemented by the host activity to handle leaving this screen.
     */
    public interface Interface_BackSpeed {

        public void backSpeed();
    }

    public void setListener(Interface_BackSpeed listener) {
        this.interfaceBackSpeed = listener;
    }


    /**
     * The view takes focus on each resume so that its key listener receives the back key.
     */
    @Override
    public void onResume() {
        super.onResume();

        // getView is null when no view was created, so there is nothing to focus.
        if (getView() == null) {
            return;
        }

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of back is handled and consumed, which stops further back
                // handling; key-down and all other keys return false and pass on.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    interfaceBackSpeed.backSpeed();
                    return true;
                }

                return false;
            }
        });
    }
}
