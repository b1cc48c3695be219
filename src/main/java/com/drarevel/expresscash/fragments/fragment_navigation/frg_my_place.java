/*
 * Reads the device's last known location when the button is tapped and shows it as "lat, lng". The
 * argument "k" picks the mode once in onCreateView. In "sendPlace" mode the button sends the
 * coordinates to the server; in any other mode it opens a map app at them. Location permission is
 * requested on the tap when missing. The back icon restarts Home in a fresh task.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Model2.SystemServices.Location.ModelSendLocation;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The device's current location. For "sendPlace" (argument "k") the button sends it to the
 * server as the agent's place; for "nearPosition" it opens the device's map app there.
 */
public class frg_my_place extends Fragment {

    Toolbar toolbar;
    TextView text;
    Button button;
    Progress progress;
    String token, userID;
    boolean send;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_my_place, container, false);
        toolbar = view.findViewById(R.id.toolbar_place);
        text = view.findViewById(R.id.place_text);
        button = view.findViewById(R.id.place_button);
        // getArguments() must not be null. Any value of k other than "sendPlace", including a
        // missing one, selects the map mode.
        send = "sendPlace".equals(getArguments().getString("k"));
        // Title and button label both follow the mode chosen on the line above.
        toolbar.setTitle(send ? R.string.tile_send_place : R.string.tile_nearest);
        button.setText(send ? R.string.lbl_send : R.string.lbl_show);
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the task restarts Home instead of popping this fragment.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progress = new Progress(getActivity());
        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without fine-location permission the tap only requests it (request code 700) and
                // returns. The location is read on a later tap, once permission has been granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 700);
                    return;
                }
                LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Uses the last fix cached by GPS and falls back to the network provider. No new
                // fix is requested, so the result can be old or missing.
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null)
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // When neither provider has a cached fix, the agent sees a toast and nothing else
                // happens.
                if (location == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_location), Toast.LENGTH_LONG).show();
                    return;
                }
                String lat = String.valueOf(location.getLatitude()), lng = String.valueOf(location.getLongitude());
                // The coordinates are shown before either action, whatever the mode.
                text.setText(lat + ", " + lng);
                // Map mode opens a geo: URI, for example geo:30.1,31.2, with any app that handles
                // it. The connectivity check applies only to send mode.
                if (!send)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng)));
                else if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                    sendPlace(lat, lng);
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    private void sendPlace(String lat, String lng) {
        // The progress is hidden in both callbacks of the request.
        progress.showProgress(false);
        // The server call takes token before userID and longitude before latitude, the reverse of
        // this method's parameter order.
        Service.getService().creatRetrofite().sendMyLocation(token, userID, lng, lat).enqueue(new Callback<ModelSendLocation>() {
            @Override
            public void onResponse(Call<ModelSendLocation> call, Response<ModelSendLocation> response) {
                progress.hideProgress();
                // Success needs the status "saved", matched case-insensitively. A null body or any
                // other status gives the generic error toast.
                if (response.body() != null && "saved".equalsIgnoreCase(response.body().getStatus()))
                    Toast.makeText(getActivity(), getResources().getString(R.string.doneSend), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ModelSendLocation> call, Throwable t) {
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
