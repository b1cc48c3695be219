/*
 * Collects a bank deposit receipt and posts it. onCreateView wires the form and, when online,
 * calls getBanks, which fills the spinner and keeps the ModelBankName objects in banks so a
 * spinner position maps to a bank id. A picked photo comes back through onActivityResult, which
 * previews it and stores it in txtImage as a Base64 JPEG string. Send requires name, amount, a
 * photo and a selected bank, then upload posts them with the deposit date and routes on the
 * returned status.
 */
package com.drarevel.expresscash.fragments.fragment_navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.Activities.ResellerServices;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt.ModelBankName;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt.ModelBanks;
import com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt.ModelUploadReciept;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.Progress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a bank deposit receipt: the bank (from the server's list), the depositor's name, the
 * amount, the deposit date and a photo of the receipt picked from the gallery.
 */
public class frg_upload_receipt extends Fragment {

    Toolbar toolbar;
    Spinner bank;
    EditText name, amount;
    DatePicker date;
    Button photo, send;
    ImageView image;
    Progress progress;
    SharedPreferences preferences;
    /**
     * txtImage starts empty and is set only after an image decodes, so the send check treats an
     * empty string as no photo picked.
     */
    String token, userID, txtImage = "";
    /**
     * Starts as an empty list and is replaced by the server's list; the spinner entries are built
     * from it in the same order, so index i of both is the same bank.
     */
    List<ModelBankName> banks = new ArrayList<>();
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_upload_receipt, container, false);
        toolbar = view.findViewById(R.id.toolbar_upload);
        bank = view.findViewById(R.id.receipt_bank);
        name = view.findViewById(R.id.receipt_name);
        amount = view.findViewById(R.id.receipt_amount);
        date = view.findViewById(R.id.receipt_date);
        photo = view.findViewById(R.id.receipt_photo);
        image = view.findViewById(R.id.receipt_image);
        send = view.findViewById(R.id.receipt_send);
        Calendar c = Calendar.getInstance();
        // The deposit date starts on the device's current date; with a null listener it is read
        // only in upload.
        date.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        // Only "en" gets the arrow drawable; every other code, including the "ar" default, gets
        // right__arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        // Back starts ResellerServices with the clear-top and clear-task flags instead of popping
        // this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ResellerServices.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        progress = new Progress(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks any app that can return an image to pick one; request code 1 is the one
                // onActivityResult checks for.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the spinner has no entries, getSelectedItemPosition() returns a negative
                // position, so a bank list that never loaded blocks the upload here.
                if (!AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                else if (name.getText().toString().isEmpty() || amount.getText().toString().isEmpty()
                        || txtImage.isEmpty() || bank.getSelectedItemPosition() < 0)
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                else
                    upload();
            }
        });
        // The bank list is fetched once per view creation; offline, the spinner stays empty and
        // send is refused until the view is created again.
        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
            getBanks();
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        return view;
    }

    private void getBanks() {
        // The credentials go as a one-element list of ModelBanks, the body type getBanks takes,
        // instead of as separate parameters.
        ModelBanks object = new ModelBanks();
        object.setId(userID);
        object.setTooken(token);
        List<ModelBanks> body = new ArrayList<>();
        body.add(object);
        Service.getService().creatRetrofite().getBanks(body).enqueue(new Callback<List<ModelBankName>>() {
            @Override
            public void onResponse(Call<List<ModelBankName>> call, Response<List<ModelBankName>> response) {
                // A reply that comes after the user left the screen is dropped.
                if (!isAdded()) return;
                // An unsuccessful reply or null body leaves the spinner and banks unchanged and
                // shows no message.
                if (response.isSuccessful() && response.body() != null) {
                    banks = response.body();
                    ArrayList<String> names = new ArrayList<>();
                    for (ModelBankName b : banks)
                        names.add(b.getBankName());
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bank.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<List<ModelBankName>> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void upload() {
        progress.showProgress(false);
        // Months count from 0 in DatePicker, hence the +1; month index 0 with day 9 gives "1-9-"
        // followed by the year, without padding.
        String day = (date.getMonth() + 1) + "-" + date.getDayOfMonth() + "-" + date.getYear();
        // Maps the spinner position back to the bank object; the send check has already ensured
        // the position is not negative.
        String bankId = String.valueOf(banks.get(bank.getSelectedItemPosition()).getID());
        Service.getService().creatRetrofite().uploadReceipt(userID, token, amount.getText().toString(),
                name.getText().toString(), txtImage, day, bankId).enqueue(new Callback<ModelUploadReciept>() {
            @Override
            public void onResponse(Call<ModelUploadReciept> call, Response<ModelUploadReciept> response) {
                if (!isAdded()) return;
                progress.hideProgress();
                // A missing body gives "", and String.valueOf turns a null status into "null";
                // both fall through to failAdd like any unknown status.
                String status = response.body() == null ? "" : String.valueOf(response.body().getStatus());
                // Both capitalisations of the saved status count as success.
                if (status.equals("saved") || status.equals("Saved")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.doneSend), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (status.equals("tookeen not found")) {
                    // Token and user id become "x" and the stored credit "0" before Login opens
                    // with NEW_TASK added.
                    preferences.edit().putString("usertoken", "x").putString("userid", "x").putString("credit", "0").apply();
                    Intent intent = new Intent(getActivity(), Login.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.failAdd), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ModelUploadReciept> call, Throwable t) {
                // Network or conversion failure: same detached-screen guard, then hide the dialog
                // and ask for a retry.
                if (!isAdded()) return;
                progress.hideProgress();
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and null data are ignored, so any earlier photo
        // stays selected.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Decodes the full image from the returned content URI; an IOException only prints
                // the trace and leaves txtImage and the preview as they were.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
                image.setImageBitmap(bitmap);
                image.setVisibility(View.VISIBLE);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Re-encodes as JPEG at the maximum quality of 100 whatever the source format;
                // Base64.DEFAULT wraps the text with line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                txtImage = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the JVM default locale and this fragment's resources configuration to the stored code,
     * so later string lookups follow it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Returns "ar" when no language is stored; needs an attached fragment because getActivity() is
     * dereferenced.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }
}
