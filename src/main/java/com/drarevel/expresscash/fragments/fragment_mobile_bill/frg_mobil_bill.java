/*
 * Shows a mobile bill screen with four provider cards and a back toolbar, and hands each tap to a
 * listener that the host supplies through setListener. onCreateView applies the saved language
 * before it inflates the layout. init then binds the views and reads the user's token and id.
 * Last, the stored privilege keys are scanned, and any card whose privilege reads "false" is
 * hidden. The itemClick listener must be set before any tap, because every click handler calls it
 * without checking for null.
 */
package com.drarevel.expresscash.fragments.fragment_mobile_bill;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.api;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_mobil_bill extends Fragment {

    private CardView vod_bill,orange_bill,etislat_kh,we_bill;
    Toolbar toolbar;

    TextView t_credit;
    String token,userID,credit,Turn,serviceID;
    api api;
    SharedPreferences preferences;
    Progress p;

    Locale locale;

    itemClick itemClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings and drawables resolve against the stored
        // language rather than the previous locale.
        loadLanguage();

        View rootView = inflater.inflate(R.layout.frg_mobile_bill, container, false);
        init(rootView);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.backMain();
            }
        });

        vod_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.onItemClick_Vodbill();
            }
        });

        orange_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.onItemClick_Orangebill();
            }
        });

        etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.onItemClick_Etislatkh();
            }
        });

        we_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.onItemClick_We();
            }
        });

        ArrayList<String> list = getListFromPreference();


        // Hide the bill services the user has no privilege for
        for (int i = 0; i < list.size(); i++){
            // Turn is the string p returns for this privilege key. Only the exact value "false"
            // hides a card, so any other value, or a key whose digits match no case, leaves the
            // cards shown.
            Turn = p.getString(list.get(i));

            // Keeps only the digits of the key, so a key such as "srv109" yields "109" and selects
            // the we_bill card. A key with no digits yields "" and matches nothing.
            serviceID = list.get(i).replaceAll("[^0-9]","");

            if (serviceID.equals("4") && Turn.equals("false")){
                vod_bill.setVisibility(View.GONE);

            }else if (serviceID.equals("5")&& Turn.equals("false")){
                orange_bill.setVisibility(View.GONE);

            }else if (serviceID.equals("6")&& Turn.equals("false")){
                etislat_kh.setVisibility(View.GONE);

            }else if(serviceID.equals("109")&& Turn.equals("false")){
                we_bill.setVisibility(View.GONE);
            }

        }

        return rootView;
    }

    private void init(View rootview) {
        p = new Progress(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);

        t_credit = rootview.findViewById(R.id.creditUser);
        // Missing entries fall back to "0" for both token and id, and these are passed to the
        // credit lookup unchanged.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        api = new api(getActivity());
        credit = api.getCredit(userID,token,t_credit);


        vod_bill = rootview.findViewById(R.id.relative_vod_bill);
        orange_bill = rootview.findViewById(R.id.relative_orange_bill);
        etislat_kh = rootview.findViewById(R.id.frg_etislat_bill_kh);
        we_bill = rootview.findViewById(R.id.frg_we_bill);
        toolbar = rootview.findViewById(R.id.toolbar_mobileBills);

        // Any code other than "en", including the default "ar", gets the right-pointing arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


    }

    private void loadLanguage() {

        // Sets both the JVM default locale and the resources configuration, so later resource
        // lookups use the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Reads the language code from the "lang" preferences and falls back to "ar" when none is
     * stored. It goes through getActivity(), so the fragment must be attached.
     */
    private String getLangCode(){
        return getActivity().getSharedPreferences("lang",getActivity().MODE_PRIVATE)
                    .getString("key_lang","ar");

    }

    /**
     * Stores the callback used by every click handler. It must be called before the view is
     * tapped, since the handlers do not check for null.
     */
    public void setListener( com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_mobil_bill.itemClick itemClick){
        this.itemClick = itemClick;

    }


    /**
     * Callbacks for the four bill cards and the toolbar's back navigation. The host decides what
     * each one opens.
     */
    public interface itemClick{
        public void onItemClick_Vodbill();
        public void onItemClick_Orangebill();
        public void onItemClick_Etislatkh();
        public void onItemClick_We();
        public void backMain();

    }

    /**
     * Copies the stored privilege key set into a list, or returns an empty list when nothing is
     * stored. Set order is not defined, so the list order carries no meaning.
     */
    public  ArrayList<String> getListFromPreference(){

        Set<String> set = getActivity().getSharedPreferences("pref_privilage" ,getActivity().MODE_PRIVATE)
                    .getStringSet("arr_priviliage", null);
        ArrayList<String> ary = new ArrayList<>();

        if (set != null) {
            ary = new ArrayList<String>(set);
        }
        return ary;

    }

}
