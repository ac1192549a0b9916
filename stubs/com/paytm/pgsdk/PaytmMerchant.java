// Stand-in for the Paytm PG SDK's merchant: the checksum URLs, which this stand-in never calls;
// see PaytmPGService.
package com.paytm.pgsdk;

public class PaytmMerchant {

    public PaytmMerchant(String checksumGenerationURL, String checksumValidationURL) {
    }
}
