/*
 * A plain data record for one bill, read and written through Firebase Realtime Database. The
 * no-argument constructor is what snapshot.getValue needs and leaves every field null. The full
 * constructor copies sixteen values and also stamps the date and time of its own creation. Only
 * some fields have getters; no other methods exist.
 */
package com.quadevex.amupay;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One bill, stored under BILLING_INFORMATION_AMUPAY_AMU_VDM/<order number>. payTmTransId,
 * payTmBankTxnId and status are the names that PayDetailEntry.updateDatabase writes.
 */
public class BillInformation {

    /**
     * All fields are package-private and are set only by the full constructor.
     */
    String orderNum, payTmTransId, payTmBankTxnId, status;
    String userName, enrollmentNum, hallName, hallNameCopy, purposeOfTxn, mobileNum, emailId, amount;
    String uid, displayName, accountEmail, photoUrl;
    String date, time;

    /**
     * Required by getValue(BillInformation.class); every field stays null until the database
     * values are mapped in.
     */
    public BillInformation() {
    }

    public BillInformation(String orderNum, String payTmTransId, String payTmBankTxnId, String status,
                           String userName, String enrollmentNum, String hallName, String hallNameCopy,
                           String purposeOfTxn, String mobileNum, String emailId, String amount,
                           String uid, String displayName, String accountEmail, String photoUrl) {
        this.orderNum = orderNum;
        this.payTmTransId = payTmTransId;
        this.payTmBankTxnId = payTmBankTxnId;
        this.status = status;
        this.userName = userName;
        this.enrollmentNum = enrollmentNum;
        this.hallName = hallName;
        this.hallNameCopy = hallNameCopy;
        this.purposeOfTxn = purposeOfTxn;
        this.mobileNum = mobileNum;
        this.emailId = emailId;
        this.amount = amount;
        this.uid = uid;
        this.displayName = displayName;
        this.accountEmail = accountEmail;
        this.photoUrl = photoUrl;
        // One Date feeds both formats, so date and time always describe the same instant, even
        // across midnight.
        Date now = new Date();
        // Day first, e.g. dd-MM-yyyy, in the device's default time zone; time uses a 24-hour
        // clock.
        date = new SimpleDateFormat("dd-MM-yyyy").format(now);
        time = new SimpleDateFormat("HH:mm:ss").format(now);
    }

    /**
     * AllTransactions uses this value both for the row text and for the ORDERID extra.
     */
    public String getorderNum() {
        return orderNum;
    }

    public String getPayTmTransId() {
        return payTmTransId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public String getEnrollmentNum() {
        return enrollmentNum;
    }

    public String getHallName() {
        return hallName;
    }

    public String getPurposeOfTxn() {
        return purposeOfTxn;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getAmount() {
        return amount;
    }

    public String getUid() {
        return uid;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
