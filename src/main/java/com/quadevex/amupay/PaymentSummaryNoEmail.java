/*
 * Displays the billing record stored at the Realtime Database node for the ORDERID extra and can
 * save it as a PDF in the public Downloads folder, without sending any email. onCreate binds the
 * views and attaches a value listener that fills them and copies the record into the X-suffixed
 * strings. Only after that copy is the PDF button enabled, so addTitlePage runs only once those
 * fields are set. A click goes through askForPermission, and through onRequestPermissionsResult
 * when the system has to ask, to createpdf, which builds the document and opens it in a viewer.
 */
package com.quadevex.amupay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

public class PaymentSummaryNoEmail extends AppCompatActivity {


    /**
     * Record key read from the ORDERID extra. It selects the database child and names the PDF
     * file.
     */
    String orderID;

    FirebaseAuth mAuth;

    FirebaseDatabase database;
    DatabaseReference myRef;
    ValueEventListener myListener;

    TextView amount;
    TextView tid,oid;
    TextView status;
    TextView date;
    TextView time;
    TextView name;
    TextView enroll;
    TextView email;
    TextView mob;
    TextView pur;
    Button pdfButton,homeButton;

    /**
     * Cached record values for addTitlePage. They remain null until the first onDataChange, which
     * enables pdfButton, the PDF export.
     */
    String amntX,oIdX,trIdX,statusX,dateX,timeX,nameX,enrNoX,emailX,mobX;


    public static String FILE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/HelloWorld.pdf";

    /**
     * Request code for the storage permission. onRequestPermissionsResult ignores requestCode, so
     * any permission result triggers its check.
     */
    static final Integer WRITE_EXST = 0x1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_summary_no_email);

        mAuth = FirebaseAuth.getInstance();
        Bundle b = getIntent().getExtras();
        // getExtras returns null when the intent had no extras, so the launching intent must carry
        // an ORDERID string.
        orderID = b.getString("ORDERID");

        amount = findViewById(R.id.amount);
        tid = findViewById(R.id.tid);
        oid = findViewById(R.id.oid);
        status = findViewById(R.id.status);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        name = findViewById(R.id.name);
        enroll = findViewById(R.id.eno);
        email = findViewById(R.id.email);
        mob = findViewById(R.id.ph);
        pur = findViewById(R.id.purposeTextView);
        pdfButton = findViewById(R.id.a1);
        homeButton = findViewById(R.id.a2);
        // Enabled by onDataChange only after the cached fields used by addTitlePage have been
        // assigned.
        pdfButton.setEnabled(false);

        database = FirebaseDatabase.getInstance();
        // Child path per order, so ORDERID "B7" reads BILLING_INFORMATION_AMUPAY_AMU_VDM/B7.
        myRef = database.getReference("BILLING_INFORMATION_AMUPAY_AMU_VDM/"+orderID);
        // The listener stays attached until onDestroy and refreshes the views and cached fields on
        // every change to the node.
        myListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node does not exist, nothing is shown and the PDF button stays
                // disabled.
                if (dataSnapshot.exists()) {
                    // getHallName is used below without a null check, so a record with no hall
                    // name throws there.
                    BillInformation i = dataSnapshot.getValue(BillInformation.class);

                    amount.setText("\u20b9 "+i.getAmount());
                    tid.setText(i.getPayTmTransId());
                    oid.setText(i.getorderNum());
                    status.setText(i.getStatus());
                    date.setText(i.getDate());
                    time.setText(i.getTime());
                    name.setText(i.getUserName());
                    enroll.setText(i.getEnrollmentNum());
                    email.setText(i.getEmailId());
                    mob.setText(i.getMobileNum());
                    String s ="";
                    // "--" stands for no hall, and only the purpose is shown. Otherwise purpose
                    // "Fee" and hall "H2" display as "Fee" and "H2" on two lines.
                    if(i.getHallName().equalsIgnoreCase("--")){
                        s = i.getPurposeOfTxn();
                    }else{
                        s = i.getPurposeOfTxn() + "\n" + i.getHallName();
                    }
                    pur.setText(s);
                    amntX = i.getAmount();oIdX = i.getorderNum();trIdX = i.getPayTmTransId();
                    statusX = i.getStatus();dateX = i.getDate();timeX = i.getTime();nameX = i.getUserName();
                    enrNoX = i.getEnrollmentNum();emailX = i.getEmailId();mobX = i.getMobileNum();
                    pdfButton.setEnabled(true);

                }
                }
                   @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read only a toast appears. Any previously shown data
                        // remains, and the button stays disabled if nothing had loaded.
                        Toast.makeText(getApplicationContext(),"Network error please try later",Toast.LENGTH_SHORT).show();
                    }
                    });

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writing to the public Downloads folder requires this permission. createpdf runs
                // from askForPermission when the permission is already held, or else from
                // onRequestPermissionsResult.
                askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,WRITE_EXST);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),ProfileDetails.class);
                startActivity(i);
                // Finishing here means pressing back from ProfileDetails does not reopen this
                // summary.
                finish();
            }
        });


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads permissions[0], so at least one entry is needed. The decision comes from a fresh
        // permission check rather than from grantResults.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            createpdf();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * When the permission is missing, this only launches the system dialog, and the PDF is made
     * later in onRequestPermissionsResult. When the permission is already held, createpdf runs
     * immediately.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=    PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,    permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission},    requestCode);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission},    requestCode);
            }
        } else {
            Toast.makeText(this, permission + " is already granted.", Toast.LENGTH_SHORT).show();
            createpdf();
        }
    }

    /**
     * Saves Downloads/<orderID>.pdf, overwriting any existing file of that name, so order "B7"
     * gives Downloads/B7.pdf. It then opens the file with an ACTION_VIEW intent.
     */
    public void createpdf(){

        String state = Environment.getExternalStorageState();
        // Any storage state other than MEDIA_MOUNTED, read-only included, aborts before a file is
        // created.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(getApplicationContext(),"not writable",Toast.LENGTH_LONG).show();
            return;
        }

        String mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/" +orderID+".pdf";

        // The document is closed inside the try, so the PDF is complete before the stream is
        // closed.
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("< generated via AMUpay >\n\n"));
            addTitlePage(document);
            document.close();
        }catch(Exception x){
            x.printStackTrace();
            Toast.makeText(getApplicationContext(),"PDF not saved",Toast.LENGTH_LONG).show();
            return;
        }

        Intent open = new Intent(Intent.ACTION_VIEW);
        Uri fi = Uri.fromFile(new File(mFile));

        open.setDataAndType(fi, "application/pdf");
        // NO_HISTORY drops the viewer from the back stack as soon as the user leaves it.
        open.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(open);

    }


    /**
     * Builds the page from the cached X fields in this order: an empty bordered bar, a centred
     * heading, an 85% single-cell table for the record lines, the bar again, an about paragraph
     * and a right-aligned sign-off. Null values appear as "null".
     */
    public void addTitlePage(Document document) throws DocumentException {



        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 21);
        Font titleFont   = new Font(Font.FontFamily.TIMES_ROMAN, 24, Font.UNDERLINE|Font.BOLD, BaseColor.BLACK);
        Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
        Font normal = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

        // Each setFont applies to text added after it, so the heading takes titleFont and "AMUpay"
        // takes catFont.
        Paragraph prHead = new Paragraph();

        // Lets write a big header
        prHead.setFont(titleFont);
        prHead.add("Payment Summary");


        PdfPTable myTable = new PdfPTable(1);

        PdfPTable myTable2 = new PdfPTable(1);

        myTable.setWidthPercentage(95);

        myTable2.setWidthPercentage(85);

        // A 95%-wide one-column table holding one empty bordered cell forms a separator bar, and
        // it is added both before the heading and after the details.
        PdfPCell myCell = new PdfPCell(new Paragraph(""));//Construct with a phrase


        myCell.setBorder(Rectangle.BOTTOM|Rectangle.TOP|Rectangle.LEFT|Rectangle.RIGHT);

        myTable.addCell(myCell);


        prHead.setFont(catFont);
        prHead.add("\n\n\nAMUpay\n\n");
        prHead.setAlignment(Element.ALIGN_CENTER);
        document.add(myTable);
        document.add(new Paragraph("\n\n"));
        document.add(prHead);


        Paragraph prPersinalInfo = new Paragraph();

         myCell= new PdfPCell(prPersinalInfo);


        myCell.setBorder(Rectangle.BOTTOM|Rectangle.TOP|Rectangle.LEFT|Rectangle.RIGHT);

        prPersinalInfo.setFont(smallBold);

        myTable2.addCell(myCell);

        prPersinalInfo.add("  Amount Paid           :   Rs."+amntX+"\n\n");
        prPersinalInfo.add("  OrderID                   :   "+oIdX+"\n\n");
        prPersinalInfo.add("  TransactionID         :   "+trIdX+"\n\n");
        prPersinalInfo.add("  Status                        :   "+statusX+"\n\n");
        prPersinalInfo.add("  Date                           :   "+dateX+"\n\n");
        prPersinalInfo.add("  Time                          :   "+timeX+"\n\n");
        prPersinalInfo.add("  Name                         :   "+nameX+"\n\n");
        prPersinalInfo.add("  Enr.Num                   :   "+enrNoX+"\n\n");
        prPersinalInfo.add("  EmailID                     :   "+emailX+"\n\n");
        prPersinalInfo.add("  Mobile                       :   "+mobX+"\n\n");
        prPersinalInfo.setAlignment(Element.ALIGN_CENTER);
        document.add(myTable2);
        document.add(new Paragraph("\n"));
        document.add(myTable);

        Paragraph prProfile = new Paragraph();
        prProfile.setFont(smallBold);
        prProfile.add("\n About Us : \n ");
        // Only the credit line added next uses the 12 pt normal font. The "About Us" heading
        // before it keeps smallBold.
        prProfile.setFont(normal);

        prProfile.add("\n  AMUpay android app developed by Alex Doe,Sam Roe and Kim Poe,CSD, Example University.");
        prProfile.setFont(smallBold);
        document.add(prProfile);

        Paragraph sign = new Paragraph();
        sign.setFont(smallBold);

        sign.add("\nVerified By\n");
        sign.add("AMUpay");
        sign.setAlignment(Element.ALIGN_RIGHT);

        document.add(sign);


        document.newPage();

        // Shown before createpdf closes the document. A failure during closing then adds the "PDF
        // not saved" toast.
        Toast.makeText(getApplicationContext(),"PDF saved to phone memory!",Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen, and back then opens AllTransactions as a new
        // activity.
        Intent startMain = new Intent(this, AllTransactions.class);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops updates from reaching this activity's views after it is
        // destroyed.
        myRef.removeEventListener(myListener);
    }
}
