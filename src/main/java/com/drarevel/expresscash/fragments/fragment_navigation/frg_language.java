/*
 * Lets the user switch the app between Arabic and English. On view creation the saved code is
 * applied to the resources, the matching radio button is checked and the toolbar arrow is set.
 * Pressing the done button stores the chosen code under "key_lang" in the "lang" preferences and
 * returns to Home. Other screens read that same key when they build their views.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;

import java.util.Locale;

public class frg_language extends Fragment {
    Toolbar toolbar;
    RadioButton arabic,english;
    Button done;
    RadioGroup radioGroup;
    Locale locale;

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         // Applied before inflation so that this screen's own strings already use the saved
         // language.
         loadLanguage();
        View view  = inflater.inflate(R.layout.frg_choose_language,container,false);
        SharedPreferences preferences  = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        // The default "ar" must match the default in getLangCode(), or the radio state and the
        // resources could disagree when nothing has been stored.
        String lang =preferences.getString("key_lang","ar");
        toolbar = view.findViewById(R.id.toolbar_chooseLang);
        radioGroup = view.findViewById(R.id.radioGroup);
        arabic = view.findViewById(R.id.lang_arabic);
        english = view.findViewById(R.id.lang_english);
        done = view.findViewById(R.id.done_chang_lang);

        // For any stored value other than "en" or "ar", neither branch runs, so the radio buttons
        // keep their layout defaults.
        if (lang.equals("en")){
            arabic.setChecked(false);
            english.setChecked(true);
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else if (lang.equals("ar")){
            arabic.setChecked(true);
            english.setChecked(false);
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId() returns -1 when nothing is checked. In that case
                // neither branch saves anything, yet Home is still started.
                int select =radioGroup.getCheckedRadioButtonId();
                if (select==R.id.lang_english){
                    saveLanguage("en");
                    Toast.makeText(getActivity(),getResources().getString(R.string.done_change),Toast.LENGTH_SHORT).show();
                }else if (select==R.id.lang_arabic){
                    saveLanguage("ar");
                    Toast.makeText(getActivity(),getResources().getString(R.string.done_change),Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the next getLangCode() call already sees the new value.
     */
    private void saveLanguage(String lang) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_lang", lang);
        editor.apply();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void loadLanguage() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // On API 17 and up, setLocale is used on a lowercased code; below that, the deprecated
        // locale field is assigned directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLocale(new Locale(getLangCode().toLowerCase())); // API 17+ only.
        else
            conf.locale = new Locale(getLangCode());

        // The configuration object returned by getResources() is changed in place and then pushed
        // back, so the locale switch applies to these resources.
        res.updateConfiguration(conf, dm);
    }
    private String getLangCode() {
        SharedPreferences preferences1 = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        String lang = preferences1.getString("key_lang","ar");
        return lang;
    }
}
