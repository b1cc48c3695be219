/*
 * Sells one of two advertisement services through a remote payment API and prints a receipt for
 * it. The screen collects ten form fields, then getInvoice posts them for a quote and shows the
 * charge, commission, service cost and total in a dialog. Its send button calls pay, which posts
 * the form together with the quoted amounts. On success, the stored printer type picks
 * printReciept2 for the built-in wireless printer or printProcess for a paired Bluetooth printer.
 * printProcess opens the Bluetooth connection, and mHandler prints and clears the form once it
 * connects. Quote and payment results pass between the steps only through this activity's fields,
 * so pay relies on a successful getInvoice first.
 */
package com.drarevel.expresscash.Activities.Advertisment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.printer.BluetoothPrinter;
import com.drarevel.expresscash.printer.PrintGraphics;
import com.drarevel.expresscash.printer.PrinterType;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the advertisement payment form, its fee dialog and receipt printing.
 */
public class Broker_announcement extends AppCompatActivity {

    /**
     * Log tag for this screen; the network callbacks log under their own literal tags instead.
     */
    String Tag="Activity Broker Announcment";
    Toolbar toolbar;
    Locale locale;
    /**
     * Form inputs; every one must be non-empty before a quote is requested.
     */
    EditText name_t,nationalID,typeLine,number,notes,subject
            ,format,phoneNum,value,t_address;
    SharedPreferences preferences;
    /**
     * Snapshots of the form taken when the pay button is pressed, plus the quote fields filled by
     * getInvoice and sent again by pay; ServiceID comes from the intent in assign.
     */
    String token,userID,valueName,valueNationalID,valueLineType,valueNumber
            ,valueNameOfDeclartion,valueAdText,valueNotes,valuePhone
            ,valueAddress,valueCharge,shippingValue,ServiceID,ServiceCost
            ,Commision,TotalAmount;
    Progress progress;
    RequestQueue requestQueue;
    Button done;
    Dialog myDialog;
    Button sendRequest;
    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    /**
     * Service selector read from the "key_broker" extra; 1 and 2 choose the two services, and any
     * other value leaves ServiceID, note and card null.
     */
    int broker;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * card is printed as the second title line on both receipt layouts.
     */
    String card,note="";
    /**
     * Shared Printer instance used only by printReciept2 for the wireless printer.
     */
    Printer p=Printer.getInstance();
    private String[] dialogList;
    /**
     * The three arrays below hold at most ten matching Bluetooth printers; printProcess stops
     * scanning at ten so the index stays in range, and the same index links a name to its device.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    /**
     * Set only when the user picks a printer in printProcess; printReciept and the delayed close
     * both check it for null.
     */
    private BluetoothPrinter mPrinter=null;
    private String[] name = new String[10];
    private AlertDialog alertDialog;
    /**
     * Receipt labels and header text, filled in assign and shared by both receipt layouts.
     */
    String  air,valueCh,date
            ,time,header,ph,totalach,clientName,type;
    /**
     * Canvas builder for the Bluetooth receipt; printReciept replaces it for each of the two
     * images it prints.
     */
    private PrintGraphics pg;
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(Broker_announcement.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    // Code 101 means the connection opened. The receipt is printed first, then the
                    // form is reset for the next customer; the connection is closed 10 s later.
                    try {
                        Toast.makeText(Broker_announcement.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The delay gives the printer time to take both receipt images before the
                        // socket closes; mPrinter is checked again because it may have changed in
                        // those 10 s.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);
                        // Starting from the decor view clears every EditText on the screen,
                        // including ones nested in layouts, so the next customer starts with an
                        // empty form.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    }catch (Exception e){
                        Infodialog("خطأ :"+e.getMessage());
                        progress.hideProgress();
                    }
                    break;

                // A failed connection hides the progress and closes the screen. The payment has
                // already succeeded by this point, so only the receipt is lost.
                case 102:
                    Toast.makeText(Broker_announcement.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.hideProgress();

                    finish();
                    break;
                // A dropped connection sends the user to Home but leaves this activity open behind
                // it.
                case 103:
                    Toast.makeText(Broker_announcement.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Broker_announcement.this, Home.class);
                    startActivity(intent);
                    progress.hideProgress();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView, or the layout would inflate with the
        // old language's strings.
        loadLanguage();
        setContentView(R.layout.activity_broker_announcement);
        init();
        onClick();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatcher threads. Volley does not deliver results from a
        // stopped queue, so late replies don't reach a finished activity.
        requestQueue.stop();
    }
    private void init() {
        toolbar=findViewById(R.id.announcement_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow);
        name_t=findViewById(R.id.name_in_broker_announcments);
        nationalID=findViewById(R.id.national_id_broker_announcements);
        typeLine=findViewById(R.id.linetype_broker_announcment);
        number=findViewById(R.id.number_broker_announcment);
        notes=findViewById(R.id.notes_broker_announcment);
        subject=findViewById(R.id.subject_broker_announcment);
        format=findViewById(R.id.advertisingformat_broker_announcment);
        phoneNum=findViewById(R.id.mob_num_broker_announcment);
        value=findViewById(R.id.value_broker_announcment);
        done=findViewById(R.id.pay_broker_announcment);
        t_address=findViewById(R.id.address_broker_announcements);
        assign();
    }
    private void assign() {
        // Every request from this screen goes through this queue, whose HurlStack uses the socket
        // factory from SecureConnection.
        requestQueue = Volley.newRequestQueue(Broker_announcement.this, new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progress=new Progress(this);

        // receipt labels are always printed in Arabic
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="القيمة";
        totalach="اجمالي التكلفة";
        air="خدمة اشتراكات و اعلانات الوسيط";
        header=    "شركة المثال للدفع الالكترونى";
        clientName="اسم العميل";
        // For any language other than "en" the other arrow drawable is used, which suits
        // right-to-left layouts such as the default "ar".
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing credentials default to "0", and they are sent as-is; the server decides whether
        // they are valid.
        token=preferences.getString("usertoken","0");userID=preferences.getString("userid","0");
        // Printer type defaults to "wireless"; pay only prints for "wireless" or "bluetooth", so
        // any other stored value skips the receipt.
        type=getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        broker=getIntent().getIntExtra("key_broker",0);
        // Each case sets the service id used in both request paths and the text printed on the
        // receipt.
        if(broker==1){
            ServiceID= "23";
            note="الوسيط لمراكز الاسكندريه فقط";
            card="الوسيط لمراكز الاسكندريه فقط";
        }else if(broker==2){
            ServiceID= "24";
            note="اعلانات الوسيط";
            card="اعلانات الوسيط";
        }
    }
    private void onClick() {

        // Back navigation opens Broker with CLEAR_TASK, which replaces the whole task, so this
        // form and its entered values are gone.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Broker_announcement.this,Broker.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked first, so an offline tap only shows a toast and leaves
                // the form as it is.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                if (// all edittext not empty
                        !name_t.getText().toString().isEmpty()
                        &&!nationalID.getText().toString().isEmpty()
                        &&!typeLine.getText().toString().isEmpty()
                        &&!number.getText().toString().isEmpty()
                        &&!notes.getText().toString().isEmpty()
                        &&!subject.getText().toString().isEmpty()
                        &&!format.getText().toString().isEmpty()
                        &&!phoneNum.getText().toString().isEmpty()
                        &&!value.getText().toString().isEmpty()
                        &&!t_address.getText().toString().isEmpty()){
//show progress
                    progress.showProgress(false);
                    // Values are copied out now because getInvoice and pay run later,
                    // asynchronously, and must send what was on screen at the time of the tap.
                    shippingValue=value.getText().toString();
                    valueName = name_t.getText().toString();
                    valueNationalID = nationalID.getText().toString();
                    valuePhone = phoneNum.getText().toString();
                    valueNumber = number.getText().toString();
                    valueLineType = typeLine.getText().toString();
                    valueAdText = format.getText().toString();
                    valueNameOfDeclartion = subject.getText().toString();
                    valueNotes = notes.getText().toString();
                    valueAddress = t_address.getText().toString();

                    getInvoice();
                }else{
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                }
                }else {Toast.makeText(Broker_announcement.this,getResources().getString(R.string.notConnect),Toast.LENGTH_SHORT).show();}
        }
        });
    }
    private void getInvoice() {
        // The amount goes into the query string exactly as typed, with no URL encoding; the
        // credentials and service id go in the JSON body.
        String serviceUrl = "https://payments.example/api/InqueryMobServices/GetInvoce?shhipping_val="+
                shippingValue;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId",userID);
            jsonBody.put("SecretKey",token);
            // If ServiceID is null because broker was neither 1 nor 2, org.json's put removes the
            // key, so the body carries no ServiceId.
            jsonBody.put("ServiceId",ServiceID);
        } catch (JSONException e) {e.printStackTrace();    }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, serviceUrl, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) { Log.e("** response enq",response.toString());
                        try {
                            String resp = response.getString("Response");
                            if(resp.equals("Success")) {
                                 // These four strings are kept in fields because pay sends
                                 // valueCharge, Commision and TotalAmount back, and the receipts
                                 // print TotalAmount.
                                 valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // getBoolean throws JSONException when the key is missing, which
                                // lands in the catch below and hides the progress without showing
                                // a dialog.
                                Boolean balanceAvail = response.getBoolean("BalancePayable");

                                myDialog = new Dialog(Broker_announcement.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                sendRequest = (Button) myDialog.findViewById(R.id.passport_send);

                                txt_bill.setText(valueCharge);
                                txt_commision.setText(Commision );
                                txt_serviceCost.setText(ServiceCost );
                                txt_totalCost.setText(TotalAmount);

                                myDialog.show();


                                // Hiding the button when BalancePayable is false leaves the user
                                // only able to read the fees and close the dialog.
                                if (!balanceAvail)
                                    sendRequest.setVisibility(View.GONE);
                                else sendRequest.setVisibility(View.VISIBLE);
                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                                            // Disabling the button before calling pay stops a
                                            // second tap from sending a second payment while the
                                            // first is in flight.
                                            sendRequest.setEnabled(false);
                                            progress.showProgress(false);
                                            myDialog.dismiss();
                                            pay();
                                        } else {
                                            Toast.makeText(Broker_announcement.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }
                                        }
                                });
                                progress.hideProgress();

                            }else if (resp.equals("Error")){
                                String message = response.getString("Message");

                                // This exact server message means the stored key was rejected.
                                // Both credentials are overwritten with "x" and the stored credit
                                // with "0" before the Login screen opens, so later requests can't
                                // reuse the old values.
                                if (message.equals("Invalied SecretKey")){
                                    preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent intent= new Intent(Broker_announcement.this, Login.class);
                                    startActivity(intent);

                                }else{
                                    Toast.makeText(Broker_announcement.this,message,Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.hideProgress();

                        }}
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq",error.toString());
                // Exact class comparison sends subclasses of TimeoutError or ServerError to the
                // generic message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Broker_announcement.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(Broker_announcement.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Broker_announcement.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();

                progress.hideProgress();

            }
        });
        // 40 s timeout, with a maximum retry count of -1. Volley's retry check then fails on the
        // first timeout, so the request is sent once and never repeated.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest);
    }
    private void pay() {

        // The service id forms part of the path, so the same method serves both services.
        String StartServiceUrl = "https://payments.example/api/PaymentMobServices/Advertisement/"+ServiceID+"/Pay";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("CustomerName",valueName );
            jsonBody.put("NationalNumber", valueNationalID);
            jsonBody.put("Address",valueAddress );
            jsonBody.put("LineType", valueLineType);
            jsonBody.put("Number", valueNumber);
            jsonBody.put("Notes", valueNotes);
            jsonBody.put("NameOfDeclaration",valueNameOfDeclartion );
            jsonBody.put("AdText",valueAdText );
            // The amounts come from the last successful getInvoice reply, not from the form, so
            // the payment matches the quote the user accepted.
            jsonBody.put("ServiceAmount",valueCharge );
            jsonBody.put("Commission", Commision);
            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Phone",valuePhone );


        } catch (JSONException e) { e.printStackTrace();    }

        JsonObjectRequest jsonObjectRequest3 = new JsonObjectRequest(Request.Method.POST, StartServiceUrl, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** response pay",response.toString());


                        try {
                            String resp = response.getString("Response");
                            // A successful payment hides the progress before printing, and the
                            // printing paths manage their own progress from here on.
                            if(resp.equals("Success")) {
                                Toast.makeText(Broker_announcement.this,getResources().getString(R.string.paiddone),Toast.LENGTH_SHORT).show();
                                progress.hideProgress();

                                // The return value of printReciept2 is ignored here, so a paper or
                                // battery problem gives no visible message.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printProcess();

                            }else if (resp.equals("Error")){
                                String message = response.getString("Message");
                                if (message.equals("Invalied SecretKey")){
                                    preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent intent= new Intent(Broker_announcement.this, Login.class);
                                    startActivity(intent);


                                }else{
                                    Toast.makeText(Broker_announcement.this,message,Toast.LENGTH_SHORT).show();
                                    progress.hideProgress();
                                    // These paths restore clickability on the send button so the
                                    // error cases leave it usable.
                                    sendRequest.setClickable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json",e.toString());
                            Toast.makeText(Broker_announcement.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                            progress.hideProgress();
                            sendRequest.setClickable(true);
                        }  }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay",error.toString());sendRequest.setClickable(true);
                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(Broker_announcement.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(Broker_announcement.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(Broker_announcement.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();}
        });
        // Same single-attempt policy as getInvoice, with a 50 s timeout for the payment call.
        jsonObjectRequest3.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));

        requestQueue.add(jsonObjectRequest3);

    }
    //Bluetooth Printer Methods

    public void printProcess() {
        progress.showProgress(false);
        // count is a byte, but the loop breaks at 10, so it never goes beyond the ten-slot arrays.
        byte count = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on a device without Bluetooth. The resulting
            // exception is caught below and count stays 0, which shows the not-found dialog.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            for (BluetoothDevice temp : pairedDevices) {
                bDevice = temp;
                address[count] = bDevice.getAddress();

                // Only paired devices whose trimmed name contains one of these substrings are
                // offered. For example, a device named "POS-58" matches on "POS" and takes the
                // next slot.
                if (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")||bDevice.getName().trim().contains("T12")
                        ||bDevice.getName().trim().contains("RM")||bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB")||bDevice.getName().trim().contains("pos")
                        ||bDevice.getName().trim().contains("T10") ||bDevice.getName().trim().contains("P101")){
                    name[count] = bDevice.getName();
                    bD[count] = temp;

                    count++;
                }

                // Stops after the tenth match to protect the fixed arrays; any further paired
                // printers are not listed.
                if (count == 10) break;
            }
        } catch (Exception e) {  progress.hideProgress(); }

        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.hideProgress();
        } else {


            // The dialog list is sized to the matches only, so the index "which" given back by the
            // dialog also indexes name and bD.
            dialogList = new String[count];
            for (int i = 0; i < count; i++) dialogList[i] = name[i];

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.pairedDevices));

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    progress.hideProgress();
                }
            });

            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {

                        // The same name filter is checked again for the chosen entry before a
                        // connection is made.
                        if (name[which].contains("POS")||name[which].contains("Razy")
                                || name[which].contains("T12")||name[which].contains("RM")||name[which].contains("TIII")||name[which].contains("AB")
                                || name[which].contains("pos")||name[which].contains("T10")||name[which].contains("P101")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            // The print type and GBK encoding are set before openConnection.
                            // Status then arrives through mHandler, whose case 101 prints the
                            // receipt.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);

                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progress.hideProgress();
                        Toast.makeText(Broker_announcement.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            });

            alertDialog = builder.create();

            alertDialog.show();
        }
    }
    /**
     * Shows a message dialog that can only be closed with its button. It replaces alertDialog, so
     * the field always holds the dialog shown last.
     */
    public void Infodialog(String infoText) {
        AlertDialog.Builder infobuilder = new AlertDialog.Builder(this);
        infobuilder.setMessage(infoText);
        infobuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = infobuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk over the view tree that empties every EditText it finds. Containers are
     * recursed into, and other views are left alone.
     */
    public void findEdits(ViewGroup viewGroup) {
        for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText edittext = (EditText) view;
                edittext.setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt as two bitmaps 576 px wide and sends each with printImage. Text
     * is placed at fixed x,y pixel positions: the value in the left column and its label at about
     * x=300 on the right. When mPrinter is null nothing is printed, but "success" is still
     * returned.
     */
    public String printReciept() {
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // A y of -50 places the logo partly above the canvas top, which moves the header up to
            // y=185.
            pg.drawImage(90, -50, this, R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, currentTime);
            pg.drawText(325,235, time);
            pg.drawText(5, 270, currentDate);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            pg.initPaint2();
            pg.drawText(40, 340, air);
            pg.drawText(90, 375, card);
            pg.initPaint();
            // Customer name and phone are read from the EditTexts at print time, and printing runs
            // before findEdits clears them.
            String truncatedContent = name_t.getText().toString();
            pg.initPaint3();
            pg.drawText(5, 425, truncatedContent);
            pg.drawText(310, 425, clientName);
            pg.initPaint();
            pg.drawText(5, 465,phoneNum.getText().toString());
            pg.drawText(295, 465, ph);
            pg.drawText(5, 500, ""+TotalAmount);
            pg.drawText(270, 500, totalach);

            pg.drawText(0, 550, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(150, 585, "خدمة العملاء");


            mPrinter.printImage(pg.getCanvasImage());
            // A second canvas holds the footer lines and is printed as a separate image after the
            // first.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments.example");
            pg.drawText(100, 105, "" );
            pg.drawText(100, 140, ""  );
            pg.drawText(100, 175, ""  );
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }
    /**
     * Date as yyyy-MM-dd with Locale.US, so digits stay Western whatever the app language; for
     * example 2024-03-07.
     */
    public String GetCurrentDate() {
        final Date date = new Date();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date.getTime());
    }

    /**
     * 24-hour HH:mm time, also formatted with Locale.US; for example 14:05.
     */
    public String GetCurrentTime() {
        final Date date = new Date();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormat.format(date.getTime());
    }
    /**
     * Sets both the JVM default locale and the resource configuration from the saved language
     * code, so later getString calls and layouts use it.
     */
    private void loadLanguage(){
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config =new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Language code stored under "key_lang" in the "lang" preferences, defaulting to "ar".
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences=getSharedPreferences("lang",MODE_PRIVATE);
        String lang_code=sharedPreferences.getString("key_lang","ar");
        return lang_code;
    }
    /////////////////////////////// wireless ////////////////////////////////
    public String printReciept2() {
        // Prints on the wireless printer line by line with spaces for alignment. A paper status of
        // 0 or 2 returns an error string before anything prints. Status 1 checks the battery and
        // then prints, and other status values print nothing. Exceptions are logged, and "success"
        // is returned in that case too.
        String currentDate ="";
        String currentTime ="";
        try {

            int status = p.getPaperStatus();

            switch (status) {
                case 0:
                    return "No paper";
                case 1:
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    }
                    currentDate = GetCurrentDate();
                    currentTime = GetCurrentTime();

                    // The header takes the second printText overload with argument 2, unlike the
                    // boolean flag used by the following lines.
                    p.printText("  "+header+" ", 2);
                    p.printText("الوقت"+"                        "+ currentTime, true);
                    p.printText("التاريخ"+"                  "+ currentDate, true);
                    p.printText("--------------------------------", true);
                    p.printText("      "+air, true);
                    p.printText("       "+card, true);
                    p.printText(clientName+"           "+ name_t.getText().toString(), true);
                    p.printText("رقم التليفون"+"           "+ phoneNum.getText().toString(), true);
                    p.printText("اجمالي التكلفة"+"                 "+TotalAmount, true);
                    p.printText("--------------------------------", true);
                    p.printText("             " +"خدمة العملاء", true);
                    // The phone number and web address are byte-reversed before printing, unlike
                    // the other lines.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.payments.example"), true);
                    // Three empty lines feed paper past the last text line.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:
                    return "Printing error";
            }

        } catch (Exception e) {
            Log.e("**err",e.toString());
        }
        return "success";
    }
    /**
     * Reverses the bytes of the string in the platform default charset and decodes them again. For
     * ASCII text such as "abc" this gives "cba"; a multi-byte character would have its bytes
     * reversed.
     */
    public String reverse(String text) {

        byte[] bytes = text.getBytes();
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            result[i] = bytes[bytes.length - i - 1];
        return new String(result);
    }

}
