/*
 * Collects the details for a commercial registry extract, asks the server for its invoice, submits
 * the payment once the user confirms, and then prints a receipt. The done button checks and copies
 * the seven form fields. getInvoice posts the agent credentials with ServiceID and shows the
 * returned amounts in a dialog, whose send button calls pay; pay posts the form fields together
 * with the commission and the end-user total. After a successful payment the stored printer type
 * picks the path: the built-in printer through printReciept2, or a paired Bluetooth printer
 * through printProcess, whose connection messages reach mHandler, which prints with printReciept.
 * Credentials, amounts and form values live in fields shared by these steps, so each stage relies
 * on the earlier one having filled them.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.drarevel.expresscash.Activities.Result;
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
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must call setListener before the toolbar's navigation icon is tapped, since itemClick
 * is assigned only there.
 */
public class frg_commerical_reg_extract extends Fragment {
    Click_commerical_reg_extract itemClick;
    Toolbar toolbar;
    EditText comm_reg_no, office_reg, address_commerical, name_t, national_id, txt_activity, government;
    Button done, sendRequest;
    /**
     * The form strings are copied from the EditTexts when done passes its check, and pay reads
     * them, so they hold the last checked submission. token and userID come from preferences in
     * assign.
     */
    String CommercialRegistrationNumber, TheOffice, Address, CustomerName, NationalNumber, Activity, Gov, SenderTransaction, token, userID;
    Dialog myDialog;
    /**
     * ServiceID is sent as ServiceId in the invoice inquiry. valueCharge, ServiceCost, Commision
     * and TotalAmount hold the strings from the invoice reply and are reused by pay and both
     * receipt builders. The other strings are receipt labels set in assign.
     */
    String ServiceID = "12", date, time, ph, valueCharge, ServiceCost, Commision, TotalAmount, valueCh,
            totalach, air, header;
    Progress progress;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    Locale locale;
    double Fees = 0.0, cost, amount, returns, totalAmount;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    String Tag = "Fragment commerical reg";

    /**
     * Shared built-in printer instance, used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private AlertDialog.Builder alert;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays of ten slots. printProcess stops collecting at ten
     * matching devices so indices stay in range, and an index from the chooser maps directly to bD
     * and name.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] dialogList;
    private AlertDialog alertDialog;
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];

    String clientName;
    /**
     * Selects the printing path after payment. assign loads it from settings, and a value other
     * than wireless or bluetooth prints nothing.
     */
    String type = "";

    // Printer connection states reported by BluetoothPrinter
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 only shows a toast. 102 hides progress and finishes the host activity. 101
            // prints and clears the form. 103 opens the Result screen with keyR 13 in a cleared
            // task.
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    getActivity().finish();
                    break;
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // mPrinter was assigned in printProcess just before openConnection, and
                        // that connection is what produces this message.
                        printReciept();
                        // The connection is closed 10 seconds later; the screen keeps responding
                        // meanwhile.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Walks the whole activity window, not only this fragment's view, clearing
                        // every EditText so the form starts empty for the next request.
                        ViewGroup container = (ViewGroup) getActivity().getWindow().getDecorView();
                        findEdits(container);

                    } catch (Exception e) {
                        // A failure while printing or clearing shows the paired-device error
                        // dialog and hides progress. If printReciept throws, the delayed close is
                        // never scheduled.
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Result.class);
                    intent.putExtra("keyR", "13");
                    // CLEAR_TOP together with CLEAR_TASK starts Result in a fresh task, so back
                    // does not return to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.hideProgress();
                    break;
            }
        }
    };

    DecimalFormat dec = new DecimalFormat("#0.000");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings resolve in the stored language.
        loadLanguage();
        final View view = inflater.inflate(R.layout.frg_commerical_reg_extract, container, false);
        init(view);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_commerical_reg_extract();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All seven fields must be non-empty. If any is blank the tap does nothing and no
                // message is shown.
                if (!comm_reg_no.getText().toString().isEmpty() && !office_reg.getText().toString().isEmpty()
                        && !address_commerical.getText().toString().isEmpty()
                        && !name_t.getText().toString().isEmpty()
                        && !national_id.getText().toString().isEmpty()
                        && !txt_activity.getText().toString().isEmpty()
                        && !government.getText().toString().isEmpty()) {

                    CommercialRegistrationNumber = comm_reg_no.getText().toString();
                    TheOffice = office_reg.getText().toString();
                    Address = address_commerical.getText().toString();
                    CustomerName = name_t.getText().toString();
                    NationalNumber = national_id.getText().toString();
                    Activity = txt_activity.getText().toString();
                    Gov = government.getText().toString();

                    // Progress stays visible until getInvoice's reply or error listener hides it.
                    progress.showProgress(true);
                    getInvoice(ServiceID);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared queue's dispatch when the view goes away. Replies that still arrive are
        // dropped by the isAdded checks in getInvoice.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void getInvoice(String ServiceID) {
        // The body carries only the agent id, secret key and ServiceID. A JSONException here hides
        // progress, but the request is still built and sent with whatever was already put.
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.payments.example/api/InqueryMobServices/GetInvoce", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that comes after the user left the screen is dropped.
                        if (!isAdded()) return;
                        try {
                            Log.e("** response", response.toString());
                            String Response = response.getString("Response");
                            // Only Success and Error have branches; any other Response value takes
                            // neither.
                            if (Response.equals("Success")) {
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // BalancePayable decides whether the send button is offered. When
                                // it is false the dialog only displays the amounts.
                                Boolean status = response.getBoolean("BalancePayable");
                                // Each successful reply builds a new dialog in place of the
                                // placeholder from assign. sendRequest is kept in a field so pay's
                                // listeners can reach it later.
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

                                if (!status) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }

                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                                            // Disabling the button and dismissing the dialog
                                            // before pay starts keeps the same dialog from
                                            // submitting a second time.
                                            sendRequest.setEnabled(false);
                                            progress.showProgress(false);
                                            myDialog.dismiss();
                                            pay(); // send payment API
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                progress.hideProgress();
                            } else if (Response.equals("Error")) {
                                String errorMsg = response.getString("Message");
                                // The server's message is compared with this exact literal. A
                                // match overwrites the stored token and user id with x and the
                                // credit with 0, then opens Login.
                                String status = "Invalied SecretKey";
                                if (errorMsg.equals(status)) {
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
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            progress.hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progress.hideProgress();

                // The exact class is compared, so subclasses of TimeoutError or ServerError fall
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();


                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();


            }
        });

        // 20 second timeout. With a retry count of -1 and zero backoff, Volley makes a single
        // attempt and reports the first failure.
        jsonObjectRequest
                .setRetryPolicy(new DefaultRetryPolicy(20000,
                        -1,
                        0.0f));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Must run after a successful getInvoice, since it sends the amounts that reply filled;
     * TotalAmount, taken from EndUserPay, goes out as ActualAmount. It builds its own request
     * queue, and the listeners below refer to that local queue, stopping it on their first
     * callback, so each call uses one queue for one request.
     */
    public void pay() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity(),
                new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject params3 = new JSONObject();
        try {

            params3.put("AgentId", userID);
            params3.put("SecretKey", token);
            params3.put("CommercialRegistrationNumber", CommercialRegistrationNumber);
            params3.put("TheOffice", TheOffice);
            params3.put("CustomerName", CustomerName);
            params3.put("Address", Address);
            params3.put("NationalNumber", NationalNumber);
            params3.put("Activity", Activity);
            params3.put("Gov", Gov);
            params3.put("Commission", Commision);
            params3.put("ActualAmount", TotalAmount);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }

        JsonObjectRequest jsonObjectRequest3 = new JsonObjectRequest(Request.Method.POST,
                "https://api.payments.example/api/PaymentMobServices/CommercialRegistryExtraction", params3,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        Log.e("** response", response.toString());
                        try {
                            String Response = response.getString("Response");

                            if (Response.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.hideProgress();

                                // For wireless the built-in printer prints and may then open
                                // Result. For bluetooth a device chooser appears first, and
                                // printing waits for the connection message.
                                if(type.equals("wireless")){
                                    printReciept2();
                                }else if(type.equals("bluetooth")){
                                    printProcess();
                                }

                            } else if (Response.equals("Error")) {
                                String errorMsg = response.getString("Message");
                                String status = "Invalied SecretKey";
                                if (errorMsg.equals(status)) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                    sendRequest.setClickable(true);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e("** err json", e1.toString());
                            progress.hideProgress();
                            sendRequest.setClickable(true);
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.e("** err", error.toString());
                progress.hideProgress();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
            }
        });

        // 50 second timeout, longer than the inquiry's, and still a single attempt with no retry.
        jsonObjectRequest3
                .setRetryPolicy(new DefaultRetryPolicy(50000,
                        -1,
                        0.0f));

        requestQueue.add(jsonObjectRequest3);

    }

    public void setListener(Click_commerical_reg_extract click_card_telecom) {
        itemClick = click_card_telecom;
    }

    private void init(View v) {
        // Views must be bound before assign runs, because assign sets the toolbar icon.
        toolbar = v.findViewById(R.id.toolbar_comm_reg);
        comm_reg_no = v.findViewById(R.id.comm_reg_no);
        office_reg = v.findViewById(R.id.office_registry);
        address_commerical = v.findViewById(R.id.address_commerical);
        name_t = v.findViewById(R.id.name_reg);
        national_id = v.findViewById(R.id.national_id_reg);
        txt_activity = v.findViewById(R.id.activity_reg);
        government = v.findViewById(R.id.gov_reg);
        done = v.findViewById(R.id.done_commerical);

        assign();
    }

    /**
     * Needs an attached activity. It reads shared preferences and creates the progress helper and
     * the shared request queue that getInvoice uses. token and userID default to 0 when nothing is
     * stored, and the printer type defaults to wireless.
     */
    private void assign() {
        progress = new Progress(getActivity());
        myDialog = new Dialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity(),
                new HurlStack(null, SecureConnection.createSslSocketFactory()));
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";

        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";

        header = "نوفا باي للدفع الالكترونى";
        clientName = "اسم العميل";

        // en gets one arrow drawable; any other code, including the default ar, gets the other.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getActivity().getSharedPreferences("userinfo",
                getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Printer type chosen in settings
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = sharedPreferences.getString("printerType", "wireless");
    }

    private void loadLanguage() {
        String language = getLangCode();
        // Changing the default locale affects later locale-sensitive formatters that do not fix
        // their own locale, which is why the date and time helpers pass Locale.US.
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the lang preferences and falls back to ar when it is unset.
     */
    private String getLangCode() {
        SharedPreferences pref = getActivity().getSharedPreferences("lang",
                getActivity().MODE_PRIVATE);
        return pref.getString("key_lang", "ar");
    }

    // Lists paired Bluetooth printers and connects to the chosen one
    public void printProcess() {
        progress.showProgress(true);
        // count is both the number of matching devices so far and the next free slot in name and
        // bD.
        int count = 0;
        try {
            // If Bluetooth is unavailable or any call here throws, the catch hides progress and
            // count keeps however many devices were already collected, possibly zero.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> blues = bAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iterator = blues.iterator();
            while (iterator.hasNext()) {
                bDevice = iterator.next();
                // address is written for every bonded device at slot count, so a non-matching
                // device's entry is overwritten by the next device. Only name and bD are read
                // later.
                address[count] = bDevice.getAddress();
                // A device qualifies when its trimmed name contains any of these substrings. The
                // check is case-sensitive, with pos listed separately in lowercase; for example a
                // name such as MyPOS-58 matches through POS.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") ||
                        bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")
                        || bDevice.getName().trim().contains("pos") || bDevice.getName().trim().contains("T10") || bDevice.getName().trim().contains("P101")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
                // Stops at ten matches because the arrays hold ten entries.
                if (count == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.hideProgress();
        }
        // With no qualifying device an info dialog replaces the chooser and nothing is printed.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
            return;
        }
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the chooser hides progress. The payment has already succeeded by then, so
        // only the receipt is skipped.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.hideProgress();
            }
        });
        // which indexes dialogList, copied from name in the same order, so name[which] and
        // bD[which] refer to the chosen device.
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Repeats the filter from the scan. Every listed name already passed it on its
                    // trimmed form, so it passes again here.
                    if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")
                            || name[which].contains("pos") || name[which].contains("T10") || name[which].contains("P101")) {
                        // Connection progress is reported to mHandler, and printing happens there
                        // on code 101 rather than in this method.
                        mPrinter = new BluetoothPrinter(bD[which]);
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
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a message with a single button that only closes it. It cannot be dismissed by back or
     * outside taps, and it replaces the alertDialog field.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // Clears every EditText under the given view group
    public void findEdits(ViewGroup container) {
        // Depth-first recursive walk. ViewGroups are descended into, and only leaf EditTexts are
        // cleared.
        int count = container.getChildCount();
        View view;

        for (int i = 0; i < count; i++) {
            view = container.getChildAt(i);

            if (view instanceof ViewGroup)
                findEdits((ViewGroup) view);

            else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    /**
     * Holder for the canvas being drawn, replaced for each image in printReciept.
     */
    private PrintGraphics pg;

    // Receipt for the Bluetooth printer
    public String printReciept() {
        String date2 = GetCurrentDate();
        String time2 = GetCurrentTime();
        // Without a printer nothing is drawn and the method still returns success; the handler
        // does not use the return value.
        if (mPrinter != null) {
        pg = new PrintGraphics();
        // The canvas is 576 pixels wide. Values sit at the left from x 5 and labels near x 270 to
        // 325 on the right, with rows 35 pixels apart, for example 235, 270 and 305.
        pg.initCanvas(576);
        pg.initPaint();
        pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
        pg.initPaint2();
        pg.drawText(110, 185, header);
        pg.initPaint();
        pg.drawText(5, 235, time2);
        pg.drawText(325, 235, time);
        pg.drawText(5, 270, date2);
        pg.drawText(320, 270, date);
        pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        pg.initPaint2();
        pg.drawText(115, 340, air);
        pg.drawText(100,375,"مستخرج السجل التجاري");
        pg.initPaint();
        // The customer name is read from the EditText here, before the handler's findEdits clears
        // it.
        pg.drawText(5, 425, "" +name_t.getText().toString());
        pg.drawText(295, 425, clientName);
        pg.drawText(5, 460, "" + valueCharge);
        pg.drawText(290, 460, valueCh);
        pg.drawText(5, 495, "" + TotalAmount);
        pg.drawText(270, 495, totalach);
        pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
        pg.drawText(155, 565, "خدمة العملاء");

        // The receipt goes out as two images: the main body here and a footer with the support
        // phone number and site address.
        mPrinter.printImage(pg.getCanvasImage());

        pg = new PrintGraphics();
        pg.initCanvas(576);
        pg.initPaint();
        pg.drawText(125, 35, Info.phone_print);
        pg.drawText(90, 70, "www.payments.example");
        pg.drawText(100, 105, "");
        pg.drawText(100, 140, "");
        pg.drawText(100, 175, "");
        mPrinter.printImage(pg.getCanvasImage());

        }

        return "success";
    }

    // Receipt for the built-in printer
    private String printReciept2() {
        try {
            // Status 0, status 2 and low voltage return early with a message string and skip the
            // Result screen. Status 1 prints, and any other status or any exception continues to
            // the Result screen.
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    return "No paper";
                case 1:
                    // paper is ready go on printing
                    boolean state = p.voltageCheck();
                    if (state == false) {
                        return "Low baterry";
                    }
                    // printer ready print data;
                    String date2 = GetCurrentDate();
                    String time2 = GetCurrentTime();
                    // The logo is printed first through printPhoto, which logs and skips it when
                    // the drawable cannot be decoded.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("  " +"مستخرج السجل التجارى", true);
                    p.printText("  ", true);
                    p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                       " + time2, true);
                    p.printText("التاريخ                 " + date2, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone number and site address are passed through reverse before
                    // printing.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.payments.example"), true);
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
        // Same navigation as Bluetooth code 103: Result with keyR 13 in a cleared task.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "13");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the byte sequence of s in the platform default encoding and decodes it again. For
     * single-byte text such as ab12 the result is 21ba.
     */
    public String reverse(String s) {
        byte[] strAsBytes = s.getBytes();
        byte[] strAsByteArray = new byte[strAsBytes.length];

        for (int i = 0; i < strAsBytes.length; i++)
            strAsByteArray[i] = strAsBytes[strAsBytes.length - i - 1];
        String result = new String(strAsByteArray);
        return result;
    }

    public String GetCurrentDate() {
        Date dNow = new Date();
        // Locale.US keeps this pattern's output, a four-digit year followed by month and day,
        // independent of the default locale that loadLanguage sets.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String datetime = simpleDateFormat.format(dNow.getTime());
        return datetime;
    }
    public String GetCurrentTime() {
        Date dNow = new Date();
        // Uses 24-hour hours, so a quarter past three in the afternoon prints as 15:15.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String datetime = simpleDateFormat.format(dNow.getTime());
        return datetime;
    }

    public void printPhoto(int img){
        try
        {
            // Utils.decodeBitmap turns the bitmap into printer bytes, and the bitmap's width and
            // height are passed with them to printImage.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if(bmp!=null)
            {
                byte[] command = Utils.decodeBitmap(bmp);
                int h , w;
                h = bmp.getHeight();
                w = bmp.getWidth();
                p.printImage(command, w, h);
            }
            else
            {
                Log.e("Print Photo error", "the file isn't exists");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Implemented by the host to handle the toolbar's back navigation.
     */
    public interface Click_commerical_reg_extract {
        void clickBack_commerical_reg_extract();
    }
}
