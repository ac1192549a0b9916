/*
 * A four-string profile record mapped to and from the uid-named node. The no-argument constructor
 * serves snapshot.getValue and leaves all fields null. The other constructor is the only place
 * values are set.
 */
package com.quadevex.amupay;

/**
 * The profile that ProfileDetails stores under the user's uid and PayDetailEntry reads back.
 */
public class UserInformation {

    String firName;
    String lasName;
    String enrolNum;
    String number;

    public UserInformation() {
    }

    public UserInformation(String firName, String lasName, String enrolNum, String number) {
        this.firName = firName;
        this.lasName = lasName;
        this.enrolNum = enrolNum;
        this.number = number;
    }

    public String getfirName() {
        return firName;
    }

    public String getlasName() {
        return lasName;
    }

    public String getEnrolNum() {
        return enrolNum;
    }

    public String getNumber() {
        return number;
    }
}
