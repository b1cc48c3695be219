/*
 * Runs one mobile top-up sale from start to finish. On start it loads the offered charge amounts
 * into a spinner. When the user submits an 11-digit phone number, enquiry asks the server for an
 * invoice for the selected amount and shows its costs in a confirmation dialog; confirming calls
 * pay. After a successful payment the user can print a receipt, either straight to the built-in
 * "wireless" printer or as a bitmap sent over Bluetooth once PrinterUtils calls printImage. The
 * phone number, selected entry, invoice amounts and invoice id are kept in fields between these
 * steps, so enquiry must finish before pay, and pay before any print.
 */
package com.drarevel.expresscash.Activities.AirCharge.ChargeFaka;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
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
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.Model2.MardCards.ServiceList;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements InterfacePrinter so that PrinterUtils can reach printImage. assign registers this
 * activity as PrinterUtils' listener, and the Bluetooth receipt path continues from that callback.
 */
public class ChargeOrangeAhsnNas extends AppCompatActivity implements PrinterUtils.InterfacePrinter {

    /**
     * Read from the "userinfo" preferences with "0" as the default. They are sent as AgentId and
     * SecretKey in the enquiry and pay bodies, and userID and token also go to the credit lookup.
     */
    private String token, userID;
    private LinearLayout layoutProgress;
    private CardView layoutCharge;
    private EditText txtPhone;
    /**
     * Shared between steps. amount and cType come from the chosen spinner entry, and phoneNum
     * comes from the text field on submit. valueCharge, ServiceCost, Commision and TotalAmount are
     * copied from the enquiry reply and then reused by pay and by both receipt layouts. centerName
     * comes from preferences.
     */
    private String valueCharge, ServiceCost, Commision, TotalAmount, cType, phoneNum, amount, centerName;
    private Spinner spinnerType;
    private SubmitButton show_details;
    private String operationID;
    private Dialog myDialog;
    private TextView txt_bill, txt_commision, txt_serviceCost, t_credit, txt_totalCost, txt_phone;
    private Button no, yes;
    private SharedPreferences preferences;
    /**
     * Built in step with listTypes in getCardType, so entry i here holds the Amount and Value
     * behind the Key that the spinner shows at position i.
     */
    private ArrayList<ServiceList> serviceListTypes;
    /**
     * Sent as ServiceId in both requests and passed to the Result screen as "keyR".
     */
    private String ServiceID = "376";
    private Printer printer = Printer.getInstance();
    /**
     * Set on the first Bluetooth print job, so printPicCode runs at most once for each instance of
     * this activity, even if printBluetooth is called again.
     */
    private boolean checkIsPrint = false;
    private ArrayList<String> listTypes;
    private UtilsFunctions utilsFunctions;
    private ImageView contact;
    /**
     * Kept as a field because the chooser's click listener in onActivityResult reads the selected
     * entry after the method has returned.
     */
    private String[] Numbers;
    private Toolbar toolbar;
    private PrinterUtils printerUtils;
    /**
     * Created only in printImage and hidden by printBluetooth's subscriber. The other Progress
     * instance covers the network calls.
     */
    private Progress progessPrint;
    private Progress progess;
    /**
     * Printer type from the "printer_shared" preferences, defaulting to "wireless". print reacts
     * only to "wireless" or "bluetooth".
     */
    private String type;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout inflates with the strings of
        // the chosen language.
        loadLanguage();
        setContentView(R.layout.activity_orange_ahsn_nas);

        // The views must be found before onClick attaches listeners to them.
        init();
        onClick();


    }


    private void init() {
        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_item_air_charging);
        show_details = findViewById(R.id.show_details_airCharging);
        t_credit = findViewById(R.id.creditUser);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact = findViewById(R.id.contact);
        // Runs after every view lookup, because it writes into t_credit, txtPhone and toolbar.
        assign();
    }


    private void assign() {
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);
        progess = new Progress(this);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Fills the credit label from the server using the stored agent id and token.
        new api(this).getCredit(userID, token, t_credit);
        SharedPreferences prefs = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = prefs.getString("printerType", "wireless");
        // An optional "phoneN" extra pre-fills the number, for example when the screen is reopened
        // for a known customer.
        String phoneN = getIntent().getStringExtra("phoneN");
        if (phoneN != null) {
            txtPhone.setText(phoneN);
        }


        // Only "en" gets the arrow drawable. Every other code, including the "ar" default, gets
        // right__arrow, so the back arrow matches the reading direction.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // The service list is requested only when online. Offline, a toast is shown and
        // getCardType is never called.
        if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeOrangeAhsnNas.this, CategoryAirCharge.class);
                // Returns to the category screen with CLEAR_TOP and CLEAR_TASK rather than calling
                // finish.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });


        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: connectivity, then a non-empty field, then a length of
                // exactly 11 characters. For example, "0101 234 5678" is 13 characters long and is
                // rejected. Each rejection resets the submit button so it can be pressed again.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (txtPhone.getText().toString().isEmpty()) {
                        Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                        show_details.reset();
                    } else {
                        phoneNum = txtPhone.getText().toString();
                        if (phoneNum.length() != 11) {
                            Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                            show_details.reset();

                        } else {

                            progess.showProgress(false);
                            // The spinner's selected item id is used as the index into
                            // serviceListTypes. amount goes to the invoice request, and cType is
                            // kept for the payment URL.
                            amount = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getAmount();
                            cType = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getValue();

                            enquiry(amount);

                        }
                    }
                } else {
                    show_details.reset();
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // When the button's success or failure animation ends, it returns to its idle state, ready
        // for another submission.
        show_details.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                show_details.reset();
            }
        });


    }


    /**
     * One queue per activity instance. Its HurlStack uses the socket factory from SecureConnection
     * for every request this screen sends.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        }
        return requestQueue;
    }

    private void getCardType() {
        // Every call shares the screen's request queue, which uses the app's SSL socket factory.
        RequestQueue rq = getRequestQueue();

        // A GET with no body. The reply is expected to hold a "ServiceList" array of objects with
        // "Amount", "Key" and "Value" strings.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                "https://paysvc.example/api/InqueryMobServices/Mard/Orange/ServiceList", null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so even an unparsable reply removes the loading view.
                layoutProgress.setVisibility(View.GONE);

                try {

                    // Both lists are recreated on each reply rather than appended to, which keeps
                    // them aligned by index.
                    serviceListTypes = new ArrayList<ServiceList>();
                    listTypes = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ServiceList serviceList = new ServiceList();
                        serviceList.setAmount(jsonObject.getString("Amount"));
                        serviceList.setKey(jsonObject.getString("Key"));
                        serviceList.setValue(jsonObject.getString("Value"));
                        serviceListTypes.add(serviceList);
                        // Only Key is shown to the user. Amount and Value stay in serviceListTypes
                        // for the submit handler.
                        listTypes.add(jsonObject.getString("Key"));
                    }
                    CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(ChargeOrangeAhsnNas.this, listTypes);
                    spinnerType.setAdapter(spinnerAdapter);
                    // The charge card is revealed only after the adapter is set. If parsing
                    // throws, the card is left as it was.
                    layoutCharge.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());

                // Compares exact classes, so subclasses of TimeoutError or ServerError fall
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
                layoutProgress.setVisibility(View.GONE);

            }
        });
        rq.add(stringRequest);
    }

    //enquiry
    private void enquiry(String amount) {
        RequestQueue rq = getRequestQueue();
        // The invoice body carries only the agent credentials and the service id. The amount
        // travels in the query string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();

        }
        String url = "https://paysvc.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String Response = response.getString("Response");
                    // The reply's "Response" field chooses the branch. Only "Success" and "Error"
                    // are handled.
                    if (Response.equals("Success")) {
                        final String message = response.getString("Message");
                        // Starts the button's success animation. onResultEnd then resets the
                        // button while the dialog is open.
                        show_details.doResult(true);

                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // Read before the dialog is built. When false, the confirm button is
                        // hidden after show, so pay can't be reached from this dialog.
                        boolean BalancePayable = response.getBoolean("BalancePayable");
                        // A new dialog is built for every successful enquiry and replaces the
                        // previous one in myDialog.
                        myDialog = new Dialog(ChargeOrangeAhsnNas.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = myDialog.findViewById(R.id.mobileNum);
                        LinearLayout layoutPhone = myDialog.findViewById(R.id.layoutPhone);
                        // The phone row is hidden in the shared dialog layout by default, so this
                        // screen makes it visible to show the number being charged.
                        layoutPhone.setVisibility(View.VISIBLE);

                        no = myDialog.findViewById(R.id.no);
                        yes = myDialog.findViewById(R.id.yes);

                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(phoneNum);


                        myDialog.show();

                        // With no payable balance, only "no" remains, relabelled with the
                        // not-enough-credit message. It still just dismisses the dialog.
                        if (!BalancePayable) {

                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // Disabling the button blocks a second tap before the dialog
                                    // closes. Offline, the dialog stays open and nothing is sent.
                                    yes.setEnabled(false);
                                    progess.showProgress(false);
                                    myDialog.dismiss();
                                    pay();

                                } else {
                                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                            }
                        });
                        // The button's own animation shows the outcome, so the overlay progress is
                        // hidden here.
                        progess.hideProgress();


                    } else if (Response.equals("Error")) {
                        show_details.doResult(false);

                        String message = response.getString("Message");

                        // An exact string match, trailing space included. On a match, the stored
                        // token and user id are overwritten with "x" and credit with "0", and the
                        // Login screen opens.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(ChargeOrangeAhsnNas.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChargeOrangeAhsnNas.this, message, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                    show_details.doResult(false);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                show_details.doResult(false);

                progess.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // Twenty-second timeout with a negative retry count and zero backoff, so Volley does not
        // resend the invoice request. A slow server surfaces as a TimeoutError.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0f));


        rq.add(stringRequest);
    }

    //pay
    private void pay() {
        RequestQueue rq = getRequestQueue();
        // Repeats the amounts exactly as the enquiry reply gave them, together with the number
        // checked on submit.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", valueCharge);
            jsonObject.put("ActualAmount", TotalAmount);
            jsonObject.put("Commission", Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();

        }


        // cType is the "Value" of the spinner entry selected at submit time.
        String url = "https://paysvc.example/api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        String message = response.getString("Message");
                        // Kept for the receipt. printReciept2 leaves out its operation-number line
                        // when this holds the text "null".
                        operationID = response.getString("InvoiceId");
                        progess.hideProgress();
                        Toast.makeText(ChargeOrangeAhsnNas.this, message, Toast.LENGTH_LONG).show();
                        // The print prompt appears only after a successful payment. Every error
                        // branch leaves the user on this screen.
                        print();


                    } else if (Response.equals("Error")) {
                        String message = response.getString("Message");

                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent2 = new Intent(ChargeOrangeAhsnNas.this, Login.class);
                            // Unlike the enquiry branch, this Login launch also clears the task,
                            // so back navigation cannot return to this screen.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);

                        } else {
                            Toast.makeText(ChargeOrangeAhsnNas.this, message, Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // A two-minute timeout with no retries, so a payment request is never resent automatically
        // by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0f));
        rq.add(stringRequest);
    }

    // print receipt on wireless printer
    public String printReciept2() {
        try {
            int status = printer.getPaperStatus();

            switch (status) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    if (!printer.voltageCheck()) {
                        return "Low baterry";
                    }
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    // The logo is printed before the text lines.
                    printPhoto(R.drawable.logo_mobiwire);

                    // Each receipt line is a fixed label followed by a value, with runs of spaces
                    // between them to line up the columns.
                    printer.printText("         " + "\u0627\u0648\u0631\u0627\u0646\u062c \u0627\u062d\u0633\u0646 \u0646\u0627\u064a", true);
                    printer.printText("\u0631\u0642\u0645 \u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646           " + phoneNum, true);
                    printer.printText("\u0642\u064a\u0645\u0629 \u0627\u0644\u0634\u062d\u0646                   " + valueCharge, true);
                    printer.printText("\u0627\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u062a\u0643\u0644\u0641\u0629                 " + TotalAmount, true);
                    // Compared as text because getString was used to read the invoice id.
                    if (!operationID.equals("null"))
                        printer.printText("\u0631\u0642\u0645 \u0627\u0644\u0639\u0645\u0644\u064a\u0629 : " + operationID, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("\u0627\u0644\u0648\u0642\u062a                        " + time, true);
                    printer.printText("\u0627\u0644\u062a\u0627\u0631\u064a\u062e                  " + date, true);
                    printer.printText("\u0627\u0633\u0645 \u0627\u0644\u0645\u0631\u0643\u0632 : " + centerName, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             \u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621", true);
                    // Unlike the labels, the support phone and the site text go through
                    // utilsFunctions.reverse before printing.
                    printer.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                    printer.printText("         " + utilsFunctions.reverse("www.paysvc.example"), true);
                    // Three empty lines end the receipt.
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";

            }

        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // Reached after a completed print, after an unexpected status, or after any exception.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    // dialog print
    private void print() {
        // Asks whether to print. "Yes" either prints directly or starts PrinterUtils' Bluetooth
        // setup, which continues in printImage. "No" goes straight to Result.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Any other printer type does nothing, and the dialog closes with
                                // the user still on this screen.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printerUtils.setBluetooth();

                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Intent intent = new Intent(ChargeOrangeAhsnNas.this, Result.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("keyR", ServiceID);

                                startActivity(intent);
                            }
                        })
                .show();

        // The buttons are looked up after show(), because an AlertDialog creates its buttons only
        // when it is shown.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.white));
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.white));
        positiveButton.setBackgroundResource(R.drawable.button);
        negativeButton.setBackgroundResource(R.drawable.button);


        // Ten-pixel side margins keep the two styled buttons from touching.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        negativeButton.setLayoutParams(params);
        positiveButton.setLayoutParams(params);

    }


    // print image to print
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    //permission Contact
    private void permission_showContact() {
        // Request code 500 is matched in onRequestPermissionsResult. Picker code 1 is matched in
        // onActivityResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 500);
        } else {
            Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(cIntent, 1);
        }
    }


    // load language
    private void loadLanguage() {

        // Sets both the JVM default locale and the resource configuration, so strings and
        // formatting follow the stored language.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }


    // get code language
    private String getLangCode() {
        // Reads the "key_lang" entry of the "lang" preferences. If none is stored, "ar" is used.
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        String code = preferences.getString("key_lang", "ar");
        return code;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // If permission is granted, the contact picker opens. If it is denied or the grant array
        // is empty, the result is only logged.
        if (requestCode == 500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(cIntent, 1);
            } else {
                Log.e("** permision", "can't take it");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the contact picker started with code 1 is handled.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Uri contactData = data.getData();
            // Reads the picked contact's id and checks whether it has any phone number before
            // querying the phone table.
            Cursor c = managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (hasPhone.equalsIgnoreCase("1")) {
                    // Collects every phone number stored for that contact id.
                    Cursor phones = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    String phoneNumber = "";
                    ArrayList<String> Numbers2 = new ArrayList<String>();
                    while (phones.moveToNext()) {
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Numbers2.add(phoneNumber);
                    }
                    phones.close();
                    // several numbers: let the user choose one
                    if (Numbers2.size() >= 2) {
                        Numbers = new String[Numbers2.size()];
                        for (int i = 0; i < Numbers2.size(); i++) {
                            Numbers[i] = Numbers2.get(i);
                        }

                        android.app.AlertDialog.Builder NumbersBuilder = new android.app.AlertDialog.Builder(this);
                        NumbersBuilder.setTitle("Pick a Number");
                        NumbersBuilder.setItems(Numbers, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String sno = Numbers[which];
                                // Spaces are removed, so "010 1234 5678" becomes "01012345678",
                                // which is 11 characters and passes the submit check.
                                sno = sno.replace(" ", "");


                                txtPhone.setText(sno);


                            }
                        });
                        NumbersBuilder.show();

                    } else if (Numbers2.size() == 1) {
                        String number = Numbers2.get(0).toString();
                        number = number.replace(" ", "");

                        txtPhone.setText(number);

                    }

                }

            }
        }
    }


    // generate custom image
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {

        // The canvas takes its width from the newimage drawable and has a fixed height of 700.
        // Text baselines run from 170 to 700 at roughly 40 to 50 pixel steps.
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        Bitmap bitmap = Bitmap.createBitmap(bg.getWidth(), 700, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        TextUtils printDrawer = new TextUtils(canvas, this);
        printDrawer.initCanvas(bitmap);
        printDrawer.drawImage(bitmap.getWidth());

        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        // The title is drawn at size 30 and every other line at size 25.
        printDrawer.setTextSize(30);

        printDrawer.drawTextCenter("\u0627\u0648\u0631\u0627\u0646\u062c \u0627\u062d\u0633\u0646 \u0646\u0627\u0633", 170);

        printDrawer.setTextSize(25);

        printDrawer.drawTextRight("\u0631\u0642\u0645 \u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646 : " + phoneNum, 220);
        printDrawer.drawTextRight("\u0642\u064a\u0645\u0629 \u0627\u0644\u0634\u062d\u0646 : " + valueCharge, 270);
        printDrawer.drawTextRight("\u0627\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u062a\u0643\u0644\u0641\u0629 : " + TotalAmount, 320);
        // Unlike the wireless receipt, the operation line is always drawn here.
        printDrawer.drawTextRight("\u0631\u0642\u0645 \u0627\u0644\u0639\u0645\u0644\u064a\u0629 : " + operationID, 370);
        printDrawer.drawTextCenter("-----------------------------------------", 420);
        printDrawer.drawTextRight("\u0627\u0644\u0648\u0642\u062a" + " : " + time, 460);
        printDrawer.drawTextRight("\u0627\u0644\u062a\u0627\u0631\u064a\u062e" + " : " + date, 500);
        printDrawer.drawTextRight("\u0627\u0633\u0645 \u0627\u0644\u0645\u0631\u0643\u0632 : " + centerName, 540);
        printDrawer.drawTextCenter("-----------------------------------------", 580);
        printDrawer.drawTextCenter("\u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621", 620);
        printDrawer.drawTextCenter(Info.phone_print, 660);
        printDrawer.drawTextCenter("www.paysvc.example", 700);

        // Converted to grey before it is sent to the Bluetooth printer.
        Bitmap bmp = printerUtils.convertGreyImg(bitmap);
        printBluetooth(bmp);

    }

    // print bluetooth
    private void printBluetooth(final Bitmap b) {
        // Runs on an I/O thread. The 12-second sleep keeps the progress overlay up while the job
        // prints, and the subscriber then hides it and opens Result on the main thread. On a
        // repeat call the print is skipped, but the navigation still happens.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(b);
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void Void) {
                        progessPrint.hideProgress();
                        Intent intent = new Intent(ChargeOrangeAhsnNas.this, Result.class);
                        intent.putExtra("keyR", ServiceID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }

                });
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {
        // Created here, before generateImage, because printBluetooth's subscriber hides this
        // progress when printing ends.
        progessPrint = new Progress(this);
        progessPrint.showProgress(true);

        generateImage();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If the printer service was never bound, this throws, and the exception is caught and
            // logged.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestQueue != null) {
            // Stops the queue's dispatchers along with the activity.
            requestQueue.stop();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // If the receiver was never registered, this throws, and the exception is caught.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
