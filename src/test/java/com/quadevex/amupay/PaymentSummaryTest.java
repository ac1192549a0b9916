/*
 * Robolectric tests of PaymentSummary, PaymentSummaryNoEmail and AllTransactions. A local SMTPS
 * server is started before each test; after it, the server is stopped and the database root is
 * deleted. Bills either come from the real pay flow or are written directly by storeBill, and
 * screens are opened with an ORDERID extra. To check that no mail was sent, each test waits
 * briefly for one more message than expected and requires the wait to fail.
 */
package com.quadevex.amupay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.google.firebase.database.FirebaseDatabase;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import static com.quadevex.amupay.PayDetailEntryTest.idle;
import static com.quadevex.amupay.PayDetailEntryTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The summary screens and the transactions list. The code's mail host, smtp.gmail.com, reaches
 * GreenMail on this machine through the hosts file and trust store that pom.xml sets.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentSummaryTest {

    GreenMail greenMail;

    @Before
    public void startMailServer() {
        // SMTPS on port 465, bound to loopback only.
        greenMail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        // Registers the sending account, so GreenMail accepts its login.
        greenMail.setUser("sender@mail.example", "YOUR_MAIL_PASSWORD");
        greenMail.start();
    }

    @After
    public void stopMailServerAndClearDatabase() {
        greenMail.stop();
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @Test
    public void paidBillIsShownAndMailedToTheAccountAndTheBillsEmail() throws Exception {
        PayDetailEntry entry = PayDetailEntryTest.openFromProfile();
        // Mixed case on purpose; the recipient is expected back in lower case.
        entry.emailField.setText("Ravi@mail.example");
        entry.amountField.setText("1500");
        PaytmPGService.payNextTransactionForTest();
        entry.confirmButton.performClick();
        idle();
        PaymentSummary summary = next(entry, PaymentSummary.class);
        String txnId = summary.tid.getText().toString();

        assertTrue(txnId.startsWith("TXN"));
        // The rupee sign and one space come before the amount.
        assertEquals("\u20b9 1500", summary.amount.getText().toString());
        assertEquals(entry.newOrderId, summary.oid.getText().toString());
        assertEquals("TXN_SUCCESS", summary.status.getText().toString());
        // Purpose and hall are expected upper-cased, on two lines.
        assertEquals("EXAM FEE\nSIR SYED HALL", summary.pur.getText().toString());
        // Waits up to 20 seconds for two messages, one per recipient.
        assertTrue(greenMail.waitForIncomingEmail(20000, 2));
        List<String> to = new ArrayList<>();
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            to.add(mail.getRecipients(Message.RecipientType.TO)[0].toString());
            String body = (String) mail.getContent();
            // Labels are padded to a fixed width before the colon, the amount is written "Rs.
            // 1500", and the greeting uses the account name in capitals, not the name typed into
            // the profile.
            assertTrue(body, body.contains("TXNID         :" + txnId) && body.contains("Rs. 1500")
                    && body.contains("ORDERID       :" + entry.newOrderId) && body.contains("Dear ASHA KHAN"));
        }
        // Sorting makes the check independent of arrival order.
        to.sort(null);
        assertEquals(Arrays.asList("asha@mail.example", "ravi@mail.example"), to);

        // After the pay flow, both Home and Back are expected to lead to ProfileDetails.
        summary.homeButton.performClick();
        next(summary, ProfileDetails.class);
        summary.onBackPressed();
        next(summary, ProfileDetails.class);
    }

    @Test
    public void recreatedSummaryAndChangesAfterItMailNoMore() throws Exception {
        // The paid bill is written directly, so the summary's mail does not depend on the pay
        // flow.
        storeBill("VDM7003", "uid-1", "TXN_SUCCESS");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentSummary.class).putExtra("ORDERID", "VDM7003");
        ActivityController<PaymentSummary> summary = Robolectric.buildActivity(PaymentSummary.class, intent).setup();
        idle();
        assertTrue(greenMail.waitForIncomingEmail(20000, 2));

        // Recreation simulates a configuration change. Together with the later bill change,
        // neither may raise the total past two messages.
        summary.recreate();
        idle();
        FirebaseDatabase.getInstance().getReference("BILLING_INFORMATION_AMUPAY_AMU_VDM/VDM7003/payTmBankTxnId").setValue("BANK2");
        idle();
        // storeBill builds ids as "TXN" plus the order number, so VDM7003 gives "TXNVDM7003".
        assertEquals("TXNVDM7003", summary.get().tid.getText().toString());
        // Asking for three messages within 3 seconds must fail, so the count stayed at two.
        assertFalse(greenMail.waitForIncomingEmail(3000, 3));
    }

    @Test
    public void failedBillSendsNoMail() throws Exception {
        storeBill("VDM7000", "uid-1", "Fail");
        PaymentSummary summary = open(PaymentSummary.class, "VDM7000");

        assertEquals("Fail", summary.status.getText().toString());
        // A "Fail" status must produce no mail at all.
        assertFalse(greenMail.waitForIncomingEmail(3000, 1));
    }

    @Test
    public void grantedStorageWritesTheBillsPdfAndOpensAViewer() throws Exception {
        storeBill("VDM7001", "uid-1", "Fail");
        // Storage must be reported as mounted before anything can be written to Downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both summary screens run the same flow. They are held as plain Activity, so the button
        // is found by its id.
        for (Class<? extends Activity> screen : Arrays.asList(PaymentSummary.class, PaymentSummaryNoEmail.class)) {
            Activity summary = open(screen, "VDM7001");
            summary.findViewById(R.id.a1).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(summary).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            shadowOf(summary.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Grants the permission, then delivers the result directly, as Android would after the
            // dialog.
            summary.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});

            // The file is expected in the public Downloads folder, named after the order, e.g.
            // VDM7001.pdf.
            File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VDM7001.pdf");
            String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
            // The PDF writes the amount as "Rs.1500" with no space, unlike the mail.
            assertTrue(text, text.contains("VDM7001") && text.contains("Rs.1500"));
            Intent viewer = shadowOf(summary).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("application/pdf", viewer.getType());
            assertEquals(Uri.fromFile(pdf), viewer.getData());
            // The delete must succeed, which proves the file existed. Denying afterwards resets
            // the permission, so the next screen has to request it again.
            assertTrue(pdf.delete());
            shadowOf(summary.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Test
    public void deniedStorageWritesNoPdf() throws Exception {
        storeBill("VDM7002", "uid-1", "Fail");
        PaymentSummary summary = open(PaymentSummary.class, "VDM7002");
        summary.pdfButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(summary).getLastRequestedPermission();
        summary.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // A denied request must show this toast and leave no PDF.
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VDM7002.pdf").exists());
    }

    @Test
    public void orderWithNoStoredBillShowsNothing() {
        PaymentSummaryNoEmail summary = open(PaymentSummaryNoEmail.class, "VDM7004");
        // With no stored bill, the fields stay empty and opening the screen must not fail.
        assertEquals("", summary.amount.getText().toString());
    }

    @Test
    public void transactionsListTheUsersBillsAndOpenOneWithoutMail() throws Exception {
        // uid-1 is the launched account, as ProfileDetailsTest shows, so VDM8002 belongs to
        // another user.
        storeBill("VDM8001", "uid-1", "TXN_SUCCESS");
        storeBill("VDM8002", "uid-2", "TXN_SUCCESS");
        storeBill("VDM8003", "uid-1", "TXN_SUCCESS");
        ProfileDetails profile = (ProfileDetails) AppStart.launch();
        profile.transactionsButton.performClick();
        AllTransactions list = next(profile, AllTransactions.class);

        // Only two rows are kept. Firebase delivers children in key order, so VDM8001 comes before
        // VDM8003.
        assertEquals(2, list.transactionList.getAdapter().getCount());
        assertTrue(list.transactionList.getAdapter().getItem(0).toString().startsWith("VDM8001\n\u20b9 1500   TXN_SUCCESS"));
        assertTrue(list.transactionList.getAdapter().getItem(1).toString().startsWith("VDM8003\n"));
        // Position 1 maps to orders.get(1), which is VDM8003.
        list.transactionList.performItemClick(null, 1, 1);
        PaymentSummaryNoEmail summary = next(list, PaymentSummaryNoEmail.class);
        assertEquals("VDM8003", summary.oid.getText().toString());
        assertEquals("TXN_SUCCESS", summary.status.getText().toString());
        // This screen must send no mail, even for a paid bill.
        assertFalse(greenMail.waitForIncomingEmail(3000, 1));

        summary.homeButton.performClick();
        next(summary, ProfileDetails.class);
        summary.onBackPressed();
        // AllTransactions finished itself on the tap, so Back must start it again.
        next(summary, AllTransactions.class);
    }

    /**
     * Every stored bill has amount "1500", ids "TXN" and "BANK" plus the order number, and "--"
     * for both hall fields.
     */
    static void storeBill(String order, String uid, String status) {
        FirebaseDatabase.getInstance().getReference("BILLING_INFORMATION_AMUPAY_AMU_VDM").child(order).setValue(
                new BillInformation(order, "TXN" + order, "BANK" + order, status, "Ravi Verma", "GK4321", "--", "--",
                        "EXAM FEE", "8123456789", "ravi@mail.example", "1500", uid, "Ravi Verma",
                        "ravi@mail.example", "https://photos.example/ravi.png"));
    }

    /**
     * Runs the full lifecycle and then idles, so the screen's database read has completed when it
     * returns.
     */
    static <T extends Activity> T open(Class<T> screen, String order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ORDERID", order);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }
}
