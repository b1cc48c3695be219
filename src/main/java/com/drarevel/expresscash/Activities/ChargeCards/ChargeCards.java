/*
 * Sells prepaid charge cards for the network picked by the "key_card" extra. It loads the card
 * values the server offers, asks for an invoice for the chosen value, shows the invoice amounts in
 * a confirmation dialog, then pays for one to five cards and lists the returned codes. Each step
 * stores its results in fields that the next step reads, so the steps must run in order: card
 * list, invoice, payment, print. Receipts go either to the built-in printer as text or to a
 * Bluetooth printer as a drawn bitmap, one card after another, and both paths end by opening
 * Result.
 */
package com.drarevel.expresscash.Activities.ChargeCards;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.drarevel.expresscash.Network.Api;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.Utils;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.Utils.api;
import com.drarevel.expresscash.adapter.adapter_card_print;
import com.drarevel.expresscash.Model2.ChargeCards.CardCounter;
import com.drarevel.expresscash.Model2.ChargeCards.CardCollection;
import com.drarevel.expresscash.Model2.ChargeCards.PayCards;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;
import com.drarevel.expresscash.printer_type2.Printer;
import com.unstoppable.submitbuttonview.SubmitButton;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements PrinterUtils.InterfacePrinter so that PrinterUtils, which assign gives this activity
 * as its listener, can call back printImage. printImage starts the Bluetooth print of the bought
 * cards.
 */
public class ChargeCards extends AppCompatActivity implements PrinterUtils.InterfacePrinter {
    /**
     * typeService holds the "Type" from the card-list reply. It stays "" until that reply arrives,
     * and "" falls into the payWithoutCType branch. countNum is the text of the spinnerNum item,
     * read when the invoice dialog opens.
     */
    private String typeService = "", countNum;
    private Button no, yes;
    private Dialog myDialog, diaogCard;
    private Spinner spinner_value_cardCh, spinnerNum;
    /**
     * position is the "key_card" extra, and only 1 to 4 select a network. index is the card in
     * arrayListCounter that printReciept2 prints next; it goes back to 0 after the last card.
     */
    private int position, index = 0;
    /**
     * cardType is the title shown above the list in the bought-cards dialog. It is set in assign
     * and stays "" for an unmatched position.
     */
    private String centerName, cardType = "";
    /**
     * values holds the card "Key" strings shown in spinner_value_cardCh. It is replaced on each
     * successful card-list reply.
     */
    private ArrayList<String> values;
    /**
     * arr_type holds the "Value" of each card entry at the same position as its Key. It is filled
     * only for the five types that carry one, and is read at value_ID to get cType.
     */
    private ArrayList arr_type;
    /**
     * preferences is the "userinfo" store that provides the token, user id and centre name. It is
     * overwritten when the server rejects the key.
     */
    private SharedPreferences preferences;
    /**
     * These strings carry data between steps. The invoice reply sets amount, cost, returns and
     * totalAmount, which the pay calls resend. The payment reply sets code, CRSN and operationID,
     * and the print paths overwrite them again for each card before drawing it.
     */
    private String cType, userID, token, amount, cost, returns, totalAmount,
            CRSN, code, ServiceID, operationID;
    private TextView t_credit, typeNetwork;
    private ImageView image_company_cards;
    /**
     * valueCard is parsed from the selected spinner text. Both print paths compare it with exact
     * values such as 5.0 or 10.0 to choose extra charging lines.
     */
    private Double valueCard;
    /**
     * value_ID is the selected item id of the value spinner. network_ID copies position when the
     * execute button is pressed, and the receipts and the Result screen read that copy.
     */
    private int value_ID, network_ID;
    private TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    private Api apiRetrofit;
    private UtilsFunctions utilsFunctions;
    private PrinterUtils printerUtils;
    /**
     * type is the "printerType" preference, "wireless" by default. On the print click only
     * "wireless" and "bluetooth" lead to a print.
     */
    private String type;
    private Toolbar toolbar;
    private SubmitButton show_details;
    private Progress progress,progressPrint;
    /**
     * Built-in printer instance from Printer.getInstance. printReciept2 and printPhoto send paper
     * checks, text and images through it.
     */
    private Printer p = Printer.getInstance();
    /**
     * Holds the cards from the last payment: first the card from the top-level reply fields, then
     * each CardCollection entry whose Response is "Success". The list dialog and both print loops
     * read it.
     */
    private ArrayList<CardCounter> arrayListCounter;
    /**
     * checkIsPrint is set while a Bluetooth print job runs, so that a second job cannot start on
     * top of it.
     */
    private boolean checkIsPrint = false;
    /**
     * printCounter is the position in arrayListCounter of the card being printed by Bluetooth. It
     * goes back to 0 after the last card.
     */
    private int printCounter = 0;

    /**
     * loadLanguage runs before setContentView so that the layout and its strings inflate in the
     * stored language. onClick runs after init because it attaches listeners to the views that
     * init finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_cards);
        init();
        onClick();
    }

    /**
     * Finds the views, builds the Retrofit Api used by both pay calls, and then hands over to
     * assign for state and the first network request.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_choose_charging);
        t_credit = findViewById(R.id.creditUser_c);
        show_details = findViewById(R.id.executeCards);
        typeNetwork = findViewById(R.id.typeNetwork);
        spinner_value_cardCh = findViewById(R.id.spinner_value_cardCh);
        image_company_cards = findViewById(R.id.image_company_cards);
        spinnerNum = findViewById(R.id.spinnerNumCards);

        // apiRetrofit is used only by payUsingCType and payWithoutCType. The card list and the
        // invoice go through Volley instead.
        apiRetrofit = Service.getService().creatRetrofite();//retrofit
        assign();
    }

    /**
     * Sets the network from the extra, reads the stored preferences, and starts the card-list
     * request. Both spinners get their adapters from here, directly or through getNewCards.
     */
    private void assign() {

        utilsFunctions = new UtilsFunctions();
        printerUtils = new PrinterUtils(this);
        printerUtils.setListner(this);

        // A missing extra gives 0, which matches no branch. ServiceID then stays null and cardType
        // stays "", so the later requests carry a null service id.
        position = getIntent().getIntExtra("key_card", 0);
        if (position == 1) {
            typeNetwork.setText(getResources().getString(R.string.card_vod));
            image_company_cards.setImageResource(R.drawable.vodafone);
            ServiceID = "10";
            cardType = "كارت فودافون";
        } else if (position == 2) {
            typeNetwork.setText(getResources().getString(R.string.card_orange));
            image_company_cards.setImageResource(R.drawable.orange);
            ServiceID = "42";
            cardType = "كارت اورانج";
        } else if (position == 3) {
            typeNetwork.setText(getResources().getString(R.string.card_etislat));
            image_company_cards.setImageResource(R.drawable.etislat);
            ServiceID = "43";
            cardType = "كارت اتصالات";

        } else if (position == 4) {
            typeNetwork.setText(getResources().getString(R.string.card_we));
            image_company_cards.setImageResource(R.drawable.we);
            ServiceID = "44";
            cardType = "كارت وي";
        }

        // One Progress instance serves the card-list, invoice, payment and receipt paths.
        // printImage creates its own progressPrint instead.
        progress = new Progress(this);
        values = new ArrayList<>();
        arr_type = new ArrayList();
        /*Initialize SharedPreferences to get printer type */
        SharedPreferences prefs = getSharedPreferences("printer_shared", MODE_PRIVATE);
        /*init Var to name of printer Type*/
        type = prefs.getString("printerType", "wireless");
        // Each value falls back to "0" when no login has stored it, and is then sent as is in URLs
        // and request bodies.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        //get credit
        api api = new api(this);
        // The credit lookup uses the stored user id and token and is given t_credit to show the
        // result.
        api.getCredit(userID, token, t_credit);
        // Only "en" gets the arrow drawable; any other stored language gets right__arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // The count spinner is filled before the network request, so it holds values even when the
        // card list never arrives.
        setSpinnerNum();
        /*start get new card*/
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            // The progress shown here is hidden on every exit of getNewCards. When offline, the
            // value spinner stays empty and the execute button only resets.
            progress.showProgress(true);
            getNewCards();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires the execute button, which starts an invoice; the toolbar back arrow; and the submit
     * button's end-of-result reset.
     */
    private void onClick() {

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no card values loaded there is nothing to buy.
                if (spinner_value_cardCh.getSelectedItem() == null) {
                    // reset returns the submit button from its in-progress state so that it can be
                    // pressed again.
                    show_details.reset();
                } else if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The item is turned into text by string concatenation, and that text is
                    // parsed into the card value.
                    String strNum = spinner_value_cardCh.getSelectedItem() + "";
                    valueCard = utilsFunctions.getDoubleFromString(strNum);
                    // The selected item id goes through its string form to become an int. It is
                    // later used as the index into arr_type.
                    value_ID = Integer.parseInt(spinner_value_cardCh.getSelectedItemId() + "");
                    // network_ID is fixed here, so the receipts use the network that was active
                    // when the invoice was requested.
                    network_ID = position;

                    //get invoce
                    getinvoce(valueCard + "", ServiceID);

                } else {
                    show_details.reset();
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Goes back to the card category screen and clears the activities above it and the task.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeCards.this, CategoryChargeCards.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // After the submit button finishes its result animation, it returns to its normal state.
        show_details.setOnResultEndListener(new SubmitButton.OnResultEndListener() {
            @Override
            public void onResultEnd() {
                show_details.reset();
            }
        });
    }

    /**
     * Fills spinnerNum with the strings "1" to "5". The pay calls depend on this, because they run
     * Integer.parseInt on the selected text.
     */
    private void setSpinnerNum() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            arrayList.add(i + "");
        }
        CustomSpinnerAdapter arr = new CustomSpinnerAdapter(ChargeCards.this, arrayList);
        spinnerNum.setAdapter(arr);
    }

    /*get cards*/
    private void getNewCards() {
        // A new queue is built for each request over an SSL socket factory from SecureConnection.
        // Both listeners stop the queue when they run, so it serves this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        // The token, user id and service id go into the path as segments, followed by the literal
        // segment "null".
        String url = "https://backend.example/api/InqueryMobServices/GetNewCard/" + token + "/" + userID + "/" + ServiceID + "/null";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {

                    // getString throws JSONException when a field is missing. The catch below then
                    // hides the progress and leaves the spinner as it was.
                    String success = response.getString("Response");

                    if (success.equals("Success")) {
                        typeService = response.getString("Type");
                        JSONArray jsonArray2 = response.getJSONArray("CardList");
                        // Replies of these five types carry a Value beside each Key. The same five
                        // names decide later, in the yes handler, that the payment goes through
                        // payUsingCType.
                        if (typeService.equals("Cp") || typeService.equals("Momken") || typeService.equals("BEE") || typeService.equals("Masary") || typeService.equals("Smart")) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject = jsonArray2.getJSONObject(i);
                                String keyS = jsonObject.getString("Key");
                                String valueS = jsonObject.getString("Value");
                                arrayList.add(keyS);
                                // arr_type gets the Value at the same position as its Key in
                                // arrayList, so selected item N maps to entry N.
                                arr_type.add(valueS);
                            }
                            values = arrayList;

                        } else {
                            ArrayList<String> arrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray2.length(); i++) {
                                JSONObject jsonObject = jsonArray2.getJSONObject(i);
                                String tempo = jsonObject.getString("Key");
                                arrayList.add(tempo);
                            }
                            values = arrayList;
                        }
                        // The spinner gets a fresh adapter over values. The selected item then
                        // becomes what the execute click parses into valueCard.
                        CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(ChargeCards.this, values);
                        dataAdapter.notifyDataSetChanged();
                        spinner_value_cardCh.setAdapter(dataAdapter);
                        progress.hideProgress();

                    } else if (success.equals("Error")) {
                        String msg = response.getString("Message");

                        // The message must match exactly, trailing space included. Any other error
                        // message is shown as a toast.
                        if (msg.equals("Invalied SecretKey ")) {
                            progress.hideProgress();
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // The token and id are overwritten with "x" and the credit with "0".
                            // Login is then started with the task cleared, so Back cannot return
                            // to this screen.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeCards.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChargeCards.this, msg, Toast.LENGTH_SHORT).show();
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
                requestQueue.stop();
                Log.e("** err cards", error.toString());
                progress.hideProgress();
                // The error class is compared exactly, so TimeoutError and ServerError get their
                // own messages. Every other Volley error class gets the generic try-again text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    /*end get cards*/

    public void getinvoce(String shipping_value, String ServiceID) {
        // Asks the server to price the selected card value. On success it opens a dialog with the
        // amounts, whose yes button starts the payment. The amounts are kept in fields because the
        // pay calls resend them.
        RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack(null, SecureConnection.createSslSocketFactory()));

        int method = Request.Method.POST;
        // The value is passed in the query string as built by the caller. For a card value of 10.0
        // the text is "10.0", the string form of the Double.
        String url = "https://backend.example/api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping_value;

        // The agent id, secret key and service id go in the JSON body, not in the URL as in
        // getNewCards.
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.hideProgress();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                // The submit button is reset on any reply, success or error, before the reply is
                // read.
                show_details.reset();
                try {
                    String success = response.getString("Response");
                    if (success.equals("Success")) {
                        // The values are kept as the server's strings. They are shown unchanged in
                        // the dialog and passed unchanged to the pay calls.
                        amount = response.getString("AmountInServiceProvider");
                        cost = response.getString("ServiceCost");
                        returns = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        // BalancePayable tells whether the agent's credit covers this purchase.
                        // When it is false, the dialog can only be closed.
                        boolean enough = response.getBoolean("BalancePayable");
                        /*dialog*/
                        myDialog = new Dialog(ChargeCards.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        //bind the diaog
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);

                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);
                        //set text
                        txt_bill.setText(amount);
                        txt_serviceCost.setText(cost);
                        txt_totalCost.setText(totalAmount);
                        txt_commision.setText(returns);
                        myDialog.show();
                        // Without enough balance the yes button is removed and the no button shows
                        // the not-enough-credit text, so no payment can start from this dialog.
                        if (!enough) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        // The count is read when the dialog opens. Changing spinnerNum while the
                        // dialog is up does not change how many cards are bought.
                        countNum = spinnerNum.getSelectedItem().toString();
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // yes is disabled before the dialog closes, so a quick second
                                    // tap cannot send a second payment.
                                    yes.setEnabled(false);
                                    progress.showProgress(false);
                                    myDialog.dismiss();
                                    // The branch depends on the Type from the card-list reply. The
                                    // five listed types also send the per-value cType taken from
                                    // arr_type at the selected item's id.
                                    if (typeService.equals("Cp") || typeService.equals("BEE") || typeService.equals("Momken") ||
                                            typeService.equals("Masary") || typeService.equals("Smart")) {
                                        cType = arr_type.get(value_ID).toString();
                                        payUsingCType();

                                    } else {
                                        payWithoutCType();
                                    }

                                } else {
                                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        // On success the progress is hidden once the dialog is built, because the
                        // dialog replaces it as the visible step.
                        progress.hideProgress();

                    } else if (success.equals("Error")) {
                        String msgs = response.getString("Message");

                        // As in getNewCards, the stored session is overwritten and Login opens.
                        // Here Login is started without task flags, so it goes on top of this
                        // screen.
                        if (msgs.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(ChargeCards.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ChargeCards.this, msgs, Toast.LENGTH_SHORT).show();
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
                requestQueue.stop();
                show_details.reset();
                Log.e("** err ", error.toString());
                progress.hideProgress();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The request waits up to 120 s and uses a backoff of 0. With -1 as the retry count,
        // Volley's retry check compares one attempt with -1, so after a timeout the invoice
        // request fails at once and is not sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(120),
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Pays for countNum cards and sends cType, the invoice amounts and the agent credentials. A
     * success reply fills arrayListCounter and opens the bought-cards dialog; an error reply or
     * failure shows a message.
     */
    private void payUsingCType() {

        // parseInt cannot fail here because countNum always comes from the "1" to "5" entries that
        // setSpinnerNum provides.
        Call<PayCards> call = apiRetrofit.payCardCtype(cType, userID, token, ServiceID, "", amount, totalAmount, returns, Integer.parseInt(countNum));

        call.enqueue(new Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, retrofit2.Response<PayCards> response) {
                // A reply without a body (an HTTP error status) is shown as a server error.
                if (response.body() == null) {
                    onFailure(call, new ServerError());
                    return;
                }
                // The reply's Response decides the branch. A value other than "Success" or "Error"
                // runs neither branch.
                String Response = response.body().getResponse();
                if (Response.equals("Success")) {
                    code = response.body().getChargeCode();
                    CRSN = response.body().getCardSerial();
                    operationID = response.body().getInvoiceId();

                    // Dashes and spaces are removed from the charge code. For example, "1234-5678
                    // 90" becomes "1234567890".
                    String newCode = "";
                    for (int i = 0; i < code.length(); i++) {
                        if (code.charAt(i) != '-' && code.charAt(i) != ' ') {
                            newCode = newCode + code.charAt(i);
                        }
                    }
                    code = newCode;
                    // The card from the top-level fields becomes the first entry. The list is
                    // recreated here, so cards from an earlier purchase are dropped.
                    CardCounter cardCounter = new CardCounter();
                    cardCounter.setChargeCode(code);
                    cardCounter.setResponse(Response);
                    cardCounter.setCardSerial(CRSN);
                    cardCounter.setServiceCost(cost + "");
                    cardCounter.setTotalAmount(totalAmount + "");
                    cardCounter.setOperationID(operationID);
                    arrayListCounter = new ArrayList<>();
                    arrayListCounter.add(cardCounter);

                    ArrayList<CardCollection> arrayList = new ArrayList<>();
                    arrayList = response.body().getCardCollection();
                    // Each further card comes from the CardCollection list, and only entries whose
                    // Response is "Success" are kept. A top-level card plus entries ["Success",
                    // "Error"] gives a list of two cards.
                    for (int i = 0; i < arrayList.size(); i++) {
                        CardCounter cardCounter1 = new CardCounter();
                        CardCollection cardCollection = arrayList.get(i);
                        if (cardCollection.getResponse().equals("Success")) {
                            cardCounter1.setMessage(cardCollection.getMessage());
                            cardCounter1.setResponse(cardCollection.getResponse());
                            cardCounter1.setCardSerial(cardCollection.getCardSerial());
                            cardCounter1.setOperationNumber(cardCollection.getInvoiceId());
                            cardCounter1.setNumberOfCount(cardCollection.getNumberOfCount());
                            cardCounter1.setOperationID(cardCollection.getInvoiceId());
                            // Every card gets the invoice's cost and total as strings, not an
                            // amount of its own, and those are the figures its receipt shows.
                            cardCounter1.setServiceCost(cost + "");
                            cardCounter1.setTotalAmount(totalAmount + "");

                            // The same dash and space removal as for the top-level code is applied
                            // to each extra card's code.
                            String tmp = cardCollection.getChargeCode();
                            String newCode1 = "";
                            for (int j = 0; j < tmp.length(); j++) {
                                if (tmp.charAt(j) != '-' && tmp.charAt(j) != ' ') {
                                    newCode1 = newCode1 + tmp.charAt(j);
                                }
                            }

                            cardCounter1.setChargeCode(newCode1);
                            arrayListCounter.add(cardCounter1);
                        }

                    }

                    // The toast and dialog come only after the whole list is built, so the dialog
                    // shows every kept card at once.
                    progress.hideProgress();
                    Toast.makeText(ChargeCards.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                    showDialogCard();

                } else if (Response.equals("Error")) {
                    String msgs = response.body().getMessage();
                    // The exact "Invalied SecretKey " message ends the session the same way as the
                    // Volley paths; other messages are shown and the progress is hidden.
                    if (msgs.equals("Invalied SecretKey ")) {

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(ChargeCards.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ChargeCards.this, msgs, Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                    }
                }
            }

            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.hideProgress();
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Same flow as payUsingCType, used for types outside the five with Key/Value pairs. The only
     * difference is that no cType is sent with the purchase.
     */
    private void payWithoutCType() {

        // The arguments match payUsingCType's except for the missing cType.
        Call<PayCards> call = apiRetrofit.payCard(userID, token, ServiceID, "", amount, totalAmount, returns, Integer.parseInt(countNum));

        call.enqueue(new Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, retrofit2.Response<PayCards> response) {
                // A reply without a body (an HTTP error status) is shown as a server error.
                if (response.body() == null) {
                    onFailure(call, new ServerError());
                    return;
                }
                // As in payUsingCType, only "Success" and "Error" are acted on.
                String Response = response.body().getResponse();
                if (Response.equals("Success")) {
                    // The list is created before the top-level fields are read, and is filled with
                    // the top-level card first and then each successful collection entry.
                    arrayListCounter = new ArrayList<>();
                    code = response.body().getChargeCode();
                    CRSN = response.body().getCardSerial();
                    operationID = response.body().getInvoiceId();
                    // Dashes and spaces are removed from the top-level charge code, as in
                    // payUsingCType.
                    String newCode = "";
                    for (int i = 0; i < code.length(); i++) {
                        if (code.charAt(i) != '-' && code.charAt(i) != ' ') {
                            newCode = newCode + code.charAt(i);
                        }
                    }
                    code = newCode;
                    CardCounter cardCounter = new CardCounter();
                    cardCounter.setChargeCode(code);
                    cardCounter.setResponse(Response);
                    cardCounter.setCardSerial(CRSN);
                    cardCounter.setServiceCost(cost + "");
                    cardCounter.setTotalAmount(totalAmount + "");
                    cardCounter.setOperationID(operationID);
                    arrayListCounter.add(cardCounter);
                    ArrayList<CardCollection> arrayList = new ArrayList<>();
                    arrayList = response.body().getCardCollection();
                    // Entries whose Response is not "Success" are skipped, so the list can hold
                    // fewer cards than countNum asked for.
                    for (int i = 0; i < arrayList.size(); i++) {
                        CardCounter cardCounter1 = new CardCounter();
                        CardCollection cardCollection1 = arrayList.get(i);
                        if (cardCollection1.getResponse().equals("Success")) {
                            cardCounter1.setMessage(cardCollection1.getMessage());
                            cardCounter1.setResponse(cardCollection1.getResponse());
                            cardCounter1.setCardSerial(cardCollection1.getCardSerial());
                            cardCounter1.setOperationNumber(cardCollection1.getInvoiceId());
                            cardCounter1.setNumberOfCount(cardCollection1.getNumberOfCount());
                            cardCounter1.setOperationID(cardCollection1.getInvoiceId());
                            cardCounter1.setServiceCost(cost + "");
                            cardCounter1.setTotalAmount(totalAmount + "");
                            // Each extra card's code is stripped of dashes and spaces before it is
                            // stored.
                            String tmp = cardCollection1.getChargeCode();
                            String newCode1 = "";
                            for (int j = 0; j < tmp.length(); j++) {
                                if (tmp.charAt(j) != '-' && tmp.charAt(j) != ' ') {
                                    newCode1 = newCode1 + tmp.charAt(j);
                                }
                            }
                            cardCounter1.setChargeCode(newCode1);
                            arrayListCounter.add(cardCounter1);
                        }
                    }
                    // The progress is hidden before the success toast and the bought-cards dialog.
                    progress.hideProgress();
                    Toast.makeText(ChargeCards.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                    showDialogCard();

                } else if (Response.equals("Error")) {
                    String msgs = response.body().getMessage();
                    // A rejected key clears the stored session and opens Login with the task
                    // cleared, as in payUsingCType.
                    if (msgs.equals("Invalied SecretKey ")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(ChargeCards.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ChargeCards.this, msgs, Toast.LENGTH_SHORT).show();
                        progress.hideProgress();
                    }
                }
            }

            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.hideProgress();
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeCards.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Prints the card at index on the built-in printer as text, then either schedules the next
     * card or opens Result. The returned text names the outcome, and the print click calls this
     * method without reading it.
     */
    private String printReciept2() {
        try {

            // paper status: 0 no paper, 1 ready, 2 printing error
            int status = (p.getPaperStatus());
            if (status == 0) {
                progress.Diaolg_erro(ChargeCards.this);
                return "No paper";

            } else if (status == 1) {
                // When voltageCheck fails, the method returns "Low baterry" without a dialog and
                // without going on to later cards.
                if (p.voltageCheck()) {
                    String currentDateTimeString = utilsFunctions.getCurrentDate();
                    String currentTime = utilsFunctions.getCurrentTime();

                    String messChargeYadfo3 = "", titleCard = "";
                    // The extra charging lines depend on the network and the exact card value.
                    // Networks 1 and 3 have longer blocks for listed values and one short line for
                    // any other value; networks 2 and 4 always get one line.
                    if (network_ID == 1) {
                        titleCard = "كارت فودافون";
                        if (valueCard == 5.0) {
                            messChargeYadfo3 = "لشحن رصيد   # كود الشحن *858* \n" + "لشحن 160 مكس صالحة لمدة 3 ايام \n" +
                                    "# كود الشحن *1*858* \n" + "لشحن 160 دقيقة صالحة لمدة 3 ايام \n" + "# كود الشحن *2*858* \n";
                        } else if (valueCard == 10.0) {
                            messChargeYadfo3 = "لشحن رصيد   # كود الشحن *858* \n" + "لشحن 450 مكس صالحة لمدة 3 ايام \n" +
                                    "# كود الشحن *1*858* \n" + "لشحن 450 دقيقة صالحة لمدة 3 ايام \n" + "# كود الشحن *2*858* \n";
                        } else {
                            messChargeYadfo3 = "للشحن اضغط : # كود الشحن *858* ";
                        }

                    } else if (network_ID == 2) {
                        titleCard = "كارت أورنج";
                        messChargeYadfo3 = "للشحن اضغط : # كود الشحن *102# ";

                    } else if (network_ID == 3) {
                        titleCard = "كارت اتصالات";
                        if (valueCard == 5.0) {
                            messChargeYadfo3 = "لشحن رصيد   # كود الشحن *556* \n" + "لشحن 160 مكس صالحة لمدة 3 ايام \n" +
                                    "# كود الشحن *1*556* \n" + "لشحن 160 دقيقة صالحة لمدة 3 ايام \n" + "# كود الشحن *2*556* \n";
                        } else if (valueCard == 7.0) {
                            messChargeYadfo3 = "لشحن رصيد   # كود الشحن *556* \n" + "لشحن 360 مكس صالحة لمدة 3 ايام \n" +
                                    "# كود الشحن *1*556* \n" + "لشحن 360 دقيقة صالحة لمدة 3 ايام \n" + "# كود الشحن *2*556* \n";
                        } else if (valueCard == 10.0) {
                            messChargeYadfo3 = "لشحن رصيد   # كود الشحن *556* \n" + "لشحن 450 مكس صالحة لمدة 7 ايام \n" +
                                    "# كود الشحن *1*556* \n" + "لشحن 450 دقيقة صالحة لمدة 7 ايام \n" + "# كود الشحن *2*556* \n";

                        } else {
                            messChargeYadfo3 = "للشحن اضغط : # كود الشحن *556* ";
                        }

                    } else if (network_ID == 4) {
                        titleCard = "كارت  وي";
                        messChargeYadfo3 = "للشحن اضغط : # كود الشحن *555* ";
                    }

                    // The print fields are reloaded from the card at index, replacing the values
                    // kept from the payment response; the value is the card value that was bought.
                    code = arrayListCounter.get(index).getChargeCode();
                    CRSN = arrayListCounter.get(index).getCardSerial();
                    amount = valueCard + "";
                    totalAmount = arrayListCounter.get(index).getTotalAmount();
                    operationID = arrayListCounter.get(index).getOperationID();

                    // The logo drawable is printed first through printPhoto, above the separator
                    // and the card title.
                    printPhoto(R.drawable.logo_mobiwire);
                    p.printText("--------------------------------", true);
                    p.printText("    " + titleCard, 2, true);
                    p.printText("            كود الشحن", true);
                    p.printText(code, 2);
                    p.printText("سيريال : " + CRSN, true);
                    p.printText("القيمة : " + amount, true);
                    p.printText("التوقيت : " + currentTime + " التاريخ :" + currentDateTimeString, true);
                    p.printText("    اجمالي : " + totalAmount, 2, true);
                    try {
                        // The try catches an operationID that is null. The literal text "null"
                        // from the server is also skipped, so the operation number line appears
                        // only when a real id exists.
                        if (!operationID.equals("null")) {
                            p.printText("رقم العملية : " + operationID, true);
                        }
                    } catch (Exception e) {

                    }
                    // Below the separator come the centre name, the charging lines, the
                    // customer-service number, the shared print message and the web address.
                    p.printText("اسم المركز : " + centerName, true);
                    p.printText("   " + messChargeYadfo3, true);
                    p.printText("--------------------------------", true);
                    p.printText("     خدمة العملاء :" + Info.phone_print, true);
                    // Text detected as Arabic is printed as is. Other text is passed through
                    // reverse first, as the web address on the next line is.
                    if (utilsFunctions.isProbablyArabic(Info.MessageToPrint)) {
                        p.printText("      " + Info.MessageToPrint, true);
                    } else {
                        p.printText("             " + utilsFunctions.reverse(Info.MessageToPrint), true);
                    }
                    p.printText("    " + utilsFunctions.reverse("www.storefront.example"), true);
                    // Three blank lines end each receipt.
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);

                } else {
                    return "Low baterry";
                }
            } else if (status == 2) {
                progress.Diaolg_erro(ChargeCards.this);
                return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(ChargeCards.this);
            Log.e("**err", e.toString());
        }
        // Reached after one receipt prints, and also after a caught exception. It is not reached
        // after the early returns for paper, battery or printing error; those stop the run without
        // opening Result. With three cards, index goes 0, 1, 2, each next receipt printing 5 s
        // later without holding the main thread, and then Result opens.
        if (index < arrayListCounter.size() - 1) {
            // The Handler is created on the main thread, so the next receipt runs there after the
            // 5 s delay, and index is advanced only when that delay ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    index = index + 1;
                    printReciept2();
                }
            }, 5000);

        } else {
            // A later print (a reprint, or the next batch) starts again from the first card.
            index = 0;
            // Result gets keyR "2" and the network id, the same extras the cancel button and the
            // Bluetooth path send.
            Intent intent = new Intent(ChargeCards.this, Result.class);
            intent.putExtra("keyR", "2");
            intent.putExtra("typeR", network_ID);
            startActivity(intent);
        }
        return "success";

    }

    /**************** Print Types *********************************/
    public void printPhoto(int img) {
        // Decodes a drawable and sends it to the built-in printer as image command bytes with its
        // width and height. A missing resource or an exception is only logged.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into the byte command that p.printImage
                // takes together with the bitmap's size.
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command, width, height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Reads the stored language code from the "lang" preferences, with "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Sets the JVM default locale and the resources' configuration to the stored language. A
     * stored "en" then loads English strings for the views inflated after this call.
     */
    private void loadLanguage() {
        String langPref = getLangCode();
        Locale locale = new Locale(langPref);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Lists the cards in arrayListCounter and offers cancel or print. Cancel opens Result without
     * printing; print uses the printer type chosen in the preferences.
     */
    private void showDialogCard() {
        diaogCard = new Dialog(this);
        diaogCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diaogCard.setContentView(R.layout.dialog_charge_cards);
        Button cancel = diaogCard.findViewById(R.id.cancelDialog);
        RecyclerView recycleCards = diaogCard.findViewById(R.id.recycleCards);
        Button printCard = diaogCard.findViewById(R.id.printCard);
        TextView typeCard = diaogCard.findViewById(R.id.cardType);
        // The adapter reads arrayListCounter as filled by the last successful payment.
        adapter_card_print adapter_card_print = new adapter_card_print(this, arrayListCounter);
        recycleCards.setLayoutManager(new LinearLayoutManager(this));
        recycleCards.setAdapter(adapter_card_print);
        typeCard.setText(cardType);
        diaogCard.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaogCard.dismiss();
                // Cancel opens Result with the same extras as the end of a print run.
                Intent intent = new Intent(ChargeCards.this, Result.class);
                intent.putExtra("keyR", "2");
                intent.putExtra("typeR", network_ID);//1 voda
                startActivity(intent);
            }
        });

        printCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "wireless" prints on the built-in printer right away. "bluetooth" goes through
                // printerUtils.setBluetooth, which calls back printImage. Any other type does
                // nothing.
                if (type.equals("wireless")) {
                    printReciept2();
                } else if (type.equals("bluetooth")) {
                    printerUtils.setBluetooth();
                }
            }
        });
    }

    /*pluetooth printer*/
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void generateImage() {
        // Draws the current card's receipt onto a bitmap and sends it to the Bluetooth printer. It
        // reads code, CRSN, amount, totalAmount and operationID, which printImage has just set for
        // the card at printCounter.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.newimage);
        int newImageWidth = 900;
        // createBitmap takes width and then height. The canvas is therefore as wide as the
        // newimage drawable and 900 px tall.
        int newImageHeight = bitmap.getWidth();
        Bitmap bitmapHand = Bitmap.createBitmap(newImageHeight, newImageWidth, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmapHand);

        // TextUtils draws on the canvas of bitmapHand. drawImage puts the header picture at the
        // top before any text is drawn.
        TextUtils textViews = new TextUtils(canvas, this);
        textViews.initCanvas(bitmapHand);
        textViews.drawImage(bitmapHand.getWidth());

        String currentDateTimeString = utilsFunctions.getCurrentDate();
        String currentTime = utilsFunctions.getCurrentTime();
        String titleCard = "";
        String messChargeYadfo3 = "";
        String messChargeYadfo1 = "";
        String messAcceptCharge = "";
        String nameMassry="";
        String codeUssd="";
        // As on the text receipt, the charging lines depend on the network and the exact card
        // value. Here the lines are split into up to five separate strings, one per drawn row.
        if (network_ID == 1) {
            titleCard = "كارت فودافون";
            if (valueCard == 5.0) {
                messChargeYadfo3 = "*858*code# لشحن رصيد";
                nameMassry="لشحن 160 فلكس صالحة لمدة 3 ايام";
                messChargeYadfo1 = "*858*1*code# لمدة 3 ايام";
                codeUssd="*858*2*code#";
                messAcceptCharge = "لشحن 160د قيقة لكل الشبكات صالحة";
            } else if (valueCard == 10.0) {
                messChargeYadfo3 = "*858*code# لشحن رصيد";
                nameMassry="لشحن 450 فلكس صالحة لمدة 7 ايام";
                messChargeYadfo1 = "*858*1*code# لمدة 7 ايام";
                codeUssd="*858*2*code#";
                messAcceptCharge = "لشحن 450د قيقة لكل الشبكات صالحة";
            } else {
                messChargeYadfo3 = "*858*code# : للشحن اضغط ";
            }
        } else if (network_ID == 2) {
            titleCard = "كارت أورنج";
            messChargeYadfo3 = "للشحن اضغط : # كود الشحن *102# ";

        } else if (network_ID == 3) {
            titleCard = "كارت اتصالات";
            if (valueCard == 5.0) {
                messChargeYadfo3 = "*556*code# لشحن رصيد";
                messChargeYadfo1 = "*556*1*code#";
                nameMassry="لشحن 160 دقيقة صالحة لمدة 3 ايام";
                codeUssd="*556*2*code#";
                messAcceptCharge = "لشحن 160 مكس صالحة لمدة 3 ايام";
            } else if (valueCard == 7.0) {
                messChargeYadfo3 = "*556*code# لشحن رصيد";
                messChargeYadfo1 = "*556*1*code#";
                nameMassry="لشحن 300 دقيقة صالحة لمدة 3 ايام";
                codeUssd="*556*2*code#";
                messAcceptCharge = "لشحن 300 مكس صالحة لمدة 3 ايام";
            } else if (valueCard == 3.0 || valueCard == 3.5) {
                messChargeYadfo3 = "*556*code# لشحن رصيد";
            } else if (valueCard == 10.0) {
                messChargeYadfo3 = "*556*code# لشحن رصيد";
                messChargeYadfo1 = "*556*1*code#";
                nameMassry="لشحن 450 دقيقة صالحة لمدة 7 ايام";
                codeUssd="*556*2*code#";
                messAcceptCharge = "لشحن 450 مكس صالحة لمدة 7 ايام";

            } else {
                messChargeYadfo3 = "*556*code# : للشحن اضغط ";
            }

        } else if (network_ID == 4) {
            titleCard = "كارت وي";
            messChargeYadfo3 = "للشحن اضغط : # كود الشحن *555* ";
        }
        // Each row sets its text size first and is drawn at a fixed y position: title at 170, code
        // label at 220, code at 270, down to the operation number at 475.
        textViews.setTextSize(30);
        textViews.drawTextCenter(titleCard, 170);
        textViews.setTextSize(25);
        textViews.drawTextRight("كود الشحن : ", 220);
        textViews.setTextSize(35);
        textViews.drawTextCenter(code, 270);
        textViews.setTextSize(25);
        textViews.drawTextRight("رقم المسلسل : " + CRSN, 320);
        textViews.setTextSize(45);
        textViews.drawTextCenter("قيمة الكارت : " + amount, 375);
        textViews.setTextSize(25);
        textViews.drawTextRight("اجمالي التكلفة : " + totalAmount, 425);
        textViews.drawTextRight("رقم العملية : " + operationID, 475);
        // top of the footer, moved down when the extra charge lines are drawn
        int newLine = 560;
        // The five-row block is drawn only for exact values that define all five strings, and it
        // pushes the footer to 700. Other values draw one row at 525.
        if (network_ID == 3) {
            if (valueCard == 10.0 || valueCard==5.0 || valueCard==7.0) {
                textViews.drawTextCenter(messChargeYadfo3, 525);
                textViews.drawTextCenter(messAcceptCharge, 560);
                textViews.drawTextCenter(messChargeYadfo1, 595);
                textViews.drawTextCenter(nameMassry, 630);
                textViews.drawTextCenter(codeUssd, 665);
                newLine = 700;
            } else {
                textViews.drawTextCenter(messChargeYadfo3, 525);
            }

        } else if (network_ID == 1) {
            if (valueCard == 5.0  || valueCard == 10.0) {
                textViews.drawTextCenter(messChargeYadfo3, 525);
                textViews.drawTextCenter(messAcceptCharge, 560);
                textViews.drawTextCenter(messChargeYadfo1, 595);
                textViews.drawTextCenter(nameMassry, 630);
                textViews.drawTextCenter(codeUssd, 665);
                newLine = 700;
            } else {
                textViews.drawTextCenter(messChargeYadfo3, 525);
            }

        } else {
            textViews.drawTextCenter(messChargeYadfo3, 525);
        }
        // The footer rows sit at fixed offsets from newLine. With newLine 560, they land at 560,
        // 600, 640, 680, 720, 760, 800 and 840.
        textViews.drawTextCenter("-----------------------------------------", newLine);
        textViews.drawTextRight("الوقت : " + currentTime, newLine + 40);
        textViews.drawTextRight("التاريخ : " + currentDateTimeString, newLine + 80);
        textViews.drawTextRight("اسم المركز : " + centerName, newLine + 120);
        textViews.drawTextCenter("-----------------------------------------", newLine + 160);
        textViews.drawTextCenter("خدمة العملاء", newLine + 200);
        textViews.drawTextCenter(Info.phone_print, newLine + 240);
        textViews.drawTextCenter("www.storefront.example", newLine + 280);

        // The drawn bitmap is converted to grey by printerUtils before it is handed to the print
        // job.
        Bitmap bitmap1 = printerUtils.convertGreyImg(bitmapHand);
        printBluetooth(bitmap1);

    }

    /**
     * Runs one Bluetooth print job on an io thread, then, on the main thread, either moves on to
     * the next card or ends the run. With two cards, card 0 prints, 15 s pass, printCounter
     * becomes 1 and card 1 prints; after another 15 s it becomes 2, the counters reset and Result
     * opens.
     */
    private void printBluetooth(Bitmap bitmap1) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // checkIsPrint lets only one print job start per card. It is cleared only in the
                // subscriber, when more cards remain or all are printed, so a call made before
                // that returns without printing.
                if (!checkIsPrint) {
                    checkIsPrint = true;
                    printerUtils.printPicCode(bitmap1);
                    try {
                        // The io thread waits 15 s after sending the picture, so the subscriber
                        // moves on to the next card only after that pause.
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void call(Void aVoid) {
                        // The subscriber runs on the main thread after the wait and decides, from
                        // the new printCounter, whether another card remains.
                        printCounter++;
                        if (printCounter < arrayListCounter.size()) {
                            checkIsPrint = false;
                            // printImage loads the next card into the shared fields and draws and
                            // prints it, which repeats this cycle.
                            printImage();
                        } else {
                            // A later print (a reprint, or the next batch) starts again from the
                            // first card.
                            printCounter = 0;
                            checkIsPrint = false;
                            // The progress shown in printImage is hidden only when the whole run
                            // ends.
                            progressPrint.hideProgress();
                            Intent intent = new Intent(ChargeCards.this, Result.class);
                            intent.putExtra("keyR", "2");
                            intent.putExtra("typeR", network_ID);//1 voda
                            startActivity(intent);
                        }

                    }
                });
    }

    /**
     * Unbinds the printer service connection held in PrinterUtils.conn when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound. The
            // catch lets the activity close without a Bluetooth print ever having started.
            unbindService(PrinterUtils.conn);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Unregisters the device receiver held in PrinterUtils.myDevice when the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. The catch keeps this harmless.
            unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //print pic code
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void printImage() {
        // Called through PrinterUtils.InterfacePrinter, and again from printBluetooth for each
        // following card. It copies the card at printCounter, and the card value that was bought,
        // into the fields that generateImage draws.
        progressPrint= new Progress(this);
        // A new progress indicator is shown for each card and kept in progressPrint.
        // printBluetooth hides the last one after the final card.
        progressPrint.showProgress(true);
        code = arrayListCounter.get(printCounter).getChargeCode();
        CRSN = arrayListCounter.get(printCounter).getCardSerial();
        amount = valueCard + "";
        operationID = arrayListCounter.get(printCounter).getOperationID();
        // totalAmount is the invoice total copied into every card at payment, so every receipt
        // shows the same total.
        totalAmount = arrayListCounter.get(printCounter).getTotalAmount();

        // generateImage reads the fields set just above, so they must be assigned before it runs.
        generateImage();
    }

}
