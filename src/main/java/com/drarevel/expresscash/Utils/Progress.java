package com.drarevel.expresscash.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.R;

public class Progress {

    private Context context;
    private ProgressDialog progressDialog;

    public Progress(Context context) {
        this.context = context;
    }

    /**
     * Shows the busy dialog; the flag tells whether the user may cancel it (payments pass false).
     */
    public void showProgress(boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.progress_message));
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // Callers hide it on every path, also when it was never shown.
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The print error dialog: the payment is done, so closing it goes to Home with the task
     * cleared, as NewReports' own copy does.
     */
    public void Diaolg_erro(final Context ctx) {
        new AlertDialog.Builder(ctx)
                .setMessage(ctx.getResources().getString(R.string.print_error_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(ctx, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ctx.startActivity(intent);
                    }
                })
                .show();
    }

    // Brings the end of the form (the enquiry's answer) into view.
    public void sendScroll(final ScrollView scrollView) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The switch of a privilege entry "<ServiceId><true|false>": "37false" gives "false".
     */
    public String getString(String entry) {
        return entry.replaceAll("[0-9]", "");
    }

    /**
     * The service id of the same entry, as a String: "37false" gives "37".
     */
    public String getInt(String entry) {
        return entry.replaceAll("[^0-9]", "");
    }
}
