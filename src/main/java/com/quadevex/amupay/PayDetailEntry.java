/*
 * Collects payment details for one bill and starts a Paytm staging payment for it. The form is
 * pre-filled from the signed-in user's database record and from the hall and purpose passed in the
 * launching intent, then checked with PayDetailEntryControl. On a valid confirm, a random order id
 * is made, a bill keyed by that id is written with status "Fail", and the payment is launched with
 * the same id. Only the success callback overwrites the bill's transaction ids and status and
 * moves on to PaymentSummary. The user-data listener attached in onCreate is detached in
 * onDestroy.
 */
package com.quadevex.amupay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PayDetailEntry extends AppCompatActivity implements View.OnClickListener{

    /**
     * Hall, its copy and purpose come from the intent and are made non-focusable in onCreate; the
     * other fields come from the user record or from typing.
     */
    EditText nameField,enrolmentField, hallField , hallCopyField , purposeField, mobileField, emailField, amountField;
    Button confirmButton, exitButton, btnClosePopup;
    /**
     * Set on each valid confirm and used both as the bill's database key and as Paytm's ORDER_ID,
     * which ties the record to the transaction.
     */
    String newOrderId;
    ProgressDialog pd;
    FirebaseAuth mAuth;
    DatabaseReference databaseReference;
    FirebaseAuth auth;
    FirebaseDatabase database;
    DatabaseReference userRef;
    /**
     * Kept so that onDestroy can detach the listener attached to userRef in onCreate.
     */
    ValueEventListener userListener;
    private PopupWindow pwindo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail_entry);



        // COMMON INITIALISATION

        mAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference();

        nameField = findViewById(R.id.valueFieldA);

        enrolmentField = findViewById(R.id.valueFieldB);
        hallField = findViewById(R.id.valueFieldC);
        hallCopyField = findViewById(R.id.valueFieldD);
        purposeField = findViewById(R.id.valueFieldE);
        mobileField = findViewById(R.id.valueFieldF);
        emailField = findViewById(R.id.valueFieldG);
        amountField = findViewById(R.id.valueFieldH);
        confirmButton = findViewById(R.id.buttonCO);
        exitButton = findViewById(R.id.butExit);
        confirmButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        newOrderId = "";

        pd = new ProgressDialog(getApplicationContext());
        pd.setMessage("Processing please wait");

        hallField.setFocusable(false);
        hallCopyField.setFocusable(false);
        purposeField.setFocusable(false);


        // FILL WITH USER DATA IF ITS THERE


        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        // The profile is read from a root node named by the user's uid, so this screen expects a
        // signed-in user.
        userRef = database.getReference(auth.getCurrentUser().getUid());
        // The listener fires once with the current data and again on every change while attached,
        // so a later profile edit overwrites the name, enrolment, mobile and email fields even
        // after the user has typed in them.
        userListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    UserInformation usr = snapshot.getValue(UserInformation.class);
                    // First and last name are joined with one space, which checkname accepts.
                    nameField.setText(usr.getfirName() + " " + usr.getlasName());
                    enrolmentField.setText(usr.getEnrolNum());
                    mobileField.setText(usr.getNumber());
                    emailField.setText(mAuth.getCurrentUser().getEmail());
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });


        // GET PASSED CONTENTS

        String hall = "";
        String purpose ="";
        Bundle extraBundle = getIntent().getExtras();
        // A HALL_CONTENTS of "YES" in any case means a hall was passed; any other value shows "--"
        // for the hall and takes only the purpose.
        String hall_overall_contents = extraBundle.getString("HALL_CONTENTS");
        try {

            if (hall_overall_contents.equalsIgnoreCase("YES")) {
                hall = extraBundle.getString("HALL").toUpperCase();
                purpose = extraBundle.getString("PURPOSE").toUpperCase();
            } else {
                hall = "--";
                purpose = extraBundle.getString("PURPOSE").toUpperCase();
            }
        }
        catch (Exception e){
            // A missing extra makes getString return null, and the call made on it throws and
            // lands here. The activity then heads back to ProfileDetails, but the lines below
            // still run with whatever hall and purpose hold.
            Toast.makeText( getApplicationContext(),"NULL POINTER EXCEPTION..TRY AGAIN",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(),ProfileDetails.class));
            finish();
        }

        hallField.setText(hall);
        hallCopyField.setText(hall);
        purposeField.setText(purpose);


        // Keeps the soft keyboard from showing when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

}

    @Override
    public void onClick(View v) {

    if(v==confirmButton)
    {

        // Values are trimmed only for validation; createBill and onStartTransaction read the field
        // text again without trimming.
        PayDetailEntryControl payControl = new PayDetailEntryControl(
                nameField.getText().toString().trim(),
                enrolmentField.getText().toString().trim(),
                mobileField.getText().toString().trim(),
                amountField.getText().toString().trim()
        );

        // Checks run in the order name, enrolment, mobile, amount, and only the first failing
        // check shows its Snackbar.
        if(payControl.checkname()) {
            if(payControl.checkEnrNumValid()) {
                if (payControl.checkNumber()) {
                    if (payControl.checkAmount()) {
                        newOrderId = initOrderId();
                        try {
                            // The bill is stored with "--" placeholders and status "Fail" before
                            // paying, so it stays that way unless onTransactionSuccess writes over
                            // those fields.
                            createBill(newOrderId, "--", "--", "Fail");
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "NETWORK ERROR", Toast.LENGTH_SHORT).show();
                        }
                        Toast.makeText(getApplicationContext(), newOrderId, Toast.LENGTH_SHORT).show();
                        // The order id passed here must be the one just used for the bill, so that
                        // the success callback updates the same record.
                        onStartTransaction(confirmButton, newOrderId);
                    } else {
                        Snackbar.make(v, "ENTER VALID AMOUNT", Snackbar.LENGTH_SHORT)
                                .setAction("AMOUNT.", null).show();
                    }
                } else {
                    Snackbar.make(v, "ENTER VALID MOBILE NUMBER", Snackbar.LENGTH_SHORT)
                            .setAction("MOBILE NUMBER.", null).show();
                }
            } else {
                Snackbar.make(v, "ENTER VALID ENROLMENT NUMBER", Snackbar.LENGTH_SHORT)
                        .setAction("ENROLMENT NO.", null).show();
            }
        }
        else {
            Snackbar.make(v, "ENTER VALID NAME", Snackbar.LENGTH_SHORT)
                    .setAction("NAME", null).show();
        }
    }
        // Exit returns to ProfileDetails and finishes this activity so it is not left on the back
        // stack.
        if(v==exitButton){
            startActivity(new Intent(getApplicationContext(),ProfileDetails.class));
            finish();
        }
    }


    /**
     * Shows screen_popup centred at 500 by 1000 pixels as a focusable window until btn_close_popup
     * dismisses it; any failure while inflating or showing is only printed.
     */
    private void initiatePopupWindow() {
    try {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.screen_popup,
                findViewById(R.id.popup_element));
        pwindo = new PopupWindow(layout, 500, 1000, true);
        pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

        btnClosePopup = layout.findViewById(R.id.btn_close_popup);
        btnClosePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindo.dismiss();
            }
        });
    }catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * Combines the given order id, two extra values and status with the current form text and the
     * signed-in user's uid, display name, email and photo URL into one BillInformation.
     */
    public void createBill(String myOrder, String addArg1, String addArg2, String statusTrans){
        FirebaseUser user = mAuth.getCurrentUser();

        BillInformation billInformation = new BillInformation(
                myOrder,
                addArg1,
                addArg2,
                statusTrans,
                nameField.getText().toString(),
                enrolmentField.getText().toString(),
                hallField.getText().toString(),
                hallCopyField.getText().toString(),
                purposeField.getText().toString(),
                mobileField.getText().toString(),
                emailField.getText().toString(),
                amountField.getText().toString(),
                user.getUid().toString(),
                user.getDisplayName().toString(),
                user.getEmail().toString(),
                user.getPhotoUrl().toString()
        );
        // setValue replaces the whole node for this order id, so a second call with the same id
        // overwrites the earlier bill.
        databaseReference.child("BILLING_INFORMATION_AMUPAY_AMU_VDM").child(myOrder).setValue(billInformation);
    }

    /**
     * Each line writes a single child of the bill, so only payTmTransId, payTmBankTxnId and status
     * change and the rest written by createBill is kept.
     */
    public void updateDatabase(CharSequence ORDERID, CharSequence TXNID, CharSequence BANKTXNID, CharSequence STATUS){

        String transID = "payTmTransId";
        String bankTxnID = "payTmBankTxnId";
        String paymentStatus = "status";

        databaseReference.child("BILLING_INFORMATION_AMUPAY_AMU_VDM").child(ORDERID.toString()).child(transID).setValue(TXNID.toString());
        databaseReference.child("BILLING_INFORMATION_AMUPAY_AMU_VDM").child(ORDERID.toString()).child(bankTxnID).setValue(BANKTXNID.toString());
        databaseReference.child("BILLING_INFORMATION_AMUPAY_AMU_VDM").child(ORDERID.toString()).child(paymentStatus).setValue(STATUS.toString());

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Repeated here so the keyboard also stays hidden when the activity comes back to the
        // foreground.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so it stops writing into this activity's fields once it is
        // destroyed.
        userRef.removeEventListener(userListener);
    }

    /**
     * Builds an id from four random draws joined as text. If the first factor is 3, the next draw
     * 42, the second factor 2 and the last draw 500, the result is "VDM" + "30000" + "42" + "1000"
     * = "VDM30000421000". The parts range over 10000–80000, 0–9999 and 0–79992, so the id's length
     * varies.
     */
    private String initOrderId(){

        // The generator is seeded with the current time in milliseconds, so the id depends only on
        // that instant.
        Random r = new Random( System.currentTimeMillis() );
        // the three numbers are joined as text, not added
        return "VDM" + ( 1 + r.nextInt(8)) * 10000
                + (r.nextInt(10000))
                + (( 1 + r.nextInt(8)) * r.nextInt(10000));
    }


    /**
     * Sends the order to the staging service with the merchant id, the customer's uid, and the
     * amount, email and mobile number from the form. Checksums are generated and verified through
     * the two merchant URLs given to PaytmMerchant.
     */
    public void onStartTransaction(View view , String new_order_id_cust){

                PaytmPGService Service = PaytmPGService.getStagingService();

            /* prepare a Map<String,String> holding all parameters that needs to be passed to Paytm in the order information */

            Map<String, String> paramMap = new HashMap<>();

                FirebaseUser user = mAuth.getCurrentUser();
            paramMap.put("ORDER_ID",new_order_id_cust);
            paramMap.put("MID","YOUR_MERCHANT_ID");                              // merchant id
            paramMap.put("CUST_ID",user.getUid().toString());                     // customer id
            paramMap.put("CHANNEL_ID","WAP");
            paramMap.put("INDUSTRY_TYPE_ID","Retail");
            paramMap.put("WEBSITE","APP_STAGING");
            paramMap.put("TXN_AMOUNT",amountField.getText().toString());                           // amount to pay
            paramMap.put("THEME","merchant");
            paramMap.put("EMAIL",emailField.getText().toString());
            paramMap.put("MOBILE_NO",mobileField.getText().toString());


            /* prepare PaytmOrder Object */
            PaytmOrder Order = new PaytmOrder(paramMap);
                PaytmMerchant Merchant = new PaytmMerchant(
                    "http://payments.example/paytm/generateChecksum.php",
                    "http://payments.example/paytm/verifyChecksum.php"
                    );
                Service.initialize(Order, Merchant, null);


            /* start order transaction */
            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {

                    // UI errors are ignored, with no toast and no database change.
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                    }

                    // response of paytm to the activity
                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {
                        Log.d("LOG", "Payment Transaction is successful " + inResponse);
                        // The bill to update and the id passed to PaymentSummary come from the
                        // response's ORDERID, not from newOrderId.
                        CharSequence ORDERID = inResponse.getCharSequence("ORDERID");
                        CharSequence TXNID = inResponse.getCharSequence("TXNID");
                        CharSequence BANKTXNID = inResponse.getCharSequence("BANKTXNID");
                        CharSequence STATUS = inResponse.getCharSequence("STATUS");
                        // STATUS is stored exactly as the response gives it, replacing the "Fail"
                        // set by createBill.
                        updateDatabase(ORDERID,TXNID,BANKTXNID, STATUS);
                        Toast.makeText(getApplicationContext(), "Payment Transaction is successful ", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getApplicationContext(),PaymentSummary.class);
                        Bundle bun = new Bundle();
                        bun.putString("ORDERID",ORDERID.toString());
                        i.putExtras(bun);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onTransactionFailure(String inErrorMessage,
                                                     Bundle inResponse) {
                        // This and the callbacks below only show a toast, so the bill keeps its
                        // "Fail" status; a new confirm press then creates a fresh order id and
                        // bill.
                        Log.d("LOG", "Payment Transaction Failed " + inErrorMessage);
                        Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void networkNotAvailable() {
                        Toast.makeText(getApplicationContext(),"Network issues try later", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                        Toast.makeText(getApplicationContext(),"Server error/Authentication issue", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                      String inErrorMessage, String inFailingUrl) {
                        Toast.makeText(getApplicationContext(),"Network issues try later", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                        Toast.makeText(getApplicationContext(),"Transaction cancelled by user",Toast.LENGTH_LONG).show();
                    }

                });

    }

}
