/*
 * Lets the user pick a start and end date, both preset to today, then opens ReturnedReports with
 * those dates and the stored user id and token as intent extras. Each date is formatted as
 * month-day-year with a one-based month and no zero padding. The click is handled only when
 * AppStatus reports the device online; otherwise a toast is shown. Locale and toolbar arrow come
 * from the "lang" preferences, as in the report screen.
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
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.ReturnedReports;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;

import java.util.Calendar;
import java.util.Locale;

public class frg_returned_reports extends Fragment {

    DatePicker from,to;
    Toolbar toolbar;
    Button show_report;
    /**
     * Both dates are rebuilt from the pickers on every click, so they always match what is on
     * screen at that moment.
     */
    String datefrom;
    String dateto;
    SharedPreferences preferences;
    String token,userID;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        loadLanguage();
        View view = inflater.inflate(R.layout.frg_returned_reports, container, false);

        init(view);
        onClick();

        return view;
    }

    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar_newReport);
        show_report=view.findViewById(R.id.Show_reports);
        from=view.findViewById(R.id.from);
        to =view.findViewById(R.id.to);
        // Missing keys default to "0", which is passed on unchanged in the intent extras.
        preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        // init toolbar
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // init Date

        Calendar calendar = Calendar.getInstance();
        // Calendar and DatePicker both count months from zero, so the month goes in unchanged; the
        // null listener means picker changes are only read when the button is clicked.
        int mYear_from = calendar.get(Calendar.YEAR);
        int mMonth_from = calendar.get(Calendar.MONTH);
        int mDay_from = calendar.get(Calendar.DAY_OF_MONTH);
        from.init(mYear_from, mMonth_from, mDay_from ,null);


        // A second Calendar instance gives the same current date, so both pickers start on the
        // same day.
        Calendar calendar_to = Calendar.getInstance();
        int mYear_to = calendar_to.get(Calendar.YEAR);
        int mMonth_to = calendar_to.get(Calendar.MONTH);
        int mDay_to = calendar_to.get(Calendar.DAY_OF_MONTH);
        to.init(mYear_to, mMonth_to, mDay_to ,null);
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toHome = new Intent(getActivity(), Home.class);
                toHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(toHome);
            }
        });

        show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    //###########date from ###############

                            Integer y = from.getYear();
                            // getMonth is zero-based, which is why one is added when formatting.
                            Integer m = from.getMonth();
                            Integer day = from.getDayOfMonth();

                            // m+1 is evaluated as integer addition before the string joins begin,
                            // so month index 2 and day 5 give "3-5-" followed by the year.
                            datefrom = String.valueOf(m+1 + "-"+ day + "-" + y);

                    //###########date to ###############

                            Integer y2 = to.getYear();
                            Integer m2 = to.getMonth();
                            Integer day2 = to.getDayOfMonth();

                            // Same format as the start date, built with explicit String.valueOf;
                            // single-digit months and days are not padded.
                            dateto = String.valueOf(m2+1) + "-"+ (day2) + "-" + y2;

                    // ReturnedReports receives its inputs under the keys "userID", "token",
                    // "dateto_new" and "datefrom_new".
                    Intent intent =new Intent(getActivity(), ReturnedReports.class);
                    intent.putExtra("userID" ,  userID);
                    intent.putExtra("token" , token);
                    intent.putExtra("dateto_new" , dateto);
                    intent.putExtra("datefrom_new" , datefrom);
                    startActivity(intent);

                    } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs before inflation in onCreateView so that the layout's strings resolve in the stored
     * language.
     */
    private void loadLanguage() {

        String languageCode = getLangCode();
        locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Defaults to "ar"; any code other than "en" makes init show the right-pointing arrow.
     */
    private String getLangCode(){
        SharedPreferences preferencesLang = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferencesLang.getString("key_lang","ar");
    }

}
