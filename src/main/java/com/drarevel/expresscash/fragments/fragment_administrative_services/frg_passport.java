/*
 * Supplies the passport form to the shared certificate flow. The form has a two-entry
 * ordinary/urgent spinner and requires name, national id and job title. The payment sends the
 * spinner choice, those three fields and the quoted amounts. Back navigation is handed to the
 * Click_Passport listener, which must be set through setListener before the toolbar icon is
 * tapped.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.drarevel.expresscash.Model2.BillsPayment.PayBill;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.model.CustomSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;

/**
 * Travel permit (passport, service 11), paid through Api.payPassport.
 */
public class frg_passport extends frg_certificate_form {

    Spinner spinnerType;
    EditText nationalID, jobTitle;
    Click_Passport itemClick;

    @Override
    View form(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.frg_passport, container, false);
        toolbar = view.findViewById(R.id.toolbar_passport);
        spinnerType = view.findViewById(R.id.spinner_passport);
        name_t = view.findViewById(R.id.name_in_passport);
        nationalID = view.findViewById(R.id.nationalID_in_passport);
        jobTitle = view.findViewById(R.id.job_in_passport);
        done = view.findViewById(R.id.done_passport);
        // Position 0 is ordinary and position 1 is urgent; payCall() depends on this order.
        spinnerType.setAdapter(new CustomSpinnerAdapter(getActivity(), new ArrayList<>(Arrays.asList(
                getString(R.string.nationalID_ordinary), getString(R.string.nationalID_urgent)))));
        return view;
    }

    @Override
    String serviceID() {
        return "11";
    }

    @Override
    boolean filled() {
        // The spinner always has a selection, so only the three text fields are checked. A field
        // holding only spaces counts as filled.
        return !(name_t.getText().toString().isEmpty() || nationalID.getText().toString().isEmpty() || jobTitle.getText().toString().isEmpty());
    }

    @Override
    Call<PayBill> payCall() {
        // Spinner positions start at zero, so ordinary (0) is sent as "1" and urgent (1) as "2".
        String passportType = String.valueOf(spinnerType.getSelectedItemPosition() + 1);
        return Service.getService().creatRetrofite().payPassport(userID, token, serviceID(), passportType, name_t.getText().toString(),
                nationalID.getText().toString(), jobTitle.getText().toString(), EndUserPay, Commission);
    }

    @Override
    String title() {
        return getString(R.string.tile_passport);
    }

    @Override
    void back() {
        // Relies on setListener having been called by whoever created this fragment.
        itemClick.clickBack_Passport();
    }

    public void setListener(Click_Passport itemClick) {
        this.itemClick = itemClick;
    }

    public interface Click_Passport {
        void clickBack_Passport();
    }
}
