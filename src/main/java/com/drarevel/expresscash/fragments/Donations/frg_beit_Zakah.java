/*
 * Runs a donation payment screen: the user picks one of two donation providers, enters an amount,
 * a name and a phone number, and the fragment sends two Volley requests in order. getInvoice()
 * posts the amount and shows the server's fee breakdown in a dialog. Only that dialog's send
 * button calls pay(), which reuses the userID, token, Provirder and amount fields that
 * getInvoice() and the pay click handler left behind. After a successful payment, the stored
 * printer type chooses the receipt path: printReciept2() for the built-in Printer singleton, or
 * printProcess(), which picks a paired Bluetooth device whose connection messages reach mHandler,
 * and mHandler then calls printReciept().
 */
package com.drarevel.expresscash.fragments.Donations;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form values and server results in instance fields rather than passing them along, so
 * the fields set in the pay click handler and in the getInvoice() response must be filled before
 * pay() and either receipt method read them.
 */
public class frg_beit_Zakah extends Fragment {
    String Tag = "Fragment Beit Zkah";
    Spinner spinner;
    EditText value, phone, edit_name;
    Toolbar toolbar;
    Button pay_beitZakah, sendRequest;
    /**
     * Set by the host through setListener(); the toolbar back arrow calls it without a null check,
     * so the host must register a listener before the user can tap back.
     */
    Click_beitZakah itemClick;
    Progress progress;
    /**
     * Spinner position plus one; its string form is kept in Provirder and sent to the server as
     * the provider code.
     */
    int chooseID;
    /**
     * valueCharge, ServiceCost, Commision and TotalAmount come straight from the inquiry response
     * as strings and go unchanged into the pay request and the receipt.
     */
    String Provirder, shippingValue, valueCharge, ServiceCost,Commision,TotalAmount;
    /**
     * userID and token are read from the "userinfo" preferences in assign(); ServiceID is fixed
     * and goes in both the inquiry body and the payment URL path.
     */
    String userID, token, ServiceID = "30";
    RequestQueue requestQueue;
    SharedPreferences preferences;
    Dialog myDialog;
    TextView txt_totalCost, txt_bill, txt_serviceCost, txt_commision;
    String txt_name, txt_phone, ProviderName;
    Locale locale;
    /**
     * Shared printer instance used only by the wireless receipt path in printReciept2() and
     * printPhoto().
     */
    Printer p = Printer.getInstance();
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays of size 10 that printProcess() fills by the same
     * count index, which is why the device scan stops at ten matches.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private PrintGraphics pg;
    private String[] address = new String[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private AlertDialog alertDialog;
    private String[] dialogList;
    String valueCh;
    String totalach;
    String ph;
    String air;
    String time;
    String date;
    String header;
    /**
     * Read from the "printer_shared" preferences and compared in the pay success handler against
     * "wireless" and "bluetooth"; no receipt is printed for any other value.
     */
    String type ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale must be applied before inflation, so the layout and getString calls resolve
        // against the stored language.
        loadLanguage();
        View frg_beit_Zakah = inflater.inflate(R.layout.frg_beit_za2a, container, false);
        init(frg_beit_Zakah);
        onClick();
        return frg_beit_Zakah;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_beit);
        spinner = view.findViewById(R.id.Spinner_beitZakah);
        value = view.findViewById(R.id.value_beitZakah);
        phone = view.findViewById(R.id.phone_num_beitZakah);
        pay_beitZakah = view.findViewById(R.id.pay_beitZakah);
        edit_name = view.findViewById(R.id.beit_name);
        assign();
    }

    private void assign() {
        progress = new Progress(getActivity());
        // Each view creation builds a new queue on a HurlStack that uses the socket factory from
        // SecureConnection.createSslSocketFactory(); both requests in this fragment go through
        // this queue.
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // prepare list data
        ArrayList<String> items = new ArrayList<>();
        // Item order matters: position 0 becomes provider code "1" and position 1 becomes "2" in
        // the pay click handler.
        items.add(getResources().getString(R.string.beit_sadkat));
        items.add(getResources().getString(R.string.beit_zakah));

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), items);

        spinner.setAdapter(adapter);
        // The arrow drawable follows reading direction: "arrow" for English and "right__arrow" for
        // every other stored language code, including the default "ar".
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        preferences= getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // The fallback "0" is sent as-is if no login was stored; the server decides whether to
        // accept it.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        type = getActivity().getSharedPreferences("printer_shared",Context.MODE_PRIVATE).getString("printerType","wireless");

            // Fixed Arabic labels and a header line that printReciept() draws next to the values
            // on the Bluetooth receipt.
            date = "التاريخ";
            time = "الوقت";
            ph = "رقم التليفون";
            valueCh = "قيمة التبرع";
            totalach = "اجمالي التكلفة";
            air = "خدمة التبرعات";
            header = "اكسبريس كاش للدفع الالكترونى";
    }

    private void onClick() {
        // Navigation is delegated to the host through the Click_beitZakah listener rather than
        // handled here.
        toolbar.setNavigationOnClickListener(view -> itemClick.clickBack_beitZaka());

        pay_beitZakah.setOnClickListener(view -> {
            // The connectivity check comes first, so an offline device gets a toast and no request
            // is built.
            if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                // All three fields must be non-empty; the amount is not parsed here, so any
                // non-empty text is sent to the server as the shipping value.
                if (!phone.getText().toString().isEmpty() && !value.getText().toString().isEmpty() && !edit_name.getText().toString().isEmpty()) {
                    progress.showProgress(false);
                    // The selected item id is concatenated to a string, parsed back to an int and
                    // incremented; for example, selecting the first item (id 0) gives chooseID 1
                    // and Provirder "1".
                    chooseID = Integer.parseInt(spinner.getSelectedItemId() + "") + 1;
                    Provirder = chooseID + "";
                    shippingValue = value.getText().toString();
                    txt_name = edit_name.getText().toString();
                    txt_phone = phone.getText().toString();
                    // Only codes "1" and "2" set ProviderName; it keeps its earlier value
                    // otherwise, and that value is posted in pay().
                    if (Provirder.equals("1"))
                        ProviderName = "بيت الصدقات - الأزهر";
                    else if (Provirder.equals("2"))
                        ProviderName = "بيت الزكاة - الأزهر";
                    // The progress indicator shown above stays visible until one of getInvoice()'s
                    // response or error branches hides it.
                    getInvoice();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        });
    }

    private void getInvoice() {
        // The amount travels in the query string, while the agent credentials travel in the JSON
        // body.
        String getInvoice_url = "https://api.payments.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;

        final JSONObject object = new JSONObject();

        // put() with a String key only throws for a null key, so this catch only logs and the
        // request is sent anyway.
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getInvoice_url, object,
                response -> {
                    try {
                        Log.e("** response enq", response.toString());

                        // The "Response" field decides the branch; any value other than "Success"
                        // or "Error" does nothing, not even hiding the progress indicator.
                        String res = response.getString("Response");

                        if (res.equals("Success")) {

                            // These four values are stored in fields because pay() posts them
                            // later, and TotalAmount is also printed on both receipt types.
                            valueCharge = response.getString("AmountInServiceProvider");
                            ServiceCost = response.getString("ServiceCost");
                            Commision = response.getString("Commission");
                            TotalAmount = response.getString("EndUserPay");

                            // getBoolean throws JSONException if the key is absent or not a
                            // boolean; the catch at the end then hides progress without showing a
                            // dialog.
                            Boolean balancePayable = response.getBoolean("BalancePayable");

                            myDialog = new Dialog(getActivity());
                            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // A new dialog is created on every successful inquiry; its text views
                            // show the server's breakdown of amount, commission, service cost and
                            // total.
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
                            // When the server reports that the balance cannot cover the payment,
                            // the send button is hidden, so the user can only view the breakdown
                            // and close the dialog.
                            if (!balancePayable) {
                                sendRequest.setVisibility(View.GONE);
                            } else {
                                sendRequest.setVisibility(View.VISIBLE);
                            }
                            // Payment can only start from this dialog, which is what ensures pay()
                            // runs after the inquiry fields are filled.
                            sendRequest.setOnClickListener(view -> {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button blocks a second tap while the payment
                                    // request is in flight.
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    pay();
                                } else
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                            });
                            progress.hideProgress();
                        } else if (res.equals("Error")) {
                            String getErrorMessage = response.getString("Message");
                            // The exact server message "Invalied SecretKey" is matched literally;
                            // any other error text is shown as a toast.
                            if (getErrorMessage.equals("Invalied SecretKey")) {

                                // The stored token and id are overwritten with "x" and the credit
                                // with "0" before the login screen opens, so later requests do not
                                // reuse the rejected credentials.
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();

                                Intent loginIntent = new Intent(getActivity(), Login.class);
                                startActivity(loginIntent);
                            } else {
                                Toast.makeText(getActivity(), getErrorMessage, Toast.LENGTH_SHORT).show();
                                progress.hideProgress();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.hideProgress();
                    }
                }, error -> {
            Log.e("** err enq", error.toString());
            // Errors are matched by exact class, so a subclass of TimeoutError or ServerError
            // falls through to the generic "try again" toast.
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            progress.hideProgress();
        });

        // A 40-second timeout with a retry count of -1 and no backoff; Volley's retry check fails
        // on the first timeout, so the inquiry is sent once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    private void pay() {
        // ServiceID forms part of the path here, while getInvoice() sent it in the body.
        String Payment_URL = "https://api.payments.example/api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        final JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("CustomerName", txt_name);
            object.put("Phone", txt_phone);
            object.put("ProviderName", ProviderName);
            object.put("Provirder", Provirder);
            // The amounts posted are the server's own inquiry values, not the text typed into the
            // form.
            object.put("ServiceAmount", valueCharge);
            object.put("Commission", Commision);
            object.put("ActualAmount", TotalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Payment_URL, object,
                response -> {
                    Log.e("** response pay", response.toString());
                    try {
                        String res = response.getString("Response");
                        // The toast and hiding of progress happen before printing, so a print
                        // failure does not undo a payment the server has already reported as
                        // successful.
                        if (res.equals("Success")) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Wireless printing runs synchronously on the built-in printer; the
                            // Bluetooth path only opens a device picker, and printing happens
                            // later when mHandler gets a connected message.
                            if (type.equals("wireless"))
                                printReciept2();
                            else if (type.equals("bluetooth"))
                                printProcess();
                        } else if (res.equals("Error")) {
                            String getErrorMessage = response.getString("Message");

                            if (getErrorMessage.equals("Invalied SecretKey")) {
                                preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();

                                Intent loginIntent = new Intent(getActivity(), Login.class);
                                startActivity(loginIntent);
                            } else {
                                Toast.makeText(getActivity(), getErrorMessage, Toast.LENGTH_SHORT).show();
                                progress.hideProgress();
                                // Resets clickability so the user can retry from the dialog if it
                                // is shown again.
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
                }, error -> {
            Log.e("** err pay", error.toString());
            // Network failures reset the button and hide progress before the toast, the same as a
            // server-side error message.
            sendRequest.setClickable(true);
            progress.hideProgress();
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

        });
        // Same single-attempt policy as the inquiry, but with a 50-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0F));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Must be called by the host before the user taps the toolbar back arrow.
     */
    public void setListener(Click_beitZakah itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Callback the host implements to handle back navigation from this screen.
     */
    public interface Click_beitZakah {
        void clickBack_beitZaka();
    }
    /**
     * Changes the process-wide default locale and this fragment's resource configuration to the
     * stored language code.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the "key_lang" entry from the "lang" preferences and falls back to "ar" when none is
     * stored.
     */
    private String getLangCode() {
        SharedPreferences sp = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sp.getString("key_lang", "ar");
    }

    /**
     * Lists paired Bluetooth devices whose names contain one of the fixed name fragments, shows
     * them in a picker and opens a connection to the chosen one; the actual printing waits for
     * mHandler's connected message.
     */
    public void printProcess() {

        progress.showProgress(false);
        // Counts the devices that pass the name filter and doubles as the write index into name
        // and bD.
        int count = 0;
        try {
            // If no adapter is available or a device name is null, the exception is caught below
            // and count stays at whatever it reached.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device1 : pairedDevices) {
                bDevice = device1;
                // address is written for every bonded device at the current count, so a
                // non-matching device's address is overwritten by the next one.
                address[count] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") ||
                        bDevice.getName().trim().contains("Razy") ||
                        bDevice.getName().trim().contains("T12") ||
                        bDevice.getName().trim().contains("RM") ||
                        bDevice.getName().trim().contains("TIII") ||
                        bDevice.getName().trim().contains("AB") ||
                        bDevice.getName().trim().contains("pos") ||
                        bDevice.getName().trim().contains("T10") ||
                        bDevice.getName().trim().contains("P101")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                    // Ten is the capacity of the bD, name and address arrays; stopping here keeps
                    // the index in range.
                    if (count == 10)
                        break;
                }
            }
        } catch (Exception e) {
            progress.hideProgress();
        }
        // With no matching devices the user sees an info dialog and printing is abandoned; the
        // payment has already gone through.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
            return;
        }
        // The picker lists only the matched names, so the dialog's "which" index lines up with
        // name and bD.
        dialogList = new String[count];

        for (int row = 0; row < count; row++)
            dialogList[row] = name[row];

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker without choosing hides the progress indicator that was shown at
        // the start of printProcess().
        builder.setOnCancelListener(dialog -> progress.hideProgress());
        // The name filter is applied again to the chosen entry before a printer object is built
        // for it.
        builder.setItems(dialogList, (dialog, which) -> {
            try {
                if (name[which].contains("POS") ||
                        name[which].contains("Razy") ||
                        name[which].contains("T12") ||
                        name[which].contains("RM") ||
                        name[which].contains("TIII") ||
                        name[which].contains("AB") ||
                        name[which].contains("pos") ||
                        name[which].contains("T10") ||
                        name[which].contains("P101")) {

                    mPrinter = new BluetoothPrinter(bD[which]);
                    // The printer is always configured with the TIII print type and GBK encoding,
                    // whichever device was picked.
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    // Connection progress comes back as messages to mHandler, which prints once
                    // the connected case arrives.
                    mPrinter.setHandler(mHandler);
                    mPrinter.openConnection();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                progress.hideProgress();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a message with a single button that closes it, and replaces the alertDialog field with
     * this dialog.
     */
    public void Infodialog(String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), (arg0, arg1) -> arg0.cancel());

        alertDialog = alertDialogBuilder.create();

        // Non-cancelable, so only the button closes the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Decodes a drawable resource to a bitmap, converts it with Utils.decodeBitmap and sends the
     * bytes with the bitmap's width and height to the built-in printer.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bt = BitmapFactory.decodeResource(getResources(), img);
            // decodeResource gives null when the resource cannot be decoded, and then nothing is
            // printed and only a log line is written.
            if (bt != null) {
                byte[] bt2 = Utils.decodeBitmap(bt);
                int height = bt.getHeight();
                int width = bt.getWidth();
                p.printImage(bt2, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Prints the receipt on the built-in printer after checking paper status and voltage; its
     * String result describes the outcome and is not used by the caller in pay().
     */
    private String printReciept2() {
        try {
            // Status 0 and 2 return early without printing; only status 1 goes on to print, and
            // any other value skips the switch and still returns "success".
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
                case 1:
                    // A failed voltage check stops before anything is printed.
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    String getDate = GetCurrentDate();
                    String getTime = GetCurrentTime();
                    String provider ="";
                    // The provider label is derived again from Provirder here rather than taken
                    // from ProviderName.
                    if (Provirder.equals("1"))
                        provider = "بيت الصدقات - الأزهر";
                    else if (Provirder.equals("2"))
                        provider = "بيت الزكاة - الأزهر";
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("  " + provider, true);
                    p.printText("  ", true);
                    // The printed amount is TotalAmount from the inquiry response, which is the
                    // total the user pays rather than the typed amount.
                    p.printText(" قيمة التبرع : " + TotalAmount, true);
                    // The phone number is read from the EditText at print time, so it reflects the
                    // field's current text.
                    p.printText(" رقم التليفون : " + phone.getText().toString(), true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                        " + getTime, true);
                    p.printText("التاريخ                  " + getDate, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // Each text passes through reverse() before printing, which reverses its byte
                    // order.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.payments.example"), true);
                    // The blank lines feed paper past the last printed line.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        return "success";

    }

    /**
     * Returns today's date as yyyy-MM-dd; Locale.US keeps the digits and format fixed even though
     * loadLanguage() may have changed the default locale.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(date.getTime());
    }

    /**
     * Returns the current time as 24-hour HH:mm, using Locale.US for the same reason as
     * GetCurrentDate().
     */
    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return format.format(date.getTime());
    }

    /**
     * Encodes the string with the platform default charset, reverses the bytes and decodes them
     * again; for example "ab" becomes "ba".
     */
    public String reverse(String s) {
        byte[] str = s.getBytes();
        byte[] inv = new byte[str.length];

        for (int i = 0; i < str.length; i++) {
            // Byte i of the result is byte length-1-i of the input.
            inv[i] = str[str.length - i - 1];
        }
        return new String(inv);
    }

    /**
     * Receives the Bluetooth printer's connection messages; it is created on the thread that
     * constructs the fragment, and the printer is wired to it in printProcess().
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Each case reacts to one message code sent through setHandler() in printProcess().
            switch (msg.what) {
                // Only a toast is shown; no printing happens yet.
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Printing starts only after this connected message, since printReciept()
                        // sends both images through mPrinter.
                        printReciept();
                        // The connection is closed 10 s after printing.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // After printing, every EditText in the activity's window is cleared by
                        // walking the decor view, so the form is empty for the next donation.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any failure while printing or clearing the form is reported with the
                        // same paired-device error dialog.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.hideProgress();
                    }
                    break;

                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                    // A failed connection closes the hosting activity after the toast.
                    getActivity().finish();
                    break;

                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent it = new Intent(getActivity(), Home.class);
                    // On disconnect, Home is started with CLEAR_TOP and CLEAR_TASK, so the current
                    // task is replaced and back does not return here.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    progress.hideProgress();
                    break;
            }
        }
    };

    /**
     * Recursively walks the view tree depth-first and empties the text of every EditText found in
     * any nested ViewGroup.
     */
    public void findEdits(ViewGroup view) {
        View child;
        final int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = view.getChildAt(i);
            // The ViewGroup check comes before the EditText check, so every container is walked
            // before leaf views are handled.
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt as two canvas images and sends them to the connected printer;
     * nothing is printed when mPrinter is null.
     */
    public String printReciept() {

        String getDate = GetCurrentDate();
        String getTime = GetCurrentTime();
        String provider = "";
        if (Provirder.equals("1"))
            provider = "بيت الصدقات - الأزهر";
        else if (Provirder.equals("2"))
            provider = "بيت الزكاة - الأزهر";
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // 576 is the canvas width; the x positions below place values toward the left and the
            // fixed labels from assign() toward the right.
            pg.initCanvas(576);
            pg.initPaint();
            // The logo is drawn at a negative y, so part of it falls above the top edge of the
            // canvas.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            // initPaint2() and initPaint() switch paint settings between the header and section
            // lines and the regular lines.
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            // Time and date values come from GetCurrentTime() and GetCurrentDate() at print time,
            // not the payment time.
            pg.drawText(5, 235, getTime);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, getDate);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(125, 340, air);
            pg.drawText(110, 375, provider);
            pg.initPaint();
            pg.drawText(5, 425, "" + phone.getText().toString());
            pg.drawText(285, 425, ph);
            // As on the wireless receipt, TotalAmount from the inquiry is printed as the donation
            // value.
            pg.drawText(5, 460, "" + TotalAmount);
            pg.drawText(275, 460, totalach);
            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530, "خدمة العملاء");
            // The first image ends at the customer-service label; the contact lines go on a second
            // canvas.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The contact phone is drawn here without reverse(), unlike the wireless receipt.
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments.example");
            // Empty text lines reserve space at the bottom of the second image.
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }
}
