/*
 * Moves credit in two steps that share state through agentID, the name view and the send button's
 * enabled flag. The check button looks up the typed agent number; only a found agent sets agentID,
 * shows the name and enables send, and each new lookup first clears the name and disables send.
 * The send button requires an amount and calls transfer, which posts amount, notes and agentID
 * with the stored credentials. The reply status picks the outcome: Home on "Done", Login after
 * wiping the stored credentials on "tookeen not found", or a toast otherwise.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Model2.SystemServices.TransferCredit.AgentName.ModelAgentName;
import com.drarevel.expresscash.Model2.SystemServices.TransferCredit.ModelConvertCredit;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Moves credit to a sub-agent: the agent number is looked up first and its name shown, then the
 * amount and notes are sent for that agent.
 */
public class frg_transfer_credit extends Fragment {

    Toolbar toolbar;
    EditText agent, amount, notes;
    TextView name;
    Button check, send;
    Progress progress;
    /**
     * Kept as a field because transfer writes the wiped credentials back through it.
     */
    SharedPreferences preferences;
    /**
     * agentID holds the id from the last successful lookup, not the agent field, so editing the
     * number after a lookup does not change whom transfer sends to.
     */
    String token, userID, agentID;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_transfer_credit, container, false);
        toolbar = view.findViewById(R.id.toolbar_transfer);
        agent = view.findViewById(R.id.transfer_agent);
        check = view.findViewById(R.id.transfer_check);
        name = view.findViewById(R.id.transfer_name);
        amount = view.findViewById(R.id.transfer_amount);
        notes = view.findViewById(R.id.transfer_notes);
        send = view.findViewById(R.id.transfer_send);
        // Only "en" gets the arrow drawable; every other code, including the "ar" default, gets
        // right__arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // Back starts ResellerServices with the clear-top and clear-task flags instead of popping
        // this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ResellerServices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progress = new Progress(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, connectivity and then an empty agent number; the lookup
                // starts only when both pass.
                if (!AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                else if (agent.getText().toString().isEmpty())
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                else
                    getAgentName(agent.getText().toString());
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the amount is required here; notes may be empty and the agent is whatever
                // the last lookup stored.
                if (!AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                else if (amount.getText().toString().isEmpty())
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                else
                    transfer();
            }
        });
        return view;
    }

    /**
     * The previous result is reset before the request, so while it is in flight or after it fails,
     * send stays disabled and no name is shown.
     */
    private void getAgentName(String id) {
        progress.showProgress(true);
        send.setEnabled(false);
        name.setText("");
        Service.getService().creatRetrofite().getAgentName(userID, token, id).enqueue(new Callback<ModelAgentName>() {
            @Override
            public void onResponse(Call<ModelAgentName> call, Response<ModelAgentName> response) {
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                progress.hideProgress();
                // A successful HTTP code is not enough: the body must also carry agent data,
                // otherwise the agent counts as not found and send stays disabled.
                if (response.isSuccessful() && response.body() != null && response.body().getAgentData() != null) {
                    agentID = response.body().getAgentData().getId();
                    name.setText(response.body().getAgentData().getFullName());
                    send.setEnabled(true);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.agent_not_found), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ModelAgentName> call, Throwable t) {
                if (!isAdded()) return;
                progress.hideProgress();
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The typed amount and notes go as strings with no numeric check in this method.
     */
    private void transfer() {
        progress.showProgress(false);
        Service.getService().creatRetrofite().convertCredit(userID, token, amount.getText().toString(),
                notes.getText().toString(), agentID).enqueue(new Callback<ModelConvertCredit>() {
            @Override
            public void onResponse(Call<ModelConvertCredit> call, Response<ModelConvertCredit> response) {
                progress.hideProgress();
                // A missing body, as on an error response, gives a null status and the generic
                // err_try message.
                String status = response.body() == null ? null : response.body().getStatus();
                if (status == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else if (status.equals("Done")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.done_transfer), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (status.equals("tookeen not found")) {
                    // Token and user id become "x" and the stored credit "0" before Login opens;
                    // this route also adds NEW_TASK, which the others do not.
                    preferences.edit().putString("usertoken", "x").putString("userid", "x").putString("credit", "0").apply();
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (status.equals("NotEnoughtCreditMsg")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notenough_credit), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ModelConvertCredit> call, Throwable t) {
                // Network or conversion failure: hide the dialog and ask the user to try again.
                progress.hideProgress();
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets the JVM default locale and this fragment's resources configuration to the stored code,
     * so later string lookups follow it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Returns "ar" when no language is stored; needs an attached fragment because getActivity() is
     * dereferenced.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
