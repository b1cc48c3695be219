/*
 * Runs a mobile-bill screen in a fragment: the agent enters an 11-digit phone number, asks a
 * payment server for the bill, pays it, and then prints a receipt. The enquiry fills shared fields
 * (amount, totalAmount, Commission and others) that the pay request and both receipt builders read
 * later, so an enquiry must succeed before paying makes sense. Every network reply is first
 * checked with isAdded() and ends with its queue stopped. After a successful payment, the saved
 * printer type picks the path: a direct text printout through the printer singleton, or a rendered
 * bitmap sent over Bluetooth through PrinterUtils. Both printing paths then open the Result
 * activity.
 */
package com.drarevel.expresscash.fragments.fragment_mobile_bill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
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
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the PrinterUtils.InterfacePrinter listener; initDate registers this instance, so
 * printerUtils can call printImage back.
 */
public class frg_we_bill extends Fragment implements PrinterUtils.InterfacePrinter{
    EditText phone_num;
    Button enquiry , pay;
    LinearLayout lin_vod , bill ,lin_com,lin_cost,lin_totalCost;
    ImageView refresh;
    TextView result, txt_bill_vod , txt_comm,txt_cost  ,txt_totalCost;
    ScrollView scrollView;
    /**
     * The enquiry reply fills amount, ServiceCost, Commission, totalAmount, WillBeDeducted and
     * LasttCredit; pay_bill and the receipt builders read them back, so they hold the most recent
     * enquiry's values.
     */
    String token , userID ,LasttCredit,centerName,type,credit ,Commission, ServiceCost,WillBeDeducted;
    Locale locale;
    Progress progess, progressPrint;
    SharedPreferences preferences;
    TextView t_credit;
    private UtilsFunctions utilsFunctions;
    Toolbar toolbar;
    /**
     * Taken once as a shared instance when the fragment is built; printReciept2 and printPhoto
     * both drive it.
     */
    com.drarevel.expresscash.printer_type2.Printer printer = Printer.getInstance();
    /**
     * ServiceID is sent as ServiceId in both the enquiry and pay bodies, and as the "keyR" extra
     * when Result is opened.
     */
    String amount, totalAmount, ServiceID = "109";
    api api;
    String txt_phone_num;
    /**
     * Must be set through setListener before the toolbar back arrow is pressed, because the
     * navigation handler calls it without a null check.
     */
    Click_WE itemClick;
    public void setListener(Click_WE itemClick){
        this.itemClick = itemClick;
    }
    public interface Click_WE{
        void clickBack_we();
    }
    /**
     * Null until the first successful enquiry; the server's flag decides whether the pay button is
     * shown.
     */
    Boolean BalancePayable;
    // printerUtils
    private PrinterUtils printerUtils;
    /**
     * Set on the first Bluetooth print and never cleared in this class, so a later print from the
     * same instance skips printing but still opens Result.
     */
    private boolean checkIsPrint = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating, so the layout's strings resolve in the saved
        // language.
        loadLanguage();
        View root =inflater.inflate(R.layout.frg_we_bill,container,false);
        // initDate must run before onClick, because the listeners attach to the views and fields
        // it looks up.
        initDate(root);
        onClick();
        return root;
    }
    private void initDate(View view){
        toolbar = view.findViewById(R.id.toolbar_weBills);
        phone_num = view.findViewById(R.id.phone_num_we_bill);
        enquiry = view.findViewById(R.id.enquiry_we);
        lin_vod = view.findViewById(R.id.linear_data_we);
        refresh = view.findViewById(R.id.refresh_we);
        scrollView=view.findViewById(R.id.scroll_we);
        // Only "en" gets the left-pointing arrow; any other code, including the default "ar", gets
        // the right-pointing one.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        result = view.findViewById(R.id.result_we);
        pay = view.findViewById(R.id.pay_bill_we);
        bill = view.findViewById(R.id.bill_we);
        txt_bill_vod = view.findViewById(R.id.txt_bill_we);
        progess = new Progress(getActivity());
        txt_comm = view.findViewById(R.id.txt_re_we);
        lin_com = view.findViewById(R.id.re_we_lin);
        txt_cost = view.findViewById(R.id.txt_cost_we);
        lin_cost = view.findViewById(R.id.cost_we_lin);
        lin_totalCost = view.findViewById(R.id.totalCost_we_lin);
        txt_totalCost = view.findViewById(R.id.totalCost_re_we);
        t_credit = view.findViewById(R.id.creditUser);
        // Missing preferences fall back to "0", so a device that never logged in still sends "0"
        // as AgentId and SecretKey.
        preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");
        // get credit
        api =new api(getActivity());
        // The TextView is passed along with the user id and token; whatever api.getCredit returns
        // is kept in credit.
        credit = api.getCredit(userID,token,t_credit);
        //printer type
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).
                getString("printerType", "wireless");
        // printerUtils
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(getActivity());
        // Registering this fragment lets printerUtils reach printImage through the interface.
        printerUtils.setListner(this);

    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is cleared before the host is told to go back, so a stale number
                // is not left behind.
                phone_num.setText("");
                itemClick.clickBack_we();
            }
        });

        // Returning false leaves the event unconsumed, so the click listener below still fires
        // after this press feedback.
        enquiry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.animate().alpha((float) 0.4).setDuration(100).start();
                        break;
                    // ACTION_UP has no break and falls into default, so alpha is also set straight
                    // to 1 while the fade animation starts.
                    case MotionEvent.ACTION_UP:
                        v.animate().alpha((float)1).setDuration(100).start();
                    default:
                        v.setAlpha((float) 1);

                }
                return false;
            }
        });        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha((float) 0.4).setDuration(100).start();
                // The work runs 100 ms later, after the fade-out on tap, and then fades the button
                // back in.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha((float)1).setDuration(100).start();
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                            // The previous result, pay button and bill panel are hidden first, so
                            // a failed or new enquiry does not show old figures.
                            result.setVisibility(View.GONE);
                            pay.setVisibility(View.GONE);
                            bill.setVisibility(View.GONE);
                            txt_phone_num = phone_num.getText().toString();
                            // Only the length is checked: exactly 11 characters passes, and 10 or
                            // 12 shows the num_11 message.
                            int num = txt_phone_num.length();
                            if (num != 11) {
                                result.setVisibility(View.VISIBLE);
                                result.setText(getResources().getString(R.string.num_11));
                                Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                            } else {
                                progess.showProgress(false);
                                inquiry(ServiceID);
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },100);
            }
        });
        // The refresh icon reloads the agent's credit through getPoints, only when AppStatus
        // reports the device online.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.showProgress(false);
                    getPoints(userID, token);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.animate().alpha((float) 0.4).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.animate().alpha((float)1).setDuration(100).start();
                    default:
                        v.setAlpha((float) 1);

                }
                return false;
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().alpha((float) 0.4).setDuration(100).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.animate().alpha((float)1).setDuration(100).start();
                        // The button is disabled as soon as a payment starts, so a second tap
                        // during the 100 ms delay or while the request runs returns here.
                        if (!pay.isEnabled()) {
                            return;
                        }
                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                            progess.showProgress(false);
                            // The button is re-enabled only on an error path in pay_bill; after a
                            // successful payment it stays disabled.
                            pay.setEnabled(false);
                            pay_bill();
                        }
                        else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },100);
            }
        });
    }
    private void loadLanguage(){
        // The saved code becomes the process default locale and is pushed into the resources
        // configuration, which affects every later getString here.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
    /**
     * Sends the phone number with the agent credentials and fills the shared bill fields on
     * success; it reads txt_phone_num, so the enquiry click handler must set that field first.
     */
    private void inquiry( String serviceID){
        // A new request queue with the SecureConnection socket factory is built for every inquiry
        // and stopped when its reply arrives.
        RequestQueue requests = Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
        // If a put fails, the progress is hidden but the request is still sent with whatever
        // fields were added.
        JSONObject inquiry_info = new JSONObject();
        try
        {
            inquiry_info.put("AgentId", userID);
            inquiry_info.put("SecretKey",token);
            inquiry_info.put("ServiceId",serviceID);
            inquiry_info.put("Phone",txt_phone_num);
            inquiry_info.put("CustomerPhone","");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
            Log.e("** err Json",e.toString());

        }
        JsonObjectRequest jsonOject_inquiry = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/v2/InqueryMobServices/GetInvoce", inquiry_info, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requests.stop();
                // The reply can arrive after the fragment is detached; returning early avoids
                // getActivity() and getResources() calls that would then fail.
                if (!isAdded()) return;
                try {
                    String myResponse = response.getString("Response");
                    String msg  = response.getString("Message");
                    if (myResponse.equals("Success")) {
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        // getBoolean throws JSONException when the field is missing or not a
                        // boolean, and that lands in the catch below, which only hides the
                        // progress.
                        BalancePayable = response.getBoolean("BalancePayable");
                        Log.e("** pay",""+BalancePayable);
                        // A false flag hides the pay button while the bill figures are still shown
                        // below.
                        if (BalancePayable == false)
                            pay.setVisibility(View.GONE);
                        else
                            pay.setVisibility(View.VISIBLE);

                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_vod.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_comm.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        // The phone field is locked after a successful enquiry, so the number that
                        // is paid is the one that was queried.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.hideProgress();
                    } else if(myResponse.equals("Error")){
                        // The match is exact, trailing space included; any other error text is
                        // only shown as a toast.
                        if(msg.equals("Invalied SecretKey ")){
                            preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            // The token and user id are overwritten with "x" and the credit with
                            // "0", so the saved session no longer matches before Login opens.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent register = new Intent(getActivity(), Login.class);
                            // CLEAR_TASK together with NEW_TASK starts Login in a fresh task and
                            // drops the current activity stack.
                            register.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(register);
                        }
                        else
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        progess.hideProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                    Log.e("** err Json",e.toString());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requests.stop();
                if (!isAdded()) return;
                progess.hideProgress();
                Log.e("** err inquiry",error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}
            }
        });
        // Timeout is 30000 ms; in Volley's DefaultRetryPolicy a max retry count of -1 leaves no
        // attempt remaining after the first failure, so the request is not retried.
        jsonOject_inquiry.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requests.add(jsonOject_inquiry);
    }
    /**
     * Pays the bill found by the last enquiry; on success it clears the form and hands off to the
     * printer path chosen by type.
     */
    private void pay_bill(){
        RequestQueue requests = Volley.newRequestQueue(getActivity(),new HurlStack(null, SecureConnection.createSslSocketFactory()));
        JSONObject pay_info = new JSONObject();
        try
        {
            pay_info.put("AgentId", userID);
            pay_info.put("SecretKey", token);
            pay_info.put("ServiceId", ServiceID);
            pay_info.put("Phone", txt_phone_num);
            pay_info.put("CustomerPhone", "");
            // These values come from the last enquiry reply; with no successful enquiry they are
            // null, and JSONObject.put with a null value removes the key.
            pay_info.put("AmountInServiceProvider", amount);
            pay_info.put("ActualAmount", totalAmount);
            pay_info.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        JsonObjectRequest jsonOject_pay = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/PaymentMobServices/PayInvoice", pay_info, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requests.stop();
                if (!isAdded()) return;
                try {
                    String myResponse = response.getString("Response");
                    if (myResponse.equals("Success")) {
                        progess.hideProgress();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        lin_vod.setVisibility(View.GONE);
                        phone_num.setText("");
                        // Any type other than "wireless" or "bluetooth" prints nothing and opens
                        // no Result screen, though the success toast still shows.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // The Bluetooth path continues when printerUtils calls printImage on
                            // this listener, which hides progressPrint and opens Result.
                            printerUtils.setBluetooth();
                        }
                    } else if(myResponse.equals("Error")){
                        String msg  = response.getString("Message");
                        if(msg.equals("Invalied SecretKey ")){
                            preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent register = new Intent(getActivity(), Login.class);
                            register.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(register);
                        }else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            progess.hideProgress();
                            // On a server-reported error other than the expired key, the button is
                            // enabled again so the agent can retry the same payment.
                            pay.setEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.hideProgress();
                    pay.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requests.stop();
                if (!isAdded()) return;
                progess.hideProgress();
                pay.setEnabled(true);
                Log.e("** err inquiry",error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }
                else if(error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();}
            }
        });
        // Same no-retry policy as the enquiry, with a longer 50000 ms timeout for the payment
        // call.
        jsonOject_pay.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requests.add(jsonOject_pay);

    }
    /**
     * Prints a text receipt on the printer singleton and then opens Result. Early returns for no
     * paper, low battery or a printing error skip Result, so the screen stays on this fragment.
     */
    public String printReciept2() {
        String date, time;
        try {
            // Status 0 and 2 show the error dialog and return; 1 prints; any other value skips the
            // switch and still opens Result.
            int status = printer.getPaperStatus();
            switch (status) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:
                    // A false voltage check returns without a dialog and without opening Result.
                    if (!printer.voltageCheck())
                        return "Low baterry";
                    date = GetCurrentDate();
                    time = GetCurrentTime();
                    printPhoto(R.drawable.logo_mobiwire);
                    // Each line is printed as Arabic text; leading spaces pad the title and footer
                    // lines toward the centre of the paper.
                    printer.printText("          " + "شحن فاتورة وي", true);
                    printer.printText("رقم التليفون : " +txt_phone_num , true);
                    printer.printText("قيمة الشحن : " + amount, true);
                    printer.printText("اجمالي التكلفة : " + totalAmount, true);
                    printer.printText("--------------------------------", true);
                    printer.printText("الوقت                        "+time,true);
                    printer.printText("التاريخ                  "+date,true);
                    printer.printText("اسم المركز : "+centerName,true);
                    printer.printText("--------------------------------", true);
                    printer.printText("             "+"خدمة العملاء",true);
                    // The phone number and site text are byte-reversed before printing, the same
                    // way for both lines.
                    printer.printText("           "+reverse(Info.phone_print),true);
                    printer.printText("         "+reverse("www.payments.example"),true);
                    printer.printText("", true);
                    printer.printText("", true);
                    printer.printText("", true);
                    break;
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }
        } catch (Exception e) {

            // An exception while printing shows the error dialog, but execution still goes on to
            // open Result below.
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }
        Intent in = new Intent(getActivity(), Result.class);
        in.putExtra("keyR", ServiceID);
        // CLEAR_TOP with CLEAR_TASK clears the back stack, so the user cannot go back from Result
        // to this bill.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        return "success";
    }
    /**
     * Locale.US keeps the digits ASCII even when the default locale was set to Arabic in
     * loadLanguage.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }
    public String GetCurrentTime() {
        Date date = new Date();
        return new SimpleDateFormat("HH:mm", Locale.US).format(date.getTime());
    }
    /**
     * Reverses the bytes of the platform default encoding: "abc" gives bytes 61 62 63, which
     * become 63 62 61, and so "cba".
     */
    public String reverse(String source){
        int len = source.getBytes().length;
        byte[] dest = new byte[len];
        byte[] src = source.getBytes();
        for(int i = 0; i < len; ++i){
            dest[i] = src[len - i - 1];
        }
        return new String(dest);
    }
    /**
     * Decodes a drawable and sends its bytes, width and height to the printer; a null decode or
     * any exception is only logged, so the receipt continues without the logo.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if(null!=bmp){
                byte[] data = Utils.decodeBitmap(bmp);
                int h=bmp.getHeight();
                int w= bmp.getWidth();
                printer.printImage(data,w,h);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Reloads the agent's credit; a reply with a "status" field is treated as an error, and one
     * without it is read as the credit.
     */
    private void getPoints(String id, String token){
        // Unlike the enquiry and pay calls, this queue uses Volley's default stack, not the
        // SecureConnection socket factory.
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        final JSONObject cridet = new JSONObject();
        try {
            cridet.put("Id", id);
            cridet.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.hideProgress();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/servicesapi/ACCOUNTDATA", cridet, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mQueue.stop();
                if (!isAdded()) return;
                try {
                    String myResponse = response.getString("status");
                    // Only this exact status ends the session; any other status value shows a
                    // generic toast.
                    if(myResponse.equals("tookeen not found")){
                        progess.hideProgress();
                        preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken","x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent register = new Intent(getActivity(), Login.class);
                        register.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(register);
                    }else {
                        Toast.makeText(getActivity(),"there exists error",Toast.LENGTH_SHORT).show();
                        progess.hideProgress();
                    }
                } catch (JSONException e) {
                    // no "status" field: the response carries the credit instead
                    try {
                        // For example, cridet1 = 150 is stored and shown as "150.0", because
                        // String.valueOf on a double keeps the decimal part.
                        String credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                        preferences.edit().putString("credit",credit).apply();
                        t_credit.setText(credit);
                        progess.hideProgress();
                    } catch (JSONException e1) {
                        // When both reads fail, the outer exception (the missing status) is the
                        // one printed.
                        e.printStackTrace();
                        progess.hideProgress();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mQueue.stop();
                if (!isAdded()) return;
                progess.hideProgress();
            }
        });
        mQueue.add(jsonObjectRequest);

    }

    /**
     * Draws the receipt onto a 700-pixel-high bitmap as wide as the newimage drawable, then sends
     * a grey-scaled copy to printBluetooth.
     */
    @RequiresApi(api = 19)
    public void generateImage(){
        Bitmap mbitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.newimage);
        int width = mbitmap.getWidth();
        // The fixed height fits the last text line at y = 650 with a margin below it.
        int height = 700;
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        TextUtils frontUtil = new TextUtils(canvas, getActivity());
        frontUtil.initCanvas(newBitmap);
        frontUtil.drawImage(newBitmap.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        // Title at size 30 sits at y = 170; the body lines at size 25 step down by 50 (220, 270,
        // 320) and then by 40 from 370 to 650.
        frontUtil.setTextSize(30);
        frontUtil.drawTextCenter("فاتورة موبايل وي",170);
        frontUtil.setTextSize(25);
        frontUtil.drawTextRight("رقم التليفون : "+txt_phone_num,220);
        frontUtil.drawTextRight("قيمة الشحن : " + amount,270);
        frontUtil.drawTextRight("اجمالي التكلفة : "+ totalAmount,320);
        frontUtil.drawTextCenter("-----------------------------------------" ,370);
        frontUtil.drawTextRight("الوقت : "+time,410);
        frontUtil.drawTextRight("التاريخ : "+date,450);
        frontUtil.drawTextRight("اسم المركز : "+centerName,490);
        frontUtil.drawTextCenter("-----------------------------------------" ,530);
        frontUtil.drawTextCenter("خدمة العملاء" ,570);
        frontUtil.drawTextCenter(Info.phone_print ,610);
        frontUtil.drawTextCenter("www.payments.example" ,650);
        // The image is converted to grey by printerUtils before it is printed.
        printBluetooth(printerUtils.convertGreyImg(newBitmap));
    }
    /**
     * Prints the bitmap off the main thread, then hides the print progress and opens Result on the
     * main thread.
     */
    private void printBluetooth(final Bitmap bmp) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if(!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bmp);
                    try {
                        // The worker thread waits 12 seconds after sending the image before Result
                        // opens; an interrupt only cuts the wait short.
                        Thread.sleep(12000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void o) {
                // progressPrint is only created in printImage, so this path expects printImage to
                // have started the print.
                progressPrint.hideProgress();
                Intent in = new Intent(getActivity(), Result.class);
                in.putExtra("keyR", ServiceID);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });
    }
    /**
     * Callback from printerUtils: shows a blocking print progress, then builds and sends the
     * receipt image.
     */
    @Override
    @RequiresApi(api = 19)
    public void printImage() {
        progressPrint = new Progress(getActivity());
        progressPrint.showProgress(true);
        generateImage();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // PrinterUtils.conn is a shared static connection; if nothing is bound, the exception
            // is printed and destruction goes on.
            getActivity().unbindService(PrinterUtils.conn);
        }catch (Exception erro){
            erro.printStackTrace();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering the shared receiver can throw when it was never registered; the
            // exception is printed and ignored.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        }catch (Exception erro){
            erro.printStackTrace();
        }
    }
}
