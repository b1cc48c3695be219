/*
 * Collects a date range and a transaction type, then opens showReports with them and with the
 * stored user id and token. onCreateView applies the stored language, inflates the layout and runs
 * init for the back button and preferences. It fills the type spinner with three localized labels,
 * sets both date pickers to today and wires the show button. The chosen label becomes a numeric
 * type id only when the button is clicked, by comparing it against the same string resources; the
 * spinner's selection callbacks do nothing. setListener and the ClickItem interface let another
 * object attach a callback to the fragment.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.showReports;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class frg_report_process extends Fragment implements Spinner.OnItemSelectedListener {

    Toolbar toolbar;
    ImageView back;
    SharedPreferences preferences;
    String userID, token;
    Locale locale;
    ProgressDialog progressDialog;
    DatePicker from, to;
    Button show_det;
    String datefrom, dateto;
    ArrayList<String> res_arrayList;
    String[] type_arrayList;
    ClickItem listener;
    ArrayList<String> res_id;
    /**
     * Starts at 0 and keeps its last value between clicks; the click handler sets it to 3, 2 or 1
     * from the spinner label.
     */
    int type_id;
    ArrayList arr;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_report_process, container, false);
        init(view);

        // The spinner shows the labels in this order, but the click handler matches by text, not
        // position, so the order does not change the ids sent.
        arr = new ArrayList();
        arr.add(getResources().getString(R.string.subtract));
        arr.add(getResources().getString(R.string.add));
        arr.add(getResources().getString(R.string.all));


        type_arrayList = new String[]{getResources().getString(R.string.subtract), getResources().getString(R.string.add), getResources().getString(R.string.all)};

        final Spinner spin = (Spinner) view.findViewById(R.id.type_spin);
        // The listener is this fragment, and its selection callbacks are empty.
        spin.setOnItemSelectedListener(this);
        spin.setAdapter(new CustomSpinnerAdapter(getActivity(), arr));

        res_arrayList = new ArrayList<>();
        res_id = new ArrayList<>();

        from = (DatePicker) view.findViewById(R.id.from);
        to = (DatePicker) view.findViewById(R.id.to);
        show_det = (Button) view.findViewById(R.id.Show_det);

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // Both pickers start at today's date with no change listener; their values are read only
        // when the button is clicked.
        from.init(mYear, mMonth, mDay, null);

        Calendar c1 = Calendar.getInstance();
        int mYear1 = c1.get(Calendar.YEAR);
        int mMonth1 = c1.get(Calendar.MONTH);
        int mDay1 = c1.get(Calendar.DAY_OF_MONTH);

        to.init(mYear1, mMonth1, mDay1, null);

        show_det.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Logs the value left from the previous click, or 0 on the first click.
                    Log.e("***type", type_id + "");

                    Integer year = from.getYear();
                    Integer month = from.getMonth();
                    Integer day = from.getDayOfMonth();
                    // month + 1 is added as numbers before the strings are joined; DatePicker
                    // months start at 0, so month index 11, day 3 and year Y give "12-3-Y".
                    datefrom = String.valueOf(month + 1 + "-" + day + "-" + year);


                    // Labels map to ids as subtract 3, add 2 and all 1; if no label matches,
                    // type_id keeps its previous value.
                    if (spin.getSelectedItem().equals(getResources().getString(R.string.subtract))) {
                        type_id = 3;
                    } else if (spin.getSelectedItem().equals(getResources().getString(R.string.add))) {
                        type_id = 2;
                    }

                    else if (spin.getSelectedItem().equals(getResources().getString(R.string.all))) {
                        type_id = 1;
                    }


                    Log.e("**type", type_id + "");

                    Integer year1 = to.getYear();
                    Integer month1 = to.getMonth();
                    Integer day1 = to.getDayOfMonth();
                    dateto = String.valueOf(month1 + 1) + "-" + day1 + "-" + year1;

                    Intent intent = new Intent(getActivity(), showReports.class);
                    intent.putExtra("userID",userID);
                    intent.putExtra("token",token);
                    intent.putExtra("dateto", dateto);
                    intent.putExtra("datefrom", datefrom);
                    intent.putExtra("typeID", type_id);
                    // resid carries the user's own id as a string, the same value sent as userID.
                    intent.putExtra("resid", userID+"");

                    startActivity(intent);
                }
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();



            }
        });
        return view;
    }


    private void loadLanguage()

    {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * A missing "key_lang" yields "ar"; the code is logged at error level on each call.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String text = preferences.getString("key_lang", "ar");
        Log.e("**code", text);

        return text;
    }


    private void init(View view) {
        // The toolbar gets no navigation listener here; the back ImageView handles leaving the
        // screen.
        toolbar = (Toolbar) view.findViewById(R.id.reporttoolbar);
        back = (ImageView) view.findViewById(R.id.back_process);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getActivity());
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");


        // Back opens Home by starting an activity rather than popping this fragment.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    /**
     * Replaces any earlier ClickItem, and passing null clears it.
     */
    public void setListener(ClickItem listener) {
        this.listener = listener;
    }


    public interface ClickItem {
        public void clickreports();
    }

    /**
     * The selection is read from the spinner when the button is clicked, so nothing is tracked
     * here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }




}
