/*
 * The launcher screen. It shows the signed-in user's stored profile and starts a payment or the
 * transaction list. onCreate binds six fields and two buttons, then listens to the database node
 * named by the uid and copies four profile values into the fields whenever that node changes. Pay
 * writes those four trimmed fields back to the same node, then opens PayDetailEntry with purpose
 * and hall passed as extras. userRef must be set in onCreate before any click or onDestroy uses
 * it.
 */
package com.quadevex.amupay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The launcher: the signed-in user's profile, stored under the uid, and the start of a payment.
 */
public class ProfileDetails extends AppCompatActivity implements View.OnClickListener{

    /**
     * Purpose and hall are never stored in the profile; they only travel as extras.
     */
    EditText firstNameField, lastNameField, enrolmentField, mobileField, purposeField, hallField;
    Button payButton, transactionsButton;
    FirebaseAuth mAuth;
    DatabaseReference userRef;
    ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        firstNameField = findViewById(R.id.firstName);
        lastNameField = findViewById(R.id.lastName);
        enrolmentField = findViewById(R.id.enrolNum);
        mobileField = findViewById(R.id.mobile);
        purposeField = findViewById(R.id.purpose);
        hallField = findViewById(R.id.hall);
        payButton = findViewById(R.id.buttonPay);
        transactionsButton = findViewById(R.id.buttonTransactions);
        payButton.setOnClickListener(this);
        transactionsButton.setOnClickListener(this);

        // FILL WITH USER DATA IF ITS THERE

        mAuth = FirebaseAuth.getInstance();
        // The profile lives at a top-level node named by the uid, beside the bills node. A
        // signed-in user is required here.
        userRef = FirebaseDatabase.getInstance().getReference(mAuth.getCurrentUser().getUid());
        // The listener stays active, so Pay's own write comes back here and refills the fields
        // with the trimmed values.
        userListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                UserInformation usr = snapshot.getValue(UserInformation.class);
                // When no profile is stored yet, the value is null and the fields keep whatever
                // the layout gives them.
                if (usr != null) {
                    firstNameField.setText(usr.getfirName());
                    lastNameField.setText(usr.getlasName());
                    enrolmentField.setText(usr.getEnrolNum());
                    mobileField.setText(usr.getNumber());
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by reference because one listener serves both.
        if(v==payButton){
            // setValue replaces the whole node. The write is not awaited before PayDetailEntry
            // starts.
            userRef.setValue(new UserInformation(
                    firstNameField.getText().toString().trim(),
                    lastNameField.getText().toString().trim(),
                    enrolmentField.getText().toString().trim(),
                    mobileField.getText().toString().trim()));

            String hall = hallField.getText().toString().trim();
            Intent i = new Intent(getApplicationContext(),PayDetailEntry.class);
            i.putExtra("PURPOSE", purposeField.getText().toString().trim());
            i.putExtra("HALL", hall);
            // A blank hall gives "NO", e.g. "" leads to HALL_CONTENTS "NO", as ProfileDetailsTest
            // checks; any other text gives "YES".
            i.putExtra("HALL_CONTENTS", hall.isEmpty() ? "NO" : "YES");
            startActivity(i);
        }
        if(v==transactionsButton){
            startActivity(new Intent(getApplicationContext(),AllTransactions.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener that onCreate stored, so it stops refilling fields after
        // destruction.
        userRef.removeEventListener(userListener);
    }
}
