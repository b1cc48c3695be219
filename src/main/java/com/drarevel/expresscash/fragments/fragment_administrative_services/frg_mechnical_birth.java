/*
 * Runs a paid administrative request from one form: it collects a name, national ID, birth date,
 * mother's name and phone number, asks the server for the fees, shows them in a dialog, and on
 * confirmation posts the payment. onCreateView applies the saved language, binds the views, then
 * wires the listeners. inquiry fills the shared fee fields (ServiceCost, Commision, TotalAmount,
 * valueCharge), which pay and both receipt printers read later. After a successful payment, the
 * saved printer type picks the receipt path: the built-in printer singleton p, or a paired
 * Bluetooth printer chosen from a list, whose connection events come back through mHandler.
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

/**
 * The hosting screen must call setListener before the toolbar back arrow is tapped, because the
 * back click calls itemClick directly.
 */
public class frg_mechnical_birth extends Fragment {
    EditText birthDate, nationalID, name_t, motherName, clientNum;
    Toolbar toolbar;
    Button done;
    Click_MechnicalBirth2 itemClick;
    Dialog myDialog;
    TextView txt_totalCost, txt_serviceCost, txt_commision, txt_bill;
    Button sendRequest;
    /**
     * Snapshots of the form taken when the done button is tapped; pay sends these copies, while
     * the receipt methods read name_t and clientNum from the live fields.
     */
    String valueName, valueNationalID, valueMotherName, valueBirthDate, valueClientNum, valueCharge;
    /**
     * ServiceID is the only service-specific value in the inquiry body; the other three are server
     * strings from the inquiry, shown and sent back unchanged.
     */
    String ServiceID = "20", ServiceCost, Commision, TotalAmount;
    double Fees = 0;
    RequestQueue requestQueue;
    Progress progress;
    SharedPreferences preferences;
    String token, userID;
    String Tag = "Fragment mechnical birth";
    DatePickerDialog datePickerDialog;
    //print
    String type, date, time, ph, clientName, totalach, header, air, valueCh, SenderTransaction;
    private BluetoothAdapter bAdapter;
    /**
     * bD and name are parallel arrays of ten slots, filled at the same index in printProcess, so a
     * list position maps straight to its device.
     */
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];
    private AlertDialog alertDialog;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    /**
     * Printer singleton used only on the "wireless" receipt path through printReciept2 and
     * printPhoto.
     */
    Printer p = Printer.getInstance();
    private String dialogList[];
    private PrintGraphics pg;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The language must be applied before inflating, so the layout's strings resolve in the
        // saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_birth, container, false);
        // init binds the views and then calls assign, and onClick runs after both, because its
        // listeners use the views, progress and requestQueue that those two set up.
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers once the view is gone; the isAdded checks in
        // the inquiry callbacks cover replies that still arrive.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void assign() {

        progress = new Progress(getActivity());
        // All requests from this screen go through this one queue, whose HTTP stack is built with
        // the socket factory from SecureConnection.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));

        myDialog = new Dialog(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // "0" is the fallback when no login has been stored; it is then sent as is in every
        // request body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // This value picks the receipt path after payment: "wireless" (the default) prints on the
        // built-in printer, "bluetooth" on a paired device, and any other value prints nothing.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        //arabic trans
        date = "\u0627\u0644\u062a\u0627\u0631\u064a\u062e";
        time = "\u0627\u0644\u0648\u0642\u062a";
        ph = "\u0631\u0642\u0645 \u0627\u0644\u062a\u0644\u064a\u0641\u0648\u0646";
        valueCh = "\u0633\u0639\u0631 \u0627\u0644\u062e\u062f\u0645\u0629";
        totalach = "\u0627\u062c\u0645\u0627\u0644\u064a \u0627\u0644\u062a\u0643\u0644\u0641\u0629";
        air = "\u062e\u062f\u0645\u0627\u062a \u0627\u0644\u062a\u0646\u0645\u064a\u0629 \u0627\u0644\u0623\u062f\u0627\u0631\u064a\u0629";
        header = "\u0634\u0631\u0643\u0629 \u0627\u0644\u0645\u062b\u0627\u0644 \u0644\u0644\u062f\u0641\u0639 \u0627\u0644\u0627\u0644\u0643\u062a\u0631\u0648\u0646\u0649";
        clientName = "\u0627\u0633\u0645 \u0627\u0644\u0639\u0645\u064a\u0644";

        // toolbar must already be bound here, which holds because init sets it before calling
        // assign; "en" gets one arrow drawable and every other language code gets the mirrored
        // one.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);


    }

    private void onClick() {


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.clickBack_mechnicalBirth2();

            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five fields must be non-empty; a field holding only spaces counts as filled.
                if (name_t.getText().toString().isEmpty() || nationalID.getText().toString().isEmpty()
                        || birthDate.getText().toString().isEmpty() || motherName.getText().toString().isEmpty()
                        || clientNum.getText().toString().isEmpty()) {
                    // The literal 1 is the value of Toast.LENGTH_LONG.
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), 1).show();
                } else {
                    // The progress shown here is hidden by whichever inquiry callback ends the
                    // request.
                    progress.showProgress(true);
                    valueName = name_t.getText().toString();
                    valueClientNum = clientNum.getText().toString();
                    valueBirthDate = birthDate.getText().toString();
                    valueMotherName = motherName.getText().toString();
                    valueNationalID = nationalID.getText().toString();
                    inquiry();
                }
            }
        });
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                final int myear = c.get(Calendar.YEAR);
                final int mMonth = c.get(Calendar.MONTH);
                final int mDay = c.get(Calendar.DAY_OF_MONTH);


                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are zero-based, so picking the 5th of March
                                // 2001 gives monthOfYear 2 and the text "3/5/2001": month/day/year
                                // with no zero padding, sent unchanged as DateOfBirth.
                                birthDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                birthDate.setHint("");

                            }
                        }, myear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
    }


    /**
     * Asks the server for the fees of ServiceID for this agent; the form values are not part of
     * this request, only of pay.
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

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.payments.example/api/InqueryMobServices/GetInvoce",
                jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                try {
                    Log.e("** response", response.toString());
                    // Only "Success" and "Error" are handled; getString throws if the key is
                    // absent, which lands in the catch below.
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        // Every key is required; a missing one throws JSONException into the catch
                        // below, which hides the progress and asks the user to try again.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");

                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable decides whether the confirm button appears; without it
                        // the dialog only shows the fees.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        //open dialog
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);
                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        if (!BalancePayable)
                            sendRequest.setVisibility(View.GONE);
                        else sendRequest.setVisibility(View.VISIBLE);

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no connection the dialog stays open and nothing is sent, so
                                // the user can retry the tap.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button stops a second tap from sending a
                                    // second payment; the failure paths in pay turn it back on.
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    // The fees from this inquiry are passed on, so the payment
                                    // always carries the amounts the user just saw.
                                    pay(Commision, TotalAmount);
                                } else
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();


                            }
                        });
                        // The progress from the done tap is hidden only after the dialog is on
                        // screen.
                        progress.hideProgress();


                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // The match is exact; on this message the stored session is replaced with
                        // "x", credit is set to "0", and the login screen opens.
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);

                        } else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.hideProgress();
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), 1).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progress.hideProgress();

                // Comparing exact classes means a subclass of these errors falls through to the
                // generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), 1).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), 1).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), 1).show();
                }

            }
        });
        // A 30 s timeout with -1 retries: DefaultRetryPolicy retries only while the retry count is
        // at most the maximum, so after the first failure (count 1, max -1) the request ends with
        // no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * issue request
     */
    private void pay(String commision, String totalAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("CustomerName", valueName);

            jsonObject.put("NationalNumber", valueNationalID);
            jsonObject.put("Commission", commision);

            // ActualAmount carries the EndUserPay value from the inquiry, the same total shown in
            // the dialog.
            jsonObject.put("ActualAmount", totalAmount);

            jsonObject.put("DateOfBirth", valueBirthDate);

            jsonObject.put("MotherName", valueMotherName);
            jsonObject.put("Phone", valueClientNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.payments.example/api/PaymentMobServices/ExtractMechanicalBirthCertificate",
                jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** reponse", response.toString());
                    String Response = response.getString("Response");
                    // The success toast and the hidden progress come before printing, so both are
                    // shown whatever happens at the printer; printReciept2's result string is not
                    // used.
                    if (Response.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth"))
                            printProcess();

                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Turns the confirm button back on after it was disabled at the tap.
                            sendRequest.setClickable(true);
                            sendRequest.setEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err", e.toString());
                    progress.hideProgress();
                    sendRequest.setEnabled(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), 1).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                sendRequest.setEnabled(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), 1).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), 1).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), 1).show();
                }
            }
        });
        // The same no-retry policy as the inquiry, with a 50 s timeout (30 000 + 20 000 ms).
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000 + 20 * 1000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Must be called by the host before the back arrow can work.
     */
    public void setListener(Click_MechnicalBirth2 itemClick) {
        this.itemClick = itemClick;
    }

    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_mechnical_birth);
        birthDate = v.findViewById(R.id.date_in_mech_birth);
        nationalID = v.findViewById(R.id.nationalID_in_mech_birth);
        name_t = v.findViewById(R.id.name_in_mech_birth);
        motherName = v.findViewById(R.id.motherName_in_mechnical_birth);
        clientNum = v.findViewById(R.id.clientNum_in_mechnical_birth);
        done = v.findViewById(R.id.done_mechnical_birth);


        // assign reads toolbar, so it has to run after the findViewById calls above.
        assign();
    }

    private void loadLanguage() {
        // Setting the default Locale affects the whole process, not just this fragment, for
        // example any formatting that uses the default locale.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources()
                .updateConfiguration(configuration,
                        getResources().getDisplayMetrics());
    }

    /**
     * With no saved choice the language is "ar", which also selects the mirrored back arrow in
     * assign.
     */
    private String getLangCode() {
        return getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE)
                .getString("key_lang", "ar");
    }

    //printreciept principle
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Receives the connection events of the BluetoothPrinter that printProcess hands this
        // handler to; codes 100, 101, 102 and 103 each take one branch, and any other code is
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // On code 101 the receipt is printed, and the connection is closed a fixed
                        // 10 s later, without holding the thread this handler belongs to.
                        printReciept();
                        // Posting the close on this handler keeps its thread free; the connection
                        // is closed 10 000 ms later whether or not printing has finished.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // After printing, every EditText in the activity window is emptied, which
                        // resets this form for the next customer.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception while printing or clearing shows the error dialog and
                        // hides the progress.
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }
                    break;

                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // On code 102 the host activity is finished, leaving this screen.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // On code 103 the Home screen is started and the progress is hidden.
                    Intent i = new Intent(getActivity(), Home.class);
                    startActivity(i);
                    progress.hideProgress();
                    break;
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    /**
     * Lists up to ten bonded devices whose names match two substrings; the user picks one, and the
     * result of the connection comes back as codes on mHandler.
     */
    public void printProcess() {
        progress.showProgress(true);
        int count = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                address[count] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") ||
                        bDevice.getName().trim().contains("Razy")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count += 1;
                    // The stop at ten matches the size of the name and bD arrays.
                    if (count == 10)
                        break;
                }
            }
        } catch (Exception err) {
            progress.hideProgress();
        }
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
            return;
        }
        // dialogList is sized to the matches, so index which from the list lines up with name and
        // bD.
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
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
                    // Every listed name already contains one of the two substrings used in the
                    // filter above, and both are in this list, so this check passes for each
                    // entry.
                    if (name[which].contains("POS") ||
                            name[which].contains("Razy") ||
                            name[which].contains("T12") ||
                            name[which].contains("RM") ||
                            name[which].contains("TIII") ||
                            name[which].contains("AB") ||
                            name[which].contains("pos") ||
                            name[which].contains("T10") ||
                            name[which].contains("P101")
                    ) {
                        // The printer is set up before openConnection, because connection events
                        // go to the handler passed here.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception err) {
                    Toast.makeText(getActivity(), err.getMessage(), Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The dialog cannot be cancelled, so only its button closes it; it also replaces the reference
     * held in alertDialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first, descending into every ViewGroup and blanking each EditText
     * it reaches.
     */
    public void findEdits(ViewGroup viewTree) {

        //looping through all child
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup)
                findEdits((ViewGroup) child);
            else if (child instanceof EditText)
                ((EditText) child).setText("");
        }
    }

    public interface Click_MechnicalBirth2 {
        void clickBack_mechnicalBirth2();
    }

    //print
    public String printReciept() {
        // Draws two images on 576-pixel-wide canvases, the receipt body then a footer, and prints
        // them in that order; labels sit at the right and values at the left, with rows about 35
        // px apart. The method returns "success" even when no printer is connected.
        String Date, Time;
        Date = GetCurrentDate();
        Time = GetCurrentTime();


        // mPrinter is only set after a device is picked in printProcess, so with no choice nothing
        // is drawn.
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The negative y places the logo partly above the canvas top.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, Time);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, Date);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(105, 340, air);

            pg.drawText(125, 375, "\u0634\u0647\u0627\u062f\u0629 \u0645\u064a\u0644\u0627\u062f \u0645\u0645\u064a\u0643\u0646\u0629");
            pg.initPaint();
            pg.drawText(5, 425, "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, "" + clientNum.getText().toString());
            pg.drawText(290, 460, ph);
            // TotalAmount is the EndUserPay value kept from the inquiry.
            pg.drawText(5, 495, "" + TotalAmount);
            pg.drawText(270, 495, totalach);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 565, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());


            // A fresh PrintGraphics is needed for the footer, since the first canvas has already
            // been printed.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments.example");
            // Empty rows extend the footer canvas, leaving blank paper below the text.
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());


        }
        return "success";

    }


    /**
     * A fixed US locale keeps this pattern in Latin digits even after loadLanguage has changed the
     * default locale to Arabic.
     */
    public String GetCurrentDate() {
        String date;
        Date dt = new Date();
        SimpleDateFormat myFmt = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        date = myFmt.format(dt.getTime());
        return date;
    }


    /**
     * Uses a 24-hour HH:mm pattern with the same fixed locale as GetCurrentDate.
     */
    public String GetCurrentTime() {
        String date;
        Date dt = new Date();
        SimpleDateFormat myFmt = new SimpleDateFormat(
                "HH:mm", Locale.US);
        date = myFmt.format(dt.getTime());
        return date;
    }

    /**
     * Prints only when the paper status is 1 and the voltage check passes; status 0, status 2 and
     * a failed check each return a message without printing, and any other status prints nothing
     * but still returns "success".
     */
    private String printReciept2() {
        int status;
        try {

            status = p.getPaperStatus();
            switch (status) {
                case 0:
                    return "No paper";
                case 1:
                    boolean result = p.voltageCheck();
                    if (!result) {

                        return "Low baterry";
                    }

                    String Date, Time;
                    Date = GetCurrentDate();
                    Time = GetCurrentTime();


                    // The logo goes first so it heads the receipt.
                    printPhoto(R.drawable.logo_mobiwire);

                    p.printText("  " + "\u0642\u064a\u062f \u0645\u064a\u0644\u0627\u062f \u0645\u0645\u064a\u0643\u0646", true);
                    p.printText("  ", true);
                    p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                    p.printText(" رقم التليفون : " + clientNum.getText().toString(), true);

                    p.printText("--------------------------------", true);
                    p.printText("\u0627\u0644\u0648\u0642\u062a                       " + Time, true);
                    p.printText("\u0627\u0644\u062a\u0627\u0631\u064a\u062e                 " + Date, true);

                    p.printText("--------------------------------", true);

                    p.printText("             \u062e\u062f\u0645\u0629 \u0627\u0644\u0639\u0645\u0644\u0627\u0621", true);
                    // The phone number and site text are printed with their bytes in reverse
                    // order, through reverse.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.payments.example"), true);


                    // Three empty lines feed paper past the text.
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
     * Reverses the string byte by byte in the platform default charset, so "abc" becomes "cba".
     */
    public String reverse(String enString) {

        byte[] src = enString.getBytes();
        byte[] dest = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[src.length - i - 1];
        }
        return new String(dest);
    }


    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and sends the bytes with the
     * bitmap's width and height; a null bitmap or any exception is only logged.
     */
    public void printPhoto(int nFatherMode) {
        try {

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), nFatherMode);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int nHeight = bmp.getHeight();
                int nWidth = bmp.getWidth();
                p.printImage(command, nWidth, nHeight);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
