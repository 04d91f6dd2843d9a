/*
 * Shows the image named by the launching intent's "image" extra next to a caption box, and hands
 * the image and the trimmed caption back to the caller as a RESULT_OK result when the send button
 * is tapped. When the "required" extra is true, the send button starts hidden and the activity
 * watches the caption, showing the button only while the caption has non-blank text. Back closes
 * the screen without setting any result.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.structure.BaseActivity;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Utils;

public final class EditImageActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher {

    private final int iBack = R.id.llBack;
    private final int iSend = R.id.fabSend;

    private EditText etCaptions;
    private FloatingActionButton fabSend;
    private String image;
    private boolean isCaptionMandatory;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because getExtras() returns null when it has
        // none and the chained call would then throw.
        image = getIntent().getExtras().getString("image");
        isCaptionMandatory = getIntent().getExtras().getBoolean("required");
        setContentView(R.layout.activity_tkn_edit_image);
        final ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        etCaptions = (EditText) findViewById(R.id.etCaptions);
        etCaptions.setHint(Restring.getString(this, R.string.add_a_caption));
        final LinearLayout llBack = (LinearLayout) findViewById(iBack);
        fabSend = (FloatingActionButton) findViewById(iSend);
        PicassoUtils.loadRoundedImage(image, ivImage);
        // The text watcher is registered only in mandatory mode, so afterTextChanged drives the
        // button's visibility only then; otherwise the button stays visible and an empty caption
        // can be sent.
        if (isCaptionMandatory) {
            fabSend.hide();
            etCaptions.addTextChangedListener(this);
        }
        Utils.setOnClickListener(this, llBack, fabSend);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == iBack) {
            finish();

        } else if (id == iSend) {
            final Intent data = new Intent();
            Bundle extras = new Bundle();
            extras.putString("image", image);
            // The caption is trimmed before it is returned, so "  hi " comes back as "hi" and a
            // blank box comes back as "".
            extras.putString("captions", etCaptions.getText().toString().trim());
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty, so typing "   " keeps the button hidden.
        if (s.toString().trim().isEmpty()) {
            fabSend.hide();
        } else {
            fabSend.show();
        }
    }
}
