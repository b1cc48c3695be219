/*
 * Collects six required client details, asks the server for the fees of service "18", and shows
 * them in a dialog; when the server marks the balance payable, the dialog's button posts the
 * payment together with the form values. After a successful payment, a receipt goes to the printer
 * type stored in preferences. The "wireless" type prints through the Printer singleton. The
 * "bluetooth" type opens a connection to a paired device picked from a list, and mHandler prints
 * once the connection reports back. init must run before the listeners fire, because assign
 * creates the request queue, progress and credentials they use. inquiry must succeed before pay,
 * since it fills Commision and TotalAmount. A server reply of "Invalied SecretKey" overwrites the
 * stored credentials and opens Login.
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
import com.android.volley.RetryPolicy;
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
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one administrative service. All six form fields are required. An inquiry (POST)
 * fetches the fees, and a dialog shows them. A confirmed payment (POST) then prints a receipt on
 * the printer type chosen in the "printer_shared" preferences.
 */
public class frg_firsrt_birth extends Fragment {


    Toolbar toolbar;
    EditText nationalID,name_t,birthDate,gov,motherName,clientNum;
    /**
     * Filled from a successful inquiry response and kept as the server's strings; Commision and
     * TotalAmount are later sent by pay, and TotalAmount is printed on both receipt types.
     */
    String  valueCharge,ServiceCost,Commision,TotalAmount,SenderTransaction;
    /**
     * ServiceID is the only service-specific value sent by inquiry.
     */
    String ServiceID = "18" ,Tag = "Fragment first birth";
    DatePickerDialog datePickerDialog;
    Button done,sendRequest;
    Progress progress;
    /**
     * Back-navigation callback; setListener must be called before the toolbar's navigation icon is
     * tapped, because the click calls itemClick directly.
     */
    public interface Click_MechnicalBirth{
        void clickBack_mechnicalBirth();
    }
    public void setListener(Click_MechnicalBirth itemClick ){
        this.itemClick =  itemClick;
    }
    Click_MechnicalBirth itemClick;

    Locale locale;
    double Fees=0 ;

    SharedPreferences preferences;
    String userID,token;
    TextView txt_totalCost,txt_commision,txt_serviceCost,txt_bill;
    Dialog myDialog;
    /**
     * Snapshot of the form taken when done is tapped; pay sends these values, not the live
     * EditText contents.
     */
    String valueNum,valueName,valueBirthDate,valueGov,valueNationaID,valueMotherName;

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    /**
     * Printer singleton used only by the "wireless" receipt path (printReciept2 and printPhoto).
     */
    Printer p = Printer.getInstance();

    String valueCh,date,time,ph,totalach,air,clientName,header,type;

    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private PrintGraphics pg;
    /**
     * bD, name and address each hold 10 entries, which is why printProcess stops collecting after
     * 10 matching devices.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] name = new String[10], address = new String[10],dialogList;
    /**
     * Set when a Bluetooth device is picked; mHandler prints through it and closes it 10 seconds
     * after printing.
     */
    private BluetoothPrinter mPrinter = null;


    RequestQueue requestQueue;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflation so the layout is inflated with the stored language's resources.
        loadLanguage();

        View view = inflater.inflate(R.layout.frg_first_birth , container , false);

        // init creates the queue, progress and preferences that the listeners added by onClick
        // depend on.
        init(view);
        onClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers with the view; the next onCreateView builds a new queue in
        // assign.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void onClick() {
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date.
                final Calendar cldr = Calendar.getInstance();
                int mYear = cldr.get(Calendar.YEAR);
                int mMonth = cldr.get(Calendar.MONTH);
                 int mDay = cldr.get(Calendar.DAY_OF_MONTH);
                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                 // monthOfYear is zero-based, and int addition runs before the
                                 // string concatenation, so month index 2 with day 5 becomes text
                                 // starting "3/5/".
                                 birthDate.setText(monthOfYear + 1 + "/" + dayOfMonth+ "/" +year);
                                 birthDate.setHint("");

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_mechnicalBirth();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a field holding spaces passes; any empty field
                // shows the fill-all toast instead.
                if(!name_t.getText().toString().isEmpty() && !nationalID.getText().toString().isEmpty() &&
                        !gov.getText().toString().isEmpty() && !birthDate.getText().toString().isEmpty() &&
                !motherName.getText().toString().isEmpty()  && !clientNum.getText().toString().isEmpty()){
                    // The progress shown here is hidden by inquiry's callbacks once a reply or
                    // error arrives.
                    progress.showProgress(false);
                    valueName = name_t.getText().toString();
                    valueBirthDate = birthDate.getText().toString();
                    valueMotherName = motherName.getText().toString();
                    valueGov = gov.getText().toString();
                    valueNum = clientNum.getText().toString();
                    valueNationaID = nationalID.getText().toString();
                    // Copies the text into the fields that pay reads later.
                    valueMotherName = motherName.getText().toString();
                    inquiry();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                }


            }
        });

    }
    /**
     * Sends only the agent credentials and the service id; the server's reply supplies every
     * amount shown in the dialog.
     */
    private void inquiry(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
         JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.paydesk.example/api/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response" , response.toString());
                    // A missing key throws JSONException, which hides the progress and shows the
                    // try-again toast in the catch below.
                    String responseServer = response.getString("Response");
                    if(responseServer.equals("Success")){
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // getBoolean also throws if the key is absent, sending the reply to the
                        // same catch path.
                        Boolean  BalancePayable = response.getBoolean("BalancePayable");

                        // Each inquiry builds a new dialog, so the text views and sendRequest
                        // always belong to the dialog currently shown.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Each inquiry gets a new myDialog, so the fields and sendRequest below
                        // refer to its new layout.
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill =(TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision =(TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost =(TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost =(TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest =(Button) myDialog.findViewById(R.id.passport_send);


                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);


                        myDialog.show();
                        // The pay button is only reachable when the server reports the balance as
                        // payable.
                        if(BalancePayable == false){
                            sendRequest.setVisibility(View.GONE);
                        }else{
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Connectivity is checked before paying; when offline, the dialog
                                // stays open so the user can retry.
                                AppStatus status = AppStatus.getInstance(getActivity().getApplicationContext());
                                if (status.isOnline()) {

                                    // Disabling the button blocks a second tap from posting a
                                    // second payment; pay's error paths enable it again.
                                    sendRequest.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();

                                    // The fee and total passed here are the ones from this
                                    // inquiry's response.
                                    pay(Commision, TotalAmount);
                                }else
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                            }
                        });


                        progress.hideProgress();

                    }else if(responseServer.equals("Error")){
                        String serverMessage = response.getString("Message");
                        // An invalid key overwrites the stored token and user id with "x" and the
                        // credit with "0", then starts Login so the user signs in again.
                        if(serverMessage.equals("Invalied SecretKey")){
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0" ).apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);

                        }else {
                            Toast.makeText(getActivity(), serverMessage, Toast.LENGTH_SHORT).show();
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
                // Exact classes are compared, so any subclass of these errors falls to the generic
                // try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        int socketTimeout = 30000;//30 seconds
        // 30 s timeout, a retry limit of -1 and a backoff of 0 mean Volley gives up after the
        // first timeout instead of resending the POST.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);

    }
    /**
     * commision and amount come from the last inquiry; the customer fields come from the snapshot
     * taken in the done listener.
     */
    private void pay(String commision , String amount){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("CustomerName",valueName);
            jsonObject.put("NationalNumber",valueNationaID);
            jsonObject.put("Commission",commision);
            jsonObject.put("ActualAmount",amount);
            jsonObject.put("DateOfBirth",valueBirthDate);
            jsonObject.put("MotherName",valueMotherName);
            jsonObject.put("Gov",valueGov);
            // Phone carries the client number field.
            jsonObject.put("Phone",valueNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success, the receipt is printed from the current form contents and from TotalAmount.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.paydesk.example/api/PaymentMobServices/ExtractFirstBirthCertificate", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject reponse) {
                try {
                    Log.e("** reponse" , reponse.toString());
                    String responseServer = reponse.getString("Response");
                    if(responseServer.equals("Success")){


                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.hideProgress();


                        // type comes from the "printer_shared" preferences with "wireless" as the
                        // default; any other stored value prints nothing.
                        if(type.equals("wireless")){
                            printReciept2();
                        }else if (type.equals("bluetooth")){
                            printProcess();
                        }





                    }else if(responseServer.equals("Error")){
                        String serverMessage = reponse.getString("Message");
                        // Same credential reset as in inquiry when the server rejects the secret
                        // key.
                        if(serverMessage.equals("Invalied SecretKey")){
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0" ).apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);

                        }else {
                            Toast.makeText(getActivity(), serverMessage, Toast.LENGTH_SHORT).show();
                            progress.hideProgress();
                            // Undoes the disable done in the dialog's click handler, so that
                            // button works again.
                            sendRequest.setClickable(true);
                            sendRequest.setEnabled(true);
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err" , e.toString());
                    progress.hideProgress();
                    sendRequest.setEnabled(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures re-enable the button as well, then pick a toast by the exact
                // error class.
                Log.e("** err" , error.toString());
                sendRequest.setClickable(true);
                progress.hideProgress();
                sendRequest.setEnabled(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Payment waits 50 s, longer than the inquiry, and is also sent only once.
        int socketTimeout = 50000;//50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);

    }
    /**
     * Binds the form views from the fragment layout, then assign sets up everything that is not a
     * view.
     */
    public void init(View view){
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_first_birth);
        nationalID = (EditText) view.findViewById(R.id.nationalD_in_firstBirth);
        name_t = (EditText) view.findViewById(R.id.name_in_firstBirth);
        birthDate = (EditText) view.findViewById(R.id.date_in_firstBirth);
        gov = (EditText) view.findViewById(R.id.gov_in_firstBirth);
        done = (Button) view.findViewById(R.id.pay_in_firstBirth);
        motherName = (EditText) view.findViewById(R.id.mothername_In_firstBirth);
        clientNum = (EditText) view.findViewById(R.id.clientNum_in_firstBirth);
        assign();
    }
    private void assign(){
        progress = new Progress(getActivity());
        // The queue sends requests over a HurlStack that uses the socket factory from
        // SecureConnection.
        requestQueue = Volley.newRequestQueue(getActivity(),
                new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // Placeholder dialog; inquiry replaces it with a new one for each successful reply.
        myDialog = new Dialog(getActivity());
        // English uses the arrow drawable; every other language code, including the default "ar",
        // uses right__arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);

        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }


        // Arabic labels drawn beside their values on the Bluetooth receipt.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air =  "خدمات التنمية الأدارية";
        header = "بايدسك للدفع الالكترونى";
        clientName = "اسم العميل";

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        SharedPreferences preferences1 = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Read once per view creation, so a printer change takes effect the next time the view is
        // created.
        type = preferences1.getString("printerType", "wireless");

        // Defaults of "0" are used when no login has been stored, and they are sent to the server
        // as they are.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        Log.e("***id***" , userID);

    }

    /**
     * Changes the process-wide default locale as well as this context's resource configuration,
     * using the stored language code.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());
    }
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language was saved.
        String myLang = sharedPreferences.getString("key_lang", "ar");
        return myLang;
    }
    /**
     * Receives connection events from BluetoothPrinter, which gets this handler in printProcess;
     * the no-argument Handler runs on the looper of the thread that creates the fragment.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    // print here
                    try{
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Prints as soon as code 101 arrives, then schedules the connection close
                        // 10 seconds later so the queued images can be sent first.
                        printReciept();


                        // 10 second delay before closing the printer connection

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Clears every EditText in the whole activity window, not only this
                        // fragment's form, after the receipt has been drawn from them.
                        findEdits((ViewGroup)getActivity().getWindow().getDecorView());

                    }catch(Exception ex){
                        // Any failure while printing is shown in a blocking info dialog, and the
                        // progress is hidden.
                        Infodialog("خطأ :" + ex.getMessage());
                        progress.hideProgress();
                    }

                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    progress.hideProgress();
                    // Code 102 hides the progress and finishes the hosting activity.
                    getActivity().finish();

                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // Code 103 hides the progress and opens Home.
                    Intent intent = new Intent(getActivity(), Home.class);
                    startActivity(intent);
                    progress.hideProgress();

                    break;
            }
        }
    };
    /**
     * Lists bonded Bluetooth devices whose trimmed name contains "POS" or "Razy", lets the user
     * pick one, and opens a connection to it; the result arrives later through mHandler.
     */
    public void printProcess(){
        progress.showProgress(true);
        int i = 0 ;
        try{
            bAdapter  = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = bAdapter.getBondedDevices();

            for(BluetoothDevice bd : bondedDevices ){

                bDevice = bd;
                // address[i] is written for every device, so a non-matching device's address is
                // overwritten by the next one; for a phone followed by a "POS-58" printer,
                // address[0] ends up as the printer's address and i becomes 1.
                address[i] = bDevice.getAddress();
                // A device with a null name throws here; the catch hides the progress, and devices
                // matched before it are still listed.
                if(bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")){
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++ ;
                }

                // Stops at 10 because the arrays hold 10 entries.
                if(i== 10)
                    break;

            }

        }catch(Exception ex){
            progress.hideProgress();
        }

        // With no matching device, an info dialog reports it and nothing is printed.
        if(i == 0){
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
            return;
        }
        // dialogList holds only the i matching names, so the index of a tapped entry maps directly
        // into name and bD.
        dialogList = new String[i];
        for(int j=0; j<i;j++){
            dialogList[j] = name[j];
        }
        AlertDialog.Builder a = new AlertDialog.Builder(getActivity());
        a.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the list without a choice hides the progress.
        a.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                progress.hideProgress();
            }
        });
        a.setItems(dialogList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // Every listed name already contains "POS" or "Razy", so this check passes for
                    // each entry.
                    if (name[which].contains("POS") || name[which].contains("Razy")
                            || name[which].contains("T12") ||name[which].contains("RM")
                            || name[which].contains("TIII") ||name[which].contains("AB")
                            || name[which].contains("pos") || name[which].contains("T10") || name[which].contains("P101")) {
                        mPrinter = new BluetoothPrinter(bD[which]);
                        // TIII type and GBK encoding are handed to BluetoothPrinter before the
                        // connection is opened.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);//sets the printer type
                        mPrinter.setEncoding("GBK");//sets the character encoding
                        mPrinter.setHandler(mHandler);
                        // Opening is asynchronous from here; success leads to code 101 in
                        // mHandler, which prints.
                        mPrinter.openConnection();

                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    progress.hideProgress();
                }

            }
        });
        alertDialog = a.create();
        alertDialog.show();
    }

    /**
     * Message dialog with one button that closes it; it cannot be dismissed by back or an outside
     * tap, and it replaces alertDialog.
     */
    public void Infodialog(String myString){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(myString);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }
    /**
     * Walks the view tree depth-first; a ViewGroup is searched before the EditText test, so only
     * leaf EditTexts are cleared.
     */
    public  void findEdits(ViewGroup viewParent) {
        int childcount = viewParent.getChildCount();
        for(int i=0;i<childcount;i++)
        {
            View view = viewParent.getChildAt(i);
            if(view instanceof ViewGroup)
                findEdits((ViewGroup) view);
            else if(view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }

    }
    /**
     * Draws the receipt as two bitmaps on a 576-pixel-wide canvas and sends them to the Bluetooth
     * printer; "success" is returned even when mPrinter is null and nothing is printed.
     */
    public String printReciept() {
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();


        if (mPrinter != null) {

            pg = new PrintGraphics();
            // 576 pixels is the canvas width that each drawText x position is measured against.
            pg.initCanvas(576);

            pg.initPaint();

            // A negative y shifts the logo up so it starts above the canvas top.
            pg.drawImage(90, -50, getActivity(),
                    R.drawable.logo_blutooth);
            pg.initPaint2();
            // Rows below step down by 35 pixels, with values at the left and their labels at x 270
            // to 325.
            pg.drawText(110, 185, header);

            pg.initPaint();

            pg.drawText(5, 235, currentTime);
            pg.drawText(325, 235, time);


            pg.drawText(5, 270, currentDate);
            pg.drawText(320, 270, date);

            pg.drawText(0, 305,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            pg.initPaint2();
            pg.drawText(105, 340, air);

            pg.drawText(90, 375, "شهادة ميلاد أول مرة");

            pg.initPaint();



            // Reads the live EditText text, which is cleared by findEdits right after this method
            // returns.
            pg.drawText(5, 425,   "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460,   "" + clientNum.getText().toString());
            pg.drawText(290, 460, ph);


            // TotalAmount is the value from the last successful inquiry.
            pg.drawText(5, 495,   ""+TotalAmount );
            pg.drawText(270, 495, totalach );







            pg.drawText(0, 530,   "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            pg.drawText(155, 565, "خدمة العملاء"  );




            // The body is printed as one image, then a second canvas is built for the contact
            // footer.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();
            pg.initCanvas(576);

            pg.initPaint();

            // Empty lines after the footer feed extra paper below it.
            pg.drawText(125, 35,   Info.phone_print );
            pg.drawText(90, 70 ,  "www.paydesk.example");
            pg.drawText(100, 105 ,  "");
            pg.drawText(100, 140 ,  "");
            pg.drawText(100, 175 ,  "");



            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }
    /**
     * Locale.US keeps ASCII digits in the yyyy-MM-dd text even after loadLanguage changes the
     * default locale.
     */
    public String GetCurrentDate(){
        //get current time from System
        long dateFromSys = System.currentTimeMillis();

        // date formating
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        String formatedDate = dateFormat.format((dateFromSys));
        return formatedDate;

    }

    //get current time with no second
    public String GetCurrentTime(){
        //get current time from System
        long dateFromSys = System.currentTimeMillis();

        // date formating
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
                Locale.US);
        // HH:mm is a 24-hour clock without seconds, so a quarter past two in the afternoon prints
        // "14:15".
        String formatedTime = timeFormat.format((dateFromSys));
        return formatedTime;

    }
    /**
     * Checks paper and battery on the Printer singleton before printing text lines; the returned
     * status is not used by pay, and any exception is only logged.
     */
    private String printReciept2(){


        try{

            int PRINTER_NORMAL =1;
            int PRINTER_PAPERERROR =2;
            int PRINTER_NOPAPER =0;
            // 0, 1 and 2 are the paper states this method handles; any other value prints nothing
            // and still returns "success".
            int state = p.getPaperStatus();
            if (state == PRINTER_NOPAPER)
            {
                return "No paper";
            }
            else
            if (state == PRINTER_PAPERERROR)
            {

                return "Printing error";
            }
            else
            if (state == PRINTER_NORMAL)
            {

                // A failed voltage check stops the print before anything is sent.
                if (p.voltageCheck() == false)
                    return "Low baterry";
                else
                {




                    String currentDate = GetCurrentDate();
                    String currentTime = GetCurrentTime();


                    // The logo goes first through printPhoto, which converts the bitmap into
                    // printer bytes.
                    printPhoto(R.drawable.logo_mobiwire);



                    p.printText("  " + "شهادة ميلاد أول مرة", true);
                    p.printText("  ", true);




                    p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                    p.printText(" رقم التليفون : " + clientNum.getText().toString(), true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                       " + currentTime, true);
                    p.printText("التاريخ                 " + currentDate, true);
                    p.printText("--------------------------------", true);

                    p.printText("             خدمة العملاء", true);
                    // The phone number and address are passed through reverse before printing.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.paydesk.example"), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                }

            }
        }
        catch (Exception ex)
        {
            Log.e("**err" , ex.toString());
        }
        return "success";

    }
    /**
     * Reverses the bytes of the string's default-charset encoding, so an ASCII text such as "abc"
     * becomes "cba".
     */
    public String reverse(String s){
        byte[] bytes = s.getBytes();
        byte[] reverse = new byte[bytes.length];
        for(int i = 0; i<bytes.length; i++){
            reverse[i] = bytes[bytes.length-i-1];
        }

        return new String(reverse);
    }
    /**
     * Decodes a drawable into a bitmap, turns it into a command byte array with
     * Utils.decodeBitmap, and sends it with its width and height; a resource that cannot be
     * decoded only logs an error.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(
                    getResources(),
                    img);
            if(mBitmap!=null)
            {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int height=mBitmap.getHeight();
                int width=mBitmap.getWidth();
                p.printImage(command,width,height);

            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");

        }
    }


}
