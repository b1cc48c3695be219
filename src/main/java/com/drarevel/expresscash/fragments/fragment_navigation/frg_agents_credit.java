/*
 * Shows the credit of each of the agent's sub-agents as a plain text list. onCreateView applies
 * the stored language, reads the stored credentials and sets up a back icon that restarts
 * ResellerServices. When online, it requests the credits once. Each agent in a successful reply
 * becomes one two-line row. Every callback returns early when the fragment is no longer attached.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Model2.SystemServices.AgentsCredit.ModelAgentsCredit;
import com.drarevel.expresscash.Model2.SystemServices.AgentsCredit.MyAgentsCredit;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The credit of each of the agent's sub-agents: centre name, centre number and credit.
 */
public class frg_agents_credit extends Fragment {

    Toolbar toolbar;
    ListView list;
    Progress progress;
    String token, userID;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_list, container, false);
        toolbar = view.findViewById(R.id.toolbar_list);
        list = view.findViewById(R.id.list_items);
        // The title comes from resources after loadLanguage(), so it follows the stored language.
        toolbar.setTitle(R.string.tile_agents_credit);
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // Back clears the task and starts ResellerServices afresh instead of popping this
        // fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ResellerServices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progress = new Progress(getActivity());
        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // With no connection nothing is requested, and the list stays empty after the toast.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
            progress.showProgress(true);
            getCredits();
        } else
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        return view;
    }

    private void getCredits() {
        Service.getService().creatRetrofite().getAgentCredits(userID, token).enqueue(new Callback<ModelAgentsCredit>() {
            @Override
            public void onResponse(Call<ModelAgentsCredit> call, Response<ModelAgentsCredit> response) {
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                progress.hideProgress();
                // A non-2xx status or an empty body gives the generic error toast.
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else if (!"Success".equals(response.body().getResponse())) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    ArrayList<String> rows = new ArrayList<>();
                    for (MyAgentsCredit agent : response.body().getMyAgentsCredit())
                        rows.add(agent.getCenterName() + " (" + agent.getCenterNumber() + ")\n" + agent.getCreadit());
                    // An empty result shows the no-data toast and still sets an adapter, which
                    // clears any earlier rows.
                    if (rows.isEmpty())
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
                    list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                }
            }

            @Override
            public void onFailure(Call<ModelAgentsCredit> call, Throwable t) {
                // Same guard as onResponse, so nothing touches resources once the fragment is
                // detached.
                if (!isAdded()) return;
                progress.hideProgress();
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadLanguage() {
        // Sets the process-wide default locale and updates the resources, which affects strings
        // loaded afterwards.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }
}
