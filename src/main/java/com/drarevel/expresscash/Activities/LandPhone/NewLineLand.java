/*
 * Runs a form that submits a new landline contract (gov, phone and customer name plus two picked
 * images) to a remote API and then prints a receipt. onCreate applies the saved language, inflates
 * the layout, binds views and installs listeners; picked images are Base64-encoded into txt_image1
 * and txt_image2, and the submit button posts them with the form text through a Volley queue. On a
 * "Done" reply the printerType preference picks the path. The "wireless" path prints at once on
 * the Printer singleton and opens Result. The "bluetooth" path lists paired printers, opens a
 * BluetoothPrinter whose messages reach mHandler, and draws the receipt on a canvas. Both print
 * paths read the form fields again at print time, so the fields must not be cleared before
 * printing.
 */
package com.drarevel.expresscash.Activities.LandPhone;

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

public class NewLineLand extends AppCompatActivity {
    /**
     * Read twice: once when the request is built and again when either receipt is drawn; the
     * Bluetooth path clears them only after its receipt has been drawn.
     */
    EditText edit_gov, edit_phone, edit_name;

    RequestQueue requestQueue;
    Progress progressDialog;
    Toolbar toolbar;
    Button btn_add;
    TextView t_credit;

    SharedPreferences preferences;
    /**
     * Loaded from the "userinfo" preferences with "0" as the default; token and userID go into the
     * request body as SecretKey and AgentId, and credit is only shown in t_credit.
     */
    String token, userID, credit;

    Bitmap bitmap1, bitmap2;
    ImageView image_user1, image_user2, upload1,upload2,cancle1,cancle2;
    /**
     * An empty txt_image1 or txt_image2 means that slot has no image, and the submit button
     * refuses to send until both are non-empty; centerName is printed on both receipt layouts.
     */
    String txt_image1 = "",txt_image2 = "",centerName = "";

    //Bluetooth
    private String[] address = new String[10];
    /**
     * name and bD are parallel arrays capped at 10 entries; index i in the device dialog refers to
     * name[i] and bD[i], so both must be filled in the same step.
     */
    private String[] name = new String[10];
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    DecimalFormat dec = new DecimalFormat("#0.000");
    Locale locale;
    /**
     * The built-in printer used by the "wireless" path; the "bluetooth" path uses mPrinter
     * instead.
     */
    Printer printer = Printer.getInstance();
    /**
     * type comes from the "printer_shared" preferences in init and decides which print method runs
     * after a successful submit.
     */
    String date, time, type = "",ph,valueCh,totalach,header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be applied before setContentView so that the layout and its strings
        // inflate in the chosen language.
        loadLanguage();
        setContentView(R.layout.activity_new_line_land);
        init();
        onClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in assign, so a reply that arrives after the activity is gone is
        // not delivered to its listeners.
        requestQueue.stop();
    }

    private void init() {
        edit_gov = findViewById(R.id.gov_newLine);
        edit_phone = findViewById(R.id.phone_newLine);
        edit_name = findViewById(R.id.name_newLine);
        btn_add = findViewById(R.id.add_newLine);
        image_user1 = findViewById(R.id.image1_user);
        image_user2 = findViewById(R.id.image2_user);
        upload2 = findViewById(R.id.upload2);
        upload1 = findViewById(R.id.upload1);
        cancle1 = findViewById(R.id.cancale1);
        cancle2 = findViewById(R.id.cancale2);
        toolbar = findViewById(R.id.toolbar_land_phone_bill);
        t_credit = findViewById(R.id.creditUser_L);

        // assign writes to t_credit and toolbar, so it has to run after those views are looked up
        // above.
        assign();

        SharedPreferences printerFile = getSharedPreferences("printer_shared", 0);
        // Any value other than "wireless" or "bluetooth" leads to no printing at all after a
        // successful submit.
        type = printerFile.getString("printerType", "wireless");
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "باي بوينت للدفع الالكترونى";
    }

    private void assign() {
        // Every request from this screen goes through this queue, which uses a HurlStack built
        // with the socket factory from SecureConnection.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        preferences = getSharedPreferences("userinfo", 0);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new Progress(this);

        t_credit.setText(credit);

        // Only "en" and "ar" set an arrow icon; any other language code leaves the toolbar's
        // default navigation icon.
        if (getLangCode().equals("en")) {
            //Navigation arrow for the English layout
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else if (getLangCode().equals("ar")) {
            //Navigation arrow for the Arabic layout
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewLineLand.this, CategoryLandPhone.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });
        cancle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets slot 1 to its empty state; with txt_image1 empty again, submit shows the
                // add_twoImage message until a new image is picked.
                image_user1.setVisibility(View.GONE);
                upload1.setVisibility(View.VISIBLE);
                txt_image1 = "";
                cancle1.setVisibility(View.GONE);
            }
        });

        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_user2.setVisibility(View.GONE);
                upload2.setVisibility(View.VISIBLE);
                txt_image2 = "";
                cancle2.setVisibility(View.GONE);
            }
        });

        upload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 routes the picked image to slot 1 in onActivityResult, and code 2
                // (below) routes it to slot 2.
                startActivityForResult(intent, 1);
            }
        });
        upload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent();
                intent2.setType("image/*");
                intent2.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent2, 2);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity first, then the three non-empty text fields,
                // then both images; each failure shows its own toast and sends nothing.
                if (AppStatus.getInstance(NewLineLand.this.getApplicationContext()).isOnline()) {
                    if (!edit_gov.getText().toString().isEmpty() && !edit_phone.getText().toString().isEmpty()
                            && !edit_name.getText().toString().isEmpty()) {
                        if (txt_image1.equals("") || txt_image2.equals("")) {
                            Toast.makeText(NewLineLand.this, getResources().getString(R.string.add_twoImage), Toast.LENGTH_SHORT).show();
                        } else {
                            // The form is locked and progress shown before the request is sent;
                            // every reply path below other than "Done" and the login redirect
                            // unlocks it again.
                            btn_add.setClickable(false);
                            edit_name.setEnabled(false);
                            edit_gov.setEnabled(false);
                            edit_phone.setEnabled(false);
                            progressDialog.showProgress(false);
                            addRequest(edit_gov.getText().toString(), edit_phone.getText().toString(),
                                    edit_name.getText().toString());
                        }
                    } else {
                        Toast.makeText(NewLineLand.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void addRequest(final String gov, final String phone, final String name) {
        // A JSONException here is only logged, and the request is still sent with whatever keys
        // were put before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerName", name);
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Gov", gov);
            jsonObject.put("Phone", phone);
            jsonObject.put("FirstAttachment", txt_image1);
            jsonObject.put("SecondAttachment", txt_image2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://paypoint.example/api/NewLandLine/Add", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response ", response.toString());
                            // getString throws when a key is missing; the catch below hides the
                            // progress and unlocks the form.
                            String Response = response.getString("Response");
                            String MessageError = response.getString("Message");
                            // On "Done" the form stays locked; the next step depends on type, and
                            // both print paths finish by moving on to Result.
                            if (Response.equals("Done")) {
                                Toast.makeText(NewLineLand.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progressDialog.hideProgress();

                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }
                            } else if (Response.equals("Error")) {
                                // A rejected key clears the stored token and user ID to "x" and
                                // credit to "0", then restarts at Login in a new, cleared task;
                                // the progress dialog is not hidden on this path.
                                if (MessageError.equals("Invalied SecretKey")) {
                                    preferences = NewLineLand.this.getSharedPreferences("userinfo", 0);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(NewLineLand.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    NewLineLand.this.startActivity(intent);
                                } else {
                                    Toast.makeText(NewLineLand.this, MessageError, Toast.LENGTH_LONG).show();
                                    progressDialog.hideProgress();
                                    btn_add.setClickable(true);
                                    edit_name.setEnabled(true);
                                    edit_gov.setEnabled(true);
                                    edit_phone.setEnabled(true);
                                }
                            } else {
                                // A Response value that is neither "Done" nor "Error" is treated
                                // like a server error: its Message is shown and the form unlocked.
                                Toast.makeText(NewLineLand.this, MessageError, Toast.LENGTH_LONG).show();
                                progressDialog.hideProgress();
                                btn_add.setClickable(true);
                                edit_name.setEnabled(true);
                                edit_gov.setEnabled(true);
                                edit_phone.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            Toast.makeText(NewLineLand.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            progressDialog.hideProgress();
                            btn_add.setClickable(true);
                            edit_name.setEnabled(true);
                            edit_gov.setEnabled(true);
                            edit_phone.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The form is unlocked before the message is picked. The class is compared
                // exactly, so a subclass of TimeoutError or ServerError gets the generic try_again
                // message.
                progressDialog.hideProgress();
                btn_add.setClickable(true);
                edit_name.setEnabled(true);
                edit_gov.setEnabled(true);
                edit_phone.setEnabled(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NewLineLand.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        // Sets a 60-second socket timeout, no backoff, and a max retry count of -1, so Volley
        // reports the first failure instead of sending the post again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0));
        requestQueue.add(request);
    }

    //***************************** Change Language Class *****************************//
    private void loadLanguage() {
        String langCode = getLangCode();
        // Replaces both the JVM default locale and the resources configuration. The default locale
        // affects later locale-sensitive formatting, which is why the date and time helpers pin
        // Locale.US.
        locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    //***************************** Change Language Class retrieves the present app language *****************************//
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", 0);
        // With no stored choice the app runs in Arabic.
        String langCode = pref.getString("key_lang", "ar");
        Log.e("**code", langCode);
        return langCode;
    }

    private String imageToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG near full size, and the Base64 text placed in the JSON body
        // is about a third larger still.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageByte = outputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output, so the attachment strings contain
        // newlines.
        String encoded_image = Base64.encodeToString(imageByte, Base64.DEFAULT);

        return encoded_image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick (result not RESULT_OK) or a null intent leaves the slot exactly as it
        // was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imageUri = data.getData();
                // Get image file type
                String fileType = String.valueOf(NewLineLand.this.getContentResolver().getType(imageUri));
                Log.e("** mimeType", fileType);
                // A substring test on the MIME type as returned; the second branch lowercases it
                // first. An unknown type reads as "null" and is refused.
                if (fileType.contains("png") || fileType.contains("jpeg") || fileType.contains("jpg")) {
                    try {
                        // If loading the bitmap throws IOException, the slot stays hidden and
                        // empty, and no toast is shown.
                        bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        image_user1.setVisibility(View.VISIBLE);
                        upload1.setVisibility(View.GONE);
                        image_user1.setImageBitmap(bitmap1);
                        txt_image1 = imageToString(bitmap1);
                        cancle1.setVisibility(View.VISIBLE);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {

            if (data != null) {
                Uri imageUri = data.getData();

                // Unlike slot 1, slot 2 lowercases the type before testing, so an uppercase type
                // name is accepted here but not in slot 1.
                String fileType = String.valueOf(NewLineLand.this.getContentResolver().getType(imageUri)).toLowerCase(); // Get image file type
                Log.e("** mimeType", fileType);

                if (fileType.contains("png") || fileType.contains("jpeg") || fileType.contains("jpg")) {
                    try {
                        bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        image_user2.setVisibility(View.VISIBLE);
                        upload2.setVisibility(View.GONE);
                        image_user2.setImageBitmap(bitmap2);
                        txt_image2 = imageToString(bitmap2);
                        cancle2.setVisibility(View.VISIBLE);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.confirmImage), Toast.LENGTH_LONG).show();

                }
            }

        }
    }


    /**
     * mHandler compares msg.what with these codes; the values are sent by the BluetoothPrinter
     * that mHandler is registered with in printProcess.
     */
    private static final int MESSAGE_PRINT_STATE = 100;
    private static final int MESSAGE_CONNECT_ = 101;
    private static final int MESSAGE_CONNECT_LOST = 103;
    private static final int MESSAGE_CONNECT_ERROR = 102;

    private String printReciept2() {
        try {

            String title = "";
            // Status 0 and 2 show the error dialog and return without opening Result. Status 1
            // prints. Any other value prints nothing but still reaches the Result screen below.
            int print_status = printer.getPaperStatus();
            if (print_status == 0) {
                progressDialog.Diaolg_erro(NewLineLand.this);
                return "No paper";
            }
            if (print_status == 1) {
                if (!printer.voltageCheck()) {
                    // Low voltage returns before printing and before Result, with no dialog shown,
                    // so the user stays on the locked form.
                    return "Low baterry";
                }

                String date = GetCurrentDate();
                String time = GetCurrentTime();
                // The number is gov and phone joined with no separator, for example "02" and
                // "12345678" print as "0212345678".
                String number = edit_gov.getText().toString() + edit_phone.getText().toString();
                String nameUser = edit_name.getText().toString();


                printPhoto(R.drawable.logo_mobiwire);
                title = "تعاقد خط ارضي";
                printer.printText("         " + title, true);
                printer.printText("رقم التليفون  : " + number);
                printer.printText("الاسم  : " + nameUser);
                printer.printText("-------------------------------", true);
                printer.printText("الوقت" + "                       " + time, true);
                printer.printText("التاريخ" + "                 " + date, true);
                printer.printText("اسم المركز : " + centerName, true);
                printer.printText("-------------------------------", true);
                printer.printText("             " + "خدمة العملاء", true);
                // reverse flips the byte order of the string, so these two lines are sent to the
                // printer in reverse order.
                printer.printText("           " + reverse(Info.phone_print), true);
                printer.printText("         " + reverse("www.paypoint.example"), true);

                printer.printText("", true);
                printer.printText("", true);
                printer.printText("", true);
            } else if (print_status == 2) {
                progressDialog.Diaolg_erro(NewLineLand.this);
                return "Printing error";
            }

        } catch (Exception e) {
            // An exception anywhere above is logged and shown as the error dialog, and control
            // then falls through to open Result and return "success".
            progressDialog.Diaolg_erro(NewLineLand.this);
            Log.e("**err", e.toString());

        }
        // This is reached after a status-1 print or after an exception; both the clear-top and
        // clear-task flags are set on the Result intent.
        Intent i = new Intent(NewLineLand.this, Result.class);
        i.putExtra("keyR", "78");
        i.putExtra("typeR", "تعاقد خط ارضي ");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        return "success";
    }

    public String GetCurrentDate() {
        Date curDate = new Date();
        // Locale.US keeps the digits Western even though loadLanguage may have made Arabic the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String DateToStr = format.format(curDate.getTime());

        return DateToStr;
    }

    public String GetCurrentTime() {
        Date curDate = new Date();
        // A 24-hour hour and minute, also pinned to Locale.US.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        String DateToStr = format.format(curDate.getTime());

        return DateToStr;
    }

    public String reverse(String source) {
        // Works on the bytes of the platform default charset: for ASCII input such as "abc" each
        // character is one byte, so the result is "cba".
        byte[] source_bytes = source.getBytes();
        int i, len = source_bytes.length;
        byte[] dest = new byte[len];
        for (i = 0; i < len; i++)
            dest[i] = source_bytes[len - i - 1];
        return new String(dest);
    }


    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into the byte command that printImage takes
                // together with the bitmap's own width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                // A missing or undecodable resource only logs, and the rest of the receipt still
                // prints without the logo.
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    //Functions required for printer
    public void printProcess() {

        // The progress dialog shown here stays up until the device dialog is cancelled, a
        // connection fails, the connection is lost, or no printer is found.
        progressDialog.showProgress(false);
        int ResultCount = 0;
        try {
            // getDefaultAdapter returns null on a device without Bluetooth, and the exception that
            // follows is handled by the catch below.
            bAdapter = BluetoothAdapter.getDefaultAdapter();//bAdapter: is an object of BluetoothAdapter class
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice dv : pairedDevices) {
                bDevice = dv;
                address[ResultCount] = bDevice.getAddress();

                // Matching is case-sensitive substring testing on the trimmed name; only devices
                // that match are stored and counted.
                if (bDevice.getName().trim().contains("POS")
                        || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12")
                        || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII")
                        || bDevice.getName().trim().contains("AB")
                        || bDevice.getName().trim().contains("pos")
                        || bDevice.getName().trim().contains("T10")
                        || bDevice.getName().trim().contains("P101")
                ) {
                    name[ResultCount] = bDevice.getName();
                    bD[ResultCount] = bDevice;
                    ResultCount++;
                }
                // Stopping at 10 keeps every write inside the 10-slot arrays, because ResultCount
                // is always below 10 when an index is written.
                if (ResultCount == 10)
                    break;
            }
        } catch (Exception e) {
            // An exception ends the scan early; devices stored before it are still offered in the
            // dialog below, or the not-found dialog appears if none were stored.
            progressDialog.hideProgress();
            progressDialog.Diaolg_erro(NewLineLand.this);
        }

        if (ResultCount == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.hideProgress();
        } else { //  if there is one
            // Copies only the filled slots, so list position which maps straight back to
            // name[which] and bD[which].
            dialogList = new String[ResultCount];
            for (int i = 0; i < ResultCount; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(NewLineLand.this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Dismissing the list without a choice only hides the progress; no connection is
            // attempted.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    progressDialog.hideProgress();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Every listed name already passed the same substring tests on its trimmed
                        // form, and trimming removes only edge whitespace, so this check holds for
                        // every entry.
                        if (name[which].contains("POS")
                                || name[which].contains("Razy")
                                || name[which].contains("T12")
                                || name[which].contains("RM")
                                || name[which].contains("TIII")
                                || name[which].contains("AB")
                                || name[which].contains("pos")
                                || name[which].contains("T10")
                                || name[which].contains("P101")) {

                            // The result of openConnection arrives later as messages on mHandler,
                            // which is what triggers printReciept; nothing is printed in this
                            // method.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();   // no reply required ... through callbacks

                        }
                    } catch (Exception e) {
                        progressDialog.hideProgress();
                        progressDialog.Diaolg_erro(NewLineLand.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PRINT_STATE:
                    Toast.makeText(NewLineLand.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    break;
                case MESSAGE_CONNECT_:
                    try {
                        Toast.makeText(NewLineLand.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // printReciept reads the form fields, so it must run before findEdits
                        // below clears them.
                        printReciept();

                        // The connection is closed 10 seconds later, without holding the main
                        // thread; the inputs are cleared at once.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null)
                                    mPrinter.closeConnection();
                            }
                        }, 10000);

                        // Clears every EditText in the window, starting from the decor view, after
                        // the receipt has been sent.
                        final ViewGroup viewGroup = (ViewGroup) NewLineLand.this.getWindow().getDecorView();
                        findEdits(viewGroup);

                    } catch (Exception e) {
                        progressDialog.hideProgress();
                    }
                    break;
                case MESSAGE_CONNECT_ERROR:
                    Toast.makeText(NewLineLand.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.hideProgress();
                    progressDialog.Diaolg_erro(NewLineLand.this);
                    // After a failed connection the activity closes; the Result screen is not
                    // opened.
                    finish();
                    break;
                case MESSAGE_CONNECT_LOST:
                    Toast.makeText(NewLineLand.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection is treated as the end of printing and opens the same
                    // Result screen as the wireless path.
                    Intent i = new Intent(NewLineLand.this, Result.class);
                    i.putExtra("keyR", "78");
                    i.putExtra("typeR", "تعاقد خط ارضي");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    progressDialog.hideProgress();
                    break;
            }
        }
    };


    /**
     * Shown when no matching printer is paired; it cannot be dismissed by back or outside touch,
     * only by its button, which then shows the error dialog.
     */
    public void Infodialog(String infomsge) {
         /*
		Display an alert message.
		 */
        AlertDialog.Builder builder = new AlertDialog.Builder(NewLineLand.this);
        builder.setMessage(infomsge);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(NewLineLand.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    public void findEdits(ViewGroup viewGroup) {
        // Recurses depth-first through nested groups and clears each EditText it finds; other leaf
        // views are left alone.
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                EditText Etxt = (EditText) v;
                Etxt.setText("");
            }
        }
    }

    /*
    print class for bluetooth Has A reference to pg object
     */
    public String printReciept() {
        /*
		Draws the receipt on a canvas and sends it to the Bluetooth printer.
		Always returns "success".
		 */
        String number = edit_gov.getText().toString() + edit_phone.getText().toString();

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        // mPrinter is set only when a device is chosen in printProcess, so a null printer skips
        // drawing and still returns "success".
        if (mPrinter != null) {
			/*
			1.	Init object.
			2.	Init Paint to specify the path
			3.	draw the image
			4.	Init paint again for the text attributes
			5.	draw the text
			6.	print the image
			 */
            pg = new PrintGraphics();// Init object.
            // The canvas is 576 pixels wide, and every x offset below is measured against that
            // width.
            pg.initCanvas(576);
            pg.initPaintImage();//Init Paint to specify the path

			/*
			The next two line of code is implemented to know
			where we can draw the image inside the paper area.
			 */
            int LogoMiddle = pg.getWidth() / 2;//divide paperWidth on 2

            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);//Initialize drawable with the image("R.drawable.logo_image name")
            int LogoWidth = d.getIntrinsicWidth() / 2;
            // The logo's x is a quarter of the width left after half the logo: for an intrinsic
            // width of 200, (288 - 100) / 2 = 94.
            LogoWidth = (LogoMiddle - LogoWidth) / 2;

			/*
			Draw the image with an x-cordinate returned from the above code
			 */
            float x = LogoWidth;
            float y = 0;
            // y starts below half the logo height: for a height of 100 the header is drawn at 65 +
            // 105 = 170.
            y = d.getIntrinsicHeight() / 2 + 15;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);

            pg.initPaint2();// call the function again cause the paint changes after the use of image

            // Each drawText is given its baseline y, and y is advanced afterwards so later rows
            // are placed relative to it.
            pg.drawText(110, y + 105, header);
            y += 105;
            pg.drawText(80, y + 30, "تعاقد خط ارضي");
            y += 30;

            pg.initPaint();

            pg.drawText(5, y + 40, number);
            pg.drawText(285, y + 40, "رقم التليفون");
            pg.drawText(5, y + 75, edit_name.getText().toString());
            pg.drawText(280, y + 75, "الاسم");
            pg.drawText(0, y + 125, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint();
            pg.drawText(5, y + 160, time);
            pg.drawText(325, y + 160, "الوقت");
            pg.drawText(5, y + 195, date);
            pg.drawText(320, y + 195, "التاريخ");
            pg.drawText(5, y + 230, centerName);
            pg.drawText(250, y + 230, "اسم المركز : ");
            pg.drawText(0, y + 265, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(150, y + 300, "خدمة العملاء");
            // y is now at least 15 + 105 + 30 + 335 = 485 whatever the logo height, so the first
            // page check below always flushes this canvas.
            y += 335;

            // Page is full: print it and continue on a fresh canvas
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            // After the forced flush this line sits at y = 35 and y becomes 70, so the second
            // check below does not trigger and the receipt goes out as two images.
            pg.drawText(125, y, Info.phone_print);
            y += 35;

            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }

            pg.drawText(90, y, "www.paypoint.example");
            pg.drawText(100, y + 35, "");
            pg.drawText(100, y + 70, "");
            pg.drawText(100, y + 105, "");

            // Sends the final canvas, carrying the web address and the empty lines that follow it.
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }


}
