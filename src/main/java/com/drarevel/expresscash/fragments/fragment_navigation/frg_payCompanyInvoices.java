/*
 * Shows the company-invoices screen with a toolbar whose navigation goes to Home. onCreateView
 * applies the stored language before inflating. init reads the user's token and id and builds a
 * Volley request queue over SecureConnection's SSL factory, and onClick then wires the toolbar.
 * The queue created in init is stopped in onDestroyView.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.Locale;

public class frg_payCompanyInvoices extends Fragment {


    Toolbar toolbar;
    SharedPreferences preferences;
    String userID;
    String token;
    RequestQueue requestQueue;
    Progress progressDialog;
    Locale locale;





    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is set first so the inflated layout uses the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_paycompanyinvoices, container, false);

        init(view);
        onClick();
        return view;
    }
    private void init(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_companyInvoices);
        preferences =getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        progressDialog = new Progress(getActivity());
        // Each onCreateView builds a new queue through init, and onDestroyView stops it when the
        // view is torn down.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" and "ar" set an icon; any other stored code leaves the toolbar's navigation
        // icon as the layout defines it.
        if(getLangCode().equals("en")){

            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else if(getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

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
        SharedPreferences preferences = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String text = preferences.getString("key_lang","ar");
        // Logs the language code at error level on each call, and init can call this twice.
        Log.e("**code",text);

        return text;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check keeps this from failing if the queue was never created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
    private void onClick()
    {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates by starting Home rather than popping the fragment back stack.
                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        }




}
