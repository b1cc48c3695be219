/*
 * Home services screen: shows the stored user name and id, a two-column grid of fourteen fixed
 * service tiles, and the account credit fetched from the server. onCreateView calls init, which
 * binds the views and calls assign. assign reads the "userinfo" preferences, starts the credit
 * request if the device is online, and builds the grid either way, because the request finishes
 * later on its own. A credit reply updates the points view and stores the value under "credit". A
 * "tookeen not found" reply clears the session and opens Login.
 */
package com.drarevel.expresscash.fragments.fragment_home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import com.drarevel.expresscash.adapter.adapter_recycle_home;
import com.drarevel.expresscash.model.HomeModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_services extends Fragment {
    RecyclerView recycleHome;
    /**
     * Tile list built on each view creation by getAllItemList and handed to the adapter.
     */
    ArrayList<HomeModel> homeModel;
    adapter_recycle_home adapter;
    TextView txt_centerNum;
    TextView txt_name;
    TextView txt_points;
    String userName;
    String userID;
    String token;
    SharedPreferences preferences;
    LinearLayout lin_menu;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_services, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        recycleHome = view.findViewById(R.id.recyceleHome);
        txt_centerNum = view.findViewById(R.id.centerNum);
        txt_name = view.findViewById(R.id.centerName);
        txt_points = view.findViewById(R.id.points);
        lin_menu = view.findViewById(R.id.menu);
        assign();
    }

    private void assign() {
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing values default to "0"; the user id is shown in the center-number view.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        userName = preferences.getString("userName", "0");
        txt_name.setText(userName);
        txt_centerNum.setText(userID);
        // Offline only shows a toast; the points view keeps its layout text and the grid is still
        // built.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            getPoints(userID, token);

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
        homeModel = getAllItemList();
        // Two columns, so the fourteen tiles fill seven rows.
        GridLayoutManager grid = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        grid.setOrientation(GridLayoutManager.VERTICAL);
        recycleHome.setLayoutManager(grid);
        adapter = new adapter_recycle_home(getActivity(), homeModel,1);
        recycleHome.setAdapter(adapter);
    }

    /**
     * List order is the on-screen order, filled row by row; each tile pairs a localized label with
     * an icon.
     */
    private ArrayList<HomeModel> getAllItemList() {

        ArrayList<HomeModel> allitem = new ArrayList<HomeModel>();
        allitem.add(new HomeModel(getResources().getString(R.string.Air_charging), R.drawable.white_air_charge));
        allitem.add(new HomeModel(getResources().getString(R.string.Shipping_Cards), R.drawable.white_charg_card));
        allitem.add(new HomeModel(getResources().getString(R.string.land_Phone_Bill), R.drawable.white_land_phone));
        allitem.add(new HomeModel(getResources().getString(R.string.internet_bills), R.drawable.white_internet));
        allitem.add(new HomeModel(getResources().getString(R.string.mobile_bills), R.drawable.white_mobile_bill));
        allitem.add(new HomeModel(getResources().getString(R.string.Donations), R.drawable.white_donation));
        allitem.add(new HomeModel(getResources().getString(R.string.administrative_Development_Services), R.drawable.white_service_support));
        allitem.add(new HomeModel(getResources().getString(R.string.Subscriptions_and_announcements_Broker), R.drawable.white_advs));

        allitem.add(new HomeModel(getResources().getString(R.string.electricity_Bills), R.drawable.white_billelec));
        allitem.add(new HomeModel(getResources().getString(R.string.Financial_transactions), R.drawable.white_finace));
        allitem.add(new HomeModel(getResources().getString(R.string.companyInvoices), R.drawable.company_white));
        allitem.add(new HomeModel(getResources().getString(R.string.add_gigat), R.drawable.addgigat));
        allitem.add(new HomeModel(getResources().getString(R.string.add_subscription), R.drawable.subscripe));
        allitem.add(new HomeModel(getResources().getString(R.string.channels), R.drawable.satellite));

        return allitem;
    }

    /**
     * Posts the id and token. A reply with a "status" field means the token expired or another
     * error occurred. A reply without it carries the credit in "cridet1", and getString's
     * exception leads to the catch block that reads it.
     */
    private void getPoints(String id, String token) {
        // Each call gets a new queue using the app's SSL socket factory; both listeners stop the
        // queue after the reply.
        RequestQueue queue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        JSONObject param = new JSONObject();

        try {
            param.put("Id", id);
            param.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/api/servicesapi/ACCOUNTDATA", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                queue.stop();
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                try {
                    // Token error: token and id are set to "x", credit to "0", and Login opens as
                    // a new task that clears this one.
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
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // No "status" field means the response carries the account credit
                    try {
                        // The credit is converted with String.valueOf, so a value of 150 is shown
                        // and stored as "150.0".
                        double point = 0;
                        point = response.getDouble("cridet1");
                        String credit = String.valueOf(point);
                        txt_points.setText(credit);
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        // Saved under "credit", the same key the logout branches reset to "0".
                        preferences.edit().putString("credit", credit).apply();
                        Log.e("**credit**",credit );
                    } catch (JSONException json) {
                        Log.e("**credit",e.toString() );
                        e.printStackTrace();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (!isAdded()) return;
                Log.e("**credit",error.toString() );
                // The class is compared exactly; any other error, including subclasses, gets the
                // try_again message.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect) ,Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(),getResources().getString(R.string.err_try) ,Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.try_again) ,Toast.LENGTH_LONG).show();
                }
            }
        });

        // Caching is turned off so each visit asks the server for the current credit.
        request.setShouldCache(false);
        int socketTimeout = 10000;
        // A 10-second timeout and a backoff multiplier of 0. A retry count of -1 leaves
        // DefaultRetryPolicy no attempts after the first, so a slow request fails once its timeout
        // passes.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                -1,
                0.0F);
        request.setRetryPolicy(policy);
        queue.add(request);
    }
}
