/*
 * Runs one administrative service as a form: it gathers both spouses' names and national IDs, a
 * date, a governorate and the client's phone, then asks the server what the service will cost. The
 * fee dialog lets the agent confirm, which posts the payment and then prints a receipt. The
 * receipt goes either to a built-in printer through `Printer`, or to a Bluetooth printer picked
 * from the paired devices, in which case `mHandler` prints once the connection reports in. Form
 * values captured on submit and the amounts returned by the inquiry are kept in fields and read by
 * `pay` and both receipt builders, so the inquiry must finish before payment.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.printer.BluetoothPrinter;
import com.drarevel.expresscash.printer.PrintGraphics;
import com.drarevel.expresscash.printer.PrinterType;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_mechnical_divorce extends Fragment {

    /**
     * Bluetooth adapter, fetched again each time `printProcess` runs.
     */
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Paired devices whose name passed the filter in `printProcess`, kept at the same indices as
     * `name` so a dialog position picks the matching device; the scan stops at 10 entries, the
     * array size.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Names shown in the device picker, copied from the first `i` entries of `name`.
     */
    private String[] dialogList;
    /**
     * Connection to the chosen Bluetooth printer; null until a device is picked, and
     * `printReciept` prints nothing while it is null.
     */
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    private String[] name = new String[10];
    private String[] address = new String[10];
    /**
     * Singleton for the built-in printer, used only on the wireless path.
     */
    Printer p = Printer.getInstance();
    Locale locale;
    /**
     * Fixed receipt labels set in `assign`; `time` here is the label, which `printReciept` reaches
     * as `this.time` because a local variable of the same name holds the clock value.
     */
    String air, ph, totalach, date_t, time, clientName, header, valueCh;
    DecimalFormat dec = new DecimalFormat("#0.000");

    Toolbar toolbar;
    Button done;
    EditText husbandName, wifeName, nationalID_husband, nationalID_wife, date, gov, clientNum;
    RequestQueue requestQueue;
    String userID, token;

    Progress progress;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button sendRequest;
    /**
     * Form values captured when the form is submitted, plus the four amounts returned by the
     * inquiry, all as raw strings for the pay request and receipts.
     */
    String valueCharge, ServiceCost, Commision, TotalAmount, valueHusbandName, valueWifeName, valueNationalHusband, valueNationalWife, valueGov,
            valueDateDivorce, valuePhone;
    /**
     * Service identifier sent in the inquiry body.
     */
    String ServiceID = "14";
    double Fees = 0.0;
    SharedPreferences preferences;
    /**
     * `type` holds the stored printer kind and decides which printer path `pay` takes after a
     * successful payment.
     */
    String Tag = "Fragment mechnical divorce", SenderTransaction, type;
    Click_Mechnicaldivorce itemClick;
    DatePickerDialog datePickerDialog;

    /**
     * Callback the host implements to handle the toolbar back arrow.
     */
    public interface Click_Mechnicaldivorce {
        void clickBack_mechnicalDivorce();
    }

    /**
     * Applies the saved language before inflating, so resource strings and the arrow chosen in
     * `assign` follow it; `init` must run before `onClick` because the listeners are attached to
     * the views it looks up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_divorce, container, false);
        init(view);
        onClick();
        return view;
    }

    /**
     * Stops the Volley queue when the view is torn down, so queued requests are no longer
     * dispatched to a fragment without a view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Must be called before the back arrow is tapped; `itemClick` is used there without a null
     * check.
     */
    public void setListener(Click_Mechnicaldivorce mClick_mechnicaldivorce) {
        this.itemClick = mClick_mechnicaldivorce;
    }

    /**
     * Looks up the form views, then calls `assign`, which needs `toolbar` to be set first.
     */
    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_divorce);
        husbandName = view.findViewById(R.id.husband_name_in_divorce);
        wifeName = view.findViewById(R.id.wifeName_in_Divorce);
        nationalID_wife = view.findViewById(R.id.nationalID_wife_divorce);
        nationalID_husband = view.findViewById(R.id.nationalID_husband_divorce);
        clientNum = view.findViewById(R.id.client_num_in_divorse);
        date = view.findViewById(R.id.date_in_divorce);
        done = view.findViewById(R.id.done_divorce);
        gov = view.findViewById(R.id.gov_divorce);
        assign();

    }

    /**
     * Creates the progress helper, the dialog and a request queue whose HTTP stack uses the app's
     * own SSL socket factory, then loads the credentials and printer type.
     */
    private void assign() {
        progress = new Progress(getActivity());
        myDialog = new Dialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        date_t = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "بوابة المثال للدفع الالكترونى";
        clientName = "اسم العميل";
        // English uses one arrow drawable; any other language code, including the default "ar",
        // uses the other.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing credentials default to "0"; they are sent as is in every request body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        SharedPreferences p = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Printer kind defaults to "wireless", so the built-in printer is used unless something
        // else was saved.
        type = p.getString("printerType", "wireless");
    }

    private void onClick() {


        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // `monthOfYear` is zero-based, so month index 2 with day 5 gives
                                // text starting "3/5/"; this text is sent unchanged as the date in
                                // `pay`.
                                date.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                // Clears the hint once a date is chosen.
                                date.setHint("");

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_mechnicalDivorce();
            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every one of the seven fields must be non-empty; text made only of spaces still
                // passes.
                if (husbandName.getText().toString().isEmpty() ||
                        wifeName.getText().toString().isEmpty() ||
                        nationalID_husband.getText().toString().isEmpty() ||
                        nationalID_wife.getText().toString().isEmpty() ||
                        date.getText().toString().isEmpty() ||
                        clientNum.getText().toString().isEmpty() ||
                        gov.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                } else {
                    // The progress indicator stays up until the inquiry callback hides it.
                    progress.showProgress(false);
                    // Values are copied into fields here so `pay` sends exactly what was
                    // submitted, even if the form is edited while the fee dialog is open.
                    valueWifeName = wifeName.getText().toString();
                    valueHusbandName = husbandName.getText().toString();
                    valueNationalHusband = nationalID_husband.getText().toString();
                    valueNationalWife = nationalID_wife.getText().toString();
                    valueGov = gov.getText().toString();
                    valueDateDivorce = date.getText().toString();
                    valuePhone = clientNum.getText().toString();
                    inquiry();
                }
            }
        });
    }

    /**
     * Asks the server for the fee breakdown of this service, using only the agent credentials and
     * `ServiceID`; the form values are not sent here.
     */
    private void inquiry() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/api/InqueryMobServices/GetInvoce",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    String valueResponse = response.getString("Response");
                    // Only the exact strings "Success" and "Error" are handled; any other value
                    // leaves the progress indicator showing.
                    if (valueResponse.equals("Success")) {
                        // Amounts are read as strings and shown and forwarded without parsing, so
                        // the server's own formatting is kept.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // `BalancePayable` decides whether the pay button is offered.
                        Boolean balance = response.getBoolean("BalancePayable");
                        // A new dialog replaces the one made in `assign`, so each inquiry gets
                        // fresh views and a fresh click listener.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);
                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        // When the balance cannot be paid, the dialog shows the amounts with no
                        // way to proceed.
                        if (!balance) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is checked before paying; when offline the dialog
                                // stays open so the agent can retry.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // The button is disabled and the dialog dismissed before the
                                    // request is sent, so a second tap cannot start a second
                                    // payment.
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    // Passes the commission and total from this inquiry to the
                                    // payment request.
                                    pay(Commision, TotalAmount);
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        progress.hideProgress();
                    } else if (valueResponse.equals("Error")) {
                        String valueMassege = response.getString("Message");
                        // This exact server message means the stored key was rejected: the
                        // credentials and credit are overwritten with placeholder values and the
                        // login screen is opened.
                        if (valueMassege.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), valueMassege, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.hideProgress();
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();

                // Errors are matched by exact class, so subclasses of these errors fall into the
                // generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30 s timeout; a negative retry count means Volley gives up after the first attempt
        // instead of retrying.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the payment with the form values captured on submit and the amounts from the inquiry;
     * it must only run after a successful inquiry, since those fields are set there.
     */
    private void pay(String commision, String totalAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("HusbandisName", valueHusbandName);
            jsonObject.put("WifeisName", valueWifeName);
            jsonObject.put("TheNationalNumberOfTheWife", valueNationalWife);
            jsonObject.put("TheNationalNumberOfTheHusband", valueNationalHusband);
            jsonObject.put("DateOfDivorce", valueDateDivorce);
            jsonObject.put("Gov", valueGov);
            // `commision` and `totalAmount` are the raw strings from the inquiry response.
            jsonObject.put("Commission", commision);
            jsonObject.put("ActualAmount", totalAmount);
            jsonObject.put("Phone", valuePhone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/api/PaymentMobServices/ExtractPossibleDivorce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** reponse", response.toString());
                    String valueResponse = response.getString("Response");
                    // On success the receipt is printed according to the stored printer type; a
                    // type other than "wireless" or "bluetooth" prints nothing, and the string
                    // returned by `printReciept2` is not used.
                    if (valueResponse.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (valueResponse.equals("Error")) {
                        String valueMassege = response.getString("Message");
                        // Same rejected-key handling as in the inquiry.
                        if (valueMassege.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), valueMassege, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Makes the pay button clickable again after a server error.
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err", e.toString());
                    progress.hideProgress();
                    sendRequest.setClickable(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Payment gets a longer 50 s timeout, still with a single attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }




    /**
     * Sets both the JVM default locale and the resource configuration from the saved code, so
     * later `getString` calls and default-locale formatting use that language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the saved language code, "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String lang = prefs.getString("key_lang", "ar"); //Arabic By Default
        return lang;
    }

    // bluetooth printer
    public void printProcess() {
        // The progress indicator is shown while paired devices are listed and a connection is
        // made; each exit path hides it.
        progress.showProgress(false);

        int i = 0;

        try {
            // If the adapter is missing or the lookup throws, the catch hides progress and `i`
            // stays 0, which leads to the no-devices dialog below.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            i = 0;

            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                // The address is stored for every paired device, but `i` advances only for
                // matching names, so a non-matching device's address is overwritten by the next
                // one.
                address[i] = bDevice.getAddress();
                // Only devices whose trimmed name contains "POS" or "Razy" are offered in the
                // picker.
                if (device.getName().trim().contains("POS") ||
                        device.getName().trim().contains("Razy")) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }

                // Stops at 10 matches, the size of `name`, `address` and `bD`.
                if (i == 10) {
                    break;
                }
            }

        } catch (Exception e) {
            progress.hideProgress();
        }


        if (i != 0) {
            dialogList = new String[i];
            for (int j = 0; j < i; j++) {
                dialogList[j] = name[j];
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getResources().getString(R.string.pairedDevices));

            // Cancelling the picker only hides progress; nothing is printed.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.hideProgress();
                }
            });
            alert.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    try {
                        // The chosen name is checked against a wider list of substrings; since
                        // every listed device already contains "POS" or "Razy", this check always
                        // passes.
                        if (name[position].contains("POS") ||
                                name[position].contains("Razy") ||
                                name[position].contains("T12") ||
                                name[position].contains("RM") ||
                                name[position].contains("TIII") ||
                                name[position].contains("AB") ||
                                name[position].contains("pos") ||
                                name[position].contains("T10") ||
                                name[position].contains("P101")
                        ) {
                            // Opens a connection to the chosen device with this print type and
                            // encoding; the result arrives later as a message to `mHandler`, which
                            // does the printing.
                            mPrinter = new BluetoothPrinter(bD[position]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();

                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        progress.hideProgress();
                    }

                }
            });

            alertDialog = alert.create();
            alertDialog.show();

        } else {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();


        }
    }


    /**
     * Receives the status codes the Bluetooth printer posts after `setHandler`; code 101 triggers
     * printing, and the others only show a toast and navigate.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:
                    // Code 100 only shows a toast.
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;


                case 101:

                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Prints synchronously on the handler thread; the close below is queued on
                        // the same handler.
                        printReciept();
                        // The connection is closed 10 s later, without blocking the handler's
                        // looper thread.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // After printing, clears every `EditText` in the activity window, not just
                        // this fragment's form, by walking the whole view tree.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    } catch (Exception e) {
                        // Any failure while printing or clearing shows an info dialog and hides
                        // progress.
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }

                    break;

                // Code 102 hides progress and finishes the host activity.
                case 102:

                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    getActivity().finish();
                    break;

                // Code 103 opens the home screen and hides progress.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), Home.class);
                    startActivity(i);
                    progress.hideProgress();
                    break;
            }
        }
    };


    /**
     * Shows a message with a single button; the dialog cannot be dismissed by back or outside
     * taps, so the button is the only way out.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int wich) {
                        dialog.cancel();
                    }
                });


        // Reuses the `alertDialog` field, so this replaces any reference to the device picker.
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Depth-first walk: view groups are searched recursively and each `EditText` found is emptied;
     * other views are skipped.
     */
    public void findEdits(ViewGroup viewParent) {
        int childCount = viewParent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View viewChild = viewParent.getChildAt(index);
            if (viewChild instanceof ViewGroup) {
                findEdits((ViewGroup) viewChild);
            } else if (viewChild instanceof EditText) {
                EditText editText = (EditText) viewChild;
                editText.setText("");
            }

        }
    }


    /**
     * Builds the receipt as two bitmaps 576 pixels wide and sends each to the Bluetooth printer:
     * first the logo, header, time, date, service name, phone and total, then the support phone,
     * website and blank lines. Values sit at x=5 and labels further right, for example 576 - 286 =
     * 290 for the phone label. It returns "success" even when no printer is connected and nothing
     * is printed.
     */
    public String printReciept() {
        // Local `time` holds the clock value and shadows the label field of the same name.
        String dateTime = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The drawing helper lays out at fixed pixel coordinates, so changing the canvas width
            // means moving every x offset.
            pg.drawImage(220 - 130, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(200 - 90, 185, header);

            pg.initPaint();
            pg.drawText(5, 235, time);
            pg.drawText(325, 235, this.time);
            pg.drawText(5, 270, dateTime);
            pg.drawText(320, 270, date_t);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(105, 340, air);
            pg.drawText(125, 375, "قيد طلاق ممكن");
            pg.initPaint();
            // The phone is read from the form again at print time, not from `valuePhone`.
            pg.drawText(5, 425, "" + clientNum.getText().toString());
            pg.drawText(576 - 286, 425, ph);
            pg.drawText(5, 460, "" + TotalAmount);
            pg.drawText(576 - 306, 460, totalach);
            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());
            // A second canvas is printed as a separate image for the footer.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(576 - 451, 35, Info.phone_print);
            pg.drawText(576 - 486, 70, "www.service.example");
            // The empty lines add blank rows at the bottom of the second image.
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";

    }

    /**
     * Today's date as `yyyy-MM-dd`; `Locale.US` keeps the output in this pattern's ASCII digits
     * whatever default locale `loadLanguage` has set.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        long l = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(l);
    }

    /**
     * Current time as 24-hour `HH:mm`, again with `Locale.US`.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        long l = date.getTime();

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf2.format(l);


    }

    // wireless printer
    private String printReciept2() {

        try {
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    return "No paper";
                // Status 1 is the only branch that prints; a status outside 0 to 2 skips printing
                // and still returns "success".
                case 1:

                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    String dateTime = GetCurrentDate();
                    String time = GetCurrentTime();
                    // Logo first, then service name, cost, phone, time, date and the support
                    // footer, each as its own text line.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("  " + "قيد طلاق ممكن", true);
                    p.printText("  " , true);
                    p.printText(" تكلفة الخدمة : " + TotalAmount , true);
                    p.printText(" رقم التليفون : " + clientNum.getText().toString() , true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت" + "                       " + time, true);
                    p.printText("التاريخ" + "                 " + dateTime, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone and website are printed byte-reversed via `reverse`.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.service.example"), true);
                    // The empty lines feed blank paper at the end.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:
                    return "Printing error";

            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }

        return "success";
    }

    /**
     * Reverses the string's bytes in the platform default charset, so "abc" becomes "cba"; for
     * multi-byte characters the byte order inside each character is reversed as well.
     */
    public String reverse(String s) {
        byte[] arr = s.getBytes();
        byte[] rev = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            rev[i] = arr[arr.length - i - 1];
        }
        return new String(rev);
    }

    /**
     * Decodes a drawable into a bitmap, converts it with `Utils.decodeBitmap` into printer command
     * bytes and sends them with the bitmap's width and height; a resource that does not decode is
     * only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
