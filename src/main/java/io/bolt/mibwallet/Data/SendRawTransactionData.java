/*
 * Declares rawHex, txId and retryCount, starting at null, null and 0.
 */
package io.bolt.mibwallet.Data;

public class SendRawTransactionData {
    private String rawHex = null;
    private String txId = null;
    private int retryCount = 0;
}
