/*
 * Maps the string extra "k" to one fragment and places it in nav_container with a single replace.
 * Only the report-process fragment gets a listener, and its callback does nothing. Only the
 * location fragment receives the intent's extras as arguments. A missing or unknown key leaves the
 * container empty.
 */
package com.drarevel.expresscash.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.drarevel.expresscash.R;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_AddAgent;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_agents_credit;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_daily_credit;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_language;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_my_place;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_newTicket;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_printer;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_new_report;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_report_process;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_reports_number;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_returned_reports;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_show_tickets;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_transfer_credit;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_upload_receipt;
import com.drarevel.expresscash.fragments.fragment_navigation.frg_view_receipts;

/**
 * Shows the side-menu or reseller screen named by the extra "k". Each fragment has its own
 * toolbar and goes back by itself.
 */
public class Navigation_List extends AppCompatActivity implements frg_report_process.ClickItem {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_list);

        String k = getIntent().getStringExtra("k");
        Fragment fragment = null;
        // A null extra becomes "", which no case matches, so the switch never receives null and
        // cannot throw a NullPointerException.
        switch (k == null ? "" : k) {
            case "changeLang":
                fragment = new frg_language();
                break;
            case "changePrint":
                fragment = new frg_printer();
                break;
            case "newReports":
                fragment = new frg_new_report();
                break;
            case "reportDay":
                fragment = new frg_reports_number();
                break;
            case "dailyCredit":
                fragment = new frg_daily_credit();
                break;
            case "returnedReports":
                fragment = new frg_returned_reports();
                break;
            case "openTicket":
                fragment = new frg_newTicket();
                break;
            case "AddAgent":
                fragment = new frg_AddAgent();
                break;
            case "collectedCom":
                // This fragment needs this activity as its listener, so it is built apart from the
                // other cases.
                frg_report_process reportProcess = new frg_report_process();
                reportProcess.setListener(this);
                fragment = reportProcess;
                break;
            case "viewReceipts":
                fragment = new frg_view_receipts();
                break;
            case "showTicket":
                fragment = new frg_show_tickets();
                break;
            case "uploadRec":
                fragment = new frg_upload_receipt();
                break;
            case "creditAgent":
                fragment = new frg_agents_credit();
                break;
            case "transferCredit":
                fragment = new frg_transfer_credit();
                break;
            // Both keys share one fragment, and the whole extras bundle, "k" included, becomes its
            // arguments.
            case "sendPlace":
            case "nearPosition":
                fragment = new frg_my_place();
                fragment.setArguments(getIntent().getExtras());
                break;
            // An unknown key leaves fragment null, and the screen shows only the empty container.
            default:
                break;
        }
        // onCreate does not check saved state, so on recreation the fragment for "k" is built
        // again and replaces the restored one.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, fragment).commit();
        }
    }

    /**
     * frg_report_process opens showReports itself; nothing more is needed here.
     */
    @Override
    public void clickreports() {
    }
}
