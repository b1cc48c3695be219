/*
 * Runs a two-step paid request for a birth-certificate document service, then prints a receipt.
 * The done button checks the form and calls inquiry(), which posts the agent credentials and
 * ServiceId to get the fees and shows them in a dialog. The dialog's send button calls pay(),
 * which posts the customer data together with the commission and total taken from that inquiry
 * response. On success, the stored printer type picks the path: printReciept2() prints straight to
 * the Printer singleton, while printProcess() first opens a Bluetooth connection and then prints
 * from mHandler once connected. Fields carry state between these steps: form values, fee strings,
 * the request queue and the chosen printer.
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

public class frg_external_document extends Fragment {
    /**
     * Form inputs bound in init(); the done check, both receipts and findEdits read or clear them.
     */
    EditText name_t, nationalID, birthDate, motherName, number;
    Button done;
    Toolbar toolbar;
    /**
     * Copies of the form text, taken when done is tapped and sent later by pay().
     */
    String valueName, valueNationalID, valueBirthDate, valueMotherNmae, valueNumber;
    Locale locale;
    RequestQueue requestQueue;
    /**
     * userID and token come from the "userinfo" preferences in assign(), defaulting to "0";
     * ServiceID is sent as ServiceId in inquiry().
     */
    String userID, token, ServiceID = "15";
    Progress progress;
    Click_External_Document itemClick;
    DatePickerDialog datePickerDialog;
    String Tag = "Fragment external Document";
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button sendRequest;
    SharedPreferences preferences;
    /**
     * Fixed label strings set in assign() and drawn beside each value on the Bluetooth receipt.
     */
    String valueCh, totalach, air, header, clientName, ph;
    Double amount;
    /**
     * The fee strings are filled from a successful inquiry response and reused by the dialog,
     * pay() and both receipts; type holds the stored printer type that pay() branches on.
     */
    String SenderTransaction, time, date, type, valueCharge, Commision, ServiceCost, TotalAmount;
    double Fees = 0.0;

    /**
     * Parallel arrays indexed by the counter j in printProcess(): name[k] and bD[k] describe the
     * same matching paired device, and the capacity of 10 is why the scan stops at 10 matches.
     */
    private String address[] = new String[10];
    private String name[] = new String[10];
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    /**
     * Stays null until a device is picked in printProcess(); printReciept() prints nothing while
     * it is null.
     */
    private BluetoothPrinter mPrinter = null;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private PrintGraphics pg;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Shared printer instance used only by the wireless path (printReciept2 and printPhoto).
     */
    Printer printer = Printer.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflation so the inflated layout and later getString calls
        // resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_external_document, container, false);
        // init() must run before onClick(), because the listeners use the views, progress and
        // request queue that init() and assign() set.
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // view is gone, when their callbacks would call getActivity() and touch views.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void assign() {
        progress = new Progress(getActivity());
        // One queue per view, built on an HttpURLConnection stack that uses the socket factory
        // from SecureConnection; both inquiry() and pay() add to it.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        myDialog = new Dialog(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Defaults to "wireless" when no type was saved; pay() only prints for "wireless" or
        // "bluetooth".
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        Log.e("***id***", userID);
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
         air = "خدمات التنمية الأدارية";
         header = "اكسبريس كاش للدفع الالكترونى";
         clientName = "اسم العميل";
        // Needs toolbar already bound, which is why init() finds the views before calling
        // assign(); the "en" code gets the arrow drawable and every other code gets right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The birth date is checked through its hint rather than its text: the date picker
                // clears the hint, so a hint still equal to clickHere means no date was picked.
                if (!name_t.getText().toString().isEmpty()
                        && !number.getText().toString().isEmpty()
                        && !nationalID.getText().toString().isEmpty()
                        && !birthDate.getHint().toString().equals(getResources().getString(R.string.clickHere))
                        && !motherName.getText().toString().isEmpty()) {
                    // The spinner stays up until an inquiry callback hides it.
                    progress.showProgress(false);
                    // pay() sends these captured copies, while the receipts read name_t and number
                    // again at print time.
                    valueBirthDate = birthDate.getText().toString();
                    valueName = name_t.getText().toString();
                    valueMotherNmae = motherName.getText().toString();
                    valueNationalID = nationalID.getText().toString();
                    valueNumber = number.getText().toString();
                    inquiry();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                }
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClick is used without a null check, so setListener() must be called before
                // the toolbar can be tapped.
                itemClick.clickBack_External_Document();

            }
        });
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int myear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the edit text
                                birthDate.setText(dayOfMonth + "/"
                                        + (monthOfYear + 1) + "/" + year);
                                // Clearing the hint is what lets the done check pass; for example,
                                // picking the fifth day of March 2000 gives monthOfYear 2, so the
                                // text becomes "5/3/2000".
                                birthDate.setHint("");

                            }
                        }, myear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

    }

    /**
     * Posts AgentId, SecretKey and ServiceId to fetch the fees. A "Success" reply fills the fee
     * fields and opens the confirmation dialog, and an "Error" reply either signs the agent out or
     * shows the server message.
     */
    private void inquiry() {
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.payments-host.example/api/InqueryMobServices/GetInvoce", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.e("** response", response.toString());
                            // Only "Success" and "Error" are handled; the success branch reads
                            // four fee strings and a boolean, and any missing key throws into the
                            // JSONException handler below.
                            String resposeInquiry = response.getString("Response");
                            if (resposeInquiry.equals("Success")) {

                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                Boolean BalancePayable = response.getBoolean("BalancePayable");

                                // A new dialog is built on every successful inquiry, so txt_* and
                                // sendRequest always point at the latest dialog's views.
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

                                // When the server reports BalancePayable false, the send button is
                                // hidden, so the agent can see the fees but cannot pay.
                                if (!BalancePayable)
                                    sendRequest.setVisibility(View.GONE);
                                else
                                    sendRequest.setVisibility(View.VISIBLE);
                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The button is disabled and the dialog dismissed before
                                        // pay() starts, so a second tap cannot send a second
                                        // payment; pay()'s failure paths enable it again.
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            sendRequest.setEnabled(false);
                                            progress.showProgress(false);
                                            myDialog.dismiss();
                                            // The commission and total from this very response are
                                            // passed in, so the payment uses the amounts the
                                            // dialog showed.
                                            pay(Commision, TotalAmount);
                                        } else
                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                                    }
                                });
                                progress.hideProgress();
                            } else if (resposeInquiry.equals("Error")) {
                                String errorMsg = response.getString("Message");
                                // Only this exact message string triggers sign-out: the stored
                                // token and id become "x" and the credit "0", and Login is
                                // started.
                                if (errorMsg.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                }
                            }


                        } catch (JSONException e) {
                            // A missing or mistyped key in the reply lands here and hides the
                            // spinner with a retry message.
                            e.printStackTrace();
                            progress.hideProgress();
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                // Uses an exact class comparison, so only TimeoutError and ServerError get their
                // own messages and every other error type, subclasses included, gets the generic
                // one.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // A 30,000 ms socket timeout with a retry count of -1, so Volley makes a single attempt
        // and never retries; the 0 backoff only matters for retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(request);

    }

    /**
     * Posts the customer details and amounts captured earlier. On "Success" it prints through the
     * path chosen by type; on "Error" it signs out or shows the message and enables the send
     * button again.
     */
    private void pay(String commsion, String totalCost) {
        JSONObject parameters = new JSONObject();

        try {
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            // These values come from the done click; the phone number is not part of the request
            // and only reaches the receipts.
            parameters.put("CustomerName", valueName);
            parameters.put("NationalNumber", valueNationalID);
            parameters.put("Commission", commsion);
            parameters.put("ActualAmount", totalCost);
            parameters.put("DateOfBirth", valueBirthDate);
            parameters.put("MotherName", valueMotherNmae);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.payments-host.example/api/PaymentMobServices/ExternalDocumentationOfBirthCertificates", parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response", response.toString());

                        try {
                            String resposePay = response.getString("Response");

                            if (resposePay.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.hideProgress();

                                // Only "wireless" and "bluetooth" print. The String returned by
                                // printReciept2() is not read, so paper or battery problems show
                                // no message.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }


                            } else if (resposePay.equals("Error")) {
                                String errorMsg = response.getString("Message");
                                if (errorMsg.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                    // The send button was disabled on tap; enabling it again lets
                                    // the agent retry from the same dialog instance.
                                    sendRequest.setClickable(true);
                                    sendRequest.setEnabled(true);
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progress.hideProgress();
                            sendRequest.setEnabled(true);
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                sendRequest.setEnabled(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // Same single-attempt policy as the inquiry, with a longer 50,000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(request);
    }

    /**
     * Stores the host callback used by the toolbar click; it replaces any earlier listener.
     */
    public void setListener(Click_External_Document click_external_document) {
        this.itemClick = click_external_document;

    }

    /**
     * Implemented by the host to handle the toolbar back action of this fragment.
     */
    public interface Click_External_Document {
        public void clickBack_External_Document();

    }

    /**
     * Binds the form views and toolbar, then calls assign(), which needs toolbar already set.
     */
    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_externalDocument);
        name_t = view.findViewById(R.id.name_in_external);
        nationalID = view.findViewById(R.id.nationaID_in_external);
        birthDate = view.findViewById(R.id.birthDate_in_external);
        motherName = view.findViewById(R.id.motherName_in_external);
        number = view.findViewById(R.id.clientNum_in_external);

        done = view.findViewById(R.id.done_externalDoc);
        assign();

    }


    /**
     * Sets the JVM default locale and updates the host's Resources configuration, so other screens
     * that use these Resources and later default-locale formatting also follow this language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the code from the "lang" preferences, falling back to "ar" when none was saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Collects up to 10 bonded Bluetooth devices whose names match known printer name patterns and
     * lists them in a dialog. Picking one opens a BluetoothPrinter whose connection states are
     * reported to mHandler, which does the actual printing.
     */
    public void printProcess() {
        progress.showProgress(true);
        int i=0, j=0;
        try {
            // If the device has no adapter, getDefaultAdapter() returns null and the next call
            // throws; the catch hides the spinner and j stays 0, so the "no paired devices" dialog
            // follows.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevice = bAdapter.getBondedDevices();

            if (pairedDevice.size() > 0) {

                for (BluetoothDevice pairedDev : pairedDevice) {
                    // address[j] is written for every bonded device, but j only advances on a name
                    // match, so the slot is overwritten by the next device until a match keeps it.
                    address[j] = pairedDev.getAddress();
                    bDevice = pairedDev;

                    // A device counts as a printer when its trimmed name contains any of these
                    // substrings, with case as written; other bonded devices are skipped.
                    if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB") || bDevice.getName().trim().contains("pos") || bDevice.getName().trim().contains("T10") || bDevice.getName().trim().contains("P101")) {
                        name[j] = bDevice.getName();
                        bD[j] = bDevice;
                        j++;
                    }
                    // Stops at 10 matches, the size of the name, address and bD arrays.
                    if (j == 10) break;
                }
            }
        } catch (Exception e) {
            progress.hideProgress();
        }
        if (j == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
        } else {
            // Copies just the first j names so that list position which maps straight onto
            // bD[which].
            dialogList = new String[j];
            for (i = 0; i < j; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.hideProgress();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The same name patterns are checked again before a connection is opened
                        // for the chosen device.
                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB") || name[which].contains("pos") || name[which].contains("T10") || name[which].contains("P101")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // The handler is attached before openConnection() so the connecting,
                            // connected and failure states reach mHandler.
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        progress.hideProgress();
                    }

                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        }
    }


    /**
     * Shows msg with one button; the dialog is not cancelable, so that button is the only way to
     * close it.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first, descending into every ViewGroup and clearing the text of
     * each EditText leaf it reaches.
     */
    public void findEdits(ViewGroup v) {
        {
            int len = v.getChildCount();
            for (int i = 0; i < len; i++) {
                View c = v.getChildAt(i);
                if (c instanceof ViewGroup) {
                    findEdits((ViewGroup) c);
                } else {
                    if (c instanceof EditText) {
                        EditText e = (EditText) c;
                        e.setText("");
                    }
                }
            }
        }
    }

    // Bluetooth printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // On connect, the receipt is printed and the form fields are cleared; the
                        // connection is closed 10 s later.
                        printReciept();
                        // The null check covers the case where no printer object exists when the
                        // delayed close runs.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Fields are cleared only after printReciept() has read name_t and number;
                        // clearing first would print empty name and phone lines.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }
                    break;


                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // A failed connection finishes the host activity rather than just this
                    // fragment.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Losing the printer connection opens Home as a new activity; this fires after
                    // the delayed closeConnection() too.
                    Intent intent = new Intent(getActivity(), Home.class);
                    startActivity(intent);
                    progress.hideProgress();
                    break;
            }
        }
    };

    /**
     * Draws the receipt as two bitmaps on a 576-pixel-wide canvas and sends each to mPrinter.
     * Nothing is printed when mPrinter is null, and "success" is returned in every case.
     */
    public String printReciept() {
        final String dateTime = GetCurrentDate();
        final String timeT = GetCurrentTime();
        final int W = 576;


        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(W);
            pg.initPaint();


            // The logo is drawn at y -50, so its top 50 pixels fall above the canvas.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110, 185, header); //   اكسبريس كاش للدفع الالكترونى

            pg.initPaint();
            // Each row draws its value at x 5 and its label further right at the same y, for
            // example the time at (5, 235) and its label at (325, 235); rows are 35 pixels apart.
            pg.drawText(5, 235, "" + timeT);
            pg.drawText(325, 235, time); //   الوقت

            pg.drawText(5, 270, "" + dateTime);
            pg.drawText(320, 270, date); //   التاريخ

            // Dashed separators span the canvas width from x 0.
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(115, 340, air); //   خدمات التنمية الأدارية
            pg.drawText(100, 375, "توثيق خارجية شهادات ميلاد مميكنة");


            pg.initPaint();
            // Name and phone are read from the live fields, not from the copies taken at the done
            // click.
            pg.drawText(5, 425, "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName); //   اسم العميل

            pg.drawText(5, 460, "" + number.getText().toString()); //   رقم العميل
            pg.drawText(290, 460, ph); //   رقم التليفون

            pg.drawText(5, 495, "" + valueCharge);
            pg.drawText(290, 495, valueCh); // سعر الخدمة

            pg.drawText(5, 530, "" + TotalAmount);
            pg.drawText(270, 530, totalach); //   اجمالي التكلفة

            pg.drawText(0, 565, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            pg.drawText(155, 600, "خدمة العملاء");

            // The first bitmap ends with the customer-service line; a second canvas then carries
            // the phone and website footer.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();

            pg.initCanvas(W);
            pg.initPaint();

            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments-site.example");
            // Empty draws at 35-pixel steps add blank space below the footer.
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");

            mPrinter.printImage(pg.getCanvasImage());

        }

        return "success";
    }

    public String GetCurrentDate() {
        // Get date  from system
        Date currentTime = new Date();
        // Make date format that you wont
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Apply date format that u create above .
        String CurrentDate = formatter.format(currentTime.getTime());
        return CurrentDate;
    }

    public String GetCurrentTime() {
        // Get time from system
        Date currentTime = new Date();
        // Make time format that you wont
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        // Apply time format that u create above .
        String CurrentTime = formatter.format(currentTime.getTime());
        return CurrentTime;
    }

    /**
     * Prints a text receipt on the built-in printer after two checks. Paper status 1 goes on to
     * print, 0 and 2 return their messages, and any other value returns "success" without
     * printing; a failed voltage check also stops it.
     */
    private String printReciept2() {
        try {
            int result = printer.getPaperStatus();
            switch (result) {
                case 0:
                    return "No paper";
                case 1:
                    break;
                case 2:
                    return "Printing error";
                default:
                    return "success";
            }
            if(!printer.voltageCheck()) {
                return "Low baterry";
            }

            final String dateTime = GetCurrentDate();
            final String timeT = GetCurrentTime();

            // The logo comes first, then the service title, cost and phone, a separator, time and
            // date, and the customer-service footer.
            printPhoto(R.drawable.logo_mobiwire);
            printer.printText("  " + "توثيق خارجية شهادات ميلاد مميكنة", true);
            printer.printText("  ", true);
            printer.printText(" تكلفة الخدمة : " + TotalAmount, true);
            printer.printText(" رقم التليفون : " + number.getText().toString(), true);


            printer.printText("--------------------------------", true);
            printer.printText("الوقت                       " + timeT, true);
            printer.printText("التاريخ                 " + dateTime, true);
            printer.printText("--------------------------------", true);
            printer.printText("             خدمة العملاء", true);
            // The footer phone and website strings pass through reverse() before printing, unlike
            // the other lines.
            printer.printText("           " + reverse(Info.phone_print), true);
            printer.printText("         " + reverse("www.payments-site.example"), true);
            printer.printText("", true);
            printer.printText("", true);
            printer.printText("", true);


        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        return "success";

    }

    /**
     * Reverses the bytes of str in the platform default encoding and decodes them again; for ASCII
     * text each character is one byte, so "abc" becomes "cba".
     */
    public String reverse(String str) {
        byte[] bytes = str.getBytes();
        int length = bytes.length;
        byte[] reversed = new byte[length];
        for (int i = 0; i < length; i++) {
            reversed[i] = bytes[length - i - 1];
        }

        return new String(reversed);
    }

    /**
     * Decodes a drawable resource and sends it to the printer as the command bytes from
     * Utils.decodeBitmap together with the bitmap's size.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            // decodeResource returns null when the resource cannot be decoded as a bitmap, which
            // is only logged here.
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                // weight holds the bitmap width, passed before height to printImage.
                int weight = bmp.getWidth();
                printer.printImage(command,weight,height);

            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
