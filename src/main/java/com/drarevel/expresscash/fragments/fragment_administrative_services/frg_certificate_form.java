/*
 * Runs a paid certificate request that its subclasses share, driven by the subclass's form,
 * service id and payment call. The done button checks filled() and posts a price inquiry for
 * serviceID(). On Success a quote dialog opens, and confirming it runs payCall(). The inquiry
 * stores Commission and EndUserPay in fields that payCall() and the receipt read, so payment can
 * only follow a successful inquiry. After a successful payment the receipt goes to the built-in
 * printer directly, or to a Bluetooth printer through PrinterUtils and its printImage() callback,
 * and then Result opens. Server errors pass through error(), which logs the agent out on a bad
 * key.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Result;
import com.drarevel.expresscash.Model2.BillsPayment.PayBill;
import com.drarevel.expresscash.Network.SecureConnection;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.drarevel.expresscash.PrinterBluetooth.TextUtils;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Progress;
import com.drarevel.expresscash.Utils.UtilsFunctions;
import com.drarevel.expresscash.printer_type2.Printer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A certificate form that the tree's Api pays for (the travel permit and the success statement):
 * the server quotes the cost, the payment goes through the subclass's Api call, the receipt
 * prints and Result opens.
 */
public abstract class frg_certificate_form extends Fragment implements PrinterUtils.InterfacePrinter {

    Toolbar toolbar;
    EditText name_t;
    Button done;
    Progress progress;
    PrinterUtils printerUtils;
    UtilsFunctions utilsFunctions = new UtilsFunctions();
    /**
     * Commission and EndUserPay are set only by a successful inquiry, and operationID only by a
     * successful payment. Until then they are null, and payCall() and receiptLines() read them.
     */
    String userID, token, type, Commission, EndUserPay, operationID;
    /**
     * Static, so every instance of every subclass shares one Volley queue. It is built on the
     * first inquiry with the application context, which outlives any single fragment.
     */
    private static RequestQueue queue;

    /** Inflates the form and finds toolbar, name_t, done and its own fields. */
    abstract View form(LayoutInflater inflater, ViewGroup container);

    /**
     * Sent as ServiceId in the inquiry, and also passed by the subclasses to their payment call.
     */
    abstract String serviceID();

    /**
     * Checked by the done button before any network call; when it is false only a toast appears.
     */
    abstract boolean filled();

    /**
     * Built from the form fields and the quoted EndUserPay and Commission, so it is called only
     * from pay(), after inquiry() has filled them.
     */
    abstract Call<PayBill> payCall();

    /**
     * Becomes the first line of both receipt layouts.
     */
    abstract String title();

    /**
     * Run by the toolbar's navigation icon.
     */
    abstract void back();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating so the form's strings load in the stored
        // language.
        loadLanguage();
        // form() must assign toolbar, done and name_t, because the next lines and receiptLines()
        // use them.
        View view = form(inflater, container);
        // The code "en" gets the arrow drawable, and any other language code gets right__arrow.
        toolbar.setNavigationIcon(getLangCode().equals("en") ? R.drawable.arrow : R.drawable.right__arrow);
        SharedPreferences preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Falls back to the built-in printer when no choice has been saved.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        progress = new Progress(getActivity());
        printerUtils = new PrinterUtils(getActivity());
        // Registers this fragment so PrinterUtils can call printImage() once a Bluetooth printer
        // is ready.
        printerUtils.setListner(this);
        toolbar.setNavigationOnClickListener(v -> back());
        done.setOnClickListener(v -> {
            if (!filled()) {
                Toast.makeText(getActivity(), R.string.fill_all_f, Toast.LENGTH_SHORT).show();
            } else {
                // The progress is hidden in both inquiry callbacks, whether the request succeeds
                // or fails.
                progress.showProgress(false);
                inquiry();
            }
        });
        return view;
    }

    /**
     * Posts AgentId, SecretKey and ServiceId as JSON. On Success it shows the quote dialog, whose
     * send button starts pay().
     */
    private void inquiry() {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", serviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://payments.example/api/InqueryMobServices/GetInvoce", object,
                response -> {
                    progress.hideProgress();
                    try {
                        // Any Response other than Success goes to error() with the server's
                        // Message, and no dialog appears.
                        if (!response.getString("Response").equals("Success")) {
                            error(response.getString("Message"));
                            return;
                        }
                        // Kept for later steps: EndUserPay is the total shown and printed, and
                        // Commission is sent with the payment.
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        Dialog myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        ((TextView) myDialog.findViewById(R.id.passport_bill)).setText(response.getString("AmountInServiceProvider"));
                        ((TextView) myDialog.findViewById(R.id.passport_commision)).setText(Commission);
                        ((TextView) myDialog.findViewById(R.id.passport_serviceCost)).setText(response.getString("ServiceCost"));
                        ((TextView) myDialog.findViewById(R.id.passport_totalCost)).setText(EndUserPay);
                        Button send = myDialog.findViewById(R.id.passport_send);
                        // When BalancePayable is false the send button is hidden, so the dialog
                        // only shows the quote and no payment can start.
                        send.setVisibility(response.getBoolean("BalancePayable") ? View.VISIBLE : View.GONE);
                        send.setOnClickListener(v -> {
                            // Disabled before dismissing so that a second tap cannot start a
                            // second payment.
                            send.setEnabled(false);
                            myDialog.dismiss();
                            progress.showProgress(false);
                            pay();
                        });
                        myDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            progress.hideProgress();
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
        });
        // Built once, with a HurlStack that uses the socket factory from SecureConnection.
        if (queue == null)
            queue = Volley.newRequestQueue(getActivity().getApplicationContext(), new HurlStack(null, SecureConnection.createSslSocketFactory()));
        queue.add(request);
    }

    /**
     * Enqueues the subclass's payment call and routes on the reply. The progress is hidden in
     * every case.
     */
    private void pay() {
        payCall().enqueue(new Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {
                progress.hideProgress();
                // With Retrofit a non-2xx reply also has a null body, so it gets the same generic
                // toast as an empty reply.
                if (response.body() == null) {
                    Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
                } else if (!response.body().getResponse().equals("Success")) {
                    error(response.body().getMessage());
                } else {
                    // The invoice id becomes the operation number printed on the receipt.
                    operationID = response.body().getInvoiceId();
                    Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_SHORT).show();
                    // Bluetooth printing goes on asynchronously: setBluetooth() starts the
                    // connection, and Result opens later from printImage().
                    if (type.equals("bluetooth")) {
                        printerUtils.setBluetooth();
                    } else if (!type.equals("wireless") || printReceipt()) {
                        openResult();
                    }
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                progress.hideProgress();
                Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Only the exact bad-key message triggers a logout. It overwrites the stored token and id with
     * "x" and the credit with "0", then opens Login. Any other message is shown as a toast.
     */
    private void error(String message) {
        if (message.equals("Invalied SecretKey")) {
            getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                    .putString("usertoken", "x").putString("userid", "x").putString("credit", "0").apply();
            startActivity(new Intent(getActivity(), Login.class));
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used by both printers. Index 0 is the title, followed by cost, name, operation number, time
     * and date, six lines in all.
     */
    private String[] receiptLines() {
        return new String[]{title(), "تكلفة الخدمة : " + EndUserPay, "الاسم : " + name_t.getText(),
                "رقم العملية : " + operationID, "الوقت : " + utilsFunctions.getCurrentTime(), "التاريخ : " + utilsFunctions.getCurrentDate()};
    }

    // The built-in printer
    private boolean printReceipt() {
        Printer p = Printer.getInstance();
        // Printing needs a paper status of 1 and a passing voltage check. Otherwise an error
        // dialog shows, and returning false keeps the agent on this form.
        if (p.getPaperStatus() != 1 || !p.voltageCheck()) {
            progress.Diaolg_erro(getActivity());
            return false;
        }
        for (String line : receiptLines())
            p.printText("  " + line, true);
        p.printText("             خدمة العملاء", true);
        // The support phone goes through reverse() here, while the Bluetooth receipt draws it
        // unchanged.
        p.printText("           " + utilsFunctions.reverse(Info.phone_print), true);
        // An empty line closes the printed receipt.
        p.printText("", true);
        return true;
    }

    // The Bluetooth printer, once PrinterUtils is connected
    @Override
    public void printImage() {
        // A 576 by 500 pixel canvas, so every row drawn below must fall within its height.
        Bitmap bitmap = Bitmap.createBitmap(576, 500, Bitmap.Config.ARGB_8888);
        TextUtils tu = new TextUtils(new Canvas(bitmap), getActivity());
        tu.initCanvas(bitmap);
        tu.drawImage(bitmap.getWidth());
        tu.setTextSize(25);
        String[] lines = receiptLines();
        // The title sits centred at y 170, and line i goes at 170 + 45 * i. The sixth line (i = 5)
        // lands at 395, and the phone line at 170 + 45 * 6 = 440.
        tu.drawTextCenter(lines[0], 170);
        for (int i = 1; i < lines.length; i++)
            tu.drawTextRight(lines[i], 170 + 45 * i);
        tu.drawTextCenter("خدمة العملاء " + Info.phone_print, 170 + 45 * lines.length);
        // The colour bitmap is converted to grey before it is sent to the printer.
        printerUtils.printPicCode(printerUtils.convertGreyImg(bitmap));
        // Result opens right after the image is handed to the printer.
        openResult();
    }

    private void openResult() {
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "13");
        // Clearing the task means going back from Result does not return to this form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that was never registered throws, for example when no
            // Bluetooth print ran. The exception is caught so onStop still completes.
            getActivity().unregisterReceiver(PrinterUtils.myDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLanguage() {
        // Sets the process-wide default locale and updates the resources, which affects strings
        // loaded after this call.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Falls back to "ar" when no language has been saved.
        return getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }
}
