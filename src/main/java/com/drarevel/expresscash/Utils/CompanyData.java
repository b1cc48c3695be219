package com.drarevel.expresscash.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CompanyData {

    private SharedPreferences preferences;

    public CompanyData(Context context) {
        preferences = context.getSharedPreferences("company_data", Context.MODE_PRIVATE);
    }

    public void createCompanyData(String phone, String message) {
        preferences.edit().putString("phone_print", phone).apply();
        preferences.edit().putString("MessageToPrint", message).apply();
    }
}
