/*
 * Shows the home dashboard of a logged-in user and routes each tile, drawer entry and bottom-bar
 * button to another screen. onCreate binds the views, reads the stored user, and, when the device
 * is online, starts four independent Retrofit calls for credit, privileges, app version and
 * company data. Their callbacks run later on the main thread, in no fixed order, and write into
 * the header, the stored user data, the privilege store and the static print fields. Three
 * outcomes share one exit to Login after clearing the stored user: an unknown token, an invalid
 * key, and refusing an update. The version check can raise the upgrade dialog, which leads through
 * the storage permission request to an APK download.
 */
package com.drarevel.expresscash.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.drarevel.expresscash.Activities.AirCharge.CategoryAirCharge;
import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.BuyLines.CategoryBuyLines;
import com.drarevel.expresscash.Activities.Channels.ChanelCategory;
import com.drarevel.expresscash.Activities.ChargeCards.CategoryChargeCards;
import com.drarevel.expresscash.Activities.CompanyInvoices.CompanyInvoice;
import com.drarevel.expresscash.Activities.FinancialTransaction.Financial_transactions_category;
import com.drarevel.expresscash.Activities.GeneralFacilities.GeneralFacilitiesCategory;
import com.drarevel.expresscash.Activities.Gigat.AddGigatEnquiry;
import com.drarevel.expresscash.Activities.Insurances.CategoryInsurances;
import com.drarevel.expresscash.Activities.InternetBills.Internet_bills_categories;
import com.drarevel.expresscash.Activities.LandPhone.CategoryLandPhone;
import com.drarevel.expresscash.Activities.Notification.NoficiationList;
import com.drarevel.expresscash.Activities.Offers.Offers;
import com.drarevel.expresscash.Activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.expresscash.Model2.Authorization.ModelVersion;
import com.drarevel.expresscash.Model2.CompanyData.CommunicationData;
import com.drarevel.expresscash.Model2.CompanyData.ModelCompanyData;
import com.drarevel.expresscash.Model2.SystemServices.ModelCredit;
import com.drarevel.expresscash.Model2.SystemServices.Privilege.ModelPrivilege;
import com.drarevel.expresscash.Model2.SystemServices.Privilege.Privilages;
import com.drarevel.expresscash.Network.Api;
import com.drarevel.expresscash.Network.Service;
import com.drarevel.expresscash.R;
import com.drarevel.expresscash.Utils.AppStatus;
import com.drarevel.expresscash.Utils.CompanyData;
import com.drarevel.expresscash.Utils.DownloadTask;
import com.drarevel.expresscash.Utils.Info;
import com.drarevel.expresscash.Utils.Privilege;
import com.drarevel.expresscash.Utils.UserData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dashboard activity; because it overrides back handling, leaving it always goes through the
 * exit dialog.
 */
public class Home extends BaseActivity {

    /**
     * Dashboard tiles and the drawer opener; init binds each to a layout id, and each tile's click
     * target is set in onClick.
     */
    private LinearLayout
            cardAirCharge, cardChargeCards, cardLandPhone, cardInternet, cardMobileBill, cardDonations,
            cardElect, cardFin, cardCompany, cardGigat, cardSub, cardChannels, cardOffers, cardProducts, cardScholarityExpenses,
            cardInsurances, cardBuyLines, cardOtherServices, cardServices, lin_menu;

    private DrawerLayout drawerLayout;
    /**
     * The header shows the user name, the user ID as the center number, and the credit once the
     * credit call returns.
     */
    private TextView txt_name_header, txt_center_num, txt_credit;
    /**
     * Drawer entries; most of them open the same list screen and differ only by the key passed to
     * it.
     */
    private LinearLayout linChangeLang, linChangePass, linChangePrinter, linRepots,
            linViewRec, linViewTicket, linComm, linSearch,
            linDailyCredit, linReturnReport, linNear, linSend, linUpgrade, linLogout;

    /**
     * Copied once from UserData in getUserData; every API call reads these copies, so a later
     * change in the store is not seen until the activity is recreated.
     */
    private String token, userID, userName;
    private UserData userData;
    private Api apiService;
    /**
     * The longer side of the default display in pixels, so portrait and landscape give the same
     * value.
     */
    int maxResolution;
    private ImageView notification, offers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);

        // Order matters: init binds the views that onClick attaches listeners to, and init also
        // fires the network calls, whose callbacks need those views bound.
        init();
        onClick();
        set_Bottom_Nav(savedInstanceState);
    }

    /**
     * Every findViewById result is kept in a field; a missing id in activity_new_home gives null,
     * and the matching setOnClickListener in onClick then throws.
     */
    private void init() {
        cardAirCharge = findViewById(R.id.cardAirCharge);
        cardChargeCards = findViewById(R.id.cardChargeCards);
        cardLandPhone = findViewById(R.id.cardLandPhone);
        cardInternet = findViewById(R.id.cardInternet);
        cardMobileBill = findViewById(R.id.cardMobileBill);
        cardDonations = findViewById(R.id.cardDonations);
        cardElect = findViewById(R.id.cardElect);
        cardFin = findViewById(R.id.cardFin);
        cardCompany = findViewById(R.id.cardCompany);
        cardGigat = findViewById(R.id.cardGigat);
        cardSub = findViewById(R.id.cardSub);
        cardChannels = findViewById(R.id.cardChannels);
        cardOffers = findViewById(R.id.cardOffers);
        cardProducts = findViewById(R.id.cardproducts);
        cardScholarityExpenses = findViewById(R.id.cardScholarityExpenses);
        cardInsurances = findViewById(R.id.cardInsurances);
        cardBuyLines = findViewById(R.id.cardBuyLines);
        cardOtherServices = findViewById(R.id.cardOtherServices);
        cardServices = findViewById(R.id.cardServices);
        lin_menu = findViewById(R.id.menu);

        drawerLayout = findViewById(R.id.drawerLayout);
        txt_name_header = findViewById(R.id.userNameHeader);
        txt_center_num = findViewById(R.id.centerNum);
        txt_credit = findViewById(R.id.credit);

        linChangeLang = findViewById(R.id.linchangelang);
        linChangePass = findViewById(R.id.lichangepass);
        linChangePrinter = findViewById(R.id.linchangeprint);
        linRepots = findViewById(R.id.linReports);
        linViewRec = findViewById(R.id.linViewRec);
        linViewTicket = findViewById(R.id.linViewTickets);
        linComm = findViewById(R.id.linCollectedCom);
        linSearch = findViewById(R.id.linSearch);
        linDailyCredit = findViewById(R.id.linDailyCredit);
        linReturnReport = findViewById(R.id.linReturnReport);
        linNear = findViewById(R.id.linnear);
        linSend = findViewById(R.id.linsend);
        linUpgrade = findViewById(R.id.linupgrade);
        linLogout = findViewById(R.id.logoutUser);

        notification = findViewById(R.id.notfy);
        offers = findViewById(R.id.discount);
        // assign runs last so that the header views and the first two tiles are already bound when
        // it fills or resizes them.
        assign();
    }

    private void assign() {
        // Must come before the network calls, because each request sends userID and token read
        // here.
        getUserData();

        txt_name_header.setText(userName);
        txt_center_num.setText(userID);

        // When the device is offline no request is made and apiService stays null, so the four API
        // helpers must only be called from inside this branch.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            // The four calls below are enqueued one after another and run at the same time, so no
            // callback may rely on another having finished.
            apiService = Service.getService().creatRetrofite();
            getCredit();
            getPrivilege();
            checkVersion();
            getCompanyData();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }


        // Display.getSize gives the usable area in pixels, e.g. 720 by 1280 in portrait.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // For 720 by 1280 this picks 1280; for 480 by 800 it picks 800.
        maxResolution = width > height ? width : height;
        // Shrink the first two cards on small screens
        if (maxResolution <= 320 || maxResolution <= 512 || maxResolution <= 800 || maxResolution <= 480 || maxResolution <= 1024) {
            // Any maxResolution up to 1024 reaches this block; e.g. 800 sets both tiles to a
            // height of 80 pixels, while 1280 leaves the layout height unchanged. The height is a
            // raw pixel count, not scaled by density.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardAirCharge.getLayoutParams();
            lp.height = 80;
            cardAirCharge.setLayoutParams(lp);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) cardChargeCards.getLayoutParams();
            lp2.height = 80;
            cardChargeCards.setLayoutParams(lp2);
        }
    }

    /**
     * Reads token, ID and name from UserData; if the user is logged out these can be empty or
     * null, and the header and requests receive those values as they are.
     */
    private void getUserData() {
        userData = new UserData(this);
        token = userData.getToken();
        userID = userData.getUserID();
        userName = userData.getName();
    }

    /**
     * Wires every clickable view; tiles go through moveToService, most drawer entries through
     * intentNav, and logout, password change, the upgrade entry and the general-facilities tile
     * have their own handlers.
     */
    private void onClick() {

        // Opens the drawer from the start edge, so it appears on the right in right-to-left
        // layouts.
        lin_menu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Opens Profile with clear-top flags but without the "keyCheck" extra that moveToService
        // adds.
        linChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent res = new Intent(Home.this, Profile.class);
                res.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(res);
            }
        });
        // Each drawer entry below passes its own fixed key; a key that is renamed here must match
        // what Navigation_List reads from extra "k".
        linChangeLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("changeLang");
            }
        });
        linChangePrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("changePrint");
            }
        });
        linRepots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("newReports");
            }
        });
        linSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("reportDay");
            }
        });
        linViewRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("viewReceipts");
            }
        });
        linViewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("showTicket");
            }
        });
        linComm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("collectedCom");
            }
        });
        linDailyCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("dailyCredit");
            }
        });
        linReturnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("returnedReports");
            }
        });
        linNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("nearPosition");
            }
        });
        linSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentNav("sendPlace");
            }
        });
        // The same upgrade flow that the version dialog starts: the permission is checked first,
        // then the download begins.
        linUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upgradeNewVersion();
            }
        });
        linLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored session is cleared before Login starts; CLEAR_TASK with NEW_TASK
                // drops this activity and the rest of the back stack, so Back from Login cannot
                // return here.
                userData.logout();
                Intent j = new Intent(Home.this, Login.class);
                j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(j);
            }
        });

        // Every tile below that uses moveToService sends "keyCheck" as "false" to its target
        // screen.
        cardAirCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CategoryAirCharge.class);
            }
        });
        cardChargeCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CategoryChargeCards.class);
            }
        });
        cardLandPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CategoryLandPhone.class);
            }
        });
        cardInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(Internet_bills_categories.class);
            }
        });
        cardMobileBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(Mobile_bills.class);
            }
        });
        cardDonations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                moveToService(Donations.class);
            }
        });
        // Opens the general-facilities screen directly, without the "keyCheck" extra that the
        // other tiles send.
        cardElect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent res = new Intent(Home.this, GeneralFacilitiesCategory.class);
                res.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(res);
            }
        });
        cardFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(Financial_transactions_category.class);
            }
        });
        cardSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(AddSupscription.class);
            }
        });
        cardGigat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(AddGigatEnquiry.class);
            }
        });
        cardCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CompanyInvoice.class);
            }
        });
        cardChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(ChanelCategory.class);
            }
        });
        cardScholarityExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CategoryScholasticExpenses.class);
            }
        });
        cardProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(RequestProducts.class);
            }
        });
        cardBuyLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CategoryBuyLines.class);
            }
        });
        cardInsurances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(CategoryInsurances.class);
            }
        });
        cardOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(Offers.class);
            }
        });
        cardOtherServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(OtherServices.class);
            }
        });
        cardServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(Services.class);
            }
        });

        // The offers icon in the top bar and the offers tile open the same screen in the same way.
        offers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(Offers.class);
            }
        });
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToService(NoficiationList.class);
            }
        });
    }

    /**
     * One shared launcher for the drawer: the chosen screen is named only by the string stored
     * under extra "k".
     */
    private void intentNav(String kKey) {
        Intent k = new Intent(this, Navigation_List.class);
        k.putExtra("k", kKey);
        startActivity(k);
    }

    /**
     * Asks for the balance with userID first and token second; getPrivilege sends them in the
     * opposite order.
     */
    private void getCredit() {
        apiService.getCredit(userID, token).enqueue(new Callback<ModelCredit>() {
            @Override
            public void onResponse(Call<ModelCredit> call, Response<ModelCredit> response) {
                // A non-2xx response, an empty body or a network failure leaves the credit text
                // and the stored credit unchanged.
                if (response.isSuccessful()) if (response.body() != null) {
                    // A successful credit response has no status, so the credit is read in the catch block
                    try {
                        if (response.body().getStatus().equals("tookeen not found")) {
                            userData.logout();
                            Intent j = new Intent(Home.this, Login.class);
                            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(j);
                        } else
                            Toast.makeText(Home.this, "there exists error", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Reached only when the status check above throws, which is the case the
                        // existing note describes; the balance is then shown in the header and
                        // saved through setCredit for other screens.
                        String cridet = response.body().getCridet1();
                        txt_credit.setText(cridet);
                        userData.setCredit(cridet);
                    }
                }
            }

            // Network failures are ignored silently; the credit field keeps its layout default.
            @Override
            public void onFailure(Call<ModelCredit> call, Throwable t) {

            }
        });
    }

    /**
     * Sends no user data, so the check does not depend on the login state.
     */
    private void checkVersion() {
        apiService.checkVersion().enqueue(new Callback<ModelVersion>() {
            @Override
            public void onResponse(Call<ModelVersion> call, Response<ModelVersion> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String mainResponce = response.body().getResponse();
                    // Only a "Done" response is compared with a version; "Error" shows the
                    // server's message, and any other value does nothing.
                    if (mainResponce.equals("Done")) {
                        if (response.body().getResponse().equals("Done")) {
                            // The server value must parse as an integer, otherwise parseInt throws
                            // a NumberFormatException inside the callback. Any number other than 1
                            // shows the dialog: "2" and "0" both do, and only "1" does not.
                            if (1 != Integer.parseInt(response.body().getVersion())) {
                                dialogUpgrade();
                            }
                        }
                    } else if (mainResponce.equals("Error"))
                        Toast.makeText(Home.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Covers a non-2xx HTTP status or an empty body; a network failure goes to
                    // onFailure and shows nothing.
                    Toast.makeText(Home.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ModelVersion> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the customer-service number and the footer text used on printed receipts.
     */
    private void getCompanyData() {
        apiService.getCompanyData(userID, token).enqueue(new Callback<ModelCompanyData>() {
            @Override
            public void onResponse(Call<ModelCompanyData> call, Response<ModelCompanyData> response) {
                if (response.isSuccessful() && response.body() != null) {

                    String mainResponce = response.body().getResponse();
                    String secondaryResponce = response.body().getMessage();

                    // The message is read before this test, and it is compared only when the
                    // response is not "Success", so a null message then makes equals throw.
                    if (mainResponce.equals("Success")) {
                        ArrayList<CommunicationData> communicationDataArrayList = response.body().getCommunicationData();
                        setCompanyData(communicationDataArrayList);
                    } else if (secondaryResponce.equals("Invalied SecretKey ")) {
                        // The key text is matched exactly, including the trailing space, and the
                        // user is logged out and sent to Login; every other message is just shown
                        // as a toast.
                        userData.logout();
                        Intent j = new Intent(Home.this, Login.class);
                        j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(j);
                    } else Toast.makeText(Home.this, secondaryResponce, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ModelCompanyData> call, Throwable t) {
            }
        });
    }

    /**
     * Only the first entry is read, so the list must hold at least one entry; extra entries are
     * ignored.
     */
    private void setCompanyData(ArrayList<CommunicationData> communicationDataArrayList) {
        String t = communicationDataArrayList.get(0).getCustomerServiceNumber();
        String m = communicationDataArrayList.get(0).getTextBelow();
        // The values go both into the static Info fields for this process and into CompanyData's
        // store, so they are still available after a restart.
        Info.phone_print = t;
        Info.MessageToPrint = m;
        CompanyData companyData = new CompanyData(this);
        companyData.createCompanyData(t, m);
    }

    /**
     * Fetches which services are enabled for this agent and saves them through Privilege.
     */
    private void getPrivilege() {
        apiService.getPrivilege(token, userID).enqueue(new Callback<ModelPrivilege>() {
            @Override
            public void onResponse(Call<ModelPrivilege> call, Response<ModelPrivilege> response) {
                if (response.isSuccessful() && response.body() != null) {

                    String mainResponce = response.body().getResponse();
                    String secondaryResponce = response.body().getMessage();

                    // On success every entry is turned into one string, and the whole list is
                    // handed to Privilege in server order.
                    if (mainResponce.equals("Success")) {
                        ArrayList<Privilages> privilagesArrayList = response.body().getPrivilages();
                        ArrayList<String> strings = new ArrayList<>();
                        for (int i = 0; i < privilagesArrayList.size(); i++) {
                            // The service ID and the on flag are joined with no separator, e.g. ID
                            // "12" with flag "1" gives "121"; the code reading this back must
                            // split it the same way.
                            String whole = privilagesArrayList.get(i).getServiceId() + privilagesArrayList.get(i).getTurnOn();
                            strings.add(whole);
                        }

                        // The privilege store is only written on success, so after an error the
                        // stored privileges stay as they were.
                        Privilege privilege = new Privilege(Home.this);
                        privilege.addToPreference(strings);
                    } else if (mainResponce.equals("Error"))
                        if (secondaryResponce.equals("Agent Not Found") || secondaryResponce.equals("Invalied SecretKey ")) {
                            // Only these two error messages, the second with its trailing space,
                            // end the session; any other error leaves the user on this screen with
                            // nothing shown.
                            userData.logout();
                            Intent j = new Intent(Home.this, Login.class);
                            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(j);
                        }
                }
            }

            @Override
            public void onFailure(Call<ModelPrivilege> call, Throwable t) {

            }
        });
    }

    /**
     * Sets up the bottom bar: a center button plus two side items, added in order so the first is
     * index 0 and the second is index 1.
     */
    public void set_Bottom_Nav(Bundle savedInstanceState) {
        final SpaceNavigationView space = findViewById(R.id.space);
        // Passing the saved state lets the bar restore its selection after a configuration change;
        // it must run before the items are added.
        space.initWithSaveInstanceState(savedInstanceState);
        // Index 0 is the notification item and index 1 the profile item; both have empty labels
        // and show only icons.
        space.addSpaceItem(new SpaceItem("", R.drawable.notification_fill));
        space.addSpaceItem(new SpaceItem("", R.drawable.white_user));
        space.setCentreButtonColor(getResources().getColor(R.color.secondColor));
        space.setCentreButtonIcon(R.drawable.white_menu);
        space.setActiveCentreButtonIconColor(getResources().getColor(R.color.white));
        // The center button opens ResellerServices; the item handlers choose their target from the
        // index alone and ignore the name, which is always empty here.
        space.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                Intent res = new Intent(Home.this, ResellerServices.class);
                res.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(res);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // Index 1 opens Profile and any other index opens the notification list, so an
                // item added later would also open notifications unless this test changes.
                if (itemIndex == 1) {
                    Intent p = new Intent(Home.this, Profile.class);
                    p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(p);
                } else {
                    moveToService(NoficiationList.class);
                }
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                if (itemIndex == 1) {
                    Intent p = new Intent(Home.this, Profile.class);
                    p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(p);
                } else {
                    moveToService(NoficiationList.class);
                }
            }
        });
    }

    /**
     * The shared path for tiles and icons: it sends "keyCheck" as the string "false", not a
     * boolean, with the same clear-top flags every time.
     */
    private void moveToService(Class<?> classname) {
        Intent intent = new Intent(this, classname);
        intent.putExtra("keyCheck", "false");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * super.onBackPressed is never called, so Back only shows the exit dialog and never closes the
     * activity by itself.
     */
    @Override
    public void onBackPressed() {
        dialogExit();
    }

    /**
     * A custom dialog without a title bar; its transparent window background lets the rounded
     * shape of the layout show.
     */
    private void dialogExit() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout_exit);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button not = dialog.findViewById(R.id.noExit);
        Button yes = dialog.findViewById(R.id.yesExit);
        // The buttons are looked up before show, which works because setContentView has already
        // inflated the layout.
        dialog.show();
        not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming sends the user to the launcher and then finishes this activity, so the app
        // leaves the foreground instead of going to the previous screen in the stack.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_MAIN with CATEGORY_HOME opens the device home screen; the flags start it
                // as a new task, as a launch from outside an existing task requires.
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
                finish();
            }
        });
    }

    /**
     * Built when the version check sees a version other than 1; choosing the update starts the
     * download flow, and declining logs the user out.
     */
    private void dialogUpgrade() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.update_now))
                .setPositiveButton(getResources().getString(R.string.update_diaolg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeNewVersion();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Home.this, getResources().getString(R.string.update_now), Toast.LENGTH_SHORT).show();
                        userData.logout();
                        Intent j = new Intent(Home.this, Login.class);
                        j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        j.putExtra("keyVersion", "update");
                        startActivity(j);
                    }
                })
                .show();
        // getButton gives buttons only after show, so all these style changes must follow the show
        // call above.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(layoutParams);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(20);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setWidth(180);
        // Back and taps outside are blocked, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A download to external storage needs the write permission; when it is missing, only the
     * request is made here, and the download waits for onRequestPermissionsResult.
     */
    private void upgradeNewVersion() {
        int permissionCheck = ContextCompat.checkSelfPermission(Home.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] str = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 600 links this request to the case in onRequestPermissionsResult; the
            // two must keep the same number.
            ActivityCompat.requestPermissions(this, str, 600);
        } else {
            // The APK download is handed to DownloadTask in the background; this method returns
            // right away.
            new DownloadTask(this).execute("https://downloads.example/download/app.apk");
        }
    }

    /**
     * Only code 600 is handled; other request codes fall through the switch with no effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 600: {
                // An empty results array means the request was cancelled, and it is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadTask(this).execute("https://downloads.example/download/app.apk");
                } else {
                    // A denial is only logged; the user gets no message and the download does not
                    // start.
                    Log.e("** permision", "can't take it");
                }
            }
        }
    }
}
