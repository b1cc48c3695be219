/*
 * Lets an agent collect a donation amount and a customer phone number, fetch the fee breakdown
 * from the server, confirm it in a dialog, post the payment and print a receipt. onCreateView
 * applies the saved language, finds the views, and reads the fragment arguments to decide whether
 * a donation-type spinner is filled and with which code list. The inquiry button calls inquiry,
 * which stores the amounts from the reply in fields and shows the dialog. The dialog's send button
 * calls payDonation, which reads those same fields, so a successful inquiry must come first. After
 * payment the saved printer type picks either printReciept2 or printerUtils.setBluetooth; the
 * Bluetooth receipt is drawn when printerUtils calls back printImage, which leads to
 * generateImage, printBluetooth and finally the Result screen.
 */
package com.drarevel.expresscash.fragments.Donations;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.drarevel.expresscash.model.AirChargeCards;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.printer_type2.Printer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so that the PrinterUtils built in assign can call
 * printImage on this fragment. The host must call setListener before the toolbar back arrow is
 * tapped, because click_totalDonation is used there with no null check.
 */
public class frg_donation_total extends Fragment implements PrinterUtils.InterfacePrinter {

    /**
     * Built in assign with a HurlStack that uses SecureConnection's socket factory, shared by both
     * requests, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    Progress progress, progressPrint;
    /**
     * ServiceID and ServiceName come from the arguments. valueCharge, ServiceCost, Commision and
     * TotalAmount are filled by a successful inquiry reply, numberPhone by the inquiry click, and
     * operationID by the payment reply; payDonation and both receipt builders read them later.
     */
    String ServiceID, ServiceName, token, userID, valueCharge, ServiceCost, Commision, TotalAmount, operationID,numberPhone;
    /**
     * Defaults to false when the argument is absent, which hides the donation-type row.
     */
    Boolean hasChildren;
    /**
     * Printer type read from the "printer_shared" preferences, defaulting to "wireless"; after
     * payment "wireless" prints directly, "bluetooth" goes through printerUtils, and any other
     * value prints nothing.
     */
    String type;
    SharedPreferences preferences;
    Dialog myDialog;
    Button sendRequest;
    private UtilsFunctions utilsFunctions;
    Locale locale;
    TextView textDonationName;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button btn_inquiry;
    Click_totalDonation click_totalDonation;
    EditText edit_amount,edit_phone;
    Spinner spinnerDonationType;
    LinearLayout linDonationType;
    private PrinterUtils printerUtils;
    /**
     * Set to true the first time printBluetooth's worker runs and never reset in this class, so
     * one fragment instance prints at most one Bluetooth receipt.
     */
    private boolean checkIsPrint = false;
    /**
     * Stays empty until the inquiry click copies the selected spinner item's value; it is sent as
     * the cType query parameter only for the four service IDs that have child types.
     */
    String cType = "";
    /**
     * Holds only the labels of arrayListTypes in the same order, so a spinner position indexes
     * both lists alike.
     */
    ArrayList<String> arrayListStringType;
    ArrayList<AirChargeCards> arrayListTypes;
    Toolbar toolbar;
    Printer p = Printer.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings resolve in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_total, container, false);
        // init must run before onClick, because onClick attaches listeners to the toolbar and
        // button that init looks up.
        init(view);
        onClick();
        return view;
    }


    private void init(View view) {
        linDonationType = view.findViewById(R.id.linDonationType);
        btn_inquiry = view.findViewById(R.id.donation_inq);
        spinnerDonationType = view.findViewById(R.id.spinnerDonationType);
        textDonationName = view.findViewById(R.id.donationName);
        toolbar = view.findViewById(R.id.toolbar_donationTotal);
        edit_amount = view.findViewById(R.id.DonationValue);
        edit_phone = view.findViewById(R.id.userPhone);
        // Called only after every view is found, since assign sets the toolbar icon and getData
        // writes textDonationName and the spinner.
        assign();
    }

    private void assign() {
        // getLangCode defaults to "ar", so every code except "en", including a missing one, gets
        // right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Both values fall back to "0" when nothing is stored; they are sent as AgentId and
        // SecretKey in each request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        requestQueue = Volley.newRequestQueue(getActivity(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        progress = new Progress(getActivity());
        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment so printerUtils can reach printImage.
        printerUtils.setListner(this);
        getData();
    }

    private void getData() {
        // Callers are expected to pass arguments with ServiceID; the click handler and payDonation
        // call ServiceID.equals and need it non-null.
        if (getArguments() != null) {
            ServiceID = getArguments().getString("ServiceID");
            ServiceName = getArguments().getString("ServiceName");
            hasChildren = getArguments().getBoolean("hasChildren", false);
            textDonationName.setText(ServiceName);
            // If hasChildren is true but ServiceID matches none of the four branches below, the
            // row stays visible and the spinner gets no adapter.
            if (!hasChildren) {
                linDonationType.setVisibility(View.GONE);
            } else if (ServiceID.equals("180")) {
                arrayListTypes = new ArrayList<>();
                AirChargeCards airChargeCards = new AirChargeCards();
                airChargeCards.setKey(getActivity().getResources().getString(R.string.halat_harga));
                airChargeCards.setValue("415");
                arrayListTypes.add(airChargeCards);

                AirChargeCards airChargeCards2 = new AirChargeCards();
                airChargeCards2.setKey(getActivity().getResources().getString(R.string.resala_zaka));
                airChargeCards2.setValue("411");
                arrayListTypes.add(airChargeCards2);

                AirChargeCards airChargeCards3 = new AirChargeCards();
                airChargeCards3.setKey(getActivity().getResources().getString(R.string.resala_sad2a));
                airChargeCards3.setValue("412");
                arrayListTypes.add(airChargeCards3);

                AirChargeCards airChargeCards4 = new AirChargeCards();
                airChargeCards4.setKey(getActivity().getResources().getString(R.string.resala_aytam));
                airChargeCards4.setValue("410");
                arrayListTypes.add(airChargeCards4);
                setSpinnerData(arrayListTypes);
            } else if (ServiceID.equals("178")) {
                arrayListTypes = new ArrayList<>();
                AirChargeCards airChargeCards = new AirChargeCards();
                airChargeCards.setKey(getActivity().getResources().getString(R.string.zaka_magdy));
                airChargeCards.setValue("418");
                arrayListTypes.add(airChargeCards);

                AirChargeCards airChargeCards2 = new AirChargeCards();
                airChargeCards2.setKey(getActivity().getResources().getString(R.string.donation_magdy));
                airChargeCards2.setValue("294");
                arrayListTypes.add(airChargeCards2);

                AirChargeCards airChargeCards3 = new AirChargeCards();
                airChargeCards3.setKey(getActivity().getResources().getString(R.string.sadka_magdy));
                airChargeCards3.setValue("417");
                arrayListTypes.add(airChargeCards3);

                setSpinnerData(arrayListTypes);
            } else if (ServiceID.equals("181")) {
                arrayListTypes = new ArrayList<>();
                AirChargeCards airChargeCards = new AirChargeCards();
                airChargeCards.setKey(getActivity().getResources().getString(R.string.masr_zaka));
                airChargeCards.setValue("408");
                arrayListTypes.add(airChargeCards);

                AirChargeCards airChargeCards2 = new AirChargeCards();
                airChargeCards2.setKey(getActivity().getResources().getString(R.string.masr_sadka));
                airChargeCards2.setValue("409");
                arrayListTypes.add(airChargeCards2);
                setSpinnerData(arrayListTypes);
            } else if (ServiceID.equals("179")) {
                arrayListTypes = new ArrayList<>();
                AirChargeCards airChargeCards = new AirChargeCards();
                airChargeCards.setKey(getActivity().getResources().getString(R.string.haya_shfa));
                airChargeCards.setValue("414");
                arrayListTypes.add(airChargeCards);

                AirChargeCards airChargeCards2 = new AirChargeCards();
                airChargeCards2.setKey(getActivity().getResources().getString(R.string.sdaka_shfa));
                airChargeCards2.setValue("413");
                arrayListTypes.add(airChargeCards2);

                setSpinnerData(arrayListTypes);
            }
        }

    }

    /**
     * Copies keys in list order, so spinner position i maps back to arrayListTypes.get(i); for
     * ServiceID "181", position 1 yields value "409".
     */
    private void setSpinnerData(ArrayList<AirChargeCards> arrayListTypes) {
        arrayListStringType = new ArrayList<>();
        for (int i = 0; i < arrayListTypes.size(); i++) {
            arrayListStringType.add(arrayListTypes.get(i).getKey());
        }
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), arrayListStringType);
        spinnerDonationType.setAdapter(customSpinnerAdapter);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates back navigation to the host through the Click_totalDonation listener.
                click_totalDonation.clickBack_totalDonation();
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, then both text fields must be non-empty; either
                // failure shows a toast and sends nothing.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!(edit_amount.getText().toString().isEmpty()) && !(edit_phone.getText().toString().isEmpty())) {
                        // Same four IDs that filled the spinner in getData; for any other ID cType
                        // keeps its earlier value, which starts as "".
                        if (ServiceID.equals("180") || ServiceID.equals("181") || ServiceID.equals("179") || ServiceID.equals("178")) {
                            int posi = spinnerDonationType.getSelectedItemPosition();
                            cType = arrayListTypes.get(posi).getValue();
                        }
                        numberPhone = edit_phone.getText().toString();
                        // The progress indicator stays up until a response handler hides it.
                        progress.showProgress(true);
                        inquiry(edit_amount.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The amount goes only into the query string exactly as typed, while the JSON body carries the
     * agent ID, secret key and service ID.
     */
    private void inquiry(String amount) {
        String url = "https://api.service-portal.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + amount;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            // On a JSONException the request is still sent with whatever keys were already put.
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                String result;
                try {
                    // Only "Success" and "Error" values of the "Response" field are handled; a
                    // missing field throws JSONException and goes to the catch.
                    result = response.getString("Response");
                    if (result.equals("Success")) {
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable decides below whether the send button is offered at all.
                        boolean balance = response.getBoolean("BalancePayable");
                        // A new dialog is built on every successful inquiry, and its text views
                        // and button are looked up from it rather than from the fragment view.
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
                        // When BalancePayable is false the dialog only shows the figures and
                        // offers no way to pay.
                        if (!balance) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // The button is disabled before the dialog closes so a second
                                    // tap cannot start a second payment.
                                    sendRequest.setEnabled(false);
                                    // Progress is shown again here and hidden by payDonation's
                                    // handlers.
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    payDonation();
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        progress.hideProgress();
                    } else if (result.equals("Error")) {
                        String message = response.getString("Message");

                        // Exact match on this message text; the stored token and user ID are
                        // overwritten with "x", credit is set to "0", and the Login screen is
                        // started.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            progress.hideProgress();
                        }

                    }

                } catch (JSONException e) {
                    // A reply missing an expected field lands here, and only the stack trace and
                    // the hidden progress show for it.
                    e.printStackTrace();
                    progress.hideProgress();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e("** err enq", error.toString());
                // getClass().equals matches only these exact classes, so subclasses of
                // TimeoutError or ServerError get the generic try_again toast.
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
        // 40-second timeout with a maximum of -1 retries; Volley gives up as soon as the first
        // retry pushes the attempt count past that maximum, so no retry is made.
        req.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        requestQueue.add(req);
    }

    /**
     * Reads the amounts stored by the latest successful inquiry and numberPhone from the click, so
     * it must only run from the dialog's send button.
     */
    private void payDonation() {
        // The payment uses the field queue built in assign.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
            jsonBody.put("Phone", numberPhone);
            // CustomerPhone is always sent empty; the typed number travels in Phone.
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", valueCharge);
            // ActualAmount receives the EndUserPay total while AmountInServiceProvider receives
            // the provider amount from the same inquiry.
            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }
        String url = "https://api.service-portal.example/api/PaymentMobServices/PayInvoice";
        // For services with child types the chosen code is appended; ServiceID "178" with the
        // first spinner item gives "?cType=418".
        if (ServiceID.equals("180") || ServiceID.equals("181") || ServiceID.equals("179") || ServiceID.equals("178")) {
            url = "https://api.service-portal.example/api/PaymentMobServices/PayInvoice" + "?cType=" + cType;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result;
                try {
                    result = response.getString("Response");
                    if (result.equals("Success")) {
                        String message = response.getString("Message");
                        // InvoiceId is kept for the Bluetooth receipt, which prints it as the
                        // operation number; the wireless receipt does not use it.
                        operationID = response.getString("InvoiceId");
                        progress.hideProgress();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        // The String returned by printReciept2 is not used here.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printerUtils.setBluetooth();
                        }
                    } else if (result.equals("Error")) {
                        String message = response.getString("Message");
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // NEW_TASK with CLEAR_TASK starts Login in a fresh task, so back
                            // navigation cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
                // Progress is hidden before the error type is checked, so every error path clears
                // it.
                progress.hideProgress();
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 120-second timeout, three times the inquiry's, again with no retries, so Volley never
        // resends the payment on its own.
        req.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        requestQueue.add(req);
    }

    /**
     * Sets the process-wide default locale and updates the resources' configuration, so later
     * getString calls in the app also use this language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences, with "ar" when no language was saved.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Implemented by the host to handle back navigation from this screen.
     */
    public interface Click_totalDonation {
        void clickBack_totalDonation();
    }

    public void setListener(Click_totalDonation click_totalDonation) {
        this.click_totalDonation = click_totalDonation;
    }


    // Paper status: 0 = no paper, 1 = paper present, 2 = printing error
    private String printReciept2() {
        // Each status returns its own string before anything is sent; status values other than 0,
        // 1 and 2 skip printing and return "success".
        try {
            int status = p.getPaperStatus();
            if (status == 0) {
                return "No paper";
            } else if (status == 1) {
                if (p.voltageCheck()) {
                    String date = utilsFunctions.getCurrentDate();
                    String time = utilsFunctions.getCurrentTime();
                    String service = ServiceName;

                    // The logo goes first, then the lines below in order; fixed runs of spaces pad
                    // the text, and three empty lines end the receipt.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("  " + service, true);
                    p.printText("  ", true);
                    p.printText(" قيمة التبرع : " + TotalAmount, true);
                    p.printText(" رقم التليفون : " + numberPhone, true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                       " + time, true);
                    p.printText("التاريخ                 " + date, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // reverse is applied to the phone and site text only on this path; the
                    // Bluetooth receipt draws the same values unreversed.
                    p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
                    p.printText("         " + utilsFunctions.reverse("www.service-portal.example"), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                } else {
                    return "Low baterry";
                }
            } else if (status == 2) {
                return "Printing error";
            }
        } catch (Exception e) {
            // Any exception while printing is logged and the method still returns "success".
            Log.e("**err", e.toString());

        }
        return "success";
    }


    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap, and passes the bytes with the
     * bitmap's width and height; a resource that fails to decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] bytes = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int wdith = mBitmap.getWidth();
                p.printImage(bytes, wdith, height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("PrintTools", "the file isn't exists");
        }
    }

    // Bluetooth printing
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        // newimage only supplies the width. The receipt height is fixed at 650 pixels.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int width = bmp.getWidth();
        int height = 650;
        // ARGB_4444 uses 2 bytes per pixel. For example, 384 wide by 650 high is about 500 KB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // The numeric arguments that follow grow from 170 to 610, all inside the 650-pixel height
        // set above.
        TextUtils tu = new TextUtils(canvas, getActivity());
        tu.initCanvas(bitmap);
        tu.drawImage(bitmap.getWidth());
        String date = utilsFunctions.getCurrentDate();
        String time = utilsFunctions.getCurrentTime();
        String service = ServiceName;
        // Size 30 is used for the service title only; the remaining lines use 25.
        tu.setTextSize(30);
        tu.drawTextCenter(service, 170);
        tu.setTextSize(25);
        tu.drawTextRight("الرقم : " +numberPhone, 220);
        tu.drawTextRight("قيمة التبرع : " + TotalAmount, 270);
        tu.drawTextRight("رقم العملية : " + operationID, 320);
        tu.drawTextCenter("-----------------------------------------", 370);
        tu.drawTextRight("الوقت : " + time, 410);
        tu.drawTextRight("التاريخ : " + date, 450);
        tu.drawTextCenter("-----------------------------------------", 490);
        tu.drawTextCenter("خدمة العملاء", 530);
        tu.drawTextCenter(Info.phone_print, 570);
        tu.drawTextCenter("www.service-portal.example", 610);

        // printerUtils converts the drawn bitmap to grey before it is sent.
        Bitmap gray = printerUtils.convertGreyImg(bitmap);
        printBluetooth(gray);
    }

    /**
     * The print and a 12-second sleep run on the io scheduler so the UI thread is not blocked; the
     * result is delivered on the main thread.
     */
    private void printBluetooth(final Bitmap bitmap) {

        Observable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                // If a receipt was already printed, both the print and the sleep are skipped and
                // the callback fires at once.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmap);
                    try {
                        Thread.sleep(12000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void result) {
                // progressPrint is created in printImage before generateImage runs, which is how
                // it is set by the time this handler hides it.
                progressPrint.hideProgress();
                Intent intent = new Intent(getActivity(), Result.class);
                // The service ID is passed to Result under "keyR".
                intent.putExtra("keyR", ServiceID);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
    }

    /**
     * Called back by printerUtils; it creates and shows progressPrint before drawing, and
     * printBluetooth hides it when printing ends.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void printImage() {

        progressPrint = new Progress(getActivity());
        progressPrint.showProgress(true);
        generateImage();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatchers when the fragment is destroyed.
            requestQueue.stop();
        }
        try {
            // PrinterUtils.conn is a static connection; unbinding one that was never bound throws,
            // so the exception is caught and only logged.
            getActivity().unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught and only logged here.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
