/*
 * Plain JVM tests of PayDetailEntryControl's four validators. The constructor takes name,
 * enrolment number, mobile and amount in that order. Each case fills only the argument under test
 * and leaves the rest empty. Each validator is checked on both sides of its limits.
 */
package com.quadevex.amupay;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayDetailEntryControlTest {

    @Test
    public void nameTakesLettersAndSpacesOnly() {
        // Leading, trailing and inner spaces are allowed. Digits, apostrophes, a blank string and
        // null must all fail.
        assertTrue(new PayDetailEntryControl(" Ravi Kumar Verma ", "", "", "").checkname());
        assertFalse(new PayDetailEntryControl("Ravi2", "", "", "").checkname());
        assertFalse(new PayDetailEntryControl("O'Neil", "", "", "").checkname());
        assertFalse(new PayDetailEntryControl("   ", "", "", "").checkname());
        assertFalse(new PayDetailEntryControl(null, "", "", "").checkname());
    }

    @Test
    public void enrolmentIsTwoLettersThenFourDigits() {
        // Exactly six characters are required: two letters, then four digits. Five or seven fail,
        // as do a digit in place of the second letter or a letter among the digits.
        assertTrue(new PayDetailEntryControl("", "GK1234", "", "").checkEnrNumValid());
        assertFalse(new PayDetailEntryControl("", "G12345", "", "").checkEnrNumValid());
        assertFalse(new PayDetailEntryControl("", "GKA234", "", "").checkEnrNumValid());
        assertFalse(new PayDetailEntryControl("", "GK123", "", "").checkEnrNumValid());
        assertFalse(new PayDetailEntryControl("", "GK12345", "", "").checkEnrNumValid());
    }

    @Test
    public void mobileIsTenDigitsLedBySevenEightOrNine() {
        // Exactly ten digits, and the first must be 7, 8 or 9. A leading 6, a letter inside, nine
        // digits and eleven digits all fail.
        assertTrue(new PayDetailEntryControl("", "", "7000000000", "").checkNumber());
        assertTrue(new PayDetailEntryControl("", "", "8123456789", "").checkNumber());
        assertTrue(new PayDetailEntryControl("", "", "9999999999", "").checkNumber());
        assertFalse(new PayDetailEntryControl("", "", "6999999999", "").checkNumber());
        assertFalse(new PayDetailEntryControl("", "", "98765x3210", "").checkNumber());
        assertFalse(new PayDetailEntryControl("", "", "987654321", "").checkNumber());
        assertFalse(new PayDetailEntryControl("", "", "98765432100", "").checkNumber());
    }

    @Test
    public void amountIsAWholeNumberFromOneTo50000() {
        // Both ends, 1 and 50000, pass. 0 and 50001 fail, as do a sign, a decimal point and an
        // empty string.
        assertTrue(new PayDetailEntryControl("", "", "", "1").checkAmount());
        assertTrue(new PayDetailEntryControl("", "", "", "50000").checkAmount());
        assertFalse(new PayDetailEntryControl("", "", "", "0").checkAmount());
        assertFalse(new PayDetailEntryControl("", "", "", "50001").checkAmount());
        assertFalse(new PayDetailEntryControl("", "", "", "+100").checkAmount());
        assertFalse(new PayDetailEntryControl("", "", "", "12.5").checkAmount());
        assertFalse(new PayDetailEntryControl("", "", "", "").checkAmount());
    }
}
