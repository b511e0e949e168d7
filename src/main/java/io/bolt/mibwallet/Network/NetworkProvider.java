/*
 * Holds one constant, the terms page address, apart from the API endpoint constants.
 */
package io.bolt.mibwallet.Network;

public class NetworkProvider {
    public static final String URL_TERM = "https://www.coin-site.example/mobile/terms_n_mobile.php";
}
