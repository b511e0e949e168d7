/*
 * Shows a dialog holding one remote image. onCreate initializes the Fresco image pipeline with the
 * dialog's context, inflates the event layout and points its SimpleDraweeView at a fixed image
 * URI, which Fresco then fetches and displays.
 */
package io.bolt.mibwallet.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import io.bolt.mibwallet.R;

public class EventCustomPopup extends Dialog {
    private Context context = null;
    private ImageView imageView = null;

    private OnFinishDialogListener listener = null;

    public EventCustomPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco has to be initialized before setContentView inflates the SimpleDraweeView.
        Fresco.initialize(context);
        setContentView(R.layout.layout_event_dialog);

        loadEventImage();
    }

    private void loadEventImage() {
        Uri imageUri = Uri.parse("https://cdn.wallet-app.example/img/noti/notice.png");
        SimpleDraweeView eventImageView = findViewById(R.id.event_dialog_event_image_view);
        eventImageView.setImageURI(imageUri);
    }

    public interface OnFinishDialogListener {
    }
}
