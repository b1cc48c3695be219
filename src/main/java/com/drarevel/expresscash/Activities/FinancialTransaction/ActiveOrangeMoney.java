/*
 * Screen for activating a customer wallet account: the agent enters phone, name and national ID,
 * attaches two ID images, and the app posts them in one JSON request and then prints a receipt.
 * onCreate applies the saved language, inflates the layout, binds views, loads session values from
 * preferences, and then wires the listeners. Picked images arrive through onActivityResult, which
 * stores each one as Base64 text in txt_image1 or txt_image2. The activate button sends only when
 * both are set. On a "Done" reply the saved printer type chooses printReciept2, or printProcess,
 * whose chosen Bluetooth printer reports through mHandler, which prints once connected.
 */
package com.drarevel.expresscash.Activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references, session values and printer state as fields because callbacks from Volley,
 * dialogs and the handler read them after the methods that set them have returned.
 */
public class ActiveOrangeMoney extends AppCompatActivity {


    EditText edit_mob , edit_name , edit_nationalID ;
    ImageView image_user1 , image_user2 ,upload2,upload1 ,cancle1 , cancle2 ;
    Button btn_active ;
    RequestQueue requestQueue ;
    Progress progressDialog ;
    Bitmap bitmap1 , bitmap2 ;
    SharedPreferences preferences ;
    /**
     * token, userID and credit come from preferences with "0" as the fallback; txt_image1 and
     * txt_image2 hold Base64 JPEG text, and an empty string means that slot has no image.
     */
    String token , userID , credit ,txt_image1="" , txt_image2="";
    Toolbar toolbar ;
    AlertDialog alertDialog ;
    /**
     * Arabic receipt labels set in assign; header is drawn at the top of the Bluetooth receipt.
     */
    String date ,header="", time ,centerName="" ,ph , valueCh , totalach  ;
    /**
     * Printer mode read in assign, "wireless" by default; the response handler compares it with
     * "wireless" and "bluetooth".
     */
    String type="" ;
    private BluetoothPrinter mPrinter = null;
    Locale locale ;
    /**
     * name, address and bD are parallel arrays of ten slots filled by printProcess, and a position
     * in the device dialog indexes into name and bD.
     */
    private String[] name = new String[10];
    private String[] address = new String[10];
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private PrintGraphics pg;
    /**
     * Printer used by the wireless print path in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    DecimalFormat dec = new DecimalFormat("#0.000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that the layout inflates with the
        // chosen language's strings.
        loadLanguage();
        setContentView(R.layout.activity_active_orange_money);
        // init binds the views and creates the queue and preferences that the listeners attached
        // by onClick rely on, so it must run first.
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are no longer processed after the
        // screen is gone; requestQueue is set in assign during onCreate.
        requestQueue.stop();
    }

    private void init() {

        edit_mob = findViewById(R.id.phone_orange);
        edit_name = findViewById(R.id.name_orange);
        edit_nationalID = findViewById(R.id.nationalID_orange);
        btn_active = findViewById(R.id.active_orange);

        image_user1 = findViewById(R.id.image1_user);
        image_user2 = findViewById(R.id.image2_user);
        upload2 = findViewById(R.id.upload2);
        upload1 = findViewById(R.id.upload1);
        cancle1 = findViewById(R.id.cancale1);
        cancle2 = findViewById(R.id.cancale2);

        assign();

    }

    private void assign() {

        toolbar = findViewById(R.id.toolbar_active_orangeMoney);

        // Every request on this queue goes through a HurlStack using SecureConnection's socket
        // factory; the null argument means URLs are not rewritten.
        requestQueue = Volley.newRequestQueue(this , new HurlStack(null ,SecureConnection.createSslSocketFactory()));
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Session values saved at login; the invalid-key branch in active overwrites them later.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        // centerName is printed on both receipt types.
        centerName = preferences.getString("userName", "0");
        progressDialog = new Progress(this);

        // The back arrow drawable follows reading direction; a code other than en or ar sets no
        // icon here.
        if (getLangCode().equals("en")) { toolbar.setNavigationIcon(R.drawable.arrow); }
        else if (getLangCode().equals("ar")){ toolbar.setNavigationIcon(R.drawable.right__arrow); }

        Log.e("***id***" , userID);

        SharedPreferences settingpref = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = settingpref.getString("printerType", "wireless");

        date ="التاريخ";
        time ="الوقت" ;
        ph ="الرقم" ;
        valueCh ="قيمة الفاتورة" ;
        totalach ="اجمالي التكلفة" ;
        header ="بوابة الدفع الالكترونى";



    }

    /**
     * Attaches all listeners. The two image slots share one pattern, and request codes 1 and 2
     * tell onActivityResult which slot a picked image belongs to.
     */
    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveOrangeMoney.this , Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing txt_image1 is what makes the activate check refuse to send until a new
                // image is picked; hiding the image alone would not.
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1="" ;
                cancle1.setVisibility(View.GONE);
            }
        });

        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2="" ;
                cancle2.setVisibility(View.GONE);
            }
        });

        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
            }
        });

        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 2);
            }
        });

        btn_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: connectivity, then the three text fields, then both images.
                // Each failure shows its own toast and nothing is sent.
                if (AppStatus.getInstance(getApplicationContext()).isOnline())
                  {
                       // Fields are checked only for being empty, so text made only of spaces
                       // passes.
                       if (!edit_mob.getText().toString().isEmpty() && !edit_name.getText().toString().isEmpty() && !edit_nationalID.getText().toString().isEmpty())
                       {
                           if (!txt_image1.equals("") && !txt_image2.equals(""))
                           {
                               // Inputs stay locked while the request is in flight. Error replies,
                               // unreadable replies and Volley errors unlock them; a "Done" reply
                               // leaves them locked because the screen moves on to printing.
                               btn_active.setClickable(false);
                               edit_name.setEnabled(false);
                               edit_mob.setEnabled(false);
                               edit_nationalID.setEnabled(false);
                               progressDialog.showProgress(false);
                               // The request uses the field values read here. On "Done" the
                               // receipt reads the same fields again, and because they stay locked
                               // the printed phone and ID match what was sent.
                               active(
                                edit_name.getText().toString() ,
                                edit_mob.getText().toString() ,
                                edit_nationalID.getText().toString()
                               ) ;

                           } else { Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show(); }


                       } else { Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show(); }


                } else { Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show(); }


            }
        })  ;

    }

    //****************************  Start Active   ***************************

    private void active(String name ,String mob, String nationalID) {

        // Builds the body from the customer fields, the session token and agent ID loaded from
        // preferences, and both Base64 images.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("CustomerName",name);
            jsonObject.put("SecretKey",token);
            jsonObject.put("AgentId",userID);
            jsonObject.put("Mobile",mob);
            jsonObject.put("NationalNumber",nationalID);
            jsonObject.put("FirstAttachment",txt_image1);
            jsonObject.put("SecondAttachment",txt_image2);

        } catch (JSONException e) { e.printStackTrace(); }

        // The reply must carry string fields Response and Message; if either is missing, a
        // JSONException goes to the catch below.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments-portal.example/api/OrangeMoneyPoket/Add",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response ", response.toString());
                    String res = response.getString("Response");
                    String msg = response.getString("Message");

                    // Response selects the branch: "Done" prints, "Error" either logs out or shows
                    // Message, and any other value shows Message and unlocks the form.
                    if (res.equals("Done"))
                    {

                        Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                         // Progress is hidden before printing starts; printProcess shows it again
                         // for the Bluetooth path.
                         progressDialog.hideProgress();

                        // A saved type other than these two starts no print.
                        if (type.equals("wireless"))
                        {
                            printReciept2();
                        } else if (type.equals("bluetooth"))
                        {
                            printProcess() ;
                        }

                    }

                    else if (res.equals("Error"))
                    {
                         // This exact message means the token was rejected. Stored credentials are
                         // replaced with placeholder values, and Login opens with clear-task and
                         // new-task flags so the old task, this screen included, is cleared.
                         if (msg.equals("Invalied SecretKey"))
                         {
                             preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                             preferences.edit().putString("usertoken", "x").apply();
                             preferences.edit().putString("userid", "x").apply();
                             preferences.edit().putString("credit", "0").apply();

                             Intent intent = new Intent(ActiveOrangeMoney.this, Login.class);
                             intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                     Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                             startActivity(intent);
                         }
                         else
                         {
                             // The server's own Message is shown, and the form is unlocked so the
                             // agent can correct and resend.
                             Toast.makeText(ActiveOrangeMoney.this, msg, Toast.LENGTH_LONG).show();
                             progressDialog.hideProgress();
                             btn_active.setClickable(true);
                             edit_name.setEnabled(true);
                             edit_mob.setEnabled(true);
                             edit_nationalID.setEnabled(true);
                         }

                    }

                    else
                    {
                        Toast.makeText(ActiveOrangeMoney.this, msg, Toast.LENGTH_LONG).show();
                        progressDialog.hideProgress();
                        btn_active.setClickable(true);
                        edit_name.setEnabled(true);
                        edit_mob.setEnabled(true);
                        edit_nationalID.setEnabled(true);
                    }

                } catch (JSONException ex) {
                    // Reached when Response or Message is missing or is not a string. The form is
                    // unlocked so the agent can try again.
                    ex.printStackTrace(); Log.e("** err json",ex.toString());
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    progressDialog.hideProgress();
                    btn_active.setClickable(true);
                    edit_name.setEnabled(true);
                    edit_mob.setEnabled(true);
                    edit_nationalID.setEnabled(true);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley failure unlocks the form before the toast, so a retry is possible
                // whichever message is shown.
                progressDialog.hideProgress();
                btn_active.setClickable(true);

                edit_name.setEnabled(true);
                edit_mob.setEnabled(true);
                edit_nationalID.setEnabled(true);

                // The check compares exact classes, so a subclass of TimeoutError or ServerError
                // falls through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    //Here you can catch the error from the api
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ActiveOrangeMoney.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // 60-second timeout, a retry count of -1 and no backoff. After the first failure the
        // attempt count becomes 1, which is not at most -1, so the request is sent once and the
        // queue never submits the activation twice by itself.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, -1, 0.0f));
        requestQueue.add(objectRequest);

    }


    /**
     * Sets the process default locale and updates this activity's resources to the saved language,
     * so getString and the inflated layout use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Reads the code from the "lang" preferences, defaulting to ar. It is called by loadLanguage
     * and twice by assign for the toolbar icon.
     */
    private String getLangCode() {

        SharedPreferences share = getSharedPreferences("lang", 0);
        String langPref = share.getString("key_lang", "ar");
        Log.e("**code",langPref);
        return langPref;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns Base64 text. With Base64.DEFAULT the
     * output is wrapped at 76 characters per line, and this text is sent as an attachment.
     */
    private String imageToString(Bitmap bit)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG , 100 ,outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes , Base64.DEFAULT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Slot 1 result; a cancelled pick or one with no data is ignored, and the slot keeps its
        // state.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri filepath = data.getData();
            String type = String.valueOf(this.getContentResolver().getType(filepath)).toLowerCase();
            Log.e("** mimeType", type);
            // The MIME type is matched by substring, so any type containing png, jpeg or jpg is
            // accepted. An unknown type reads as "null" and is refused.
            if (type.contains("png") || type.contains("jpeg") || type.contains("jpg"))
            {
                try {

                    // If getBitmap throws, the exception is printed and the slot keeps its
                    // previous image and text, because every field is assigned only after the
                    // bitmap is decoded.
                    bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), filepath);
                    image_user1.setVisibility(View.VISIBLE);
                    upload1.setVisibility(View.GONE);
                    image_user1.setImageBitmap(bitmap1);
                    // Encoding here, on pick, means the activate button sends text that is already
                    // prepared; a large photo yields a long string kept in memory until it is
                    // sent.
                    txt_image1 = imageToString(bitmap1);
                    cancle1.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image1);


                } catch (IOException e) { e.printStackTrace(); }

            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();

            }
        }

        else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri filepath = data.getData();

            String type = String.valueOf(this.getContentResolver().getType(filepath)).toLowerCase();
            Log.e("** mimeType", type);
            if (type.contains("png") || type.contains("jpeg") || type.contains("jpg"))
            {
                try {

                    bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), filepath);
                    image_user2.setVisibility(View.VISIBLE);
                    upload2.setVisibility(View.GONE);
                    image_user2.setImageBitmap(bitmap2);
                    txt_image2 = imageToString(bitmap2);
                    cancle2.setVisibility(View.VISIBLE);
                    Log.e("** ", "image :  " + txt_image2);


                } catch (IOException e) { e.printStackTrace(); }

            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();

            }
        }


    }

    /**
     * Prints on the Printer instance. Paper status 0 or 2 shows the error dialog and returns while
     * still on this screen. Status 1 checks voltage, prints the logo and text lines, and then
     * reaches the Result screen, but low voltage returns early without a dialog. Any exception
     * shows the error dialog and still reaches Result, and so does a status other than 0, 1 or 2.
     */
    private String printReciept2() {

        try {
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    if (p.voltageCheck() == false)
                        return "Low baterry";
                    // Date and time are formatted at print time, not when the request was sent.
                    String date = GetCurrentDate();
                    String time = GetCurrentTime();
                    String phone = edit_mob.getText().toString() ;
                    String nationalID = edit_nationalID.getText().toString() ;

                    printPhoto(R.drawable.logo_mobiwire);

                    p.printText("         "+"تفعيل محفظة اورانج مونى",true);
                    p.printText("رقم التليفون  : "+phone);
                    p.printText("الرقم القومى  : "+nationalID);

                    p.printText("-------------------------------",true);
                    p.printText("الوقت                       "+time,true);
                    p.printText("التاريخ                 "+date,true);
                    p.printText("اسم المركز : "+centerName,true);

                    p.printText("-------------------------------",true);
                    p.printText("             خدمة العملاء",true);
                    // The contact number and site name go through reverse before printing, while
                    // the Arabic lines are passed unchanged.
                    p.printText("           "+reverse(Info.phone_print),true);
                    p.printText("         "+reverse("www.payments-portal.example"),true);

                    p.printText("",true);
                    p.printText("",true);
                    p.printText("",true);

                    break;
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception ex) {
           progressDialog.Diaolg_erro(this) ;

            Log.e("**err",ex.toString());
        }


        // keyR and typeR are passed to Result; the Bluetooth path sends the same keys from
        // mHandler.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR","77");
        intent.putExtra("typeR","تفعيل محفظة اورنج");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }
    /**
     * Locale.US keeps the digits Western even when loadLanguage has made Arabic the default
     * locale; the result is ten characters in year-month-day order.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        String formattedDate = dateFormat.format(date.getTime());

        return formattedDate;
    }
    /**
     * 24-hour clock, so a quarter past nine in the evening prints as 21:15.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        String strDateFormat = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);
        String formattedDate = dateFormat.format(date.getTime());

        return formattedDate;
    }
    /**
     * Reverses the bytes of str in the platform default charset and decodes them again; for ASCII
     * text this mirrors the characters, so "ab-12" becomes "21-ba".
     */
    public String reverse(String str){

        byte[] s = str.getBytes();
        byte[] a = new byte[s.length];
        for (int i = 0; i < s.length; i++) {
            a[i] = s[s.length - i - 1];
        }
        return new String(a);
    }

    /**
     * Decodes a drawable resource and converts it with Utils.decodeBitmap into the byte form
     * p.printImage takes, along with the width and height. A missing resource or any exception is
     * only logged, and the receipt continues without the logo.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int Width = bmp.getWidth();
                int Lenght = bmp.getHeight();
                p.printImage(command, Width, Lenght);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Collects up to ten bonded devices whose names contain one of the listed markers and offers
     * them in a list dialog. Picking one opens a BluetoothPrinter connection, which reports its
     * progress to mHandler. The progress dialog shown here stays up until the handler, a cancel or
     * an error hides it.
     */
    public void printProcess() {

        progressDialog.showProgress(false);
        // count is both the number of matches so far and the next free slot in name and bD.
        int count = 0;

        //initialize and indentify bluetooth on device
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on a device without Bluetooth; the exception that
            // follows lands in the catch below.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {

                //get name and address of bluetooth paired device
                address[count] = bt.getAddress();

                //check if bluetooth device is printer or not
                if (bt.getName().trim().contains("POS") || bt.getName().trim().contains("Razy") || bt.getName().trim().contains("T12") || bt.getName().trim().contains("RM")
                        || bt.getName().trim().contains("TIII") || bt.getName().trim().contains("AB") || bt.getName().trim().contains("pos") || bt.getName().trim().contains("T10") || bt.getName().trim().contains("P101")) {
                    // Matching is by case-sensitive substring except for the pos/POS pair, so a
                    // name such as "Mini POS 58" matches on "POS".
                    name[count] = bt.getName();
                    bD[count] = bt;
                    count++;
                }
                // Stops at ten because name and bD hold ten entries.
                if (count == 10) {   //limit device loop
                    break;
                }
            }
        } catch (Exception e) {
            // After an exception the code below still runs with the count reached so far; at zero,
            // the info dialog follows this error dialog.
            progressDialog.hideProgress();
            progressDialog.Diaolg_erro(this);
        }
        // With no match the info dialog appears, and its button also opens the error dialog.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.hideProgress();
        } else {//show paired printer device to select and print receipt


            //initialize and set bluetooth paired devices name to array
            dialogList = new String[count];
            // dialogList copies only the filled names, so the list has no empty rows.
            for (int i = 0; i < count; i++)
                dialogList[i] = name[i];

            //initialize alertbox and show list of paired devices
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            //If user cancel paired devices dialog loading perform
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the list hides progress while the form stays locked and nothing
                    // is printed.
                    progressDialog.hideProgress();

                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB") || name[which].contains("pos") || name[which].contains("T10") || name[which].contains("P101")) {
                            //initialize connection with bluetooth printer
                            mPrinter = new BluetoothPrinter(bD[which]);
                            // The connection is set up with the TIII print type and GBK encoding,
                            // and mHandler is registered before openConnection so the connection
                            // messages reach it.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();

                        }


                    } catch (Exception e) {
                        // A failure while creating or opening the connection hides progress and
                        // shows the error dialog.
                        progressDialog.hideProgress();
                        progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        }
    }

    // Printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // The handler is built while the activity is constructed, so it runs on the main looper,
        // and toasts and dialogs can be shown directly from printer callbacks.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:
                    Toast.makeText(ActiveOrangeMoney.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                // A failed connection shows the error dialog and then ends this screen with
                // finish, without the Result screen.
                case 102:
                    Toast.makeText(ActiveOrangeMoney.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progressDialog.hideProgress() ;
                    progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
                    finish();
                    break;
                case 101:
                    try{
                        String printer = "تم الاتصال بالطابعة ";
                        Toast.makeText(ActiveOrangeMoney.this, printer, Toast.LENGTH_LONG).show();

                        // The receipt is printed and every text field in the window cleared; the
                        // connection is closed 10 seconds later, without holding the main thread.
                        printReciept();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);

                        // Clears every EditText under the decor view, the three form fields
                        // included. printReciept runs first, so the receipt has already read them.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception ex){
                        progressDialog.hideProgress();
                    }

                    break;
                // A dropped connection leads to the Result screen with the same extra keys as the
                // wireless path but a different typeR text.
                case 103:
                    Toast.makeText(ActiveOrangeMoney.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(ActiveOrangeMoney.this, Result.class);
                    intent.putExtra("keyR","77");
                    intent.putExtra("typeR","تفعيل محفظة اورنج مونى");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.hideProgress();
                    break;
            }
        }
    };

    /**
     * Shows a message that back cannot dismiss; the Done button closes it and then opens the error
     * dialog from Progress. The dialog is stored in alertDialog, in place of the device list.
     */
    public void Infodialog(String title) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(title);
        dlgAlert.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(ActiveOrangeMoney.this);
            }
        });
        alertDialog = dlgAlert.create();
        alertDialog.setCancelable(false);

        alertDialog.show();
    }
    /**
     * Walks the view tree depth-first and empties every EditText it finds; other non-group views
     * are skipped.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();

        for (int i = 0; i < len; i++) {
            View view = v.getChildAt(i);

            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText edit = (EditText) view;
                edit.setText("");
            }

        }
    }

    /**
     * Draws the receipt on 576-pixel-wide PrintGraphics canvases and sends each one to mPrinter as
     * an image; with no printer set, nothing is printed. top is the running vertical position:
     * each row adds 30 to 50 pixels, and once it reaches 410 the canvas is printed and a new one
     * starts at 35.
     */
    public String printReciept() {

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null)
        {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // width is half the canvas, 288, and left centres the logo within that half: a
            // 200-pixel-wide logo gives (288 - 100) / 2 = 94. The logo is drawn at y 0, and its
            // height only sets the starting top for the rows below it.
            int width = pg.getWidth() / 2;
            //image print
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int left = (width - d.getIntrinsicWidth() / 2) / 2;
            int top = 15 + d.getIntrinsicHeight() / 2;
            pg.drawImage(left, 0, this, R.drawable.logo_blutooth);

            //header title
            top += 70;                                //  Header
            pg.initPaint2();                           //  Font size
            top += 35;
            pg.drawText(110, top, header);    //  Text on top

            top += 30;
            pg.drawText(80, top, "تفعيل محفظة اورنج مونى");

            pg.initPaint();
            top += 40;
            // Each row draws the value at x 5 and its Arabic label at a fixed x further right.
            pg.drawText(5, top, edit_mob.getText().toString());
            pg.drawText(285, top, "رقم التليفون");

            top += 35;
            pg.drawText(5, top,  edit_nationalID.getText().toString());
            pg.drawText(280, top, "الرقم القومى");

            top += 50;                                    //  Now insert the dashed line
            pg.drawText(0, top, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            top += 35;                            //  Font normal
            pg.initPaint();

            pg.drawText(5, top, time);
            pg.drawText(325, top, "الوقت");

            top += 35;
            pg.drawText(5, top, date);
            pg.drawText(320, top, "التاريخ");


            top += 35;
            pg.drawText(5, top, centerName);
            pg.drawText(250, top, "اسم المركز : ");



            top += 35;
            pg.drawText(0, top, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            top += 35;

            pg.drawText(150, top, "خدمة العملاء");

            // Flush the canvas to the printer and start a new one once it is full
            top += 35;
            // top starts at 15 plus half the logo height and gains 470 before this check, so it is
            // at least 485 here. The first canvas is therefore printed at this point, and the
            // phone number goes at 35 on a new canvas.
            if (top >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                top = 35;
            }
            pg.drawText(125, top, Info.phone_print);

            top += 35;
            // After that reset top is 70 here, so this check does not start another canvas.
            if (top >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                top = 35;
            }
            pg.drawText(90, top, "www.payments-portal.example");

            top += 35;
            // Three empty rows 35 pixels apart add blank space at the end of the last canvas.
            pg.drawText(100, top, "");
            top += 35;
            pg.drawText(100, top, "");
            top += 35;
            pg.drawText(100, top, "");


            // The last canvas is sent however full it is.
            mPrinter.printImage(pg.getCanvasImage());
        }


        // Returns "success" whether or not a printer was set.
        return "success";
    }

}
