/*
 * Runs one mobile top-up for the service chosen on the previous screen. It checks a phone number
 * and an amount, asks the server for the fees, and shows them in a confirmation dialog. If the
 * user approves, it sends the payment. Fee values from the inquiry response are kept in fields so
 * that pay() and both receipt builders can reuse them, and pay() stores the returned invoice id
 * for the receipts. After a successful payment the user can print on the built-in printer through
 * printReciept2, or over Bluetooth, where printImage() draws a receipt bitmap that
 * printBluetooth() prints on a background thread.
 */
package com.drarevel.expresscash.Activities.AirCharge.ChargeTotal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so the PrinterUtils instance created in assign() can
 * call printImage() back on this activity.
 */
public class AirChargeTotal extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    private EditText editTextPhone, editTextValue;
    private SubmitButton btnEnq;
    private Toolbar toolbar;
    private TextView textTypeCharge;
    /**
     * Fee strings copied from a successful inquiry response. pay() sends them back unchanged and
     * the receipts print TotalAmount, so an inquiry must succeed before pay() runs.
     */
    private String TotalAmount, ServiceCost, Commission, AmountInServiceProvider;
    private SharedPreferences preferences;
    /**
     * token, userID and centerName come from the "userinfo" preferences, each defaulting to "0".
     * phone and amount are read from the inputs only after validation passes.
     */
    private String token, userID, phone, amount;
    private TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    private Button yes, no;
    private Progress progess;
    private Progress progressPrint;
    private Dialog myDialog;
    /**
     * Printer choice read from "printer_shared". print() acts only on "wireless" or "bluetooth".
     */
    private String type = "";
    private PrinterUtils printerUtils;
    /**
     * Set from the payment response's InvoiceId and empty until a payment succeeds.
     */
    private String operationID = "";
    private ImageView imgCompany;
    private String typeCompany;
    private UtilsFunctions utilsFunctions;
    /**
     * Shared Printer instance used for the built-in paper printer.
     */
    private Printer p = Printer.getInstance();
    private String centerName, ServiceID;
    /**
     * Created lazily by getRequestQueue() and stopped in onDestroy().
     */
    private RequestQueue requestQueue;
    /**
     * Guards printBluetooth() so the bitmap is sent to the printer at most once per activity
     * instance.
     */
    private boolean checkIsPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the resources for the saved
        // language.
        loadLanguage();
        setContentView(R.layout.activity_air_charge_total);
        init();
        onClick();
    }

    private void init() {
        editTextPhone = (EditText) findViewById(R.id.airch_total);
        editTextValue = (EditText) findViewById(R.id.val_total);
        btnEnq = (SubmitButton) findViewById(R.id.details_totalCharge);
        toolbar = (Toolbar) findViewById(R.id.toolbar_total_charging);
        textTypeCharge = (TextView) findViewById(R.id.type_charge);
        imgCompany = (ImageView) findViewById(R.id.image_company);

        assign();
    }

    private void assign() {

        progess = new Progress(this);

        // "en" gets the arrow drawable. Any other saved code, including the default "ar", gets
        // right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Needs imgCompany and textTypeCharge, which init() looks up before it calls assign().
        setCompanyData();

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        SharedPreferences pref = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Defaults to "wireless" when no printer type has been saved.
        type = pref.getString("printerType", "wireless");

        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        // Registers this activity so PrinterUtils can reach printImage().
        printerUtils.setListner(this);
    }

    private void setCompanyData() {
        // Only "26", "40" and "41" set the logo, the label and typeCompany. Any other id leaves
        // the views as inflated and typeCompany unset.
        ServiceID = getIntent().getStringExtra("ServiceID");
        switch (ServiceID) {
            case "26":
                imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.vodafone));
                textTypeCharge.setText(getResources().getString(R.string.airChageTotalVod));
                typeCompany = getResources().getString(R.string.airChageTotalVod);
                break;
            case "40":
                imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.orange));
                textTypeCharge.setText(getResources().getString(R.string.airChageTotalOrange));
                typeCompany = getResources().getString(R.string.airChageTotalOrange);
                break;
            case "41":
                imgCompany.setImageDrawable(getResources().getDrawable(R.drawable.etislat));
                textTypeCharge.setText(getResources().getString(R.string.airChageTotalEtislat));
                typeCompany = getResources().getString(R.string.airChageTotalEtislat);
                break;
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirChargeTotal.this, ChargeTotalCategory.class);
                // Opens the category screen with the activities above it removed from the stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnEnq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // The inputs are disabled before validation, so each rejecting branch below
                    // must reset the button and re-enable them.
                    enabledData(false);
                    if (editTextPhone.getText().toString().isEmpty() || editTextValue.getText().toString().isEmpty()) {
                        Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                        btnEnq.reset();
                        enabledData(true);
                        return;

                    } else if (editTextPhone.getText().toString().length() != 11) {
                        Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                        btnEnq.reset();
                        enabledData(true);
                        return;
                    }

                    phone = editTextPhone.getText().toString();
                    amount = editTextValue.getText().toString();

                    // phone and amount must be set first, because the inquiry URL and the later
                    // pay() body read them.
                    inquiry();

                } else {
                    btnEnq.reset();
                    enabledData(true);
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // When the result started by doResult() ends, the button is reset so it can be pressed
        // again.
        btnEnq.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                btnEnq.reset();
            }
        });
    }

    /**
     * The amount travels in the query string, while agent id, key and service id go in the JSON
     * body. On "Success" the fee fields are filled and the confirmation dialog is built; on
     * "Error" the server message is shown or the stored session is cleared.
     */
    private void inquiry() {

        RequestQueue rq = getRequestQueue();
        JSONObject params = new JSONObject();

        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.payment-service.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String resultResponse = response.getString("Response");

                    // A Response value other than "Success" or "Error" makes no UI change here.
                    if (resultResponse.equals("Success")) {

                        btnEnq.doResult(true);
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        boolean BalancePayable = response.getBoolean("BalancePayable");

                        myDialog = new Dialog(AirChargeTotal.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        TextView aresure = (TextView) myDialog.findViewById(R.id.aresure);

                        yes = (Button) myDialog.findViewById(R.id.yes);
                        no = (Button) myDialog.findViewById(R.id.no);
                        // The bill row shows the amount the user typed, while the other three rows
                        // show the server's figures.
                        txt_bill.setText(amount);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commission);
                        txt_serviceCost.setText(ServiceCost);
                        myDialog.show();


                        // When the balance cannot cover the charge, only the relabeled No button
                        // remains, so pay() cannot be reached from this dialog.
                        if (!BalancePayable) {
                            aresure.setVisibility(View.GONE);
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // If the device is offline the dialog stays open, so the user can
                                // tap again once connected.
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // Yes is disabled before pay() so a second tap cannot send a
                                    // second payment from this dialog.
                                    yes.setEnabled(false);
                                    progess.showProgress(false);
                                    myDialog.dismiss();
                                    pay(ServiceID);
                                } else
                                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        // Volley delivers this callback on the main thread, so the Handler is
                        // bound there too. After 300 ms the Runnable shows the dialog again and
                        // re-enables the inputs.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myDialog.show();
                                enabledData(true);
                            }
                        }, 300);


                    } else if (resultResponse.equals("Error")) {
                        btnEnq.doResult(false);
                        enabledData(true);
                        String Message = response.getString("Message");

                        // The comparison is exact, including the trailing space. On a match the
                        // stored token and id are overwritten with "x" and credit with "0" before
                        // Login opens, so the old session values are no longer sent.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(AirChargeTotal.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AirChargeTotal.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnEnq.doResult(false);
                enabledData(true);

                // getClass().equals matches only those exact classes, so subclasses of
                // TimeoutError or ServerError fall into the last branch.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });

        // 20-second timeout with no backoff. With -1 as the retry count, Volley reports the first
        // failure instead of resending.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        rq.add(objectRequest);
    }

    /**
     * Sends the fee figures kept from the inquiry back with the phone number. The progress shown
     * by the Yes handler is hidden on success, on the other error paths and on a parse failure,
     * but not on the invalid-key redirect.
     */
    private void pay(String setViceId) {

        RequestQueue rq = getRequestQueue();

        JSONObject params = new JSONObject();

        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", setViceId);
            params.put("Phone", phone);
            // Sent as an empty string; only the Phone field carries the number typed on this
            // screen.
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", AmountInServiceProvider);
            // The server's EndUserPay value is sent as ActualAmount.
            params.put("ActualAmount", TotalAmount);
            params.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.payment-service.example/api/PaymentMobServices/PayInvoice", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String resultResponse = response.getString("Response");

                    if (resultResponse.equals("Success")) {

                        String Message = response.getString("Message");
                        // Stored before print() so both receipt builders can show it.
                        operationID = response.getString("InvoiceId");
                        progess.hideProgress();

                        Toast.makeText(AirChargeTotal.this, Message, Toast.LENGTH_LONG).show();
                        print();

                    } else if (resultResponse.equals("Error")) {
                        String Message = response.getString("Message");

                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(AirChargeTotal.this, Login.class);
                            // Unlike the inquiry path, this redirect clears the task so the
                            // activity stack starts fresh at Login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            Toast.makeText(AirChargeTotal.this, Message, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.hideProgress();
                Log.e("** err pay", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // Twice the inquiry timeout, again without retries.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        rq.add(objectRequest);
    }


    /**
     * The button styling below must come after show(), because AlertDialog creates its buttons
     * only then and getButton returns null before that.
     */
    private void print() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With any saved type other than these two, Yes closes the dialog and
                        // nothing is printed.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // Hands over to PrinterUtils. printImage() is the callback registered
                            // with it in assign().
                            printerUtils.setBluetooth();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // keyR "50" is what each route to Result from this screen passes.
                        Intent intent = new Intent(AirChargeTotal.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("keyR", "50");
                        startActivity(intent);
                    }
                }).show();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);

        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10-pixel left and right margins keep the two styled buttons apart. One params object is
        // shared by both buttons.
        positiveButtonLL.setMargins(10, 0, 10, 0);

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(positiveButtonLL);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(positiveButtonLL);
    }

    /**
     * Applies the saved language code to the default locale and to this activity's resources.
     */
    private void loadLanguage() {

        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Returns "ar" when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }


    /**
     * Returns a status text. Status 1 prints. Status 0 or 2 shows the error dialog and returns
     * without leaving the screen. Any other status, or an exception, skips the remaining print
     * steps and goes on to Result.
     */
    public String printReciept2() {

        try {
            int printer_status = p.getPaperStatus();

            // 1: ready, 0: out of paper, 2: printer fault
            switch (printer_status) {
                case 1:

                    // Low voltage returns before anything is printed and without showing the error
                    // dialog.
                    if (!p.voltageCheck())
                        return "Low baterry";

                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    String companyName=typeCompany;

                    // Prints the logo first, then the company label, phone, amount, total and
                    // invoice id, each as a separate printText call in this order.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("         " + companyName, true);
                    p.printText("\u0631\u0642\u0645 \u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646           " + phone, true);
                    p.printText("\u0642\u064a\u0645\u0629 \u0627\u0644\u0634\u062d\u0646                   " + amount, true);
                    p.printText("\u0627\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u062a\u0643\u0644\u0641\u0629                 " + TotalAmount, true);

                    // getString on a JSON null yields the text "null", so this skips the invoice
                    // line when the server sent no id.
                    if (!operationID.equals("null"))
                        p.printText("\u0631\u0642\u0645 \u0627\u0644\u0639\u0645\u0644\u064a\u0629 : " + operationID, true);

                    p.printText("--------------------------------", true);
                    p.printText("\u0627\u0644\u0648\u0642\u062a                        " + time, true);
                    p.printText("\u0627\u0644\u062a\u0627\u0631\u064a\u062e                  " + date, true);
                    p.printText("\u0627\u0633\u0645 \u0627\u0644\u0645\u0631\u0643\u0632 : " + centerName, true);
                    p.printText("--------------------------------", true);
                    p.printText("             \u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621", true);
                    // Here the footer phone and site text pass through utilsFunctions.reverse,
                    // while generateImage() draws them unchanged.
                    p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                    p.printText("         " + utilsFunctions.reverse("www.payment-service.example"), true);
                    // Three blank lines end the receipt.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                    break;

                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";

                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
        }
        // Reached after printing, for an unknown status, or after an exception.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "50");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }


    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and prints it. A missing resource
     * or any exception is only logged.
     */
    public void printPhoto(int resId) {

        try {

            Bitmap bpp = BitmapFactory.decodeResource(this.getResources(), resId);
            if (bpp != null) {
                byte[] command = Utils.decodeBitmap(bpp);
                // w holds the bitmap height and h its width, so printImage receives width then
                // height. For example, a bitmap 384 wide and 120 high is passed as 384, 120.
                int w = bpp.getHeight();
                int h = bpp.getWidth();
                p.printImage(command, h, w);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {

            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");

        }

    }

    /**
     * One queue per activity, built on first use with HurlStack and the socket factory from
     * SecureConnection. inquiry() and pay() both reuse it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Toggles only the two inputs. The submit button is handled separately through reset() and
     * doResult().
     */
    private void enabledData(boolean isEnabled) {
        editTextPhone.setEnabled(isEnabled);
        editTextValue.setEnabled(isEnabled);
    }

    /**
     * Builds the Bluetooth receipt as a bitmap as wide as the newimage drawable and 700 pixels
     * high. It then converts the bitmap with convertGreyImg and hands it to printBluetooth().
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {


        Bitmap bpImage = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        final int width = bpImage.getWidth();
        final int height = 700;

        // ARGB_4444 stores 2 bytes per pixel, so a bitmap 384 wide and 700 high takes 537,600
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils textUtils = new TextUtils(canvas, this);
        textUtils.initCanvas(bitmap);

        textUtils.drawImage(width);


        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        String companyName= typeCompany;

        // The title is drawn at size 30 and the rows at 25. Detail rows sit 50 pixels apart from
        // 220 to 370, and the rows after them 40 apart from 420 to 700.
        textUtils.setTextSize(30);
        textUtils.drawTextCenter(companyName, 170);
        textUtils.setTextSize(25);

        textUtils.drawTextRight("\u0631\u0642\u0645 \u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646 : " + phone, 220);
        textUtils.drawTextRight("\u0642\u064a\u0645\u0629 \u0627\u0644\u0634\u062d\u0646 : " + amount, 270);
        textUtils.drawTextRight("\u0627\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u062a\u0643\u0644\u0641\u0629 : " + TotalAmount, 320);
        textUtils.drawTextRight("\u0631\u0642\u0645 \u0627\u0644\u0639\u0645\u0644\u064a\u0629 : " + operationID, 370);


        textUtils.drawTextCenter("-----------------------------------------", 420);
        textUtils.drawTextRight("\u0627\u0644\u0648\u0642\u062a : " + time, 460);
        textUtils.drawTextRight("\u0627\u0644\u062a\u0627\u0631\u064a\u062e : " + date, 500);
        textUtils.drawTextRight("\u0627\u0633\u0645 \u0627\u0644\u0645\u0631\u0643\u0632 : " + centerName, 540);
        textUtils.drawTextCenter("-----------------------------------------", 580);
        textUtils.drawTextCenter("\u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621", 620);
        textUtils.drawTextCenter(Info.phone_print, 660);
        textUtils.drawTextCenter("www.payment-service.example", 700);

        Bitmap resultBitmap = printerUtils.convertGreyImg(bitmap);

        printBluetooth(resultBitmap);

    }


    /**
     * Prints on an io thread and sleeps 12 seconds there, so the main thread stays free. Then, on
     * the main thread, it hides progressPrint and opens Result. progressPrint must already exist,
     * which printImage() ensures.
     */
    private void printBluetooth(final Bitmap bitmap) {


        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // A second call skips printing and the wait, but still hides the progress and
                // opens Result.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmap);

                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {

                progressPrint.hideProgress();

                Intent intent = new Intent(AirChargeTotal.this, Result.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("keyR", "50");
                startActivity(intent);
            }
        });

    }

    /**
     * PrinterUtils callback. It shows a progress dialog that printBluetooth() later hides, then
     * builds and prints the receipt.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        progressPrint = new Progress(this);
        progressPrint.showProgress(true);

        generateImage();

    }

    /**
     * Stops the queue if one was created, so its dispatchers stop running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }

        try {
            // unbindService throws when the connection is not bound, so the failure is caught and
            // only logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, so the call is wrapped and the failure only logged.
            unregisterReceiver(PrinterUtils.myDevice);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
