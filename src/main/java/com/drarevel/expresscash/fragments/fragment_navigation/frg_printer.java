/*
 * Lets the agent choose between the built-in printer and a Bluetooth printer. The choice is saved
 * as "printerType" in the "printer_shared" preferences, where the receipt screens read it when
 * they are created. The radio buttons start from the stored value. Done saves the checked option,
 * shows a toast and restarts Home. Back restarts Home without saving.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;

/**
 * Lets the agent choose the built-in printer ("wireless") or a Bluetooth printer ("bluetooth"),
 * stored under "printerType" in the "printer_shared" preferences that the receipt screens read.
 */
public class frg_printer extends Fragment {
    Toolbar toolbar;
    RadioButton wireless, bluetooth;
    RadioGroup radioGroup;
    Button done;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_choose_printer, container, false);
        final SharedPreferences preferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Here the language only picks the arrow icon; unlike the other screens, no locale is
        // applied.
        String lang = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
        toolbar = view.findViewById(R.id.toolbar_choosePrinter);
        radioGroup = view.findViewById(R.id.radioGroupPrinter);
        wireless = view.findViewById(R.id.printer_wireless);
        bluetooth = view.findViewById(R.id.printer_bluetooth);
        done = view.findViewById(R.id.done_chang_printer);

        toolbar.setNavigationIcon(lang.equals("en") ? R.drawable.arrow : R.drawable.right__arrow);
        // Any stored value other than "bluetooth", including no value at all, checks the built-in
        // option.
        if (preferences.getString("printerType", "wireless").equals("bluetooth"))
            bluetooth.setChecked(true);
        else
            wireless.setChecked(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHome();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anything other than the Bluetooth button maps to "wireless", so only "bluetooth"
                // or "wireless" is ever stored.
                String type = radioGroup.getCheckedRadioButtonId() == R.id.printer_bluetooth ? "bluetooth" : "wireless";
                // apply() writes in the background, and the new value is visible to readers of
                // these preferences at once.
                preferences.edit().putString("printerType", type).apply();
                Toast.makeText(getActivity(), getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                openHome();
            }
        });
        return view;
    }

    private void openHome() {
        // Clearing the task makes Home the only screen, so back from Home does not return here.
        Intent intent = new Intent(getActivity(), Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
