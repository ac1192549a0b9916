/*
 * Lists the signed-in user's bills, one row each, and opens the tapped bill in
 * PaymentSummaryNoEmail. onCreate binds an adapter to the rows list and registers a listener on
 * the whole bills node. Each time the node changes, the listener rebuilds two parallel lists:
 * order numbers for navigation and display text for the list. The item click turns a row position
 * back into an order number through those lists. onDestroy removes the listener that onCreate
 * stored.
 */
package com.quadevex.amupay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The signed-in user's bills, a row each; a tap opens the bill in PaymentSummaryNoEmail.
 */
public class AllTransactions extends AppCompatActivity {

    /**
     * orders and rows are filled together, so index i in both always refers to the same bill; the
     * click handler depends on this.
     */
    ListView transactionList;
    ArrayList<String> orders = new ArrayList<>();
    ArrayList<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;
    DatabaseReference billsRef;
    ValueEventListener billsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_transactions);

        transactionList = findViewById(R.id.transactionList);
        // ArrayAdapter keeps a reference to the rows list itself, so changes to rows appear once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        transactionList.setAdapter(adapter);

        // Assumes a signed-in user. The uid is captured as final so the anonymous listener can use
        // it.
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        billsRef = FirebaseDatabase.getInstance().getReference("BILLING_INFORMATION_AMUPAY_AMU_VDM");
        // Every bill of every user is delivered and filtered on the device. The returned listener
        // is kept so onDestroy can detach it.
        billsListener = billsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback carries the full node, so without clearing, every change would
                // append duplicate rows.
                orders.clear();
                rows.clear();
                for (DataSnapshot bill : dataSnapshot.getChildren()) {
                    BillInformation i = bill.getValue(BillInformation.class);
                    // equals is called on the signed-in uid, so a bill with a null uid is skipped
                    // instead of throwing.
                    if (uid.equals(i.getUid())) {
                        orders.add(i.getorderNum());
                        // Two lines per row, with three spaces between amount, status and date,
                        // e.g. "VDM8001" then "₹ 1500   TXN_SUCCESS   " followed by the date.
                        rows.add(i.getorderNum() + "\n\u20b9 " + i.getAmount() + "   " + i.getStatus() + "   " + i.getDate());
                    }
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(),PaymentSummaryNoEmail.class);
                // position indexes orders because both lists were filled in the same loop order.
                i.putExtra("ORDERID", orders.get(position));
                startActivity(i);
                // PaymentSummaryNoEmail's Back starts this screen again.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the listener would keep firing into a destroyed activity.
        billsRef.removeEventListener(billsListener);
    }
}
