/*
 * Holds the wallet's fixed network strings: base hosts, relative endpoint paths, result codes and
 * store/platform values, all as public static final constants with nothing computed. Every
 * endpoint path starts with "/" and has no host, so it only becomes a full address once joined to
 * one of the domain constants. Paths ending in "/" leave room for one more segment, such as an id
 * or address, appended after them. GET_USER_INFORMATION_ADD is a query string rather than a path,
 * so it goes after the wallet segment instead of after a host.
 */
package io.bolt.mibwallet.Network;

public class MibWalletNetWork {
    //mib Network
    public static final String MIB_DOMAIN = "https://api.pool-service.example";
    public static final String MIB_SCAN_DOMAIN = "https://api.chain-explorer.example";
    /**
     * Ends in a path segment and a slash, so an identifier appended directly after it gives a
     * complete page address.
     */
    public static final String MIB_SCAN_SITE_DOMAIN = "https://www.chain-explorer.example/tx/";
    public static final String MINER_POOL_URL = "http://203.0.113.10:8888";
    public final static String MIB_API_URL_FIRST_INIT = "https://www.coin-site.example/mobile_init.php";
    public final static String MIB_API_URL_SECOND_INIT = "http://www.vendor-site.example/mobile_init.php";
    public static final String M_SVR_ADDRESS = "https://test-api.pool-service.example";            //개발서버

    /**
     * Relative prefix with a trailing slash; a file name is appended after it.
     */
    public static final String IMAGE_DOWN = "/uploads/";

    /**
     * Paths under /users/me carry no user id, unlike WORKER_DETAIL or GET_USER_INFORMATION, which
     * need one appended.
     */
    public static final String MY_WORKERS = "/api/v1/users/me/workers";
    public static final String WORKER_INFO = "/api/v1/workers/pool/info";
    /**
     * Same prefix as WORKER_INFO but ending in "/", so a worker id follows it.
     */
    public static final String WORKER_DETAIL = "/api/v1/workers/";
    public static final String LOGIN = "/api/v1/sessionsRenew"; //로그인
    public static final String SOCIAL_AUTH = "/api/v1/social-auth";
    public static final String SOCIAL_ADD_LOGIN_ID = "/api/v1/users/me/login-id";
    /**
     * The login id being checked goes directly after the trailing slash.
     */
    public static final String LOGIN_ID_CHECK = "/api/v1/users/login-id/";
    public static final String LOGIN_ID_PASSWORD_CHECK = "/api/v1/users/check-email-and-login-id";
    public static final String ID_SEARCH = "/login-id/forgot";
    public static final String FORGOT_YOUR_ID = "/login-id/forgot";
    public static final String FORGOT_YOUR_PASSWORD = "/password/reset";
    /**
     * Takes a wallet segment after the slash; GET_USER_INFORMATION_ADD can then be appended to
     * limit the reply.
     */
    public static final String GET_USER_INFORMATION = "/api/v1/users/wallet/";
    /**
     * Repeated fields[] keys request only the email and login_id fields.
     */
    public static final String GET_USER_INFORMATION_ADD = "?fields[]=email&fields[]=login_id";
    public static final String GET_BLOCK_USER_WALLET_ADDRESS = "/api/v1/blacklists/";
    public static final String REGISTER_USER = "/api/v1/usersRenew"; //유져 등록
    public static final String NOTICE_LIST = "/api/v1/notices";
    /**
     * NOTICE_LIST plus a trailing slash, so a notice id appended here addresses one notice instead
     * of the list.
     */
    public static final String NOTICE_LIST_DETAIL = "/api/v1/notices/";

    public static final String REGISTER_USER_ME = "/api/v1/users/me"; //내 프로필 가져오기 및 수정
    public static final String REGISTER_USER_ME_CHANGEPASS = "/api/v1/users/me/password"; //비밀번호변경
    public static final String SOCIAL_LOGIN = "/api/v1/sessions"; //로그인
    public static final String TRANSACTION_WITHDRAW_EMAIL = "/api/v1/withdraw-with-email"; //이메일 전송을 위한 주소 전송
    public static final String TRANSACTION_WITHDRAW = "/api/v1/withdraw";

    /**
     * Trailing slash, so the transaction or address key is appended.
     */
    public static final String TRANSACTION_HISTORY = "/api/v1/transactions/";
    public static final String USER_INCOMES = "/api/v1/users/me/incomes";

    //지갑 생성
    public final static String CREATE_WALLET = "/api/v1/wallets";
    //My 지갑 조회
    public final static String MY_WALLETS = "/api/v1/users/me/wallets";

    /**
     * Of the /app/api1 paths, the nonce and balance paths end in "/" and take an appended segment,
     * while gasPrice and sendRawTransaction do not; none of the /app/api2 paths has a trailing
     * slash.
     */
    public static final String GET_ADDRESS = "/app/api2/mib/getAddress";               // mib 주소 조회
    public static final String GET_NONCE = "/app/api1/mib/nonce/";                     // mib nonce조회
    public static final String SEND_VALUE = "/app/api2/mib/getSendValue";              // mib send value조회
    public static final String RECEIVE_VALUE = "/app/api2/mib/getReceiveValue";        // mib receive value조회
    public static final String SEND_BALANCE = "/app/api1/mib/balance/";                // mib balance조회
    public static final String GET_GAS = "/app/api1/mib/gasPrice";                     // mib gas조회
    public static final String ADDRESS_TXR = "/app/api2/mib/getAddressTxs";            // mib 주소 거래 목록 조회
    public static final String FROM_TO_TXS = "/app/api2/mib/getFromToTxs";             // mib 송수신 목록 조회
    public static final String GET_TRANSACTION = "/app/api2/mib/getAddressTxs";
    public static final String SEND_RAW_TRANSACTION = "/app/api1/mib/sendRawTransaction"; // mib 송금

    //업데이트
    public final static String VERSION_CHECK = "/api/v1/app-files/android/wallet/latest";


    // 에러 결과값
    public static final String SUCCESS_ = "0";
    /**
     * Result codes are strings, not ints, so a check must compare with equals against "0" or "1".
     */
    public static final String FAIL_ = "1";

    //market
    public static final String GOOGLE_MARKET_URL = "http://play.google.com/store/apps/details?id=";
    /**
     * PLATFORM and APP_KIND match the "android" and "wallet" segments inside VERSION_CHECK; the
     * store address above ends with an empty id parameter, so the package name is appended to it.
     */
    public static final String PLATFORM = "android";
    public static final String APP_KIND = "wallet";
}
