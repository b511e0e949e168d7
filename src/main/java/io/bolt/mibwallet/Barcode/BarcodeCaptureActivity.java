/*
 * Shows a live camera preview and decodes QR codes from its frames. The camera is opened in
 * onResume and released in onPause, and the drawing surface comes and goes through the
 * SurfaceHolder callbacks. The preview starts only once both exist, so whichever of onResume and
 * surfaceCreated runs second starts it. Each frame goes to onPreviewFrame, which reads the whole
 * frame as luminance. The found flag makes the first decoded text the only one returned.
 */
package io.bolt.mibwallet.Barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.bolt.mibwallet.Base.MibActivity;
import io.bolt.mibwallet.R;
import io.bolt.mibwallet.Utils.MibLog;

import java.io.IOException;

/**
 * Shows the camera preview and reads QR codes from its frames. The first text read is handed
 * back as the "Barcode" extra with result code 0; back closes it without a result.
 */
public class BarcodeCaptureActivity extends MibActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_BARCODE = "Barcode";

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder = null;
    private Camera camera = null;
    private boolean found = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mib_activity_barcode_capture);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.mib_activity_barcode_capture_surface_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If the camera is busy or refused, the failure is logged and the screen stays without
            // a preview; camera stays null, so surfaceCreated and onPause skip it.
            camera = Camera.open();
        } catch (RuntimeException e) {
            MibLog.e("camera = " + e.getMessage());
            return;
        }
        camera.setPreviewCallback(this);
        // The surface may already be in place from surfaceCreated, in which case it is bound now.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a released
            // camera. Nulling the field keeps surfaceCreated from binding it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // This needs a live surface, which is why it runs only with a non-null surfaceHolder;
            // an IOException is logged and leaves the screen without a preview.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            MibLog.e("preview = " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps a later onResume from binding a destroyed surface.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive between a successful decode and finish, and found makes them
        // no-ops.
        if (found || data == null) return;

        // The source uses the first width*height bytes, the Y plane of the preview data, over the
        // full frame and unmirrored; a 640x480 preview gives 307200 luminance bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            found = true;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_BARCODE, result.getText());
            // Back also ends with code 0 but without data, so a caller tells a read apart by the
            // presence of the extra.
            setResult(0, intent);
            finish();
        } catch (ReaderException e) {
            // No code in this frame: the next one is tried.
        } finally {
            // The reader is reset after every attempt, hit or miss, so no state carries over to
            // the next frame.
            reader.reset();
        }
    }
}
