/*
 * Robolectric tests of the launcher screen. A profile stored before launch must appear in the four
 * fields. Pay must store the typed profile and pass purpose and hall as extras. Transactions must
 * open the list. The first test shows that uid-1 is the uid of the launched account, and the
 * database root is wiped after each test.
 */
package com.quadevex.amupay;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsTest {

    @After
    public void clearDatabase() {
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @Test
    public void startShowsTheStoredProfile() throws Exception {
        // Written before launch, so the first onDataChange already carries this profile.
        FirebaseDatabase.getInstance().getReference("uid-1")
                .setValue(new UserInformation("Asha", "Khan", "GK1234", "9876543210"));

        ProfileDetails profile = (ProfileDetails) AppStart.launch();

        assertEquals("Asha", profile.firstNameField.getText().toString());
        assertEquals("Khan", profile.lastNameField.getText().toString());
        assertEquals("GK1234", profile.enrolmentField.getText().toString());
        assertEquals("9876543210", profile.mobileField.getText().toString());
    }

    @Test
    public void payStoresTheProfileAndOpensPayDetailEntry() throws Exception {
        ProfileDetails profile = (ProfileDetails) AppStart.launch();
        // An empty hall, so HALL_CONTENTS is expected to be "NO".
        fill(profile, "Ravi", "Verma", "GK4321", "8123456789", "Exam fee", "");
        profile.payButton.performClick();
        // Lets the profile write reach the local database before it is read back.
        PayDetailEntryTest.idle();

        Intent pay = shadowOf(profile).getNextStartedActivity();
        assertEquals(PayDetailEntry.class.getName(), pay.getComponent().getClassName());
        assertEquals("Exam fee", pay.getStringExtra("PURPOSE"));
        assertEquals("NO", pay.getStringExtra("HALL_CONTENTS"));
        UserInformation stored = PayDetailEntryTest.read("uid-1", UserInformation.class);
        // Joining the four values compares them in one assertion.
        assertEquals("Ravi Verma GK4321 8123456789",
                stored.getfirName() + " " + stored.getlasName() + " " + stored.getEnrolNum() + " " + stored.getNumber());

        profile.transactionsButton.performClick();
        assertEquals(AllTransactions.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Values are assigned in field order: first name, last name, enrolment, mobile, purpose, hall.
     * Fewer than six values throws ArrayIndexOutOfBoundsException.
     */
    static void fill(ProfileDetails profile, String... values) {
        EditText[] fields = {profile.firstNameField, profile.lastNameField, profile.enrolmentField,
                profile.mobileField, profile.purposeField, profile.hallField};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
    }
}
