/*
 * Lets the user pick a from date and a to date, both starting at today, and opens NewReports with
 * those dates plus the stored user id and token. onCreateView applies the saved language and
 * inflates the layout. It then runs init to find the views and read preferences, and attaches the
 * toolbar and button listeners. No request is made here. The dates are formatted as month-day-year
 * strings and handed on as intent extras.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.NewReports;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;

import java.util.Calendar;
import java.util.Locale;

public class frg_new_report extends Fragment {

    RecyclerView recyclerView;
    Toolbar toolbar;
    DatePicker from, to;
    Button show_report;
    SharedPreferences preferences;
    /**
     * datefrom and dateto are rebuilt on each click; token and userID hold "0" when the preference
     * keys are missing.
     */
    String token,userID,datefrom,dateto;
    Locale locale;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, Bundle savedInstanceState) {
        // This runs before inflation so the layout picks up the saved locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_new_report, container, false);

        init(view);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });



        show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline device gets a toast and no navigation.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    Integer year = from.getYear();
                    // DatePicker months count from 0, hence the +1 below.
                    Integer month = from.getMonth();
                    Integer day = from.getDayOfMonth();
                    // Evaluation runs left to right, so month+1 is added as numbers before any
                    // concatenation: month index 0, day 9 and year Y give "1-9-Y", the same shape
                    // as dateto.
                    datefrom =String.valueOf(month+1+"-"+day+"-"+year);

                    Integer year1 = to.getYear();
                    Integer month1 = to.getMonth();
                    Integer day1 = to.getDayOfMonth();
                    dateto =String.valueOf(month1+1)+"-"+day1+"-"+year1;

                    Intent intent = new Intent(getActivity(), NewReports.class);
                    intent.putExtra("userID",userID);
                    intent.putExtra("token",token);
                    // The dates travel under "_new" keys, which differ from the "dateto" and
                    // "datefrom" keys frg_report_process sends to showReports.
                    intent.putExtra("dateto_new",dateto);
                    intent.putExtra("datefrom_new",datefrom);

                    startActivity(intent);
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }


    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_newReport);
        show_report = view.findViewById(R.id.Show_reports);
        from =(DatePicker) view.findViewById(R.id.from);
        to =(DatePicker) view.findViewById(R.id.to);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");



        // Any language code other than "en" gets the right-pointing arrow.
        if(getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Both pickers start at the current date; a null listener means changes aren't observed,
        // and the values are read only on click.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        from.init(mYear, mMonth, mDay, null);

            Calendar c1 = Calendar.getInstance();
        int mYear1 = c1.get(Calendar.YEAR);
        int mMonth1 = c1.get(Calendar.MONTH);
        int mDay1 = c1.get(Calendar.DAY_OF_MONTH);

        to.init(mYear1, mMonth1, mDay1, null);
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
        return text;
    }
}
