/*
 * Robolectric tests, run under the Arabic resource qualifier, of insurance policies and school and
 * exam fees. inquire opens the insurance category, picks a company and submits a policy number,
 * and next then gives the pay screen. paid from UtilityJobsTest checks the balance fell by the
 * total and hands back the Result screen. printed() and lastOperation check the receipt and the
 * recorded operation. setUp signs in UtilityJobsTest's AGENT and deletes PRINTED before each test.
 */
package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.click;
import static com.drarevel.expresscash.Jobs.credit;
import static com.drarevel.expresscash.Jobs.fromHome;
import static com.drarevel.expresscash.Jobs.next;
import static com.drarevel.expresscash.Jobs.open;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.staleKey;
import static com.drarevel.expresscash.Jobs.string;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.toast;
import static com.drarevel.expresscash.Jobs.type;
import static com.drarevel.expresscash.UtilityJobsTest.AGENT;
import static com.drarevel.expresscash.UtilityJobsTest.POOR;
import static com.drarevel.expresscash.UtilityJobsTest.lastOperation;
import static com.drarevel.expresscash.UtilityJobsTest.paid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.expresscash.Activities.Authorization.Login;
import com.drarevel.expresscash.Activities.Insurances.CategoryInsurances;
import com.drarevel.expresscash.Activities.Insurances.PayMasrDocumentsInsurance;
import com.drarevel.expresscash.Activities.ScholasticExpenses.CategoryScholasticExpenses;
import com.drarevel.expresscash.Activities.ScholasticExpenses.InquiryExpenses;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Insurance policies and school and exam fees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar")
public class FeesJobsTest {

    @Before
    public void setUp() {
        Jobs.signIn(AGENT);
        PRINTED.delete();
    }

    /**
     * Returns the inquiry screen rather than the pay screen, so callers can check a refusal as
     * well as call next for a payment.
     */
    static Activity inquire(int card, String number) {
        Activity category = open(CategoryInsurances.class, new Intent());
        click(category, card);
        Activity inquiry = next(category);
        type(inquiry, R.id.insuranceNumber, number);
        click(inquiry, R.id.show_details_inqInsurances);
        return inquiry;
    }

    @Test
    public void allianzPolicyFromHome() throws Exception {
        // The two ids are Home's insurance card, then the company's card on the category screen.
        Activity inquiry = fromHome(R.id.cardInsurances, R.id.InsurancesAllianz);
        type(inquiry, R.id.insuranceNumber, "AZ-5566");
        click(inquiry, R.id.show_details_inqInsurances);
        Activity pay = next(inquiry);
        assertEquals("ايمن رشدي", text(pay, R.id.insuranceCustomerName));
        assertEquals("1500.0", text(pay, R.id.amountInsur));
        // The total is the 1500.0 amount plus 1.0, and the balance must drop by that full 1501.0.
        assertEquals("1501.0", text(pay, R.id.totalInsur));
        double before = credit(AGENT);
        click(pay, R.id.payInsurance);
        Activity result = paid(pay, before, 1501.0);
        // The Result screen is started with "220" in its keyR extra for this policy.
        assertEquals("220", result.getIntent().getStringExtra("keyR"));
        assertTrue(printed().contains("رقم الوثيقة : AZ-5566"));
    }

    @Test
    public void misrLifeDocumentPickedFromItsList() throws Exception {
        Activity pay = next(inquire(R.id.masrAlHaya, "ML-2002"));
        assertTrue(pay instanceof PayMasrDocumentsInsurance);
        RecyclerView documents = pay.findViewById(R.id.documentsRecycle);
        // This policy's pay screen lists two documents to choose from.
        assertEquals(2, documents.getAdapter().getItemCount());
        // Nothing is sent before a document is picked.
        click(pay, R.id.payInsurance);
        // Paying before a document is picked only shows the choose-bill toast.
        assertEquals(string(R.string.chooseBill), ShadowToast.getTextOfLatestToast());
        // Picks the second document. Its 251.0 total and date then show up in the operation's
        // notes and on the receipt.
        documents.findViewHolderForAdapterPosition(1).itemView.performClick();
        double before = credit(AGENT);
        click(pay, R.id.payInsurance);
        paid(pay, before, 251.0);
        assertTrue(lastOperation(AGENT).get("Notes").getAsString().contains("التاريخ : 2025-01-01"));
        assertTrue(printed().contains(" تاريخ الوثيقة : 2025-01-01"));
    }

    @Test
    public void misrLifePolicyShowsItsDetailsAndPays() throws Exception {
        Activity pay = next(inquire(R.id.masrAlHaya, "ML-1001"));
        // This policy's name field is hidden, and its details are listed in two rows instead.
        assertEquals(View.GONE, pay.findViewById(R.id.insuranceCustomerName).getVisibility());
        assertEquals(2, ((RecyclerView) pay.findViewById(R.id.recycle_details)).getAdapter().getItemCount());
        double before = credit(AGENT);
        click(pay, R.id.payInsurance);
        paid(pay, before, 401.0);
        // The payment is recorded under service 419.
        assertEquals("419", lastOperation(AGENT).get("ServiceId").getAsString());
        assertTrue(printed().contains("الاسم : سعيد حسن"));
    }

    /** A detail without a value is listed with an empty one. */
    @Test
    public void misrLifeDetailWithoutValue() {
        JsonObject policy = new JsonObject();
        policy.addProperty("Amount", 100);
        policy.addProperty("CustomerName", "الاسم:نادر فهمي;وثيقة مؤقتة");
        policy.addProperty("NewServiceId", 419);
        // The policy is added under service 419's bills with the key ML-3003, so the inquiry below
        // finds it.
        StubServer.data().getAsJsonObject("bills").getAsJsonObject("419").add("ML-3003", policy);
        Activity pay = next(inquire(R.id.masrAlHaya, "ML-3003"));
        // The name holds two parts split by ';', the second with no ':', and each part shows as
        // one of the two rows.
        assertEquals(2, ((RecyclerView) pay.findViewById(R.id.recycle_details)).getAdapter().getItemCount());
    }

    @Test
    public void insuranceRules() {
        // A policy the company doesn't know.
        Activity inquiry = inquire(R.id.InsurancesAllianz, "AZ-0000");
        // An unknown policy gets this toast and starts no pay screen.
        toast("No Bills Found");
        assertNull(shadowOf(inquiry).getNextStartedActivity());
        // A stale key sends the agent to Login.
        staleKey();
        // With a stale key, the same known policy now leads to Login.
        assertTrue(next(inquire(R.id.InsurancesAllianz, "AZ-5566")) instanceof Login);
    }

    @Test
    public void schoolFeesFromHome() throws Exception {
        Activity inquiry = fromHome(R.id.cardScholarityExpenses, R.id.TheMinistryofEducation);
        // The inquiry screen names the ministry that was picked.
        assertEquals(string(R.string.TheMinistryofEducation), text(inquiry, R.id.expensesName));
        type(inquiry, R.id.nationalID, "29001010100123");
        click(inquiry, R.id.show_details_inqExpenses);
        Activity pay = next(inquiry);
        assertEquals("350.0", text(pay, R.id.amountExp));
        // The fee is 350.0, plus 1.0, for a total of 351.0.
        assertEquals("351.0", text(pay, R.id.totalExp));
        assertEquals(2, ((RecyclerView) pay.findViewById(R.id.recycle_details)).getAdapter().getItemCount());
        double before = credit(AGENT);
        click(pay, R.id.payExpenses);
        paid(pay, before, 351.0);
        String receipt = printed();
        // The receipt must carry the student's name and the instant payment line.
        assertTrue(receipt, receipt.contains("اسم الطالب : يوسف احمد") && receipt.contains("عملية دفع فورية ناجحة برقم "));
    }

    @Test
    public void examFeesRules() {
        // The national ID must be 14 digits.
        CategoryScholasticExpenses category = open(CategoryScholasticExpenses.class, new Intent());
        click(category, R.id.ExamFees);
        Activity inquiry = next(category);
        assertEquals(string(R.string.examFee), text(inquiry, R.id.expensesName));
        // Thirteen digits are refused with the fourteen-digit toast.
        type(inquiry, R.id.nationalID, "2900101010045");
        click(inquiry, R.id.show_details_inqExpenses);
        assertEquals(string(R.string.num_14), ShadowToast.getTextOfLatestToast());
        // Too little credit: the fees show but can't be paid.
        Jobs.signIn(POOR);
        // Reopening with the earlier screen's intent keeps the exam fee kind for the poorer user.
        inquiry = open(InquiryExpenses.class, inquiry.getIntent());
        type(inquiry, R.id.nationalID, "29001010100456");
        click(inquiry, R.id.show_details_inqExpenses);
        Activity pay = next(inquiry);
        assertEquals("120.0", text(pay, R.id.amountExp));
        // The fees show, but with too little credit the pay button is gone.
        assertEquals(View.GONE, pay.findViewById(R.id.payExpenses).getVisibility());
    }
}
