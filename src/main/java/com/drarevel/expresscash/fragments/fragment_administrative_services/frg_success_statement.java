/*
 * Supplies the success statement form to the shared certificate flow. It requires seven text
 * fields: name, seat number, year, school, statement, organization and address. It pays service 16
 * with all seven fields plus the quoted amounts. Back navigation goes to the
 * Click_SuccessStatement listener, which must be set through setListener first.
 */
package com.drarevel.expresscash.fragments.fragment_administrative_services;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarevel.expresscash.Model2.BillsPayment.PayBill;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;

import retrofit2.Call;

/**
 * Exam success statement (service 16), paid through Api.payExtractSuccessReport.
 */
public class frg_success_statement extends frg_certificate_form {

    EditText seatNumber, year, school, statement, organization, address;
    Click_SuccessStatement itemClick;

    @Override
    View form(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.frg_success_statement, container, false);
        toolbar = view.findViewById(R.id.toolbar_success);
        name_t = view.findViewById(R.id.name_in_success);
        seatNumber = view.findViewById(R.id.seat_in_success);
        year = view.findViewById(R.id.year_in_success);
        school = view.findViewById(R.id.school_in_success);
        statement = view.findViewById(R.id.statement_in_success);
        organization = view.findViewById(R.id.organization_in_success);
        address = view.findViewById(R.id.address_in_success);
        done = view.findViewById(R.id.done_success);
        // There is no spinner here; name_t is the field that the shared receipt prints.
        return view;
    }

    @Override
    String serviceID() {
        return "16";
    }

    @Override
    boolean filled() {
        // All seven fields must be non-empty. Text made only of spaces still counts as filled.
        return !(name_t.getText().toString().isEmpty() || seatNumber.getText().toString().isEmpty() || year.getText().toString().isEmpty()
                || school.getText().toString().isEmpty() || statement.getText().toString().isEmpty()
                || organization.getText().toString().isEmpty() || address.getText().toString().isEmpty());
    }

    @Override
    Call<PayBill> payCall() {
        // The argument order differs from the passport call: the amounts come right after the
        // service id, and the seven fields follow.
        return Service.getService().creatRetrofite().payExtractSuccessReport(userID, token, serviceID(), EndUserPay, Commission, name_t.getText().toString(),
                seatNumber.getText().toString(), year.getText().toString(), school.getText().toString(), statement.getText().toString(),
                organization.getText().toString(), address.getText().toString());
    }

    @Override
    String title() {
        return getString(R.string.tile_success);
    }

    @Override
    void back() {
        // Relies on setListener having been called before the toolbar icon is tapped.
        itemClick.clickBack_SuccessStatement();
    }

    public void setListener(Click_SuccessStatement itemClick) {
        this.itemClick = itemClick;
    }

    public interface Click_SuccessStatement {
        void clickBack_SuccessStatement();
    }
}
