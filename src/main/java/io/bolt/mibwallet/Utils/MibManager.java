/*
 * Wraps every server call the wallet app makes in a Volley JsonObjectRequest and reports the
 * outcome through the generic RequestListener declared at the bottom. Each public method checks
 * its required arguments and builds the URL, the headers and, for POST calls, a JSON body. It then
 * adds the request to the caller's RequestQueue and returns at once. When the reply arrives, an
 * anonymous Response.Listener parses it into one of the Data classes and calls onSuccess, while an
 * anonymous ErrorListener turns the VolleyError into a message or an error-data object and calls
 * an onFail overload. Some calls send an Authorization header, either built here from a session's
 * token type and access token or passed in ready-made, and every chain-explorer reply, like the
 * getBlockAddress reply, must carry a resCode of 200 before its data is read; the only mutable
 * state shared between calls is the singleton instance and the static transaction total that
 * getAddressTxs writes.
 */
package io.bolt.mibwallet.Utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.bolt.mibwallet.ConvertUtil.Convert;
import io.bolt.mibwallet.Data.ApiData;
import io.bolt.mibwallet.Data.GasPriceData;
import io.bolt.mibwallet.Data.IdPasswordCheckData;
import io.bolt.mibwallet.Data.IncomesData;
import io.bolt.mibwallet.Data.LoginSessionData;
import io.bolt.mibwallet.Data.LoginSuccessUserData;
import io.bolt.mibwallet.Data.NonceData;
import io.bolt.mibwallet.Data.PoolUrlData;
import io.bolt.mibwallet.Data.ResponseErrorData;
import io.bolt.mibwallet.Data.SendValueData;
import io.bolt.mibwallet.Data.SignUpErrorData;
import io.bolt.mibwallet.Data.TransactionData;
import io.bolt.mibwallet.Data.TransactionMinerData;
import io.bolt.mibwallet.Data.UserInformationData;
import io.bolt.mibwallet.Data.UserWalletData;
import io.bolt.mibwallet.Data.UserWorkerData;
import io.bolt.mibwallet.Data.VersionCheckData;
import io.bolt.mibwallet.Data.WalletCreateAtData;
import io.bolt.mibwallet.Data.WalletData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request fields: each method copies what its callbacks need into final locals or
 * parameters that the anonymous listeners and request subclasses capture. Two calls in flight at
 * the same time therefore do not share parsing state through this object. The one exception is the
 * static counter written by getAddressTxs, which the most recent successful page overwrites.
 */
public class MibManager {

    private final int noValue = -9999;

    /**
     * Created on the first getInstance call and kept for as long as the class stays loaded. No
     * method here resets it.
     */
    private static MibManager instance;

    /**
     * Synchronized on the class, so two threads that call this for the first time cannot both see
     * null and build two managers. Every later call still takes the lock, but it only returns the
     * stored reference.
     */
    public static synchronized MibManager getInstance() {

        if (null == instance) {
            instance = new MibManager();
        }
        return instance;
    }

    /**
     * Lets the error parsers test optional keys before calling getString, which throws when a key
     * is absent. A null object gives false instead of a NullPointerException. has() is also true
     * when the key maps to JSON null, so a caller that gets true can still read the text "null".
     */
    private boolean hasKey(final JSONObject jsonObject, final String key) {
        boolean result = false;
        try {
            if (jsonObject != null && jsonObject.has(key)) {
                result = true;
            }

        } catch (Exception e) { e.printStackTrace(); }

        return result;
    }

    /**
     * Fetches the latest release record for the app and delivers it as VersionCheckData. It sends
     * no headers beyond Volley's defaults. On a reply, all eight fields under data must be
     * present, because each getString or getInt throws on a missing key. In that case the listener
     * gets the JSONException message through onFail rather than a partly filled object.
     */
    public void getVersionCheck(final RequestQueue requestQueue, final RequestListener<VersionCheckData> listener) {
        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/app-files/android/wallet/latest",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    // Private to the anonymous listener so that its early returns and its try
                    // block stay in one place. It can call the outer listener because that
                    // parameter is final and captured.
                    private void parseResponse(final JSONObject response) {
                        // A null reply is reported as "no response" rather than dereferenced
                        // below. This method and most others here do this, but some further down
                        // return silently instead.
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            // getJSONObject throws JSONException when data is absent or is not an
                            // object, so that case ends in the first catch and the listener
                            // receives the parser's message.
                            JSONObject jsonVersion = response.getJSONObject("data");
                            if (jsonVersion != null) {
                                VersionCheckData versionData = new VersionCheckData();
                                versionData.setPlatform(jsonVersion.getString("platform"));
                                versionData.setAppKind(jsonVersion.getString("app_kind"));
                                // getInt also accepts a numeric string, for example "12" gives 12,
                                // and it truncates a fractional number, for example 12.7 gives 12.
                                // Text that is not a number makes it throw.
                                versionData.setVersionNumber(jsonVersion.getInt("version_number"));
                                versionData.setDisplayVersion(jsonVersion.getString("display_version"));
                                versionData.setChangeLog(jsonVersion.getString("changelog"));
                                versionData.setDownLoadUrl(jsonVersion.getString("download_url"));
                                versionData.setCreatedAt(jsonVersion.getString("created_at"));
                                versionData.setUpdatedAt(jsonVersion.getString("updated_at"));

                                // Runs only after all eight setters have succeeded. Because this
                                // call sits inside the try, an exception thrown by the listener's
                                // own onSuccess falls into the catches below, so the same listener
                                // then also receives onFail.
                                if (listener != null) { listener.onSuccess(versionData); }
                            }
                            else {
                                if (listener != null) { listener.onFail("invalid data"); }
                                return;
                            }
                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        } catch (Exception e) {
                            // Catches runtime exceptions that the first catch misses, such as one
                            // from a setter or from the caller's onSuccess, and forwards the
                            // exception message, which can be null.
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Checks the error type in a fixed order, and the first matching branch
                        // picks the text. Network, auth-failure and no-connection errors all share
                        // one message. A VolleyError of any other type leaves errorMsg null, and
                        // onFail then receives null.
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                });

        // A 30000 ms socket timeout with 0 retries, so the request is sent once and fails after 30
        // seconds without a reply. With no retries left, the backoff multiplier never comes into
        // play.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Returns immediately. Volley parses the reply and calls one of the two listeners later,
        // so callers must not expect a result when this method returns.
        requestQueue.add(strReq);
    }

    /**
     * Reads start-up configuration from a URL the caller supplies rather than a fixed one: four
     * URLs under initaddr and five pool entries under initaddr.poolurl. An empty or null url
     * returns before any request is built, so the listener is never called in that case.
     */
    public void getAPIData(final RequestQueue requestQueue, final RequestListener<ApiData> listener, final String url) {


        if (TextUtils.isEmpty(url)) return;

        MibLog.d("tester, API URL = " + url);

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // Unlike most calls here, a null reply returns without any callback, so
                        // the caller hears nothing in this case.
                        if (response == null) {
                            return;
                        }

                        try {
                            // initaddr is required, and so are its four string keys. A missing one
                            // throws before anything reaches the listener, and the JSONException
                            // message goes to onFail.
                            JSONObject jsonInitAddr = response.getJSONObject("initaddr");
                            if (jsonInitAddr != null) {
                                ApiData apiData = new ApiData();
                                apiData.setTermsUrl(jsonInitAddr.getString("terms"));
                                apiData.setMibGoUrl(jsonInitAddr.getString("mibgo"));
                                apiData.setDevUrl(jsonInitAddr.getString("devurl"));
                                apiData.setLiveUrl(jsonInitAddr.getString("liveurl"));

                                // poolurl is required as well. All five ip keys must be present
                                // before the PoolUrlData is attached, so a single missing entry
                                // discards the whole result and ends in onFail.
                                JSONObject jSonPoolUrl = jsonInitAddr.getJSONObject("poolurl");
                                if (jSonPoolUrl != null) {
                                    PoolUrlData poolUrlData = new PoolUrlData();
                                    poolUrlData.setIP1(jSonPoolUrl.getString("ip1"));
                                    poolUrlData.setIP2(jSonPoolUrl.getString("ip2"));
                                    poolUrlData.setIP3(jSonPoolUrl.getString("ip3"));
                                    poolUrlData.setIP4(jSonPoolUrl.getString("ip4"));
                                    poolUrlData.setIP5(jSonPoolUrl.getString("ip5"));
                                    apiData.setPoolListData(poolUrlData);
                                }


                                // Sends apiData only when every field above was read, so a
                                // listener never sees an ApiData without its pool data.
                                if (listener != null) { listener.onSuccess(apiData); }
                            }
                            else {
                                if (listener != null) { listener.onFail("invalid initaddr"); }
                                return;
                            }
                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        } catch (Exception e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            // Uses the same type-to-message mapping as the other calls, so a
                            // configuration failure shows the same connection or timeout text as
                            // any other request.
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                });

        // A 10 second timeout, shorter than the 30 or 50 seconds used by most other calls here,
        // with no retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Loads the signed-in user's profile together with its wallet list. A null session returns at
     * once, with no request and no callback. The header value is fixed at this point from the
     * session, so later changes to that session object do not affect a request already queued.
     */
    public void getUserData(final RequestQueue requestQueue, final RequestListener<LoginSuccessUserData> listener, LoginSessionData loginSessionData) {
        if (loginSessionData == null) {
            return;
        }

        final String tokenType = loginSessionData.getTokenType();
        final String accessToken = loginSessionData.getAccessToken();
        // The token type and the access token are joined by one space; for example, type "Bearer"
        // and token "abc" give "Bearer abc". A null part is written out as the text "null".
        final String authorization = tokenType + " " + accessToken;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/users/me",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // A null reply goes to onFail with "no response" before the result objects
                        // are touched.
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Data
                        LoginSuccessUserData loginSuccessUserData = new LoginSuccessUserData();
                        // Wallet
                        ArrayList<UserWalletData> dataList = new ArrayList<>();


                        try {
                            // data must be an object; otherwise getJSONObject throws and the
                            // listener gets onFail with the parser's message.
                            JSONObject datas = response.getJSONObject("data");
                            if (datas != null) {
                                loginSuccessUserData.setID(datas.getInt("id"));
                                loginSuccessUserData.setLoginID(datas.getString("login_id"));
                                loginSuccessUserData.setEmail(datas.getString("email"));
                                loginSuccessUserData.setName(datas.getString("name"));
                                loginSuccessUserData.setLanguage(datas.getString("language"));
                                loginSuccessUserData.setCurrency(datas.getString("currency"));
                                loginSuccessUserData.setIsEnabledPinCode(datas.getInt("is_enabled_pin_code") == 0);
                                loginSuccessUserData.setIsEnabledFingerPointLogin(datas.getInt("is_enabled_finger_point_login") == 0);
                                loginSuccessUserData.setIsConfirmed(datas.getInt("is_confirmed") == 0);
                                loginSuccessUserData.setCreatedAt(datas.getString("created_at"));
                                loginSuccessUserData.setUpdatedAt(datas.getString("updated_at"));

                                // wallets is required. An empty array gives an empty wallet list,
                                // while an entry that lacks any of its six fields aborts the whole
                                // parse with onFail, so a partial list is never delivered.
                                JSONArray walletsArray = datas.getJSONArray("wallets");
                                for (int i = 0; i < walletsArray.length(); i++) {
                                    JSONObject walletsdata = walletsArray.getJSONObject(i);

                                    UserWalletData data = new UserWalletData();
                                    data.setID(walletsdata.getInt("id"));
                                    data.setAddress(walletsdata.getString("address"));
                                    data.setCreatedAt(walletsdata.getString("created_at"));
                                    data.setUpdatedAt(walletsdata.getString("updated_at"));
                                    data.setBalance(walletsdata.getString("balance"));
                                    // balance_from_node is stored separately from balance, so each
                                    // wallet keeps both values as the server's text.
                                    data.setBalanceNodeSrv(walletsdata.getString("balance_from_node"));
                                    dataList.add(data);
                                }
                                loginSuccessUserData.setUserWalletData(dataList);
                            }

                            // Reached only after the profile and every wallet were read. An
                            // exception thrown by onSuccess is caught below and reported to the
                            // same listener through onFail.
                            if (listener != null) {
                                listener.onSuccess(loginSuccessUserData);
                            }

                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        } catch (Exception e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it performs the request. It gets the authorization
                // string captured above, and Accept asks the server for a JSON reply.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", authorization);
                return headers;
            }
        };

        // 50 seconds with no retry. The same value is used by most of the calls that send or read
        // user data.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);
    }

    /**
     * Lists the user's workers, using the same session-built Authorization header as getUserData.
     * A null session returns without a request or any callback.
     */
    public void getUserWorkerData(final RequestQueue requestQueue, final RequestListener<ArrayList<UserWorkerData>> listener, LoginSessionData loginSessionData) {
        if (loginSessionData == null) {
            return;
        }

        final String tokenType = loginSessionData.getTokenType();
        final String accessToken = loginSessionData.getAccessToken();
        final String authorization = tokenType + " " + accessToken;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/users/me/workers",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Data
                        ArrayList<UserWorkerData> userWorkerDataArrayList = new ArrayList<>();

                        try {
                            // data must be an array. Every element must be an object that holds
                            // all twelve fields, or the parse stops with onFail and no list is
                            // delivered. An empty array gives onSuccess with an empty list.
                            JSONArray jsonArrayData = response.getJSONArray("data");
                            if (jsonArrayData != null) {
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonData = jsonArrayData.getJSONObject(i);

                                    UserWorkerData userWorkerData = new UserWorkerData();
                                    // id, user_id and wallet_id are read with getInt, which also
                                    // takes numeric strings. The other fields are read as text.
                                    userWorkerData.setID(jsonData.getInt("id"));
                                    userWorkerData.setUserID(jsonData.getInt("user_id"));
                                    userWorkerData.setDeviceID(jsonData.getString("device_id"));

                                    userWorkerData.setName(jsonData.getString("name"));
                                    userWorkerData.setWalletID(jsonData.getInt("wallet_id"));
                                    userWorkerData.setHashRate(jsonData.getString("hash_rate"));
                                    userWorkerData.setStatus(jsonData.getString("status"));
                                    userWorkerData.setIsDeleted(jsonData.getInt("is_deleted") == 0);
                                    userWorkerData.setIsOnline(jsonData.getInt("is_online") == 0);
                                    userWorkerData.setIsEnabledPush(jsonData.getInt("is_enabled_push") == 0);
                                    userWorkerData.setCreatedAt(jsonData.getString("created_at"));
                                    userWorkerData.setUpdatedAt(jsonData.getString("updated_at"));

                                    userWorkerDataArrayList.add(userWorkerData);
                                }

                                // Delivers the complete list only after every worker has been
                                // parsed.
                                if (listener != null) {
                                    listener.onSuccess(userWorkerDataArrayList);
                                }
                            }
                            else {
                                if (listener != null) { listener.onFail("invalid data"); }
                                return;
                            }

                        } catch (JSONException e) {
                            // Only JSONException is caught here, so a runtime exception from a
                            // setter or from the caller's onSuccess propagates out of the Volley
                            // listener instead of reaching onFail.
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header value comes from the session that was captured when the call was
                // made.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", authorization);
                return headers;
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);
    }

    /**
     * Lists the transactions of one wallet. walletId is appended to the path unencoded, and
     * authorization is sent as the complete header value, so the caller must pass the token type
     * and token already joined. If either is empty or null, the method returns without a request
     * or any callback.
     */
    public void getTransactionHistoryData(final RequestQueue requestQueue, final RequestListener<ArrayList<WalletData>> listener, String walletId, String authorization) {
        if (TextUtils.isEmpty(walletId) || TextUtils.isEmpty(authorization)) {
            return;
        }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/transactions/" + walletId,
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Starts empty, so a data array with no entries still produces onSuccess
                        // with an empty list.
                        ArrayList<WalletData> list = new ArrayList<>();

                        try {
                            // Each entry needs all seventeen string fields and a created_at
                            // object. getString turns numbers into text, so numeric JSON values
                            // are accepted, but one missing key aborts the whole list with onFail.
                            JSONArray jsonArrayData = response.getJSONArray("data");
                            if (jsonArrayData != null) {
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonData = jsonArrayData.getJSONObject(i);
                                    if (jsonData != null) {

                                        WalletData data = new WalletData();
                                        data.setBlockHash(jsonData.getString("blockHash"));
                                        data.setBlockNumber(jsonData.getString("blockNumber"));
                                        data.setFrom(jsonData.getString("from"));
                                        data.setGas(jsonData.getString("gas"));
                                        data.setGasPrice(jsonData.getString("gasPrice"));
                                        data.setHash(jsonData.getString("hash"));
                                        data.setInput(jsonData.getString("input"));
                                        data.setNonce(jsonData.getString("nonce"));
                                        data.setTo(jsonData.getString("to"));
                                        data.setTransactionIndex(jsonData.getString("transactionIndex"));
                                        data.setValue(jsonData.getString("value"));
                                        data.setV(jsonData.getString("v"));
                                        data.setR(jsonData.getString("r"));
                                        data.setS(jsonData.getString("s"));
                                        data.setStatus(jsonData.getString("status"));
                                        data.setAmount(jsonData.getString("amount"));
                                        data.setType(jsonData.getString("type"));


                                        // Created At
                                        JSONObject createdatObject = jsonData.getJSONObject("created_at");
                                        if (createdatObject != null) {
                                            WalletCreateAtData createdat = new WalletCreateAtData();
                                            String createdAt = createdatObject.getString("date");
                                            // The same text is parsed twice. The first format
                                            // keeps the time of day. The second stops after the
                                            // day because SimpleDateFormat.parse(String) ignores
                                            // trailing characters, which gives midnight at the
                                            // start of that day. Both use the device's default
                                            // time zone, not the timezone fields read below.
                                            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            SimpleDateFormat myFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                Date date = myFormat.parse(createdAt);
                                                Date date2 = myFormat2.parse(createdAt);
                                                createdat.setDate(date);
                                                createdat.setDateDay(date2);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // timezone_type and timezone are stored as the server
                                            // sent them and are not applied to the dates parsed
                                            // above.
                                            createdat.setTimeZoneType(createdatObject.getInt("timezone_type"));
                                            createdat.setTimeZone(createdatObject.getString("timezone"));

                                            // The created_at data is attached only inside this
                                            // branch. After that the entry is added whether or not
                                            // the dates parsed.
                                            data.setWalletCreateAtData(createdat);
                                        }

                                        list.add(data);
                                    }

                                }

                            }

                            // Runs after the loop, including when the array was empty. An
                            // exception from onSuccess is caught by the second catch and reported
                            // through onFail.
                            if (listener != null) {
                                listener.onSuccess(list);
                            }

                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        } catch (Exception e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Accept asks for JSON, and Authorization carries the caller's ready-made value
                // unchanged.
                headers.put("Accept", "application/json");
                headers.put("Authorization", authorization);
                return headers;
            }
        };

        // 50 seconds and one attempt, the same as the other user-data calls.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);
    }

    /**
     * Fetches one page of transactions for address from the explorer by POST. An empty
     * address or page returns without a callback.
     */
    public void getAddressTxs(final RequestQueue requestQueue, final RequestListener<ArrayList<TransactionData>> listener, final String address, final String page) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(page)) {
            return;
        }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chain-explorer.example/app/api2/mib/getAddressTxs",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Filled only when resCode is 200. In every other case it is discarded.
                        ArrayList<TransactionData> list = new ArrayList<TransactionData>();


                        try {
                            // The explorer reports its own status as resCode inside a normal HTTP
                            // reply. A value other than 200 gives onFail("no response") even
                            // though the HTTP call itself succeeded.
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {
                                JSONObject jsonData = response.getJSONObject("data");
                                // Writes transaction_total to the static MAPP.TRANSACTION_COUNT
                                // before the list is parsed. The count is therefore updated even
                                // if a later entry fails and onFail is called, and any reader sees
                                // the total from the last reply that had resCode 200.
                                MAPP.TRANSACTION_COUNT = jsonData.getInt("transaction_total");

                                if (jsonData != null) {
                                    // transaction_list is required. Each entry must be an object
                                    // with every field read below, or the whole page ends in
                                    // onFail.
                                    JSONArray jsonArrayTransactionList = jsonData.getJSONArray("transaction_list");
                                    if (jsonArrayTransactionList != null) {

                                        for (int i = 0; i < jsonArrayTransactionList.length(); i++) {
                                            JSONObject jsonObjectTransactionList = jsonArrayTransactionList.getJSONObject(i);
                                            if (jsonObjectTransactionList != null) {

                                                TransactionData data = new TransactionData();
                                                data.setGas(jsonObjectTransactionList.getString("gas"));
                                                data.setGasPrice(jsonObjectTransactionList.getString("gasPrice"));
                                                data.setTransactionIndex(jsonObjectTransactionList.getInt("transactionIndex"));
                                                data.setValue(jsonObjectTransactionList.getString("value"));
                                                // getInt truncates a fractional valueNumber, for
                                                // example 1.9 gives 1, while feeNumber below is read
                                                // with getDouble and keeps its fraction.
                                                data.setValueNumber(jsonObjectTransactionList.getInt("valueNumber"));
                                                data.setGasUsed(jsonObjectTransactionList.getString("gasUsed"));
                                                data.setFee(jsonObjectTransactionList.getString("fee"));
                                                data.setFeeNumber(jsonObjectTransactionList.getDouble("feeNumber"));
                                                data.setBlockHash(jsonObjectTransactionList.getString("blockHash"));
                                                // blockNumber, nonce and cumulativeGasUsed are read
                                                // as ints here, while the history and income lists
                                                // keep them as text.
                                                data.setBlockNumber(jsonObjectTransactionList.getInt("blockNumber"));
                                                data.setFrom(jsonObjectTransactionList.getString("from"));
                                                data.setHash(jsonObjectTransactionList.getString("hash"));
                                                data.setInput(jsonObjectTransactionList.getString("input"));
                                                data.setNonce(jsonObjectTransactionList.getInt("nonce"));
                                                data.setR(jsonObjectTransactionList.getString("r"));
                                                data.setS(jsonObjectTransactionList.getString("s"));
                                                data.setV(jsonObjectTransactionList.getString("v"));
                                                data.setTo(jsonObjectTransactionList.getString("to"));

                                                // The timestamp is read as a long, turned back into
                                                // text and passed through Convert.fromJaden with
                                                // Unit.MOUSE. The String.valueOf of that result is
                                                // what gets stored.
                                                long milliData = jsonObjectTransactionList.getLong("timestamp");
                                                data.setTimestamp(String.valueOf(Convert.fromJaden(String.valueOf(milliData), Convert.Unit.MOUSE)));

                                                // The numeric status is stored through setStatue.
                                                data.setStatue(jsonObjectTransactionList.getInt("status"));
                                                data.setContractAddress(jsonObjectTransactionList.getString("contractAddress"));
                                                data.setCumulativeGasUsed(jsonObjectTransactionList.getInt("cumulativeGasUsed"));

                                                list.add(data);
                                            }

                                        }

                                    }
                                }

                                // Reached only when resCode was 200. An empty transaction_list
                                // gives onSuccess with an empty list.
                                if (listener != null) {
                                    listener.onSuccess(list);
                                }

                            }
                            else {
                                if (listener != null) {
                                    listener.onFail("no response");
                                }
                            }




                        } catch (JSONException e) {
                            // Only JSONException is caught, so a runtime exception from onSuccess
                            // is not turned into onFail here.
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // This call only declares the JSON body type; it sends no Authorization.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // The body is assembled by hand. For example, address "0xab" and page "2" give
                // {"params":["0xab"," 2","25","time_high"]}. The values go in without JSON
                // escaping, so they must not contain quotes or backslashes.
                String body = "{\"params\":" +
                        "[" + "\"" + address + "\"" +
                        "," +
                        "\"" + " " + page + "\"" +
                        "," +
                        "\"25\"" +
                        "," +
                        "\"time_high\"" +
                        "]" +
                        "}";

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return body.getBytes();
            }
        };

        int socketTimeout = 50000;
        // 50 seconds and a single attempt for each page request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);
    }

    // 채굴한 정보 조회
    public void getFromToTxs(final RequestQueue requestQueue, final RequestListener<ArrayList<TransactionMinerData>> listener, final String poolAddress, final String toAddress, final String page) {
        // poolAddress, toAddress and page must all be non-empty. Otherwise no request is made and
        // the listener is never called.
        if (TextUtils.isEmpty(poolAddress) || TextUtils.isEmpty(toAddress) || TextUtils.isEmpty(page)) {
            return;
        }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chain-explorer.example/app/api2/mib/getFromToTxs",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }
                        ArrayList<TransactionMinerData> transactionDataMinerList = new ArrayList<>();

                        try {

                                int resCode = response.getInt("resCode");
                                if (resCode == 200) {
                                    // Unlike getAddressTxs, this call does not read the
                                    // transaction total, and it leaves the static counter
                                    // untouched.
                                    JSONObject jsonData = response.getJSONObject("data");
                                    if (jsonData != null) {
                                        JSONArray jsonArrayTransactionList = jsonData.getJSONArray("transaction_list");
                                        if (jsonArrayTransactionList != null) {

                                            for (int i = 0; i < jsonArrayTransactionList.length(); i++) {
                                                JSONObject jsonObjectTransactionList = jsonArrayTransactionList.getJSONObject(i);
                                                if (jsonObjectTransactionList != null) {
                                                    TransactionMinerData data = new TransactionMinerData();
                                                    data.setGas(jsonObjectTransactionList.getString("gas"));
                                                    data.setGasPrice(jsonObjectTransactionList.getString("gasPrice"));
                                                    // The numeric fields are read the same way as in
                                                    // getAddressTxs: getInt truncates fractions, and
                                                    // feeNumber keeps its fraction through getDouble.
                                                    data.setTransactionIndex(jsonObjectTransactionList.getInt("transactionIndex"));
                                                    data.setValue(jsonObjectTransactionList.getString("value"));
                                                    data.setValueNumber(jsonObjectTransactionList.getInt("valueNumber"));
                                                    data.setGasUsed(jsonObjectTransactionList.getString("gasUsed"));
                                                    data.setFee(jsonObjectTransactionList.getString("fee"));
                                                    data.setFeeNumber(jsonObjectTransactionList.getDouble("feeNumber"));
                                                    data.setBlockHash(jsonObjectTransactionList.getString("blockHash"));
                                                    data.setBlockNumber(jsonObjectTransactionList.getInt("blockNumber"));
                                                    data.setFrom(jsonObjectTransactionList.getString("from"));
                                                    data.setHash(jsonObjectTransactionList.getString("hash"));
                                                    data.setInput(jsonObjectTransactionList.getString("input"));
                                                    data.setNonce(jsonObjectTransactionList.getInt("nonce"));
                                                    data.setR(jsonObjectTransactionList.getString("r"));
                                                    data.setS(jsonObjectTransactionList.getString("s"));
                                                    data.setV(jsonObjectTransactionList.getString("v"));

                                                    data.setTo(jsonObjectTransactionList.getString("to"));

                                                    // The timestamp is read with getInt and stored
                                                    // without conversion. getInt narrows a larger JSON
                                                    // number with intValue, so a value above 2147483647
                                                    // such as 3000000000 would come out as -1294967296.
                                                    int milliData = jsonObjectTransactionList.getInt("timestamp");
                                                    data.setTimestamp(milliData);

                                                    data.setStatue(jsonObjectTransactionList.getInt("status"));
                                                    data.setContractAddress(jsonObjectTransactionList.getString("contractAddress"));
                                                    data.setCumulativeGasUsed(jsonObjectTransactionList.getInt("cumulativeGasUsed"));

                                                    transactionDataMinerList.add(data);
                                                }

                                            }

                                        }
                                    }

                                    // Reached for resCode 200 even when the list is empty. Any
                                    // other resCode takes the else branch and gets "no response".
                                    if (listener != null) {
                                        listener.onSuccess(transactionDataMinerList);
                                    }

                                }
                                else {
                                    if (listener != null) {
                                        listener.onFail("no response");
                                    }
                                }


                        } catch (JSONException e) {
                            // Only JSON errors reach onFail here. An exception thrown by onSuccess
                            // leaves the Volley listener.
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // The same header as getAddressTxs, with no Authorization.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // Same shape as getAddressTxs, with toAddress in front of page. For example,
                // "0xab", "0xcd" and "2" give {"params":["0xab"," 0xcd","2","25","time_high"]}.
                // The values are inserted without escaping, so they must not contain quotes or
                // backslashes.
                String body = "{\"params\":" +
                        "[" + "\"" + poolAddress + "\"" +
                        "," + "\"" + " " + toAddress + "\"" +
                        "," +
                        "\"" + page + "\"" +
                        "," +
                        "\"25\"" +
                        "," +
                        "\"time_high\"" +
                        "]" +
                        "}";

                // The body text is encoded with the platform default charset, UTF-8 on Android.
                return body.getBytes();
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);
    }

    /**
     * Loads income records. The authorization argument is the value sent in the Authorization
     * header, not part of the path. An empty authorization returns without a callback.
     */
    public void getIncomesData(final RequestQueue requestQueue, final RequestListener<ArrayList<IncomesData>> listener, String authorization) {
        if (TextUtils.isEmpty(authorization)) return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/users/me/incomes",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Starts empty, so an empty data array still yields onSuccess with an
                        // empty list.
                        ArrayList<IncomesData> list = new ArrayList<>();

                        // One broad catch handles everything, so a JSON shape error and a runtime
                        // exception, including one thrown from onSuccess, both reach onFail with
                        // the exception's message.
                        try {
                            JSONArray jsonArrayData = response.getJSONArray("data");
                            if (jsonArrayData != null) {
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonData = jsonArrayData.getJSONObject(i);
                                    if (jsonData != null) {

                                        IncomesData data = new IncomesData();

                                        // Each income entry needs all eighteen keys read below.
                                        // getString turns numeric values into text, and one
                                        // missing key aborts the whole list.
                                        data.setBlockHash(jsonData.getString("blockHash"));
                                        data.setBlockNumber(jsonData.getString("blockNumber"));
                                        data.setFrom(jsonData.getString("from"));
                                        data.setGas(jsonData.getString("gas"));
                                        data.setGasPrice(jsonData.getString("gasPrice"));
                                        data.setHash(jsonData.getString("hash"));
                                        data.setInput(jsonData.getString("input"));
                                        data.setNonce(jsonData.getString("nonce"));
                                        data.setTo(jsonData.getString("to"));
                                        data.setTransactionIndex(jsonData.getString("transactionIndex"));
                                        data.setValue(jsonData.getString("value"));
                                        data.setV(jsonData.getString("v"));
                                        data.setR(jsonData.getString("r"));
                                        data.setS(jsonData.getString("s"));
                                        data.setStatus(jsonData.getString("status"));

                                        data.setTransactionID(jsonData.getString("transaction_id"));
                                        data.setAmount(jsonData.getString("amount"));
                                        // timestamp is kept as the server's text, while the two
                                        // explorer lists read it as a number.
                                        data.setTimeStamp(jsonData.getString("timestamp"));

                                        list.add(data);
                                    }

                                }

                            }

                            if (listener != null) {
                                listener.onSuccess(list);
                            }

                        }  catch (Exception e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // authorization is sent as given, so it must already hold the token type and the
                // token.
                headers.put("Authorization", authorization);
                return headers;
            }
        };

        // 50 seconds, no retry.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);
    }

    /**
     * Sends loginID in the path, unencoded, and reports the server's result field as a Boolean. An
     * empty loginID returns before any request, and a null reply also ends without a callback.
     */
    public void getLoginID(final RequestQueue requestQueue, final RequestListener<Boolean> listener, String loginID) {
        if (TextUtils.isEmpty(loginID)) return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/users/login-id/" + loginID,
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) return;

                        try {
                            // getString turns a JSON boolean into its text, so both true and
                            // "true" give a true result. Any other value, including "1" or "TRUE",
                            // gives false. A missing result key reaches onFail.
                            boolean result = response.getString("result").equals("true");

                            // Delivers the Boolean result. Since this call is inside the try, an
                            // exception from onSuccess is printed and then also reported through
                            // onFail.
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            // Network-level failures still reach the listener with the shared
                            // message text.
                            listener.onFail(errorMsg);
                        }

                    }
                });

        // A 10 second timeout with one attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    /**
     * Reads the chain's gas price from the explorer. It takes no arguments and adds no headers.
     */
    public void getGas(final RequestQueue requestQueue, final RequestListener<GasPriceData> listener) {

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chain-explorer.example/app/api1/mib/gasPrice",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            // A reply with resCode other than 200 gives onFail("invalid data")
                            // instead of a result.
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {
                                JSONObject jsonData = response.getJSONObject("data");
                                // Created before data is read. Because getJSONObject and the three
                                // getters throw on missing keys, onSuccess only ever receives an
                                // object with all three fields set.
                                GasPriceData data = new GasPriceData();
                                if (jsonData != null) {
                                    data.setJsonRpc(jsonData.getString("jsonrpc"));
                                    data.setID(jsonData.getInt("id"));
                                    // result is stored as the text the server sent; it is not
                                    // converted to a number here.
                                    data.setResult(jsonData.getString("result"));
                                }
                                if (listener != null) {
                                    listener.onSuccess(data);
                                }

                            }
                            else {
                                if (listener != null) { listener.onFail("invalid data"); }
                                return;
                            }
                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }

                        } catch (Exception e) {
                            // Catches runtime exceptions too, including one thrown from onSuccess,
                            // and forwards its message.
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                });

        // 30 seconds, sent once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    /**
     * Looks up the email and login id linked to a wallet address. The query string asks the server
     * for only those two fields, and the address goes into the path unencoded. An empty address
     * returns without a request or callback.
     */
    public void getUserInformation(final RequestQueue requestQueue, final RequestListener<UserInformationData> listener, String address) {
        if (TextUtils.isEmpty(address)) return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/users/wallet/" + address + "?fields[]=email&fields[]=login_id",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // A null reply returns silently. Parse failures below only print a stack
                        // trace, so the listener is called only on success or on a network-level
                        // error.
                        if (response == null) return;

                        try {
                            // If data is absent, or email or login_id is absent, getJSONObject or
                            // getString throws, and the caller receives no callback.
                            JSONObject jSonData = response.getJSONObject("data");

                                if (jSonData != null) {
                                    UserInformationData data = new UserInformationData();
                                    data.setEmail(jSonData.getString("email"));
                                    // The login_id value is stored through setID.
                                    data.setID(jSonData.getString("login_id"));

                                    if (listener != null) {
                                        listener.onSuccess(data);
                                    }
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                });

        // 10 seconds with one attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    // 블록어드레스 탐색 하기
    public void getBlockAddress(final RequestQueue requestQueue, final RequestListener<Integer> listener, String address) {
        // An empty address returns without a callback. address is appended to the path as is.
        if (TextUtils.isEmpty(address)) return;

        // Uses GET with no extra headers. The only result passed on is the integer parsed from
        // data.
        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/blacklists/" + address,
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) return;

                        try {
                            // Any resCode other than 200 ends without a callback, as do the parse
                            // failures caught below.
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {

                                // data is read as text and then parsed, so a JSON number 3 becomes
                                // "3" and then 3. A fractional value such as 1.5, or any
                                // non-numeric text, makes parseInt throw NumberFormatException,
                                // which the second catch only prints.
                                int result = Integer.parseInt(response.getString("data"));

                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                });

        // 30 seconds, sent once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    /**
     * Calls the same wallet lookup URL as getUserInformation but reads no fields from it. When
     * data is an object, the listener gets onSuccess(null), so the call only signals that the
     * lookup returned data. A missing data key or a null reply produces no callback.
     */
    public void getUserDeviceInformation(final RequestQueue requestQueue, final RequestListener<String> listener, String address) {
        if (TextUtils.isEmpty(address)) return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.pool-service.example/api/v1/users/wallet/" + address + "?fields[]=email&fields[]=login_id",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) return;

                        try {
                            JSONObject jSonData = response.getJSONObject("data");

                            if (jSonData != null) {

                                if (listener != null) {
                                    // The listener's type is String, but the value passed is
                                    // always null; a caller must not dereference it.
                                    listener.onSuccess(null);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                });

        // 10 seconds with one attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }

    // 가입하기
    public void getNewSignUp(final RequestQueue requestQueue, final RequestListener<LoginSessionData> listener, String loginID, String email, String deviceToken, String walletAddress) {

        // Builds the JSON body from the four arguments. JSONObject.put removes the key when the
        // value is null, so a null argument is left out of the body instead of being sent as null.
        JSONObject object = new JSONObject();
        try {
            object.put("login_id", loginID);
            object.put("email", email);
            object.put("device_id", deviceToken);
            object.put("wallet_addr", walletAddress);
        } catch (Exception e) { e.printStackTrace(); }

        // Passing the JSONObject as the request body makes Volley send it as JSON with POST. No
        // Authorization is sent, because this call creates the session.
        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.pool-service.example/api/v1/usersRenew",
                object,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // A null reply returns without a callback.
                        if (response == null) return;

                        LoginSessionData sessionData = new LoginSessionData();


                        // All four session fields must be present. A failure calls onFail and
                        // returns, so onSuccess cannot follow. onSuccess itself runs outside the
                        // try, so an exception it throws is not turned into onFail.
                        try {
                            sessionData.setTokenType(response.getString("token_type"));
                            // expires_in is read with getInt, which also takes a numeric string.
                            sessionData.setExpiresIn(response.getInt("expires_in"));
                            sessionData.setAccessToken(response.getString("access_token"));
                            sessionData.setRefreshToken(response.getString("refresh_token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(sessionData);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // networkResponse is null for errors that had no HTTP reply, such as a
                        // timeout or no connection. The listener then gets a SignUpErrorData on
                        // which no setter was called.
                        final NetworkResponse response = error.networkResponse;

                        SignUpErrorData errors = new SignUpErrorData();

                        if (response != null && response.data != null) {
                            // new String(bytes) decodes with the platform default charset and
                            // ignores any charset the server declared.
                            String jsonError = new String(response.data);
                            try {
                                JSONObject object = new JSONObject(jsonError);
                                // If errors is absent, or the body is not JSON, the exception is
                                // only printed, and the listener still receives the
                                // SignUpErrorData with nothing set.
                                JSONObject jSonData = object.getJSONObject("errors");

                                if (jSonData != null) {// errors
                                    // A field is flagged only when its key is present and its text
                                    // is non-empty. For example, errors {"login_id":["taken"]}
                                    // gives the array's text from getString, which is non-empty,
                                    // so setErrorLoginID(true) is called.
                                    if (hasKey(jSonData, "login_id")) {
                                        errors.setErrorLoginID(!TextUtils.isEmpty(jSonData.getString("login_id")));
                                    }
                                    if (hasKey(jSonData, "email")) {
                                        errors.setErrorEmail(!TextUtils.isEmpty(jSonData.getString("email")));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (listener != null) {
                            // Every failure of this call ends in the SignUpErrorData overload,
                            // whether or not the body could be read.
                            listener.onFail(errors);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                return headers;
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }

    /**
     * Registers with a password and its confirmation on the same path that getNewSignUp uses. The
     * differences are the body keys and the error object: failures here fill ResponseErrorData
     * codes instead of SignUpErrorData flags. A null argument is dropped from the body by put.
     */
    public void getSignUp(final RequestQueue requestQueue, final RequestListener<LoginSessionData> listener, String loginID, String email, String password, String passwordConfirmation, String deviceToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("login_id", loginID);
            object.put("email", email);
            object.put("password", password);
            object.put("password_confirmation", passwordConfirmation);
            object.put("device_id", deviceToken);
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.pool-service.example/api/v1/usersRenew",
                object,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // Unlike getNewSignUp, a null reply here does reach the listener, as "no
                        // response".
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        LoginSessionData sessionData = new LoginSessionData();

                        try {
                            sessionData.setTokenType(response.getString("token_type"));
                            sessionData.setExpiresIn(response.getInt("expires_in"));
                            sessionData.setAccessToken(response.getString("access_token"));
                            sessionData.setRefreshToken(response.getString("refresh_token"));

                            // Called inside the try, so an exception thrown by onSuccess is caught
                            // by the single catch and reported through onFail.
                            if (listener != null) {
                                listener.onSuccess(sessionData);
                            }
                        } catch (Exception e) { if (listener != null) { listener.onFail(e.getMessage()); } }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        final NetworkResponse response = error.networkResponse;

                        ResponseErrorData errorData = new ResponseErrorData();

                        // Without an HTTP body, for example after a timeout, the listener gets a
                        // ResponseErrorData with none of its codes set.
                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);
                            try {
                                JSONObject object = new JSONObject(jsonError);
                                JSONObject jSonData = object.getJSONObject("errors");
                                if (jSonData != null) {// errors
                                    // Only the presence of a key matters here: an errors entry for
                                    // login_id sets the sign-up id code to -100 even when its
                                    // value is empty, whereas getNewSignUp also checks the text.
                                    if (hasKey(jSonData, "login_id")) {
                                        errorData.setErrorCodeSignUpID(-100);
                                    }
                                    if (hasKey(jSonData, "email")) {
                                        errorData.setErrorCodeSignUpEmail(-100);
                                    }
                                }

                            } catch (JSONException e) {
                                // Only JSONException is caught. A body that is not JSON, or that
                                // lacks errors, still leads to onFail with whatever was set before
                                // the failure.
                                e.printStackTrace();
                            }
                        }

                        if (listener != null) {
                            // Every error path ends here with the ResponseErrorData overload.
                            listener.onFail(errorData);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                return headers;
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }

    /**
     * Opens a session with a login id, password and device id. The success reply carries the same
     * four token fields as the sign-up calls, and a null argument is dropped from the body by put.
     */
    public void getLogin(final RequestQueue requestQueue, final RequestListener<LoginSessionData> listener, String loginID, String password, String deviceToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("login_id", loginID);
            object.put("password", password);
            object.put("device_id", deviceToken);
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.pool-service.example/api/v1/sessionsRenew",
                object,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Filled inside the try. onSuccess is also inside it, so an exception from
                        // the caller becomes onFail.
                        LoginSessionData sessionData = new LoginSessionData();

                        try {
                            sessionData.setTokenType(response.getString("token_type"));
                            sessionData.setExpiresIn(response.getInt("expires_in"));
                            sessionData.setAccessToken(response.getString("access_token"));
                            sessionData.setRefreshToken(response.getString("refresh_token"));

                            if (listener != null) {
                                listener.onSuccess(sessionData);
                            }
                        } catch (Exception e) { if (listener != null) { listener.onFail(e.getMessage()); } }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        final NetworkResponse response = error.networkResponse;

                        ResponseErrorData errorData = new ResponseErrorData();


                        // With no HTTP body, the ResponseErrorData is passed on with no field set.
                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);
                            try {
                                JSONObject object = new JSONObject(jsonError);

                                // error and message are both required. If the body is not JSON or
                                // lacks error, the JSONException branch sets message to "server
                                // error". If error is present but message is missing, error stays
                                // set and message becomes "server error".
                                errorData.setError(object.getString("error"));

                                errorData.setMessage(object.getString("message"));

                                // Exact, case-sensitive comparison. Only the text "Too Many
                                // Attempts." sets error number -100; any other message leaves it
                                // unset.
                                if (errorData.getMessage().equals("Too Many Attempts.")) {
                                    errorData.setErrorNumber(-100);
                                }
                            }
                            catch (JSONException jsonException) {
                                errorData.setMessage("server error");
                            }

                        }

                        if (listener != null) {
                            // Called on every error, with whatever fields the body allowed to be
                            // filled.
                            listener.onFail(errorData);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                return headers;
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);
    }

    // 지갑 주소로 로그인
    public void getNewLogin(final RequestQueue requestQueue, final RequestListener<LoginSessionData> listener, String loginID, String walletAddress, String deviceToken) {

        // Uses the same session path as getLogin but sends wallet_addr in place of a password. A
        // null argument is dropped from the body by put.
        JSONObject object = new JSONObject();
        try {
            object.put("login_id", loginID);
            object.put("wallet_addr", walletAddress);
            object.put("device_id", deviceToken);
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.pool-service.example/api/v1/sessionsRenew",
                object,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // A null reply returns silently, as in getNewSignUp.
                        if (response == null) return;

                        LoginSessionData sessionData = new LoginSessionData();


                        // The four token fields are read before any callback. A failure returns
                        // after onFail, and onSuccess runs outside the try.
                        try {
                            sessionData.setTokenType(response.getString("token_type"));
                            sessionData.setExpiresIn(response.getInt("expires_in"));
                            sessionData.setAccessToken(response.getString("access_token"));
                            sessionData.setRefreshToken(response.getString("refresh_token"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(sessionData);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        final NetworkResponse response = error.networkResponse;

                        ResponseErrorData errorData = new ResponseErrorData();

                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);
                            try {
                                // Parsed the same way as in getLogin, with the same "server error"
                                // fallback and the same -100 code for the rate-limit message.
                                JSONObject object = new JSONObject(jsonError);

                                errorData.setError(object.getString("error"));

                                errorData.setMessage(object.getString("message"));

                                if (errorData.getMessage().equals("Too Many Attempts.")) {
                                    errorData.setErrorNumber(-100);
                                }

                            }
                            catch (JSONException jsonException) {
                                errorData.setMessage("server error");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (listener != null) {
                            listener.onFail(errorData);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                return headers;
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);
    }


    /**
     * Sends DELETE to the user path with the given Authorization value and passes the raw reply
     * object to onSuccess. authorization is not checked, so whatever string is passed, including
     * an empty one, is put into the header.
     */
    public void getLogout(final RequestQueue requestQueue, final RequestListener<Object> listener, String authorization) {

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.DELETE,
                "https://api.pool-service.example/api/v1/usersRenew",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        if (listener != null) {
                            // The listener is typed Object, so the whole JSONObject is passed on
                            // unchanged and no field is read from it.
                            listener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // Unlike the other error listeners, this passes
                            // VolleyError.getMessage() straight through. That value is null when
                            // the error was created without a message, for example a plain
                            // TimeoutError.
                            listener.onFail(error.getMessage());
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", authorization);

                return headers;
            }
        };

        // 50 seconds, sent once.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }


    /**
     * Posts login_id and email, then returns result.login_id and result.email from the reply as
     * text. A null argument is dropped from the body by put.
     */
    public void getIDandPasswordCheck(final RequestQueue requestQueue, final RequestListener<IdPasswordCheckData> listener, String id, String email) {
        JSONObject object = new JSONObject();
        try {
            object.put("login_id", id);
            object.put("email", email);
        } catch (Exception e) { e.printStackTrace(); }

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.pool-service.example/api/v1/users/check-email-and-login-id",
                object,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        // A null reply returns without a callback.
                        if (response == null) return;

                        IdPasswordCheckData idPasswordCheck = new IdPasswordCheckData();


                        try {
                            // If result is missing or a field is absent, the listener gets onFail.
                            JSONObject result = response.getJSONObject("result");
                            if (result != null) {
                                idPasswordCheck.setLoginID(result.getString("login_id"));
                                idPasswordCheck.setEmail(result.getString("email"));
                            }


                            // Inside the try, so an exception from onSuccess is printed and then
                            // reported through onFail.
                            if (listener != null) {
                                listener.onSuccess(idPasswordCheck);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        final NetworkResponse response = error.networkResponse;

                        ResponseErrorData errorData = new ResponseErrorData();

                        // The error body is handled as in getLogin: error and message are copied,
                        // "server error" is set when the body cannot be read as expected, and -100
                        // is set for the rate-limit message.
                        if (response != null && response.data != null) {
                            String jsonError = new String(response.data);
                            try {
                                JSONObject object = new JSONObject(jsonError);

                                errorData.setError(object.getString("error"));

                                errorData.setMessage(object.getString("message"));

                                if (errorData.getMessage().equals("Too Many Attempts.")) {
                                    errorData.setErrorNumber(-100);
                                }
                            }
                            catch (JSONException jsonException) {
                                errorData.setMessage("server error");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (listener != null) {
                            // Every error path reaches this overload, with default fields when
                            // there was no HTTP body.
                            listener.onFail(errorData);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");

                return headers;
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);
        requestQueue.add(strReq);

    }


    /**
     * Posts the address in a one-element params array and returns data.value_info as text in
     * SendValueData. An empty address returns without a request or callback.
     */
    public void getSendValue(final RequestQueue requestQueue, final RequestListener<SendValueData> listener, final String address) {
        if (TextUtils.isEmpty(address))
            return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chain-explorer.example/app/api2/mib/getSendValue",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            int resCode = response.getInt("resCode");
                            // Any resCode other than 200 goes to onFail("no response").
                            if (resCode == 200) {
                                // Created before data is read. A missing data or value_info
                                // throws, so onSuccess always gets an object with its value set.
                                SendValueData data = new SendValueData();

                                JSONObject jsonData = response.getJSONObject("data");
                                if (jsonData != null) {
                                    data.setValueInfo(jsonData.getString("value_info"));
                                }

                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            }
                            else {
                                if (listener != null) {
                                    listener.onFail("no response");
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            // Only JSONException reaches onFail here. An exception from onSuccess
                            // propagates out of the listener.
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // For an address A the body is {"params":["A"]}. The address is inserted without
                // escaping, so it must not contain quotes or backslashes.
                String body = "{\"params\":" +
                        "[" + "\"" + address + "\"" +
                        "]" +
                        "}";

                return body.getBytes();
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    /**
     * The same as getSendValue except for the explorer path. The result is also delivered as
     * SendValueData, built from data.value_info.
     */
    public void getReceiveValue(final RequestQueue requestQueue, final RequestListener<SendValueData> listener, final String address) {
        if (TextUtils.isEmpty(address))
            return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chain-explorer.example/app/api2/mib/getReceiveValue",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            int resCode = response.getInt("resCode");
                            // Only resCode 200 leads to a result. Any other value gives onFail("no
                            // response").
                            if (resCode == 200) {
                                SendValueData data = new SendValueData();

                                JSONObject jsonData = response.getJSONObject("data");
                                if (jsonData != null) {
                                    data.setValueInfo(jsonData.getString("value_info"));
                                }

                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            }
                            else {
                                if (listener != null) {
                                    listener.onFail("no response");
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // For an address A the body is {"params":["A"]}. The value is inserted without
                // escaping, so it must not contain quotes or backslashes.
                String body = "{\"params\":" +
                        "[" + "\"" + address + "\"" +
                        "]" +
                        "}";

                return body.getBytes();
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);

    }


    // wallet 정보 받아오기
    public void getAddress(final RequestQueue requestQueue, final RequestListener<String> listener, final String address) {
        // An empty address returns without a request or callback. The body sends "1" and "25" in
        // the positions where getAddressTxs sends the page and "25".
        if (TextUtils.isEmpty(address))
            return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chain-explorer.example/app/api2/mib/getAddress",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {

                                JSONObject jsonData = response.getJSONObject("data");
                                // balance is passed on as the raw text from the server, with no
                                // unit conversion. A missing data or balance key throws and ends
                                // in onFail.
                                String balance = null;
                                if (jsonData != null) {
                                    balance = jsonData.getString("balance");
                                }

                                if (listener != null) {
                                    listener.onSuccess(balance);
                                }
                            }
                            else {
                                if (listener != null) {
                                    listener.onFail("no response");
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // For an address A the body is {"params":["A","1","25"]}. The address is inserted
                // without escaping, so it must not contain quotes or backslashes.
                String body = "{\"params\":" +
                        "[" + "\"" + address + "\"" +
                        "," +
                        "\"1\"" +
                        "," +
                        "\"" + "25" + "\"" +
                        "]" +
                        "}";

                return body.getBytes();
            }
        };

        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    // nonce 정보 받아오기
    public void getNonce(final RequestQueue requestQueue, final RequestListener<NonceData> listener, final String address) {
        // An empty address returns without a request or callback. Otherwise the address is
        // appended to the path unencoded and sent with GET.
        if (TextUtils.isEmpty(address))
            return;

        // The empty anonymous subclass overrides nothing, so only Volley's default headers are
        // sent.
        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chain-explorer.example/app/api1/mib/nonce/" + address,
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {

                                JSONObject jsonData = response.getJSONObject("data");
                                // Filled only from data. All three nonces are read with getInt, so
                                // a missing key or a non-numeric value ends in onFail, and no
                                // partial NonceData is delivered.
                                NonceData data = new NonceData();

                                if (jsonData != null) {
                                    data.setAddressNonce(jsonData.getInt("address_nonce"));
                                    data.setTxpoolNonce(jsonData.getInt("txpool_nonce"));
                                    data.setTotalNonce(jsonData.getInt("total_nonce"));

                                }

                                if (listener != null) {
                                    listener.onSuccess(data);
                                }
                            }
                            else {
                                if (listener != null) {
                                    listener.onFail("no response");
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
        };

        // 30 seconds with one attempt.
        int socketTimeout = 30000; // 30 seconds. You can change it
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    /**
     * Submits a signed transaction string to the explorer. The result text goes to onSuccess, and
     * the node's error message goes to onFail. An empty string returns without a request or
     * callback.
     */
    public void sendRawTransaction(final RequestQueue requestQueue, final RequestListener<String> listener, final String rawTransaction) {
        if (TextUtils.isEmpty(rawTransaction))
            return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.chain-explorer.example/app/api1/mib/sendRawTransaction",
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        // Logs the whole reply, including any error object, before it is parsed.
                        MibLog.d("********** sendRawTransaction response = " + response);

                        try {
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {

                                JSONObject jsonData = response.getJSONObject("data");
                                String data = null;
                                if (jsonData != null) {
                                    // An error object inside data takes priority: its message goes
                                    // to onFail and result is not read. hasKey is used here
                                    // because getJSONObject would throw if the error key were
                                    // missing.
                                    if (hasKey(jsonData, "error")) {
                                        JSONObject errorObject = jsonData.getJSONObject("error");
                                        if (errorObject != null) {
                                            data = errorObject.getString("message");

                                            // listener
                                            if (listener != null) {
                                                listener.onFail(data);
                                            }

                                            return;
                                        }
                                    }
                                    else {
                                        // Without an error key, result is required. Empty text is
                                        // treated as a failure and gives "no response".
                                        data = jsonData.getString("result");

                                        if (!TextUtils.isEmpty(data)) {
                                            if (listener != null) {
                                                listener.onSuccess(data);
                                            }
                                        }
                                        else {
                                            if (listener != null) {
                                                listener.onFail("no response");
                                                return;
                                            }
                                        }
                                    }
                                }

                            }
                            else {
                                // Any resCode other than 200 is reported as "no response", the
                                // same text used for an empty result.
                                if (listener != null) {
                                    listener.onFail("no response");
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            // Only JSONException reaches onFail here, for example when error holds
                            // no message or data has no result.
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // For a raw transaction T the body is {"params":["T"]}. T is inserted without
                // escaping, so it must not contain quotes or backslashes.
                String body = "{\"params\":" +
                        "[" + "\"" + rawTransaction + "\"" +

                        "]" +
                        "}";

                return body.getBytes();
            }
        };

        // 50 seconds with one attempt, so a submission that times out is not sent again by Volley.
        int socketTimeout = 50000; // 50 seconds. You can change it
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    // getSendBalance
    public void getSendBalance(final RequestQueue requestQueue, final RequestListener<String> listener, final String fromAddress) {
        // Reads data.balance for fromAddress with a GET on the explorer's balance path. An empty
        // address returns without a request or callback.
        if (TextUtils.isEmpty(fromAddress))
            return;

        JsonObjectRequest strReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.chain-explorer.example/app/api1/mib/balance/" + fromAddress,
                null,
                new Response.Listener < JSONObject >() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseResponse(jsonObject);
                    }

                    private void parseResponse(final JSONObject response) {
                        if (response == null) {
                            if (listener != null) { listener.onFail("no response"); }
                            return;
                        }

                        try {
                            int resCode = response.getInt("resCode");
                            if (resCode == 200) {

                                // getJSONObject and getString throw on missing keys, so onSuccess
                                // receives the balance text, and a malformed reply goes to onFail.
                                JSONObject jsonData = response.getJSONObject("data");
                                String balance = null;
                                if (jsonData != null) {
                                    balance = jsonData.getString("balance");
                                }

                                if (listener != null) {
                                    listener.onSuccess(balance);
                                }
                            }
                            else {
                                if (listener != null) {
                                    listener.onFail("no response");
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            if (listener != null) { listener.onFail(e.getMessage()); }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            String errorMsg = null;
                            if (error instanceof NetworkError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ServerError) {
                                errorMsg = "The server could not be found. Please try again after some time!!";
                            } else if (error instanceof AuthFailureError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof ParseError) {
                                errorMsg = "Parsing error! Please try again after some time!!";
                            } else if (error instanceof NoConnectionError) {
                                errorMsg = "Cannot connect to Internet...Please check your connection!";
                            } else if (error instanceof TimeoutError) {
                                errorMsg = "Connection TimeOut! Please check your internet connection.";
                            }

                            listener.onFail(errorMsg);
                        }

                    }
                }) {
        };

        // 50 seconds with one attempt.
        int socketTimeout = 50000; // 50 seconds. You can change it
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //add the request to the Queue
        requestQueue.add(strReq);

    }

    /**
     * Callback contract shared by every call here. Which onFail overload fires depends on the
     * call: getNewSignUp's error listener uses SignUpErrorData; the error listeners of getSignUp,
     * getLogin, getNewLogin and getIDandPasswordCheck use ResponseErrorData; all other failures
     * use a String. Some paths end with no callback at all.
     */
    public interface RequestListener <T> extends Serializable {
        void onSuccess(T data);
        /**
         * Receives parser messages, "no response", "invalid data" or one of the network texts. The
         * value can be null when a VolleyError type has no mapped message.
         */
        void onFail(final String errorMsg);
        /**
         * Receives the error code and message filled from an HTTP error body. Its fields stay at
         * their defaults when there was no body.
         */
        void onFail(final ResponseErrorData errorData);

        /**
         * Used only by getNewSignUp, which reports login id and email problems as flags.
         */
        void onFail(final SignUpErrorData errorData);
    }

}
