/*
 * Swaps fragments in admin_container as the menu and the certificate screens call back through
 * their listener interfaces. The menu is placed on every onCreate. Each row handler builds a fresh
 * certificate fragment, sets this activity as its listener and replaces the current fragment, and
 * each certificate's back handler rebuilds the menu the same way. The container holds one fragment
 * at a time and no transaction enters the back stack, so these callbacks are what move between the
 * screens.
 */
package com.drarevel.expresscash.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_ID_Alex;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_administrative_services;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_commerical_reg_extract;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_external_document;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_firsrt_birth;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_mechnical_birth;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_mechnical_death;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_mechnical_divorce;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_mechnical_marriage;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_nationa_idCard;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_passport;
import com.drarevel.expresscash.fragments.fragment_administrative_services.frg_success_statement;

/**
 * Host of the administrative services: the menu fragment, and the certificate fragment each row
 * opens. A certificate's back returns to the menu; the menu goes to Home by itself.
 */
public class administrative_services extends AppCompatActivity implements frg_administrative_services.Click_adminstrative,
        frg_commerical_reg_extract.Click_commerical_reg_extract, frg_external_document.Click_External_Document,
        frg_ID_Alex.Click_ID_Alex, frg_firsrt_birth.Click_MechnicalBirth, frg_mechnical_birth.Click_MechnicalBirth2,
        frg_mechnical_death.Click_mech_death, frg_mechnical_divorce.Click_Mechnicaldivorce,
        frg_mechnical_marriage.Click_MechnicalMarriagr, frg_nationa_idCard.Click_NationalID,
        frg_passport.Click_Passport, frg_success_statement.Click_SuccessStatement {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrative_services);
        // savedInstanceState is not checked, so after recreation the menu replaces whatever
        // certificate fragment was restored.
        showMenu();
    }

    private void show(Fragment fragment) {
        // replace without addToBackStack removes the previous fragment for good, so a screen
        // starts fresh every time it is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.admin_container, fragment).commit();
    }

    private void showMenu() {
        // The menu is a new instance each time, so its listener has to be set again before it is
        // shown.
        frg_administrative_services menu = new frg_administrative_services();
        menu.setListener(this);
        show(menu);
    }

    @Override
    public void click_TravelPermit() {
        frg_passport fragment = new frg_passport();
        fragment.setListener(this);
        show(fragment);
    }

    // The family restriction has no screen, endpoint or model.
    @Override
    public void click_family_restrication() {
    }

    @Override
    public void click_extract_success_report() {
        frg_success_statement fragment = new frg_success_statement();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_commerical_reg_extract() {
        frg_commerical_reg_extract fragment = new frg_commerical_reg_extract();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_nationaID() {
        frg_nationa_idCard fragment = new frg_nationa_idCard();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void external_doc() {
        frg_external_document fragment = new frg_external_document();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_ID_Alex() {
        frg_ID_Alex fragment = new frg_ID_Alex();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_firstBirth() {
        // The first-birth and mechnical-birth rows open separate fragments, each with its own
        // listener interface.
        frg_firsrt_birth fragment = new frg_firsrt_birth();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_mechnicalBirth() {
        frg_mechnical_birth fragment = new frg_mechnical_birth();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_marriage() {
        frg_mechnical_marriage fragment = new frg_mechnical_marriage();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_divorce() {
        frg_mechnical_divorce fragment = new frg_mechnical_divorce();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void click_Death_certificate() {
        frg_mechnical_death fragment = new frg_mechnical_death();
        fragment.setListener(this);
        show(fragment);
    }

    @Override
    public void clickBack_commerical_reg_extract() {
        showMenu();
    }

    @Override
    public void clickBack_External_Document() {
        showMenu();
    }

    /**
     * Back of both frg_ID_Alex and frg_mechnical_death, whose interfaces share this name.
     */
    @Override
    public void clickBack_ID_Alex() {
        showMenu();
    }

    @Override
    public void clickBack_mechnicalBirth() {
        showMenu();
    }

    @Override
    public void clickBack_mechnicalBirth2() {
        showMenu();
    }

    @Override
    public void clickBack_mechnicalDivorce() {
        showMenu();
    }

    @Override
    public void clickBack_mechnicalMarriage() {
        showMenu();
    }

    @Override
    public void clickBack_NationalID() {
        showMenu();
    }

    @Override
    public void clickBack_Passport() {
        showMenu();
    }

    @Override
    public void clickBack_SuccessStatement() {
        showMenu();
    }
}
