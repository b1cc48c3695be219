/*
 * Sets the JVM default locale and this activity's resources to the language saved under "key_lang"
 * (or "ar" when none is saved) straight after super.onCreate, so a subclass that calls
 * super.onCreate before setContentView inflates its layout in that language.
 */
package com.drarevel.expresscash.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Applies the saved language before the subclass sets its layout, as the screens' own
 * loadLanguage does.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
    }

    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences code = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return code.getString("key_lang", "ar");
    }
}
