/*
 * Picks the first fragment for mobileBills_container from two intent extras, then swaps fragments
 * as the shown ones call back through their listener interfaces. Every fragment is created fresh,
 * given this activity as its listener and put in with replace, so the container holds one fragment
 * at a time and no back stack is kept. A bill fragment's back callback brings the menu back, and
 * the menu's backMain leaves for Home.
 */
package com.drarevel.expresscash.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_etislat_bill;
import com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_etislat_kh;
import com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_mobil_bill;
import com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_orange_bill;
import com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_vod_bill;
import com.drarevel.expresscash.fragments.fragment_mobile_bill.frg_we_bill;

/**
 * Host of the mobile-bill screens: the menu, or with keyCheck "true" the bill that keyType names
 * (the keyR code that bill sent to Result). A bill's back returns to the menu, the menu's to Home.
 */
public class Mobile_bills extends AppCompatActivity implements frg_mobil_bill.itemClick, frg_vod_bill.Click_Vod,
        frg_orange_bill.Click_Orange, frg_etislat_kh.Click_Etislat_kh, frg_we_bill.Click_WE, frg_etislat_bill.Click_Etislat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bills);

        String keyType = getIntent().getStringExtra("keyType");
        // keyCheck must be exactly "true" and keyType must be present; calling equals on the
        // literal makes a missing keyCheck give false instead of throwing.
        if ("true".equals(getIntent().getStringExtra("keyCheck")) && keyType != null) {
            // Each recognised keyType opens its bill directly, for example "6" opens
            // frg_orange_bill; any other code, such as "8", falls back to the menu.
            if (keyType.equals("5")) {
                onItemClick_Etislatkh();
            } else if (keyType.equals("6")) {
                onItemClick_Orangebill();
            } else if (keyType.equals("7")) {
                onItemClick_Vodbill();
            } else if (keyType.equals("90")) {
                // "90" has no click handler of its own, so its fragment is built here.
                frg_etislat_bill etislatBill = new frg_etislat_bill();
                etislatBill.setListener(this);
                show(etislatBill);
            } else {
                showMenu();
            }
        } else {
            showMenu();
        }
    }

    private void show(Fragment fragment) {
        // No transaction is added to the back stack, so each call fully replaces the fragment
        // before it.
        getSupportFragmentManager().beginTransaction().replace(R.id.mobileBills_container, fragment).commit();
    }

    private void showMenu() {
        frg_mobil_bill menu = new frg_mobil_bill();
        menu.setListener(this);
        show(menu);
    }

    @Override
    public void onItemClick_Vodbill() {
        frg_vod_bill vodBill = new frg_vod_bill();
        vodBill.setListener(this);
        show(vodBill);
    }

    @Override
    public void onItemClick_Orangebill() {
        frg_orange_bill orangeBill = new frg_orange_bill();
        orangeBill.setListener(this);
        show(orangeBill);
    }

    @Override
    public void onItemClick_Etislatkh() {
        frg_etislat_kh etislatKh = new frg_etislat_kh();
        etislatKh.setListener(this);
        show(etislatKh);
    }

    /**
     * Reached only from the menu, because no keyType value leads here.
     */
    @Override
    public void onItemClick_We() {
        frg_we_bill weBill = new frg_we_bill();
        weBill.setListener(this);
        show(weBill);
    }

    @Override
    public void backMain() {
        // backMain is the menu's callback and the one handler that leaves this activity.
        Intent intent = new Intent(this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void clickBack_vod() {
        showMenu();
    }

    @Override
    public void clickBack_Org() {
        showMenu();
    }

    @Override
    public void clickBackEtislat() {
        showMenu();
    }

    @Override
    public void clickBack_we() {
        showMenu();
    }

    @Override
    public void clickBack_Etislat() {
        showMenu();
    }
}
