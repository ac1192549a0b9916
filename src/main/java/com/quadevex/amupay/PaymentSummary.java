/*
 * Shows one billing record, read from the Realtime Database node named by the ORDERID extra, and
 * lets the user export it as a PDF in the public Downloads folder. onCreate binds the views, and a
 * value listener fills them and copies each field into the X-suffixed strings. The PDF button is
 * enabled only after that copy, so addTitlePage runs only once those fields are set. When the
 * status is not FAIL and the activity starts fresh, the listener also mails an HTML summary to the
 * signed-in account and to the address stored in the record. The PDF path runs from the button
 * through askForPermission, and from onRequestPermissionsResult when the system has to ask, to
 * createpdf, which calls addTitlePage and then opens the file in a viewer.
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

public class PaymentSummary extends AppCompatActivity {


    /**
     * Key of the record under the billing node, taken from the ORDERID extra. It also names the
     * PDF file.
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
     * Copies of the last loaded record, kept for addTitlePage. They stay null until the first
     * onDataChange has run, which enables pdfButton, the PDF export.
     */
    String amntX,oIdX,trIdX,statusX,dateX,timeX,nameX,enrNoX,emailX,emailY,mobX;


    public static String FILE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/HelloWorld.pdf";

    /**
     * Request code for the storage permission request. onRequestPermissionsResult never compares
     * requestCode, so it reacts to the result of any request.
     */
    static final Integer WRITE_EXST = 0x1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_summary);

        mAuth = FirebaseAuth.getInstance();
        // getExtras returns null when the intent carried no extras, so this screen needs to be
        // started with an ORDERID string.
        Bundle b = getIntent().getExtras();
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
        // Stays disabled until onDataChange has filled the cached fields that addTitlePage writes
        // into the PDF.
        pdfButton.setEnabled(false);

        database = FirebaseDatabase.getInstance();
        // One child per order, so ORDERID "A1" reads BILLING_INFORMATION_AMUPAY_AMU_VDM/A1.
        myRef = database.getReference("BILLING_INFORMATION_AMUPAY_AMU_VDM/"+orderID);
        // The listener is removed in onDestroy. It fires once with the current data and again on
        // every later change to this node, and each time it reruns the whole body.
        myListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves the views empty and the PDF button disabled, and no
                // message is shown.
                if (dataSnapshot.exists()) {
                    // The getters below are used without null checks, so a record lacking a hall
                    // name or status throws at the equalsIgnoreCase calls.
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
                    // s is the plain text for the purpose view. ss is its HTML form for the email
                    // body, ending in three breaks that separate it from the detail block.
                    String s ="",ss="";
                    // A hall name of "--" means no hall, so only the purpose is shown. Otherwise
                    // purpose "Fee" and hall "H1" give "Fee\nH1" on screen and
                    // "Fee<br/>H1<br/><br/><br/>" in the email.
                    if(i.getHallName().equalsIgnoreCase("--")){
                        s = i.getPurposeOfTxn();
                        ss = s+"<br/><br/><br/>";
                    }else{
                        s = i.getPurposeOfTxn() + "\n" + i.getHallName();
                        ss = i.getPurposeOfTxn() + "<br/>" + i.getHallName()+"<br/><br/><br/>";
                    }
                    pur.setText(s);
                    amntX = i.getAmount();oIdX = i.getorderNum();trIdX = i.getPayTmTransId();
                    statusX = i.getStatus();dateX = i.getDate();timeX = i.getTime();nameX = i.getUserName();
                    enrNoX = i.getEnrollmentNum();emailX = i.getEmailId();mobX = i.getMobileNum();
                    pdfButton.setEnabled(true);

                    // Address of the signed-in account, the first of the two recipients below.
                    emailY = mAuth.getCurrentUser().getEmail();
                    // Any status other than "FAIL", in any case, sends the emails. This includes
                    // unknown or pending statuses. A screen recreated from saved state, as after a
                    // rotation, has sent them already.
                    if(savedInstanceState == null && !i.getStatus().equalsIgnoreCase("FAIL")){
                        EmailClass emailClass = new EmailClass(getApplicationContext());
                        // The greeting uses the signed-in account's display name in upper case,
                        // followed by the purpose block ss.
                        String em = "PAYMENT SUCCESS<br/><br/><br/><br/>Dear "+mAuth.getCurrentUser().getDisplayName().toUpperCase()+
                                " payment has been completed.<br/><br/><br/>"+ss;
                        // Detail block with one HTML line per field. The mobile number gets a +91
                        // prefix here only, not on screen or in the PDF.
                        String SMP="AMOUNT    : Rs. "+i.getAmount()+
                                "<br/>TXNID         :"+i.getPayTmTransId()+
                                "<br/>ORDERID       :"+i.getorderNum()+
                                "<br/>STATUS        :"+i.getStatus()+
                                "<br/>DATE          :"+i.getDate()+
                                "<br/>TIME          :"+i.getTime()+
                                "<br/>NAME          :"+i.getUserName()+
                                "<br/>EN. NO        :"+i.getEnrollmentNum()+
                                "<br/>EMAIL         :"+i.getEmailId()+
                                "<br/>MOBILE        :+91"+i.getMobileNum()+"<br/><br/><br/><br/><br/>AMUpay<br/>Example Lab,Department of Computer Science<br/>Example University,Example City<br/><br/>";

                        // Two separate mails go out: one to the signed-in user and one to the
                        // record's own address, lower-cased. When the two addresses match, that
                        // inbox receives the summary twice.
                        emailClass.createMail(emailY,"PAYMENT SUMMARY",em+SMP);

                        emailClass.createMail(i.getEmailId().toLowerCase(),"PAYMENT SUMMARY",em+SMP);
                    }
                }
                }
                   @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read only shows a toast. The views keep their last content,
                        // and the button stays disabled if nothing had loaded.
                        Toast.makeText(getApplicationContext(),"Network error please try later",Toast.LENGTH_SHORT).show();
                    }
                    });

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // createpdf writes to the public Downloads folder and runs only behind this
                // permission. It is called from askForPermission when the permission is already
                // held, or else from onRequestPermissionsResult.
                askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,WRITE_EXST);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish removes this screen from the back stack, so pressing back from
                // ProfileDetails does not return here.
                Intent i = new Intent(getApplicationContext(),ProfileDetails.class);
                startActivity(i);
                finish();
            }
        });


    }
    /**
     * Returns at once when the permission is missing. It starts the system request, and createpdf
     * runs later from onRequestPermissionsResult. When the permission is already held, it calls
     * createpdf directly.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checking whether user granted the permission or not.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
            createpdf();
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Writes the record to Downloads/<orderID>.pdf, replacing any file of that name, so order "A1"
     * becomes Downloads/A1.pdf. It then asks another app to display the file.
     */
    public void createpdf(){

        String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, read-only included, stops here before a file is
        // opened.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(getApplicationContext(),"not writable",Toast.LENGTH_LONG).show();
            return;
        }

        String mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/" +orderID+".pdf";

        // document.close finishes the PDF inside the try, before try-with-resources closes the
        // stream.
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
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        open.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        startActivity(open);

    }


    /**
     * Lays out one page from the cached X fields: a bordered empty bar, a centred heading, a
     * single-cell table 85% wide for the record lines, the same bar again, an about paragraph and
     * a right-aligned sign-off. A null field prints as the text "null".
     */
    public void addTitlePage(Document document) throws DocumentException {



        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 21);
        Font titleFont   = new Font(Font.FontFamily.TIMES_ROMAN, 24, Font.UNDERLINE|Font.BOLD, BaseColor.BLACK);
        Font smallBold = new Font(Font.FontFamily.TIMES_ROMAN, 17, Font.BOLD);
        Font normal = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);

        // Text added after each setFont takes that font, so "Payment Summary" gets titleFont and
        // the app name later gets catFont.
        Paragraph prHead = new Paragraph();

        // Lets write a big header
        prHead.setFont(titleFont);
        prHead.add("Payment Summary");


        PdfPTable myTable = new PdfPTable(1);

        PdfPTable myTable2 = new PdfPTable(1);

        myTable.setWidthPercentage(95);

        myTable2.setWidthPercentage(85);

        // An empty bordered cell in a one-column table 95% wide draws a boxed bar. The same table
        // is added twice, above the heading and below the details.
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
        prPersinalInfo.add("  Enrolment No.             :   "+enrNoX+"\n\n");
        prPersinalInfo.add("  EmailID                     :   "+emailX+"\n\n");
        prPersinalInfo.add("  Mobile                       :   "+mobX+"\n\n");
        prPersinalInfo.setAlignment(Element.ALIGN_CENTER);
        document.add(myTable2);
        document.add(new Paragraph("\n"));
        document.add(myTable);

        Paragraph prProfile = new Paragraph();
        prProfile.setFont(smallBold);
        prProfile.add("\n About Us : \n ");
        // Only the credit line added next is set in the 12 pt normal font. The heading before it
        // stays smallBold.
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

        // The success toast appears before createpdf closes the document. If closing then fails,
        // "PDF not saved" follows it.
        Toast.makeText(getApplicationContext(),"PDF saved to phone memory!",Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen, and a new ProfileDetails activity is then
        // started on top.
        Intent startMain = new Intent(this, ProfileDetails.class);
        startActivity(startMain);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so that no onDataChange reaches the views of a destroyed activity.
        myRef.removeEventListener(myListener);
    }
}
