/*
 * Runs a two-step request and payment for a national-number card, with receipt printing. The user
 * enters a name and a national number and picks from two spinners. inquiry then posts to a fee
 * endpoint and shows the returned amounts in a dialog. That dialog's send button calls pay, which
 * uses the amounts that inquiry left in fields. A successful payment prints either on a built-in
 * printer through the Printer singleton or on a paired Bluetooth printer chosen from a list.
 * Bluetooth printing is asynchronous: openConnection reports back through mHandler, whose
 * connected case draws the receipt. The agent id and token come from shared preferences, and a
 * secret-key error wipes them and opens Login.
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
import android.widget.Spinner;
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
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.printer.BluetoothPrinter;
import com.drarevel.expresscash.printer.PrintGraphics;
import com.drarevel.expresscash.printer.PrinterType;
import com.drarevel.expresscash.printer_type2.Printer;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_ID_Alex extends Fragment {

    Toolbar toolbar;
    EditText txt_nationalID, name_t;
    TextView txt_bill, txt_totalCost, txt_serviceCost, txt_commision;
    Button done, sendRequest;
    /**
     * One-based index of the first spinner's choice, sent as the inquiry's query value and as the
     * payment's Type.
     */
    int chooseID;
    Spinner spinner_IDAlex, spinnerCardType;
    /**
     * Receives the toolbar back tap. setListener must be called before the back arrow is tapped,
     * because the click handler calls it directly.
     */
    Click_ID_Alex itemClick;
    Dialog myDialog;
    /**
     * cardType holds the displayed text of the second spinner's choice, sent as
     * NationalNumberType. type holds the printer kind read from preferences and picks the receipt
     * path in pay.
     */
    String cardType, type;
    Locale locale;
    Progress progress;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * inquiry fills the four amount fields and BalancePayable from its Success reply. pay and both
     * receipt printers read them later, so a receipt shows the figures of the latest inquiry.
     */
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay, SenderTransaction, valueName, valueNationalID, Tag = "Fragment nationalID";
    double amount;
    Boolean BalancePayable;
    /**
     * token and userID start as the stored preference values, or "0" when none is saved. ServiceID
     * is sent unchanged with every inquiry.
     */
    String token, userID, ServiceID = "22";
    double Fees = 0;
    /**
     * Fixed Arabic captions set in assign and drawn beside their values on the Bluetooth receipt.
     */
    String date, time, ph, air, valueCh, totalach, header, clientName;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, name and address are parallel arrays of capacity ten, filled at the same index k by
     * printProcess, which stops at ten matches so k never overruns them.
     */
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    private String[] name = new String[10];
    private String[] address = new String[10];
    private String[] dialogList;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private PrintGraphics pg;
    private BluetoothPrinter mPrinter = null;
    /**
     * Shared printer instance used only by the wireless receipt path (printReciept2 and
     * printPhoto).
     */
    Printer p = Printer.getInstance();

    /**
     * Callback implemented by the host so the fragment can hand back-navigation to it.
     */
    public interface Click_ID_Alex {
        void clickBack_ID_Alex();

    }

    /**
     * The locale is applied before inflation so the layout and the strings loaded in assign
     * resolve in the chosen language. Listeners are attached after init because they need the
     * views it finds.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_id_alex, container, false);
        init(view);
        onClick();
        return view;
    }

    /**
     * Stops the queue made in assign so that pending pay requests are no longer dispatched once
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public void setListener(Click_ID_Alex click) {
        this.itemClick = click;
    }

    /**
     * Finds the form views and then calls assign, which needs the spinners and toolbar to exist
     * already.
     */
    private void init(View view) {
        spinner_IDAlex = view.findViewById(R.id.spinnerIDAlex);
        toolbar = view.findViewById(R.id.toolbar_ID_alex);
        txt_nationalID = view.findViewById(R.id.nationalID_in_IDALex);
        name_t = view.findViewById(R.id.name_in_IDAlex);
        spinnerCardType = view.findViewById(R.id.spinnerCardType);
        done = view.findViewById(R.id.done_idAlex);
        assign();
    }

    /**
     * Builds the shared Volley queue over the SSL socket factory from SecureConnection, fills both
     * spinners from string resources and loads credentials and printer type. The first spinner has
     * two entries, so chooseID can only be 1 or 2. The second has three reason entries, whose text
     * is sent as is.
     */
    private void assign() {
        progress = new Progress(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        myDialog = new Dialog(getActivity());
        ArrayList<String> StatusArray = new ArrayList<>();
        StatusArray.add(getResources().getString(R.string.nationalID_ordinary));
        StatusArray.add(getResources().getString(R.string.nationalID_urgent));
        CustomSpinnerAdapter customVolleyAdapter = new CustomSpinnerAdapter(getActivity(), StatusArray);
        spinner_IDAlex.setAdapter(customVolleyAdapter);
        ArrayList<String> StatusArray2 = new ArrayList<>();
        StatusArray2.add(getResources().getString(R.string.Replacement_lost));
        StatusArray2.add(getResources().getString(R.string.Change_data));
        StatusArray2.add(getResources().getString(R.string.Replacement_tainted));
        CustomSpinnerAdapter customVolleyAdapter2 = new CustomSpinnerAdapter(getActivity(), StatusArray2);
        spinnerCardType.setAdapter(customVolleyAdapter2);
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "بوابة الدفع الالكترونى";
        clientName = "اسم العميل";

        // Only "en" gets the left-pointing arrow; every other language code, including the default
        // "ar", gets the right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // With no saved choice the printer type defaults to "wireless", so pay then prints through
        // printReciept2.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_ID_Alex();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the national number and the name must be non-empty; otherwise a toast asks
                // the user to fill all fields and no request is sent.
                if (!txt_nationalID.getText().toString().isEmpty() && !name_t.getText().toString().isEmpty()) {
                    progress.showProgress(false);
                    // Spinner item ids are zero-based positions. The first entry (id 0) gives
                    // chooseID 1 and the second (id 1) gives 2.
                    chooseID = Integer.parseInt(spinner_IDAlex.getSelectedItemId() + "") + 1;
                    // The spinner's text is stored rather than its position, so the request
                    // carries the label in the current language.
                    cardType = spinnerCardType.getSelectedItem().toString();
                    Log.e(Tag, cardType);
                    valueName = name_t.getText().toString();
                    valueNationalID = txt_nationalID.getText().toString();
                    inquiry(chooseID + "");
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                }

            }
        });

    }

    /**
     * Posts agent id, token and service id with empty phone fields, passing the chosen option as a
     * query value. On Success it stores the amounts and opens a confirmation dialog; on Error it
     * either logs out or shows the server message. The parameter type shadows the printer-type
     * field inside this method.
     */
    private void inquiry(String type) {
        // This builds a fresh queue for each inquiry and stops it when the reply arrives. pay uses
        // the queue made in assign.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            object.put("Phone", "");
            object.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
            Log.e("** err Json", e.toString());
        }
        // The option number is appended as text. For example, choosing the second spinner entry
        // gives chooseID 2, so the URL ends in "shhipping_val=2".
        String url = "https://payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val="+type;
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, object,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the local per-inquiry queue captured from this method, not the
                        // shared field of the same name.
                        requestQueue.stop();
                        try {
                            Log.e("** response inquiry", response.toString());
                            String Response = response.getString("Response");
                            String Message = response.getString("Message");
                            if (Response.equals("Success")) {
                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                EndUserPay = response.getString("EndUserPay");
                                // getBoolean throws JSONException if the key is absent or not a
                                // boolean, which drops into the catch below and hides the progress
                                // without showing a dialog.
                                BalancePayable = response.getBoolean("BalancePayable");

                                // A new dialog is built for each successful inquiry, so the button
                                // and text views always belong to the dialog on screen.
                                myDialog = new Dialog(getActivity());
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                                txt_bill = myDialog.findViewById(R.id.passport_bill);
                                txt_commision = myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                                sendRequest = myDialog.findViewById(R.id.passport_send);

                                txt_bill.setText(AmountInServiceProvider);
                                txt_commision.setText(Commission);
                                txt_serviceCost.setText(ServiceCost);
                                txt_totalCost.setText(EndUserPay);


                                myDialog.show();

                                // The send button is hidden when the server reports the balance as
                                // not payable, which leaves the user only able to dismiss the
                                // dialog.
                                if (BalancePayable == false) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }
                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only the reachability check runs here; when offline, a
                                        // toast is shown and the dialog stays open for another
                                        // try.
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // Taps are disabled before pay runs so a second tap
                                            // can't submit the payment twice. A failed pay other
                                            // than the secret-key message makes the button
                                            // clickable again.
                                            sendRequest.setClickable(false);
                                            progress.showProgress(false);
                                            myDialog.dismiss();
                                            pay(Commission, EndUserPay);
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                                        }

                                    }
                                });
                                progress.hideProgress();
                            } else if (Response.equals("Error")) {
                                // The comparison is exact, so the message must match this text
                                // character for character, including its spacing.
                                if (Message.equals("Invalied SecretKey ")){
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // Credentials are overwritten with "x" and credit with "0".
                                    // The flags then clear the back stack, so Login becomes the
                                    // only screen in the new task.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);

                                }else {
                                    Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();

                                }
                                progress.hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.hideProgress();
                            Log.e("** err Json", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                progress.hideProgress();
                Log.e("** err inquiry", error.toString());

                // The error's exact class picks the message: a timeout gets the no-connection
                // text, a server error gets the server-error text and every other failure gets a
                // generic retry text.
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

// Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the customer's name, national number and the commission and total from inquiry, with
     * the option number and card-type text, through the shared queue. On Success it prints a
     * receipt by the stored printer type; on failure it re-enables the dialog's send button.
     */
    private void pay(String commision, String endUserPay) {

        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("CustomerName", valueName);
            object.put("NationalNumber", valueNationalID);
            object.put("Commission", commision);
            object.put("ActualAmount",endUserPay);
            // Sent as an int, unlike the inquiry, where the same number travels as text in the
            // URL.
            object.put("Type",chooseID);
            object.put("NationalNumberType",cardType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://payments.example/api/PaymentMobServices/ExtractNationalNumber";
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, object,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response", response.toString());

                        try {

                            String Response = response.getString("Response");

                            if (Response.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.hideProgress();
                                // Any printer type other than "wireless" or "bluetooth" leaves the
                                // payment confirmed with no receipt printed.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                }else if (type.equals("bluetooth")) {
                                    // The Bluetooth path does not print here. It only starts
                                    // device selection, and printing happens later when mHandler
                                    // receives the connected message.
                                    printProcess();
                                }
                            } else if (Response.equals("Error")) {
                                String Message = response.getString("Message");
                                // On this message the stored credentials are replaced with "x" and
                                // credit with "0" before Login starts. Unlike inquiry, no task
                                // flags are added.
                                if (Message.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                    sendRequest.setClickable(true);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progress.hideProgress();
                            sendRequest.setClickable(true);
                            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.hideProgress();
                // Restoring clickability lets the same dialog's button submit again after a
                // network failure.
                sendRequest.setClickable(true);
                Log.e("** err pay", error.toString());
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }



            }
        });

        // A 50-second timeout, longer than the inquiry's, with the same single attempt and no
        // retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0.0f));

// Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Sets the process-wide default locale and the resources configuration from the saved language
     * code, so later getString calls in this fragment use that language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences; with nothing saved the code is "ar".
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Lists up to ten bonded Bluetooth devices whose trimmed name contains "POS" or "Razy" and
     * lets the user pick one to connect to. If the adapter lookup throws, the loop stops, and
     * whatever was collected so far is still used.
     */
    public void printProcess() {
        progress.showProgress(false);
        int k = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevice = bAdapter.getBondedDevices();

            for (BluetoothDevice bt : pairedDevice) {
                bDevice = bt;
                // The address is stored at index k before the name filter. A skipped device's
                // address is therefore overwritten by the next device, and only matched entries
                // keep theirs.
                address[k] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[k] = bDevice.getName();
                    bD[k] = bDevice;
                    k++;
                }
                // Stops at ten matches, the capacity of the three parallel arrays.
                if (k == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.hideProgress();
        }

        // k stays 0 both when no paired device matches and when the lookup throws before any
        // match. Either way an info dialog reports that no paired device was found.
        if (k == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();

        } else {
            // Copies the first k names so the chooser shows exactly the matched devices. The
            // position the user taps then indexes name and bD directly.
            dialogList = new String[k];
            for (int i = 0; i < k; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the chooser only hides the progress; nothing is printed and the payment
            // already stands.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    progress.hideProgress();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB") || name[which].contains("pos") || name[which].contains("T10") || name[which].contains("P101")) {
                            // Opens a connection with the TIII print type and GBK encoding. The
                            // printer reports connection progress asynchronously to mHandler,
                            // which is set before openConnection so no message is missed.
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

    }

    /**
     * Receives the Bluetooth printer's status messages. Only the 101 branch prints: it draws the
     * receipt, schedules the connection close and clears the form. 102 ends the host activity, 103
     * opens Home, and 100 only shows a toast.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    Toast.makeText(getActivity(),"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(getActivity(),"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection is closed 10 s later; the fields are cleared at once.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Passes the window's root view, so every EditText in the activity is
                        // emptied, not only the two in this fragment.
                        ViewGroup container = (ViewGroup) getActivity().getWindow().getDecorView();
                        findEdits(container);
                    } catch (Exception e) {
                        Infodialog("خطأ :" + e.getMessage());
                        progress.hideProgress();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(),"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // Finishing the host activity returns the user past this screen after a failed
                    // printer connection.
                    getActivity().finish();

                    break;
                case 103:
                    Toast.makeText(getActivity(),"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Home.class);
                    startActivity(intent);
                    progress.hideProgress();
                    break;
            }
        }
    };

    /**
     * Shows a message with a single button that closes it. setCancelable(false) means back or an
     * outside tap cannot dismiss it.
     */
    public void Infodialog(String Msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(Msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Walks the view tree depth-first. Each child ViewGroup is searched recursively, and each
     * EditText found is set to empty text. For example, a layout holding a form container with two
     * fields clears both through one level of recursion.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();

        for (int i = 0; i < len; i++) {
            View outerView = v.getChildAt(i);

            if (outerView instanceof ViewGroup) {
                findEdits((ViewGroup) outerView);
            } else if (outerView instanceof EditText) {
                EditText et = (EditText) outerView;
                et.setText("");
            }
        }

    }

    /**
     * Draws the receipt on two 576-wide canvases and sends each as an image to the connected
     * Bluetooth printer. It does nothing when no printer was created, yet returns "success" in
     * every case.
     */
    public String printReciept() {
        String Date = GetCurrentDate();
        String Time = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            // Each row puts its value near the left edge and its caption further right at the same
            // y. Rows sit 35 units apart, for example 235, 270 and 305, with a larger 50-unit gap
            // before the customer block.
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, Time);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, Date);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(105, 340, air);
            pg.drawText(20, 375, "بطاقة رقم قومى - تطوير الاسكندرية");
            pg.initPaint();
            // The name is read from the form field at print time. The mHandler branch clears the
            // form only after this method returns, so the receipt still sees the entered name.
            pg.drawText(5, 425,""+name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460,""+AmountInServiceProvider);
            pg.drawText(290, 460, valueCh);
            pg.drawText(5, 495,""+EndUserPay);
            pg.drawText(270, 495, totalach);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 565, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // The second canvas carries the contact phone and web address and then three empty
            // text rows at 35-unit steps.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments-web.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");

            mPrinter.printImage(pg.getCanvasImage());

        }

        return "success";
    }

    /**
     * Formats the current moment as yyyy-MM-dd with Locale.US, which keeps Western digits even
     * though loadLanguage may have set an Arabic default locale.
     */
    public String GetCurrentDate() {
        Timestamp ts = new Timestamp(new Date().getTime());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String localTime = null;
        localTime = sdf.format(ts.getTime());
        return localTime;
    }

    /**
     * Formats the current moment as 24-hour HH:mm, also with Locale.US for the same digit reason.
     */
    public String GetCurrentTime() {
        Timestamp ts = new Timestamp(new Date().getTime());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String localTime = null;
        localTime = sdf.format(ts.getTime());
        return localTime;
    }
    /**
     * Prints on the built-in printer after checking paper status and voltage. It returns a status
     * text that pay ignores. An unlisted status code or a thrown exception also ends with
     * "success".
     */
    private String printReciept2() {

        try {
            int status = p.getPaperStatus();
            // 0: out of paper, 1: ready, 2: printer error
            switch (status) {
                case 1:
                    if (p.voltageCheck()) {
                        String Date = GetCurrentDate();
                        String Time = GetCurrentTime();

                        printPhoto(R.drawable.logo_mobiwire);
                        p.printText("  " + "بطاقة رقم قومى تطوير الاسكندرية", true);
                        p.printText("  ", true);
                        p.printText(" تكلفة الخدمة : " + EndUserPay, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت" + "                       " + Time, true);
                        p.printText("التاريخ" + "                 " + Date, true);
                        p.printText("--------------------------------", true);
                        p.printText("             " + "خدمة العملاء", true);
                        // The phone and web address pass through reverse before printing, while
                        // the Arabic lines are printed as given.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments-web.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        return "success";
                    }
                    return "Low baterry";
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
            }
        } catch (Exception ex) {
            Log.e("**err", ex.toString());

        }
        return "success";
    }


    /**
     * Reverses the bytes of the string in the platform default charset and decodes them again. For
     * an ASCII string this equals reversing the characters, so "abc" becomes "cba".
     */
    public String reverse(String str) {
        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);
    }

    /**
     * Decodes a drawable resource to a bitmap and converts it to printer bytes with
     * Utils.decodeBitmap. The bitmap's width and height go along so the printer can lay the image
     * out. A resource that does not decode is only logged, and the text lines still print.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);

                int lineHeigt = mBitmap.getHeight();
                int lineWidht = mBitmap.getWidth();
                p.printImage(command, lineWidht, lineHeigt);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

}
