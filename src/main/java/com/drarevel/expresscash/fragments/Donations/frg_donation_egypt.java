/*
 * Collects a donor's name, phone and amount plus one of three donation projects, gets a price
 * quote from a payments API, then pays and prints a receipt. The pay button calls getInvoice,
 * whose success response fills a confirmation dialog. That dialog's send button calls pay, and a
 * successful payment runs printReciept2 for the built-in printer or printProcess for a paired
 * Bluetooth printer, depending on the stored printer type. printProcess lists bonded devices and
 * opens the chosen one, then leaves mHandler to print with printReciept once the connection is
 * reported. Shared fields carry the copied inputs and quoted amounts from one step to the next, so
 * each step relies on the previous one having filled them.
 */
package com.drarevel.expresscash.fragments.Donations;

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
import android.widget.AdapterView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose host must hand it a Click_Egypt through setListener so that the toolbar's back
 * arrow has a target.
 */
public class frg_donation_egypt extends Fragment {

    Button sendRequest;
    Spinner spinner;
    EditText Name, Phnum, Value;
    Button btn_enquiry;
    Toolbar toolbar;
    /**
     * Service id sent in the quote request body and placed in the payment URL path, so both calls
     * name the same service.
     */
    String ServiceID = "29";
    Locale locale;
    Progress progress;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Spinner labels; position i maps to provider id i + 1 in onItemSelected, so this list's order
     * fixes the ids 1 to 3.
     */
    ArrayList<String> types;
    Dialog myDialog;
    String userID, token, type;
    String ProviderName, Provirder;
    TextView txt_bill, txt_totalCost, txt_serviceCost, txt_commision;
    /**
     * Commission and ServiceCost come from the quote; the other strings are fixed labels drawn on
     * the Bluetooth receipt and are filled in assign.
     */
    String Commision, totalach, air, header, ServiceCost;
    /**
     * Amount the end user pays, taken from the latest successful quote; pay sends it back as
     * ActualAmount and printReciept2 prints it.
     */
    String TotalAmount;
    String date, time, ph, valueCh;
    String valueCharge;
    /**
     * Copies of the three inputs taken when the pay button is tapped; pay sends these copies, not
     * the live fields.
     */
    String shippingValue, edit_phone, edit_name;
    Click_Egypt itemClick;
    private String[] dialogList;
    /**
     * bD and name share indexes: slot k of each describes the k-th matching bonded device found by
     * printProcess, which stops at ten to stay inside these sizes.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;
    /**
     * Project number 1 to 3 from the spinner. It is static, so it outlives this instance. Both
     * receipt methods map it to a project line and print an empty line for any other value.
     */
    public static int Choosed_service;
    /**
     * Singleton used by the built-in printer path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Receives the connection messages from the BluetoothPrinter that printProcess hands it. It is
     * built with no looper argument, so it runs on the thread that created the fragment (the main
     * thread) and may touch views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // Connected: print first, then clear the inputs. printReciept reads the Name,
                // Phnum and Value fields directly and would print blanks if findEdits ran first.
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة " , Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection is closed 10 s later, once both receipt images have been
                        // handed to the printer.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Clears every EditText in the activity's whole window, not only this
                        // fragment's fields.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any failure while printing or clearing lands here, including a null
                        // activity once the fragment is detached, and shows the error dialog.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }
                    break;
                // Connection failed: the host activity is finished, which closes this screen.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    getActivity().finish();
                    break;
                // Connection lost: Home is started with CLEAR_TOP and CLEAR_TASK, which starts a
                // fresh task and drops the current back stack.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.hideProgress();
                    break;
                default:
                    break;
            }
        }

    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must run before inflate so the layout and every getString call in assign resolve in the
        // stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_egypt, container, false);
        // init binds the views and builds the state that onClick's listeners read, so it has to
        // come first.
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue built in assign; assign makes a new one each time the view is created
        // again.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_liveEgypt);
        spinner = view.findViewById(R.id.spinner_egypt);
        Name = view.findViewById(R.id.eg_name);
        Phnum = view.findViewById(R.id.eg_phnum);
        Value = view.findViewById(R.id.eg_val);
        btn_enquiry = view.findViewById(R.id.eg_pay);

        assign();

    }

    private void assign() {
        // Volley queue over an HttpURLConnection stack whose SSL socket factory comes from
        // SecureConnection; both the quote and the payment go through it.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progress = new Progress(getActivity());

        // Fixed Arabic labels for the Bluetooth receipt; unlike the resource strings, they do not
        // follow the language setting.
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة التبرع";
        totalach="اجمالي التكلفة";
        air="خدمة التبرعات";
        header="اكسبريس كاش للدفع الالكترونى";

        // English gets one arrow drawable; every other code, including the default ar, gets the
        // mirrored one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        types = new ArrayList<>();

        // The order here defines the provider ids 1, 2 and 3 and must match the project lines in
        // both receipt methods.
        types.add(getResources().getString(R.string.project_devlopment));
        types.add(getResources().getString(R.string.project_Debt));
        types.add(getResources().getString(R.string.project_virus_c));

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), types);
        spinner.setAdapter(adapter);

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing credentials default to "0"; the server's reply decides whether they are
        // accepted.
        token = preferences.getString("usertoken", "0");
        userID=preferences.getString("userid", "0");

        SharedPreferences pref = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // pay prints only for "wireless" or "bluetooth"; any other stored value skips printing.
        // "wireless" is the default when nothing is stored.
        type = pref.getString("printerType", "wireless");

    }

    private void onClick() {

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position is zero-based. Picking the second item (i = 1) sends Provirder "2" and
                // sets Choosed_service to 2. Android normally calls this once for the initial
                // item, so these fields are set before any tap.
                Provirder = (i + 1) + "";
                Choosed_service = i + 1;
                ProviderName = types.get(i);
                Log.e("** provider name", ProviderName);
                Log.e("** provider id", Provirder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemClick is null until setListener is called, so the host must register before
                // the user can press back.
                itemClick.clickBack_Egypt();
            }
        });
        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first, then that no field is empty; whitespace alone counts
                // as filled.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!Name.getText().toString().equals("") && !Phnum.getText().toString().equals("") && !Value.getText().toString().equals("")) {
                        progress.showProgress(false);
                        // Values are copied here, and pay uses these copies, so the payment
                        // matches what was quoted.
                        shippingValue = Value.getText().toString();
                        edit_phone = Phnum.getText().toString();
                        edit_name = Name.getText().toString();
                        getInvoice();

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f) + "", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void getInvoice() {
        // The amount travels as a query parameter, while the credentials and service id go in the
        // JSON body.
        String url = "https://payments-api.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;
        JSONObject inv_object = new JSONObject();
        try {
            inv_object.put("AgentId", userID);
            inv_object.put("SecretKey", token);
            inv_object.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            // A put failure is only logged; the request is still sent with whatever keys were set.
            e.printStackTrace();
        }

        JsonObjectRequest inv_request = new JsonObjectRequest(Request.Method.POST, url, inv_object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq", response.toString());
                    // The Response field picks the branch; only Success and Error are handled.
                    String checkResponse = response.getString("Response");
                    if (checkResponse.equals("Success")) {
                        // Kept for pay, which sends these values back as ServiceAmount, Commission
                        // and ActualAmount.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // A missing or non-boolean BalancePayable throws JSONException before the
                        // dialog is built, so the catch below hides progress and no dialog
                        // appears.
                        Boolean balancePayable = response.getBoolean("BalancePayable");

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

                        // When BalancePayable is false, the dialog shows only the figures and
                        // offers no way to pay.
                        if (!balancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button is disabled and the dialog closed before pay runs, so
                                // a second tap cannot send a second payment.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    pay();

                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        progress.hideProgress();

                    } else if (checkResponse.equals("Error")) {
                        String err_msg = response.getString("Message");

                        // This exact message text marks a rejected key. Token and user id are
                        // overwritten with "x" and credit with "0", then Login is opened.
                        if (err_msg.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq", error.toString());
                // The match is on the exact class, so any other error type gets the generic
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.hideProgress();
            }
        });

        // 40 s timeout. A negative retry count means Volley gives up after the first failure
        // instead of retrying.
        inv_request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0));
        requestQueue.add(inv_request);
    }

    private void pay() {
        // Here the service id goes in the URL path, unlike in the quote call.
        String url = "https://payments-api.example/api/PaymentMobServices/" + "Donations/" + ServiceID + "/Pay";

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("AgentId", userID);
            requestObject.put("SecretKey", token);
            // Fields come from the copies taken at the pay button and from the latest quote.
            requestObject.put("CustomerName", edit_name);
            requestObject.put("Phone", edit_phone);
            requestObject.put("ProviderName", ProviderName);
            requestObject.put("Provirder", Provirder);
            requestObject.put("ServiceAmount", valueCharge);
            requestObject.put("Commission", Commision);
            requestObject.put("ActualAmount", TotalAmount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay", response.toString());
                try {
                    String checkResponse = response.getString("Response");
                    if (checkResponse.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                        // The printer type read in assign decides which path runs; the status
                        // string returned by printReciept2 is not used.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (checkResponse.equals("Error")) {
                        String err_msg = response.getString("Message");

                        // A rejected key is handled the same way as in getInvoice.
                        if (err_msg.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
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
                Log.e("** err pay", error.toString());
                sendRequest.setClickable(true);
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

        // 50 s timeout for the payment, again with no retries, so Volley never resends the payment
        // on its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Must be called before the user can press back, because the toolbar listener calls this
     * target.
     */
    public void setListener(Click_Egypt itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Implemented by the host to handle back navigation from the toolbar.
     */
    public interface Click_Egypt {
        public void clickBack_Egypt();

    }

    private void loadLanguage() {

        // Sets the process-wide default locale as well as this resource configuration. The date
        // and time formatters pass Locale.US, so their digits are unaffected.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Stored language code, or "ar" when none has been saved.
        return getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }

    //////////// printing
    public void printProcess() {

        // Progress stays up while the device list is shown; cancelling, an empty list or an
        // exception hides it.
        progress.showProgress(false);
        int pairedDeviceCount = 0;

        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();

            // A null adapter throws here. The catch hides progress, the count stays 0, and the
            // no-devices dialog follows.
            Iterator<BluetoothDevice> it = bAdapter.getBondedDevices().iterator();

            while (it.hasNext()) {
                bDevice = it.next();
                address[pairedDeviceCount] = bDevice.getAddress();

                // Only bonded devices whose names contain one of these substrings are offered. A
                // device with no name throws inside the loop, which ends the scan with the devices
                // found so far.
                if ((bDevice.getName().trim().contains("POS")) || (bDevice.getName().trim().contains("Razy"))
                        || (bDevice.getName().trim().contains("T12")) || (bDevice.getName().trim().contains("RM"))
                        || (bDevice.getName().trim().contains("TIII")) || (bDevice.getName().trim().contains("AB"))
                        || (bDevice.getName().trim().contains("pos")) || (bDevice.getName().trim().contains("T10"))
                        || (bDevice.getName().trim().contains("P101"))) {
                    name[pairedDeviceCount] = bDevice.getName();
                    bD[pairedDeviceCount] = bDevice;

                    pairedDeviceCount++;
                }

                // Stops at ten, the size of name and bD.
                if (pairedDeviceCount == 10) {
                    break;
                }
            }
        } catch (Exception e) {
          progress.hideProgress();

        }

        if (pairedDeviceCount == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
           progress.hideProgress();
            return;
        }

        // Copies only the filled slots, so the list shows exactly the matches in bonded-set order.
        dialogList = new String[pairedDeviceCount];
        for (int i = 0; i < pairedDeviceCount; i++) {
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

        // item indexes dialogList, which matches name and bD slot for slot.
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                try {
                    // Same substring test as the scan, so every listed device passes it.
                    if ((name[item].contains("POS")) || (name[item].contains("Razy"))
                            || (name[item].contains("T12")) || (name[item].contains("RM"))
                            || (name[item].contains("TIII")) || (name[item].contains("AB"))
                            || (name[item].contains("pos")) || (name[item].contains("T10"))
                            || (name[item].contains("P101"))) {
                        // Opens the connection with the TIII print type and GBK encoding. The
                        // result arrives later as a message on mHandler, which does the printing.
                        mPrinter = new BluetoothPrinter(bD[item]);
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
     * Back and outside taps cannot dismiss this dialog; only its button closes it. It is stored in
     * alertDialog, replacing the reference to the device list.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk that empties every EditText under v; ViewGroups are descended into and
     * other views are skipped.
     */
    public void findEdits(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                EditText ev = (EditText) child;

                ev.setText("");
            }
        }
    }

    public String printReciept() {
        // Builds two images on a 576-pixel-wide canvas and sends them to mPrinter. With no
        // printer, nothing is drawn, but "success" is still returned.
        String d, t, reason = "";
        d = GetCurrentDate();
        t = GetCurrentTime();
        // Choosed_service 2, for example, gives the second project's line; 0 or any other number
        // leaves reason empty.
        if(Choosed_service==1){
            reason="مشروع تطوير العشوائيات";
        }else if(Choosed_service==2){
            reason="مشروع تسديد ديون الغارمين";
        }else if(Choosed_service==3){
            reason="مشروع علاج فيروس سي";
        }

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            // Values are drawn at x 5 and labels at x 275 to 325, so each row reads value on the
            // left and label on the right, about 35 pixels below the previous row.
            pg.drawText(5, 235, t);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, d);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();

            pg.drawText(125, 340, air);
            pg.drawText(95, 375, reason);
            pg.initPaint();
            // Reads the live fields, so this must run before findEdits clears them.
            pg.drawText(5, 425, Name.getText().toString());
            pg.drawText(275, 425, "اسم العميل");
            pg.drawText(5, 460, Phnum.getText().toString());
            pg.drawText(285, 460, ph);
            pg.drawText(5, 495, "" + Value.getText().toString() );
            pg.drawText(280, 495, valueCh);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 565, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // Second image is the footer with the support phone and site, printed after the body
            // image.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments-site.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    public String GetCurrentDate() {
        Date cal = new Date();
        // Locale.US keeps ASCII digits even after loadLanguage has changed the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(cal.getTime());
    }

    public String GetCurrentTime() {
        Date cal = new Date();
        // 24-hour time, for example 14:05.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(cal.getTime());
    }

    /////////////////////////////////wireless printing
    private String printReciept2() {
        try {
            // Status 0 and status 2 return without printing, status 1 prints, and any other value
            // falls through to the final "success".
            int status = p.getPaperStatus();
            if (status == 0) {
                return "No paper";
            } else if (status == 1) {
                // Low voltage stops the job before anything is sent to the printer.
                if (!p.voltageCheck()) {
                    return "Low baterry";
                }
                String d, t, reason = "";
                d = GetCurrentDate();
                t = GetCurrentTime();
                if (Choosed_service == 1) {
                    reason = "مشروع تطوير العشوائيات";
                } else if (Choosed_service == 2) {
                    reason = "مشروع تسديد ديون الغارمين";
                } else if (Choosed_service == 3) {
                    reason = "مشروع علاج فيروس سي";
                }
                printPhoto(R.drawable.logo_mobiwire);
                p.printText("  " + "تبرعات تحيا مصر", true);
                p.printText("  " + reason, true);
                p.printText("  ", true);
                // This receipt prints the quoted TotalAmount, while the Bluetooth receipt prints
                // the raw Value field.
                p.printText(" قيمة التبرع : " + TotalAmount, true);
                p.printText(" رقم التليفون : " + Phnum.getText().toString(), true);
                p.printText("--------------------------------", true);

                p.printText("الوقت                       " + t, true);
                p.printText("التاريخ                 " + d, true);
                p.printText("--------------------------------", true);
                p.printText("             خدمة العملاء", true);
                // Phone and site are printed after passing through reverse.
                p.printText("           " + reverse(Info.phone_print), true);
                p.printText("         " + reverse("www.payments-site.example"), true);
                p.printText("", true);
                p.printText("", true);
                p.printText("", true);
                return "success";
            } else if (status == 2) {
                return "Printing error";
            }

        } catch (Exception e) {
            // Any printer exception is only logged, and "success" is still returned.
            Log.e("**err", e.toString());
        }

        return "success";
    }

    /**
     * Reverses the bytes of the default-charset encoding; for example, "abc12" becomes "21cba".
     */
    public String reverse(String input) {
        byte[] inputInBytes = input.getBytes();
        byte[] reversed = new byte[inputInBytes.length];
        for (int i = 0; i < inputInBytes.length; i++) {
            reversed[i] = inputInBytes[inputInBytes.length - i - 1];
        }
        return new String(reversed);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap, and sends the bytes with the
     * bitmap's width and height. A missing or undecodable resource is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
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
