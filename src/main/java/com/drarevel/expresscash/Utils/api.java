package com.drarevel.expresscash.Utils;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Network.SecureConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the agent's credit (ACCOUNTDATA) for a screen's header, as Home's getCredit does.
 */
public class api {

    private Context context;
    private static RequestQueue sharedQueue;

    public api(Context context) {
        this.context = context;
    }

    /**
     * Returns the credit stored in "userinfo" at once; the server's answer then fills creditView
     * and is stored. An unknown token ends the session and opens Login.
     */
    public String getCredit(String userID, String token, final TextView creditView) {
        final UserData userData = new UserData(context);
        if (sharedQueue == null)
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject param = new JSONObject();
        try {
            param.put("Id", userID);
            param.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://payments.example/api/servicesapi/ACCOUNTDATA", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A successful credit response has no status, so the credit is read in the catch block
                try {
                    if (response.getString("status").equals("tookeen not found")) {
                        userData.logout();
                        Intent j = new Intent(context, Login.class);
                        j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(j);
                    } else
                        Toast.makeText(context, "there exists error", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    String cridet = response.optString("cridet1");
                    creditView.setText(cridet);
                    userData.setCredit(cridet);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
        sharedQueue.add(request);
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("credit", "0");
    }
}
