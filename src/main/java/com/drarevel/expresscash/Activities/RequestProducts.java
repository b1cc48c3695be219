/*
 * Shows a product catalogue fetched from a payments API and lets the user order one item from it.
 * onCreate applies the saved language and inflates the layout. init then binds the views, and
 * assign builds the Volley queue, reads the agent id and secret key from the "userinfo"
 * preferences and, when online, calls getProducts to fill the RecyclerView through
 * adapter_products. The adapter_products.InterfaceSendRequest callback sendRequest opens a confirm
 * dialog; its yes button shows the Progress dialog and posts the order through sendRequestProduct,
 * and success returns to Home. Both requests send the same AgentId/SecretKey body on the one
 * shared queue, which onDestroy stops.
 */
package com.drarevel.expresscash.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.drarevel.expresscash.adapter.adapter_products;
import com.drarevel.expresscash.Model2.Products.Products;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestProducts extends AppCompatActivity implements adapter_products.InterfaceSendRequest {
    RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on every Success response of getProducts and handed to a new adapter.
     */
    ArrayList<Products> arrProduct;
    LinearLayout linProgress;
    adapter_products adapter_products;
    RequestQueue requestQueue;
    Progress progressDialog;
    SharedPreferences preferences;
    /**
     * Filled in assign before either request is built; both request bodies read them.
     */
    String token, userID;
    Toolbar toolbar;
    Locale locale;
    /**
     * Reassigned each time showDialogConfirm runs, so they point at the buttons of the most recent
     * dialog.
     */
    Button confirm, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with resources for the saved locale.
        loadLanguage();
        setContentView(R.layout.activity_request_products);
        init();
        onclick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is created in assign, so this guard covers a destroy that happens before
        // assign has run.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init() {

        recyclerView = findViewById(R.id.recycleProduct);
        toolbar = findViewById(R.id.toolbar_product);
        linProgress = findViewById(R.id.linProgressProduct);
        assign();


    }

    private void assign() {
        progressDialog = new Progress(this);
        // Passes a null URL rewriter and the socket factory from SecureConnection, so every HTTPS
        // request on this queue goes through that factory.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // Only "en" gets the arrow icon; any other code, including the default "ar", gets
        // right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // A missing key yields "0", which is then sent unchanged as SecretKey or AgentId.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // When offline, nothing fetches and nothing hides linProgress, because only the
        // getProducts callbacks set it to GONE.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getProducts();
        } else {
            Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

        }
    }

    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestProducts.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    private void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());

    }


    /**
     * Falls back to "ar" when no language has been saved, so a first run uses Arabic resources.
     */
    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang",MODE_PRIVATE);
        return preferences.getString("key_lang","ar");

    }

    /**
     * Fetches all products and fills the list. A Response of "Success" or "Error", a JSONException
     * from a missing key, or a network error hides the progress panel. Any other Response value
     * leaves the panel showing with no message.
     */
    private void getProducts() {

        // The keys are constants and the values are strings, so the catch below is not expected to
        // run; the body goes out with whatever was put.
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String urlProduct = "https://payments-api.example/api/Products/GetAll";


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlProduct, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A body without a "Response" key throws here and is handled by the catch,
                    // which hides the panel and shows try_again.
                    String result = response.getString("Response");
                    if (result.equals("Success")) {
                        JSONArray arrProducts = response.getJSONArray("Products");

                        arrProduct = new ArrayList<>();

                        // Each element must be an object with all five keys; one missing key
                        // throws into the catch, and no partial list is shown.
                        for (int i = 0; i < arrProducts.length(); i++) {
                            JSONObject object1 = (JSONObject) arrProducts.get(i);
                            Products product = new Products();
                            product.setCode(object1.getString("Code"));
                            product.setDescription(object1.getString("Description"));
                            product.setName(object1.getString("Name"));
                            product.setPrice(object1.getString("Price"));
                            product.setImgUrl(object1.getString("ImgUrl"));
                            arrProduct.add(product);
                        }


                        // A new adapter and layout manager are built on each success, replacing
                        // any earlier ones on the RecyclerView.
                        adapter_products = new adapter_products(RequestProducts.this, arrProduct);
                        recyclerView.setLayoutManager(new LinearLayoutManager(RequestProducts.this));
                        recyclerView.setAdapter(adapter_products);
                        linProgress.setVisibility(View.GONE);


                    } else if (result.equals("Error")) {
                        linProgress.setVisibility(View.GONE);
                        // If "Message" is absent, getString throws, and the catch shows the
                        // generic try_again text instead.
                        Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linProgress.setVisibility(View.GONE);
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err product", "" + error.toString());
                linProgress.setVisibility(View.GONE);
                // The match is on the exact class, so subclasses of TimeoutError or ServerError,
                // and every other error type, fall through to try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        requestQueue.add(request);
        // negative retry count: the request is never retried
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));


    }

    @Override
    public void sendRequest(String code) {
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            showDialogConfirm(code);
        } else {
            Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

        }
    }

    private void sendRequestProduct(final String code) {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The code goes into the path unchanged; for example, code "A1" gives
        // .../api/Product/A1/Order.
        String url = "https://payments-api.example/api/Product/" + code + "/Order";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String result = response.getString("Response");
                    if (result.equals("Success")) {
                        // The progress dialog is hidden before navigating, and Home is started
                        // only on a "Success" response.
                        progressDialog.hideProgress();
                        Toast.makeText(RequestProducts.this, getResources().getString(R.string.sendReqSuccess), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RequestProducts.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (result.equals("Error")) {

                        Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        progressDialog.hideProgress();
                    }
                } catch (JSONException e) {
                    // Unlike getProducts, a parse failure here hides the progress dialog without
                    // any toast.
                    e.printStackTrace();
                    progressDialog.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err product", "" + error.toString());
                // The same exact-class mapping as in getProducts turns the error into one of three
                // messages.
                progressDialog.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        requestQueue.add(request);
        // negative retry count: the order is never resent
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));


    }

    private void showDialogConfirm(final String code) {
        // A new Dialog is created on every call; the transparent background lets the shape of the
        // custom layout show.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_req_product);
        dialog.show();
        confirm = dialog.findViewById(R.id.yesBuy);
        cancel = dialog.findViewById(R.id.noBuy);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is shown first; the request callbacks are what hide it.
                progressDialog.showProgress(false);
                sendRequestProduct(code);
            }
        });
    }
}
