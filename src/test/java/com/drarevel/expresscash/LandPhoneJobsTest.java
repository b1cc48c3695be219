package com.drarevel.expresscash;

import static com.drarevel.expresscash.Jobs.PRINTED;
import static com.drarevel.expresscash.Jobs.printed;
import static com.drarevel.expresscash.Jobs.text;
import static com.drarevel.expresscash.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.drarevel.expresscash.Activities.LandPhone.Land_phone_bill;
import com.drarevel.expresscash.Activities.LandPhone.NewLineLand;
import com.drarevel.expresscash.Activities.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Landline: the bill (inquiry, payment, receipt, Result) and a new line contract with its two photos. */
@RunWith(RobolectricTestRunner.class)
public class LandPhoneJobsTest {

    @Before
    public void setUp() {
        Jobs.signIn("1013");
        // PRINTED is deleted here so the receipt text checked later comes only from the current
        // test.
        PRINTED.delete();
    }

    /**
     * Opens Home's landline card and then the given card inside it, returning the activity that
     * Jobs.fromHome ends on.
     */
    static Activity category(int card) {
        return Jobs.fromHome(R.id.cardLandPhone, card);
    }

    @Test
    public void landPhoneBill() throws Exception {
        Activity bill = category(R.id.LandPhoneBill);
        // Credit is read before any input so that the payment's cost can be checked as a
        // difference at the end.
        double before = Jobs.credit("1013");
        Jobs.type(bill, R.id.code_gov_land_bill, "02");
        Jobs.type(bill, R.id.phone_land_bill, "2345678");
        Jobs.click(bill, R.id.enquiry_land_phone_bill);
        // The bill arrives in a reply, so until waits for the bill layout to turn VISIBLE before
        // any field is read.
        until("the bill", () -> bill.findViewById(R.id.bill_landBill).getVisibility() == View.VISIBLE);
        assertEquals("85.5", text(bill, R.id.txt_bill_land));
        assertEquals("محمد علي", text(bill, R.id.txt_userName_landPhone));
        // The total shown on screen, not the 85.5 bill amount, is what the credit check subtracts,
        // so it is read before paying.
        String total = text(bill, R.id.totalCost_landPhone);
        Jobs.click(bill, R.id.pay_bill_land);
        Activity result = Jobs.after(bill);
        assertTrue(result instanceof Result);
        // Worked case: a credit of 1000 and a total reading 87.5 must leave 912.5, within 0.001.
        assertEquals(before - Double.parseDouble(total), Jobs.credit("1013"), 0.001);
        // The receipt passes whether it holds the number with the code prefix or without it, and
        // the message argument dumps the whole receipt on failure.
        assertTrue(printed(), printed().contains("02-2345678") || printed().contains("2345678"));
    }

    /** Serves a picked photo the way a gallery's content provider does. */
    public static class Photos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The MIME type depends only on how the Uri path ends: ".pdf" gives application/pdf and
         * anything else gives image/jpeg, so "contract.pdf" in newLineNeedsTwoImages is reported
         * as a non-image.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".pdf") ? "application/pdf" : "image/jpeg"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes a fresh temp file holding a 40x30 bitmap encoded as JPEG at
                // quality 90, so the screen reads real image bytes whatever name the Uri carries.
                File f = File.createTempFile("photo", ".jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // openFile may only throw FileNotFoundException, so any other failure from
                // createTempFile, compress or open is wrapped in an AssertionError, which fails
                // the test here.
                throw new AssertionError(e);
            }
        }
        /**
         * Only getType and openFile serve data; query, insert, delete and update answer null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void pick(Activity a, int button, String name) {
        Jobs.click(a, button);
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Starting an activity for a result also queues the intent among plain started activities.
        // Polling it here keeps a later look at the next started activity from finding the picker.
        shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/" + name)));
    }

    @Test
    public void newLandLine() throws Exception {
        // This registration must come before fillNewLine, because pick's Uris resolve only through
        // it.
        Robolectric.setupContentProvider(Photos.class, "photos");
        Activity line = category(R.id.newLine);
        assertTrue(line instanceof NewLineLand);
        double before = Jobs.credit("1013");
        fillNewLine(line, "24681357");
        // image2_user turns VISIBLE once the second photo has been taken in.
        assertEquals(View.VISIBLE, line.findViewById(R.id.image2_user).getVisibility());
        Jobs.click(line, R.id.add_newLine);
        Activity result = Jobs.next(line);
        assertTrue(result instanceof Result);
        // Only a drop in credit is checked here, not its size.
        assertTrue(Jobs.credit("1013") < before);
        assertTrue(printed(), printed().contains("سامي فؤاد"));
    }

    /** The new line's receipt goes to printer.BluetoothPrinter. */
    @Test
    public void newLandLineBluetoothReceipt() throws Exception {
        // The printer is paired through CertificateJobsTest's helper before the screen opens, so
        // the receipt has a device to go to.
        CertificateJobsTest.pairPrinter(false);
        Robolectric.setupContentProvider(Photos.class, "photos");
        // Opened directly with an empty Intent, skipping Home's cards.
        Activity line = Jobs.open(NewLineLand.class, new Intent());
        fillNewLine(line, "24681359");
        Jobs.click(line, R.id.add_newLine);
        CertificateJobsTest.printsWithoutHoldingTheScreen();
    }

    /** A Cairo line for سامي فؤاد, with both ID photos. */
    static void fillNewLine(Activity line, String phone) {
        // Fields are filled first and the photos picked last; both picks depend on Photos being
        // registered, which each caller does beforehand.
        Jobs.type(line, R.id.gov_newLine, "02");
        Jobs.type(line, R.id.phone_newLine, phone);
        Jobs.type(line, R.id.name_newLine, "سامي فؤاد");
        pick(line, R.id.upload1, "id-front.jpg");
        pick(line, R.id.upload2, "id-back.jpg");
    }

    // ---- rules and error paths --------------------------------------------------------------

    /** A landline number has at most 8 digits; longer ones are refused without asking the server. */
    @Test
    public void landNumberTooLong() {
        Activity bill = Jobs.open(Land_phone_bill.class, new Intent());
        Jobs.type(bill, R.id.code_gov_land_bill, "02");
        // Nine digits, one more than allowed, so the message is read right after the click without
        // any wait.
        Jobs.type(bill, R.id.phone_land_bill, "234567890");
        Jobs.click(bill, R.id.enquiry_land_phone_bill);
        assertEquals(bill.getString(R.string.check_land_num), text(bill, R.id.result_landBill));
    }

    /** With too little credit the bill is shown but cannot be paid. */
    @Test
    public void lowCreditHidesPay() {
        // Signing in again replaces setUp's sign-in; the test depends on "1002" holding less
        // credit than this bill costs.
        Jobs.signIn("1002");
        Activity bill = Jobs.open(Land_phone_bill.class, new Intent());
        Jobs.type(bill, R.id.code_gov_land_bill, "03");
        Jobs.type(bill, R.id.phone_land_bill, "4251234");
        Jobs.click(bill, R.id.enquiry_land_phone_bill);
        until("the bill", () -> bill.findViewById(R.id.bill_landBill).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bill.findViewById(R.id.pay_bill_land).getVisibility());
    }

    /** The contract needs both photos, and a photo must be an image. */
    @Test
    public void newLineNeedsTwoImages() {
        Robolectric.setupContentProvider(Photos.class, "photos");
        Activity line = Jobs.open(NewLineLand.class, new Intent());
        double before = Jobs.credit("1013");
        Jobs.type(line, R.id.gov_newLine, "02");
        Jobs.type(line, R.id.phone_newLine, "24681358");
        Jobs.type(line, R.id.name_newLine, "هالة سمير");
        pick(line, R.id.upload1, "id-front.jpg");
        // Photos reports this Uri as application/pdf, so the screen refuses it with confirmImage.
        pick(line, R.id.upload2, "contract.pdf");
        assertEquals(line.getString(R.string.confirmImage), ShadowToast.getTextOfLatestToast());
        // So is a plain file, whose kind no provider tells.
        ShadowToast.reset();
        Jobs.click(line, R.id.upload2);
        shadowOf(line).receiveResult(shadowOf(line).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/id.png")));
        assertEquals(line.getString(R.string.confirmImage), ShadowToast.getTextOfLatestToast());
        Jobs.click(line, R.id.add_newLine);
        // Only the front photo was accepted, so adding is refused with add_twoImage, and the next
        // line checks that the credit is unchanged.
        assertEquals(line.getString(R.string.add_twoImage), ShadowToast.getTextOfLatestToast());
        assertEquals(before, Jobs.credit("1013"), 0.001);
    }
}
