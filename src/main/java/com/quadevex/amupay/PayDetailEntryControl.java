/*
 * Validates the four payment form values held in public fields. Every check catches its own
 * exceptions and returns false, so a null value or an unparsable number simply fails.
 * PayDetailEntry builds one of these per confirm press and calls the checks in turn.
 */
package com.quadevex.amupay;

public class PayDetailEntryControl {

    public String name;
    public String enrolNum;
    public String mobnumber;
    public String amount;

    public PayDetailEntryControl(String n, String enr, String mob, String am) {
        name = n;
        enrolNum = enr;
        mobnumber = mob;
        amount = am;
    }

    /**
     * Accepts non-empty text made only of letters and space characters, so "Ali Khan" passes while
     * "A.K" and all-blank text fail.
     */
    public boolean checkname() {
        String Name;
        try {

            Name=name.trim();

            if (!Name.trim().isEmpty()) {
                for (int i = 0; i <= Name.length() - 1; i++) {
                    if (Character.isLetter(Name.charAt(i))==false && Character.isSpaceChar(Name.charAt(i))==false)
                        return false;
                }
                return true;
            } else
                return false;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Needs exactly six characters, two letters followed by four digits, as in "GK1234"; "G12345"
     * fails at index 1.
     */
    public boolean checkEnrNumValid() {
        try {

            if (enrolNum.length() == 6) {
                for (int i = 0; i <= 5; i++) {
                    if (i == 0 || i == 1) {
                        if (Character.isLetter(enrolNum.charAt(i)) == false)
                            return false;
                    } else {
                        if (Character.isDigit(enrolNum.charAt(i)) == false)
                            return false;
                    }
                }
                return true;
            } else
                return false;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Needs ten digits starting with 7, 8 or 9. Integer division by 10^9 isolates the first digit,
     * for example 9876543210 / 1000000000 = 9. A leading 6 falls through to the final return
     * false.
     */
    public boolean checkNumber() {

        long no2;
        try {

            if (mobnumber.length() == 10) {
                for (int i = 0; i <= 9; i++) {
                    if (!Character.isDigit(mobnumber.charAt(i)))
                        return false;
                }
                no2 = Long.parseLong(mobnumber);
                no2 = no2 / (1000000000);
                if (no2 == 7 || no2 == 8 || no2 == 9)
                    return true;
            } else
                return false;
        } catch (Exception e) {

            return false;
        }
        return false;
    }

    /**
     * parseInt throws on non-numeric text, and that is caught. The digit loop then rejects a sign
     * that parseInt allows, so "+500" fails while "050" passes as 50. The value must lie between 1
     * and 50000.
     */
    public boolean checkAmount() {

        int amt;

        try {
            amt = Integer.parseInt(amount);
            if (amount.length() >= 1 && amt >=1 &&  amt <= 50000) {
                for (int i = 0; i <= (amount.length() - 1); i++) {
                    if (Character.isDigit(amount.charAt(i)))
                        continue;
                    else
                        return false;
                }
                return true;
            } else
                return false;
        } catch (Exception e) {

            return false;
        }
    }
}
