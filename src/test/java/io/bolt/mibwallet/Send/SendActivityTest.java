/*
 * Tests the send screen under Robolectric against a live chain. Each test imports a fresh wallet
 * as the login would, opens SendActivity, waits until the fee hint reads 0.000021, fills the form,
 * taps next and checks the toast, the screen's state or the balances on the chain. Balances are
 * read through MibManager on this class's own Volley queue, and awaitRequests watches the form
 * fragment's queue through reflection. The scanner test feeds the shadow camera NV21 frames built
 * by frameShowing, with a QR code drawn into the luminance plane, and hands the scanner's result
 * back to the send screen by hand.
 */
package io.bolt.mibwallet.Send;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.web3j.crypto.Credentials;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import io.bolt.mibwallet.AppRun;
import io.bolt.mibwallet.Barcode.BarcodeCaptureActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MibManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    /**
     * One MIB in base units, 10^18, matching the 18 decimal places the balances are written with.
     */
    private static final BigInteger MIB = BigInteger.TEN.pow(18);

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This queue is used only by balance(), so its requests do not mix with the form's own queue.
     */
    private final RequestQueue queue = Volley.newRequestQueue(app);

    @Test
    public void aFundedWalletSendsMibAndBothBalancesChangeByTheAmountAndFee() throws Exception {
        String wallet = importWallet();
        // The wallet is funded with 10 MIB.
        AppRun.transfer(AppRun.POOL, wallet, MIB.multiply(BigInteger.TEN));
        String recipient = newAddress();
        SendActivity send = openSendScreen();

        type(send, R.id.mib_fragment_send_address_edit_view, recipient);
        type(send, R.id.mib_fragment_send_payout_mount_edit_view, "1.5");
        // The total shown is the amount plus the default fee: 1.5 + 0.000021 = 1.500021.
        assertEquals("1.500021", text(send, R.id.mib_fragment_send_payout_send_amount_text_view));
        send.findViewById(R.id.mib_fragment_user_login_next_text_view).performClick();

        AppRun.waitUntil("the send to finish", send::isFinishing);
        assertEquals(app.getString(R.string.text_message_success_send), ShadowToast.getTextOfLatestToast());
        // The fee is 21000 gas at 10^9 per gas, which is 2.1 × 10^13 base units, or 0.000021 MIB.
        BigInteger fee = BigInteger.valueOf(21000).multiply(BigInteger.TEN.pow(9));
        // The sender keeps 10 − 1.5 = 8.5 MIB, written as 85/10 of a MIB, less the fee. The
        // recipient gains exactly 1.5 MIB.
        assertEquals(MIB.multiply(BigInteger.valueOf(85)).divide(BigInteger.TEN).subtract(fee), balance(wallet));
        assertEquals(MIB.multiply(BigInteger.valueOf(15)).divide(BigInteger.TEN), balance(recipient));
    }

    @Test
    public void aSendTheChainRefusesShowsItsMessageAndABadRecipientTheAddressError() throws Exception {
        String wallet = importWallet();
        SendActivity send = openSendScreen();
        View next = send.findViewById(R.id.mib_fragment_user_login_next_text_view);

        // Unfunded, with a fee of its own: 0.00042 MIB for 21000 gas is a gas price of 2*10^10.
        type(send, R.id.mib_fragment_send_address_edit_view, newAddress());
        type(send, R.id.mib_fragment_send_payout_mount_edit_view, "1");
        type(send, R.id.mib_fragment_send_payout_fee_edit_text, "0.00042");
        // The shown total adds the typed fee to the amount: 1 + 0.00042 = 1.00042.
        assertEquals("1.00042", text(send, R.id.mib_fragment_send_payout_send_amount_text_view));
        next.performClick();
        AppRun.waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("insufficient"));
        // The chain's figure counts 100000 gas at 2 × 10^10 per gas on top of the value: 10^18 + 2
        // × 10^15 = 1002000000000000000.
        assertEquals("insufficient funds for gas * price + value: address " + wallet + " have 0 want "
                + MIB.add(BigInteger.valueOf(100000).multiply(BigInteger.valueOf(20000000000L))),
                ShadowToast.getTextOfLatestToast());
        // After the refusal the next button stays disabled, and the address error stays hidden
        // because the address was valid.
        assertFalse(next.isEnabled());
        assertEquals(View.INVISIBLE, send.findViewById(R.id.mib_fragment_send_address_fail_text_view).getVisibility());

        // "0x1234" is not a valid address. The chain's message names common.Address, and the form
        // shows its address error.
        type(send, R.id.mib_fragment_send_address_edit_view, "0x1234");
        next.performClick();
        AppRun.waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("common.Address"));
        assertEquals(View.VISIBLE, send.findViewById(R.id.mib_fragment_send_address_fail_text_view).getVisibility());
        assertFalse(send.isFinishing());
    }

    @Test
    public void nextToTheOwnAddressClosesAndWithoutANetworkShowsTheNetworkDialog() throws Exception {
        String wallet = importWallet();
        SendActivity send = openSendScreen();
        // The wallet's own address as the recipient makes next close the screen.
        type(send, R.id.mib_fragment_send_address_edit_view, wallet);
        type(send, R.id.mib_fragment_send_payout_mount_edit_view, "1");
        send.findViewById(R.id.mib_fragment_user_login_next_text_view).performClick();
        assertTrue(send.isFinishing());

        SendActivity offline = openSendScreen();
        // With no active network, next shows the network dialog instead of sending, and the screen
        // stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(offline, R.id.mib_fragment_send_address_edit_view, newAddress());
        type(offline, R.id.mib_fragment_send_payout_mount_edit_view, "1");
        offline.findViewById(R.id.mib_fragment_user_login_next_text_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.text_error_message_disconnect_network),
                ((TextView) dialog.findViewById(R.id.mib_dialog_popup_message_text_view)).getText().toString());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void theScanIconAsksForTheCameraAndAQrCodeOfAnAddressLandsInTheRecipientField() throws Exception {
        importWallet();
        SendActivity send = openSendScreen();
        View scan = send.findViewById(R.id.mib_fragment_send_qr_code_scan_image_view);
        ShadowActivity shadowSend = shadowOf(send);

        // The camera is asked for; the user allows it and the scanner opens. Back closes it
        // without a result.
        scan.performClick();
        // The first tap only asks for the camera permission, and for nothing else.
        ShadowActivity.PermissionsRequest ask = shadowSend.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
        // The permission is granted in the environment before the result reaches the activity, so
        // the scanner can open the camera.
        AppRun.grantPermissions();
        send.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        BarcodeCaptureActivity scanner = startScanner(shadowSend);
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        // Backing out of the scanner gives no result intent, so the recipient field is left as it
        // was.
        assertNull(shadowOf(scanner).getResultIntent());

        // Allowed now: the icon opens the scanner at once, and the camera sees an address.
        scan.performClick();
        // peek leaves the request in place for startScanner to take. The intent is kept so the
        // result can be paired with it.
        Intent started = shadowSend.peekNextStartedActivityForResult().intent;
        scanner = startScanner(shadowSend);
        String address = newAddress();
        // The scanner's camera field is read through reflection so its preview callback can be
        // driven with built frames.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frameShowing(null, camera.getParameters().getPreviewSize()));
        // A plain white frame has no code, so the scanner keeps running.
        assertFalse(scanner.isFinishing()); // a frame with no code is skipped
        shadowOf(camera).invokePreviewCallback(frameShowing(address, camera.getParameters().getPreviewSize()));
        assertTrue(scanner.isFinishing());

        // The scanner's result is handed to the send screen by hand, and the scanned address must
        // land in the recipient field.
        shadowSend.receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(address, text(send, R.id.mib_fragment_send_address_edit_view));
    }

    @Test
    public void aTurnedScreenKeepsOneFormAndALoneDotAmountSendsNothing() throws Exception {
        importWallet();
        ActivityController<SendActivity> screen = Robolectric.buildActivity(SendActivity.class).setup();
        // The recreate rebuilds the activity. Only one send form may exist afterwards, or the
        // typing below would reach a form that is not shown.
        SendActivity send = screen.recreate().get();
        assertEquals(1, send.getSupportFragmentManager().getFragments().size());
        EditText fee = send.findViewById(R.id.mib_fragment_send_payout_fee_edit_text);
        AppRun.waitUntil("the fee hint", () -> "0.000021".equals(String.valueOf(fee.getHint())));

        type(send, R.id.mib_fragment_send_address_edit_view, newAddress());
        // A lone "." is typed as the amount. After the form's requests settle, the screen must
        // still be open.
        type(send, R.id.mib_fragment_send_payout_mount_edit_view, ".");
        send.findViewById(R.id.mib_fragment_user_login_next_text_view).performClick();
        awaitRequests(send);
        assertFalse(send.isFinishing());
    }

    @Test
    public void withoutTheNetworkGasPriceASendWithNoFeeAsksToCheckTheFee() throws Exception {
        // The screen opens before a wallet is stored, so its loading stops before the gas price.
        SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
        // The screen's loading requests must settle before the wallet is stored, so it never gets
        // the gas price.
        awaitRequests(send);
        importWallet();
        type(send, R.id.mib_fragment_send_address_edit_view, newAddress());
        type(send, R.id.mib_fragment_send_payout_mount_edit_view, "1");
        // Toasts are cleared so an earlier one cannot pass for the gas-check message.
        ShadowToast.reset();
        send.findViewById(R.id.mib_fragment_user_login_next_text_view).performClick();
        awaitRequests(send);
        assertEquals(app.getString(R.string.text_error_gas_value_check), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    // ---- the user's side ----

    private SendActivity openSendScreen() {
        SendActivity send = Robolectric.buildActivity(SendActivity.class).setup().get();
        EditText fee = send.findViewById(R.id.mib_fragment_send_payout_fee_edit_text);
        // The fee hint is awaited before the form is used.
        AppRun.waitUntil("the fee hint", () -> "0.000021".equals(String.valueOf(fee.getHint())));
        return send;
    }

    /** Turns the main looper until every request of the send form is answered. */
    private static void awaitRequests(SendActivity send) {
        // The form is the fragment in the send container. mCurrentRequests is its Volley queue's
        // set of requests in flight, polled until empty.
        Fragment form = send.getSupportFragmentManager().findFragmentById(R.id.mib_activity_send_container);
        Set<?> open = ReflectionHelpers.getField(ReflectionHelpers.getField(form, "requestQueue"), "mCurrentRequests");
        AppRun.waitUntil("the send form's answers", open::isEmpty);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BarcodeCaptureActivity startScanner(ShadowActivity from) {
        ShadowActivity.IntentForResult next = from.getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(SendActivity.BARCODE_READER_REQUEST_CODE, next.requestCode);
        return Robolectric.buildActivity(BarcodeCaptureActivity.class, next.intent).setup().get();
    }

    /** A preview frame (NV21: its Y plane first), white with the QR code of the text, if any, in its middle. */
    private static byte[] frameShowing(String text, Camera.Size size) throws Exception {
        // An NV21 frame holds a full-size Y plane of width × height bytes, then half that again
        // for colour, hence × 3 / 2.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // A null text gives a frame with no code, which the scanner must skip.
        if (text == null) return frame;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // The 200 × 200 code is centred. For example, a 640 × 480 preview gives left = 220 and top
        // = 140, so the preview must be at least 200 pixels on each side.
        int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Each dark module becomes a 0 luminance byte at row (top + y), column (left + x)
                // of the Y plane.
                if (qr.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        return frame;
    }

    // ---- a logged-in wallet, stored as the app's import login stores it, and the chain ----

    private String importWallet() throws Exception {
        Credentials wallet = AppRun.newWallet();
        // The password is random for each call, so no two tests share a login.
        AppRun.importLogin(wallet, "pw" + UUID.randomUUID().toString().substring(0, 12));
        return wallet.getAddress();
    }

    private static String newAddress() {
        // Twenty random bytes make an address with no transactions, so its balance starts at 0.
        byte[] bytes = new byte[20];
        new SecureRandom().nextBytes(bytes);
        // Numeric.toHexString gives the bytes as 40 hex digits after "0x".
        return Numeric.toHexString(bytes);
    }

    private BigInteger balance(String address) {
        AppRun.Answer<String> balance = new AppRun.Answer<>();
        // MibManager answers through the callback, and await blocks until that answer arrives.
        MibManager.getInstance().getSendBalance(queue, balance, address);
        // The balance comes back as a hex quantity and is decoded to base units.
        return Numeric.decodeQuantity(balance.await());
    }
}
