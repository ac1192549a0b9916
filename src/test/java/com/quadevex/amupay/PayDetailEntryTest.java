/*
 * Robolectric tests of PayDetailEntry, reached the way a user reaches it: launcher, filled
 * profile, Pay. Each next screen is built from the intent the previous one recorded. A test that
 * does not call PaytmPGService.payNextTransactionForTest is expected to see the transaction fail.
 * The database root is wiped after every test, so stored profiles and bills never carry over.
 */
package com.quadevex.amupay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayDetailEntryTest {

    @After
    public void clearDatabase() {
        // Writing null to the root deletes every node.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @Test
    public void entryShowsTheProfileAndExitReturns() throws Exception {
        PayDetailEntry entry = openFromProfile();

        // The expected value is first and last name joined by one space.
        assertEquals("Ravi Verma", entry.nameField.getText().toString());
        assertEquals("GK4321", entry.enrolmentField.getText().toString());
        assertEquals("8123456789", entry.mobileField.getText().toString());
        // UserInformation has no email field, so this address cannot come from the stored profile.
        assertEquals("asha@mail.example", entry.emailField.getText().toString());
        assertEquals("SIR SYED HALL", entry.hallField.getText().toString());
        assertEquals("EXAM FEE", entry.purposeField.getText().toString());
        // Purpose and hall are expected upper-cased and not focusable, so they cannot be edited.
        assertFalse(entry.hallField.isFocusable() || entry.purposeField.isFocusable());

        entry.exitButton.performClick();
        // Exit must start ProfileDetails and finish this screen.
        next(entry, ProfileDetails.class);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void entryWithNoStoredProfileLeavesItsFieldsEmpty() {
        // No profile is stored and no HALL extra is given, yet purpose is still expected
        // upper-cased.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayDetailEntry.class)
                .putExtra("PURPOSE", "Exam fee").putExtra("HALL_CONTENTS", "NO");
        PayDetailEntry entry = Robolectric.buildActivity(PayDetailEntry.class, intent).setup().get();
        // Lets any database callback run before asserting that the name field stayed empty.
        idle();
        assertEquals("", entry.nameField.getText().toString());
        assertEquals("EXAM FEE", entry.purposeField.getText().toString());
    }

    @Test
    public void confirmWithABadFieldShowsItsSnackbarAndStoresNothing() throws Exception {
        PayDetailEntry entry = openFromProfile();
        entry.amountField.setText("1500");
        // Parallel arrays: field i gets bad[i] and must show message[i]. Only one field is bad at
        // a time, and the good value is restored afterwards, so each message can come only from
        // that field.
        EditText[] fields = {entry.nameField, entry.enrolmentField, entry.mobileField, entry.amountField};
        String[] bad = {"Ravi 2", "G12345", "6123456789", "50001"};
        String[] message = {"ENTER VALID NAME", "ENTER VALID ENROLMENT NUMBER", "ENTER VALID MOBILE NUMBER",
                "ENTER VALID AMOUNT"};
        for (int i = 0; i < fields.length; i++) {
            String good = fields[i].getText().toString();
            fields[i].setText(bad[i]);
            entry.confirmButton.performClick();
            idle();
            // The trailing newline makes the match a whole line, because texts prints each view on
            // its own line.
            assertTrue(message[i], AppStart.texts(entry.getWindow().getDecorView()).contains(message[i] + "\n"));
            fields[i].setText(good);
        }
        // A null bills node shows that none of the four rejected attempts stored anything.
        assertNull(read("BILLING_INFORMATION_AMUPAY_AMU_VDM", Object.class));
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void unpaidTransactionLeavesTheBillFailed() throws Exception {
        PayDetailEntry entry = openFromProfile();
        // All profile values are valid and 1500 lies within 1..50000, so only the unpaid
        // transaction can fail.
        entry.amountField.setText("1500");
        entry.confirmButton.performClick();
        idle();

        // The expected toast text ends with a space and must match exactly.
        assertEquals("Payment Transaction Failed ", ShadowToast.getTextOfLatestToast());
        // A failed payment still leaves its bill under the new order id, with status "Fail".
        BillInformation bill = read("BILLING_INFORMATION_AMUPAY_AMU_VDM/" + entry.newOrderId, BillInformation.class);
        assertEquals("Fail", bill.getStatus());
        assertEquals("1500", bill.getAmount());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void paidTransactionStoresItsIdsAndOpensTheSummary() throws Exception {
        PayDetailEntry entry = openFromProfile();
        entry.amountField.setText("1500");
        PaytmPGService.payNextTransactionForTest();
        entry.confirmButton.performClick();
        idle();

        BillInformation bill = read("BILLING_INFORMATION_AMUPAY_AMU_VDM/" + entry.newOrderId, BillInformation.class);
        assertEquals("TXN_SUCCESS", bill.getStatus());
        // The bank id is read through its own path as a String, because BillInformation has no
        // getter for it.
        assertTrue(bill.getPayTmTransId().startsWith("TXN"));
        assertTrue(read("BILLING_INFORMATION_AMUPAY_AMU_VDM/" + entry.newOrderId + "/payTmBankTxnId", String.class)
                .startsWith("BANK"));
        Intent summary = shadowOf(entry).getNextStartedActivity();
        assertEquals(PaymentSummary.class.getName(), summary.getComponent().getClassName());
        assertEquals(entry.newOrderId, summary.getStringExtra("ORDERID"));
    }

    /** The app's start, a profile filled in, PAY, and the PayDetailEntry that it opens. */
    static PayDetailEntry openFromProfile() throws Exception {
        // Argument order follows fill: first name, last name, enrolment, mobile, purpose, hall.
        ProfileDetails profile = (ProfileDetails) AppStart.launch();
        ProfileDetailsTest.fill(profile, "Ravi", "Verma", "GK4321", "8123456789", "Exam fee", "Sir Syed Hall");
        profile.payButton.performClick();
        return next(profile, PayDetailEntry.class);
    }

    /** Launches the activity that the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails unless the last started intent targets the expected class. It is then built with
        // that same intent, so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The one-element array lets the anonymous listener hand back a value. Idling makes the
     * callback run before the return, and an absent node yields null.
     */
    static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Casting null returns null, so a missing node reaches the caller as null.
        return type.cast(value[0]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
