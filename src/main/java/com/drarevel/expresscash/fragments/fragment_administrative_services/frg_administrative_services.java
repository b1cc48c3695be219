/*
 * Shows a list of administrative service rows and hides the ones the stored privileges turn off,
 * after first applying the saved language. The privilege keys come from a string set in the
 * "pref_privilage" preferences. The digits in each key give a service id, and the value stored
 * under that key is read through Progress.getString. Each row sends its tap to the
 * Click_adminstrative listener, which must be set with setListener before any tap. The toolbar's
 * navigation icon starts Home.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_administrative_services extends Fragment {

    /**
     * The twelve service rows, bound by id in init. Each is tied to exactly one callback of
     * Click_adminstrative.
     */
    LinearLayout passport,family_restriction,extract_a_success_statement,Commercial_Register_Extractor,mechanical_death_certificate,
            mechanical_divorce_certificate,external_documentation_of_mechanized_birth_certificates,National_ID_card,
            national_ID_card_Development_of_an_Alexandrian,first_birth_certificate,mechanical_birth_certificate,mechanical_marriage_certificate;
    Locale locale;
    Toolbar toolbar;
    /**
     * Scratch values for the privilege loop. Turn holds the stored value of the current key and
     * serviceID holds that key's digits, and both are overwritten on every pass.
     */
    String Turn,serviceID;
    Progress progress;
    Click_adminstrative itemClick;
    /**
     * One callback per service row. The fragment only reports which row was tapped and leaves the
     * response to whoever implements this.
     */
    public interface Click_adminstrative{
    void click_TravelPermit();
    void click_family_restrication();
    void click_extract_success_report();
    void click_commerical_reg_extract();
    void click_nationaID();
    void external_doc();
    void click_ID_Alex();
    void click_firstBirth();
    void click_mechnicalBirth();
    void click_marriage();
    void click_divorce();
    void click_Death_certificate();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings and resources resolve in the saved language
        // rather than the previous one.
        loadLanguage();
        View rootView=inflater.inflate(R.layout.frg_adminstrative_services,container,false);
        init(rootView);
        progress = new Progress(getActivity());
        // An empty list when no set has been saved, in which case the loop does nothing and every
        // row stays visible.
        ArrayList<String> myList=getListFromPreference();
        // Hide each service whose stored privilege flag is "false"
        for (int i=0;i<myList.size();i++){
            Log.e("** arr",myList.get(i));
            // Reads the value stored under the full key, not just its digits, so the key itself
            // must be what was saved.
            Turn=progress.getString(myList.get(i));
            // Drops every non-digit character and joins the digits that remain. For example, a key
            // such as "priv_11" becomes "11" and hides the passport row. Digits scattered in a key
            // join together, so "a1b2" becomes "12".
            serviceID=myList.get(i).replaceAll("[^0-9]","");
            // A row is hidden only when the stored value is exactly "false". Any other value
            // leaves it visible. Ids without a branch here hide nothing.
            if(serviceID.equals("11") && Turn.equals("false")){
                passport.setVisibility(View.GONE);
            }  else if (serviceID.equals("12") && Turn.equals("false")){
                Commercial_Register_Extractor.setVisibility(View.GONE);
            }
            else if(serviceID.equals("13") && Turn.equals("false")){
                mechanical_death_certificate.setVisibility(View.GONE);
            } else if(serviceID.equals("14") && Turn.equals("false")){
                mechanical_divorce_certificate.setVisibility(View.GONE);
            } else if(serviceID.equals("15") && Turn.equals("false")){
                external_documentation_of_mechanized_birth_certificates.setVisibility(View.GONE);
            } else if(serviceID.equals("16") && Turn.equals("false")){
                extract_a_success_statement.setVisibility(View.GONE);
            }
            else if(serviceID.equals("17") && Turn.equals("false")){
                family_restriction.setVisibility(View.GONE);
            }
            else if(serviceID.equals("18") && Turn.equals("false")){
                first_birth_certificate.setVisibility(View.GONE);
            }
            else if(serviceID.equals("19") && Turn.equals("false")){
                mechanical_marriage_certificate.setVisibility(View.GONE);
            }
            else if(serviceID.equals("20") && Turn.equals("false")){
                mechanical_birth_certificate.setVisibility(View.GONE);
            }
            else if(serviceID.equals("21") && Turn.equals("false")){
                National_ID_card.setVisibility(View.GONE);
            }

            else if(serviceID.equals("22") && Turn.equals("false")){
                national_ID_card_Development_of_an_Alexandrian.setVisibility(View.GONE);
            }
        }
        // Listeners are set on hidden rows as well, but a GONE view takes no taps. Each handler
        // calls itemClick directly, so a tap with no listener set throws a NullPointerException.
        passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_TravelPermit();

            }
        });
        family_restriction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_family_restrication();

            }
        });
        extract_a_success_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_extract_success_report();
            }
        });
        Commercial_Register_Extractor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_commerical_reg_extract();
            }
        });
        National_ID_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_nationaID();
            }
        });
        external_documentation_of_mechanized_birth_certificates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.external_doc();
            }
        });

        national_ID_card_Development_of_an_Alexandrian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_ID_Alex();
            }
        });
        first_birth_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_firstBirth();
            }
        });
        mechanical_birth_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_mechnicalBirth();
            }
        });
        mechanical_marriage_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_marriage();
            }
        });
        mechanical_divorce_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_divorce();
            }
        });
        mechanical_death_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.click_Death_certificate();
            }
        });

        return rootView;
    }

    /**
     * Binds every row field, so it must run before the privilege loop and the listener setup in
     * onCreateView use them.
     */
    private void init(View v) {
        passport=(LinearLayout)v.findViewById(R.id.passport);
        family_restriction=(LinearLayout)v.findViewById(R.id.family_restriction);
        extract_a_success_statement=(LinearLayout)v.findViewById(R.id.extract_a_success_statement);
        Commercial_Register_Extractor=(LinearLayout)v.findViewById(R.id.Commercial_Register_Extractor);
        National_ID_card=(LinearLayout)v.findViewById(R.id.National_ID_card);
        external_documentation_of_mechanized_birth_certificates=(LinearLayout)v.findViewById(R.id.external_documentation_of_mechanized_birth_certificates);
        national_ID_card_Development_of_an_Alexandrian=(LinearLayout)v.findViewById(R.id.national_ID_card_Development_of_an_Alexandrian);
        first_birth_certificate=(LinearLayout)v.findViewById(R.id.first_birth_certificate);
        mechanical_birth_certificate=(LinearLayout)v.findViewById(R.id.mechanical_birth_certificate);
        mechanical_marriage_certificate=(LinearLayout)v.findViewById(R.id.mechanical_marriage_certificate);
        mechanical_divorce_certificate=(LinearLayout)v.findViewById(R.id.mechanical_divorce_certificate);
        mechanical_death_certificate=(LinearLayout)v.findViewById(R.id.mechanical_death_certificate);
        toolbar=v.findViewById(R.id.toolbar_admins);
        // Only "en" gets the arrow drawable. Any other code, including the default "ar", gets
        // right__arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }
        else toolbar.setNavigationIcon(R.drawable.right__arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Home as a new activity on top of the current one instead of popping this
                // fragment off the back stack.
                Intent intent = new Intent(getActivity(), Home.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Stores the callback used by all twelve row handlers. Call it before the view can be tapped,
     * and calling it again replaces the earlier listener.
     */
    public void setListener(Click_adminstrative sendData) {

        this.itemClick = sendData;
    }
    /**
     * Sets both the JVM default locale and the locale in the resources' configuration. Later
     * resource lookups and locale-sensitive formatting then both follow the saved language code.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    /**
     * Calls getActivity, so the fragment must be attached when this runs. It returns "ar" when no
     * "key_lang" entry has been saved.
     */
    private String getLangCode() {
        SharedPreferences pref = this.getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lang = pref.getString("key_lang", "ar");
        return lang;
    }
    /**
     * Copies the stored set into a new list, whose order follows the set's iteration order. Order
     * doesn't matter to the caller because each key is checked on its own. A missing set gives an
     * empty list, never null.
     */
    public ArrayList<String> getListFromPreference() {
        Set<String> myList;
        SharedPreferences preferences = this.getActivity().getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        myList = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> updateList = new ArrayList<String>();
        if (myList != null) {
            updateList = new ArrayList<String>(myList);

        }
        return updateList;
    }
}
