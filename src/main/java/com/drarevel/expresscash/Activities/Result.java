/*
 * Shows a fixed Arabic success message for a finished operation, and on the exit button sends the
 * user to a follow-up screen. Both steps branch on the same string code read from the "keyR"
 * extra. The click listener reads the fields value, type and title that onCreate filled in. Before
 * the layout is inflated, the locale saved in the "lang" preferences (default "ar") is applied to
 * the app resources.
 */
package com.drarevel.expresscash.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarevel.expresscash.Activities.AirCharge.AirCharge;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeEtisalatMard;
import com.drarevel.expresscash.Activities.AirCharge.ChargeFaka.ChargeVodafoneMard;
import com.drarevel.expresscash.Activities.Channels.ChanelCategory;
import com.drarevel.expresscash.Activities.ChargeCards.ChargeCards;
import com.drarevel.expresscash.Activities.FinancialTransaction.ActiveOrangeMoney;
import com.drarevel.expresscash.Activities.FinancialTransaction.OneCardInquiry;
import com.drarevel.expresscash.Activities.FinancialTransaction.PayEgyptBank;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesCompanies;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_inquire;
import com.drarevel.expresscash.Activities.LandPhone.Land_phone_bill;
import com.drarevel.expresscash.Activities.LandPhone.NewLineLand;
import com.drarevel.expresscash.R;

import java.util.Locale;

public class Result extends AppCompatActivity {
    TextView result;
    Button exit;
    /**
     * Read from "typeR" as an int only for codes "1" and "2", and 0 when the extra is absent. It
     * is passed back to a charge screen under a different key for each of those codes.
     */
    int type;
    /**
     * value holds the "keyR" code that drives both branch chains. title is read from "typeR" as a
     * string only for code "4", so it stays null for every other code.
     */
    String value, title;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //-------------- set Language
        loadLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        result = findViewById(R.id.result);
        exit = findViewById(R.id.exit);

        value = getIntent().getStringExtra("keyR");
        Log.e("** v", value);

        // Codes are compared as strings. A code that no branch names, such as "291" or "292",
        // shows the generic text in the final else. "13", "34", "27", "77", "78" and "79" share
        // that same generic payment text.
        if (value.equals("1")) {
            result.setText("تم الشحن بنجاح");
            // Codes "1" and "2" read "typeR" as an int, while code "4" reads the same key as a
            // string, so the sender must put it with the type that matches the code.
            type = getIntent().getIntExtra("typeR", 0);
        } else if (value.equals("2")) {
            result.setText("تم ارسال كود الشحن بنجاح");
            type = getIntent().getIntExtra("typeR", 0);
        } else if (value.equals("3")) {
            result.setText("تم دفع فاتورة التليفون الارضي بنجاح");
        } else if (value.equals("4")) {
            result.setText("تم دفع فاتورة الانترنت بنجاح");
            title = getIntent().getStringExtra("typeR");
        } else if (value.equals("5")) {
            result.setText("تم دفع فاتورة اتصالات بنجاح");
        } else if (value.equals("6")) {
            result.setText("تم دفع فاتورة أورانج بنجاح");
        } else if (value.equals("7")) {
            result.setText("تم دفع فاتورة فودافون بنجاح");
        } else if (value.equals("90")) {
            result.setText("تم دفع فاتورة أتصالات بنجاح");
        } else if (value.equals("15")) {
            result.setText("تم دفع الفاتورة بنجاح");
        } else if (value.equals("12")) {
            result.setText("تم التحويل بنجاح");
        } else if (value.equals("20")) {
            result.setText("تم دفع الفاتورة بنجاح");
        } else if (value.equals("21")) {
            result.setText("تم شحن الجيجات بنجاح");
        } else if (value.equals("25")) {
            result.setText("تم دفع فاتورة الكهربا بنجاح");
        } else if (value.equals("13") || value.equals("34") || value.equals("27") || value.equals("78") || value.equals("79") || value.equals("77")) {
            result.setText("تم الدفع بنجاح");
        }else if (value.equals("125") || value.equals("126") || value.equals("127")) {
            result.setText("تم دفع الفاتورة بنجاح");
        }
        else {
            result.setText("تم الدفع بنجاح");
        }
        // The listener runs later, so it reads value, type and title as onCreate left them. Codes
        // with a message but no branch here, for example "15", fall through to Home.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if (value.equals("1")) {
                    intent = new Intent(Result.this, AirCharge.class);
                    Log.e("*** type", type + "");
                    // Example: code "1" with typeR 3 reopens AirCharge with extra "key" = 3. Code
                    // "2" hands the same field to ChargeCards as "key_card".
                    intent.putExtra("key", type);
                } else if (value.equals("2")) {
                    intent = new Intent(Result.this, ChargeCards.class);
                    intent.putExtra("key_card", type);
                } else if (value.equals("3")) {
                    intent = new Intent(Result.this, Land_phone_bill.class);
                } else if (value.equals("4")) {
                    intent = new Intent(Result.this, Internet_bills_inquire.class);
                    intent.putExtra("title", title);
                    // ServiceID is copied from this activity's own intent, so code "4" relies on
                    // the sender having put it there along with "typeR".
                    intent.putExtra("ServiceID", getIntent().getStringExtra("ServiceID"));
                } else if (value.equals("5")) {
                    // Codes "5", "6", "7" and "90" all return to Mobile_bills with keyCheck "true"
                    // and the code itself as keyType. Services opens the same screen with keyCheck
                    // "false".
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "5");

                } else if (value.equals("6")) {
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "6");
                } else if (value.equals("7")) {
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "7");

                } else if (value.equals("90")) {
                    intent = new Intent(Result.this, Mobile_bills.class);
                    intent.putExtra("keyCheck", "true");
                    intent.putExtra("keyType", "90");

                } else if (value.equals("20")) {
                    intent = new Intent(Result.this, Home.class);
                } else if (value.equals("21")) {
                    intent = new Intent(Result.this, Home.class);
                } else if (value.equals("12")) {
                    intent = new Intent(Result.this, Home.class);
                } else if (value.equals("25")) {
                    intent = new Intent(Result.this, GeneralFacilitiesCompanies.class);
                } else if (value.equals("77")) {
                    intent = new Intent(Result.this, ActiveOrangeMoney.class);
                } else if (value.equals("79")) {
                    intent = new Intent(Result.this, PayEgyptBank.class);
                } else if (value.equals("27")) {
                    intent = new Intent(Result.this, OneCardInquiry.class);
                } else if (value.equals("78")) {
                    intent = new Intent(Result.this, NewLineLand.class);
                } else if (value.equals("125") || value.equals("126") || value.equals("34")) {
                    intent = new Intent(Result.this, Internet_bills_categories.class);

                } else if (value.equals("127")) {
                    intent = new Intent(Result.this, ChanelCategory.class);
                }else if (value.equals("13")) {
                    intent = new Intent(Result.this, administrative_services.class);
                } else if (value.equals("291")) {
                        intent = new Intent(Result.this, ChargeVodafoneMard.class);
                } else if (value.equals("292")) {
                        intent = new Intent(Result.this, ChargeEtisalatMard.class);
                } else {
                    intent = new Intent(Result.this, Home.class);
                }
                // intent is never null here, because the final else supplies Home for any code not
                // matched above.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    //-------------- set Language
    private void loadLanguage() {
        // Builds a Locale from the saved code, makes it the JVM default, and writes it into the
        // resource configuration so later resource lookups use it.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the private "lang" preferences and returns "ar" when nothing has been
     * saved.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
}
