package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Purpose: Dialog with a message, the bulleted list of the mandatory fields still missing (grouped in sections)
 * and a single OK button
 */
public class TaskMandatoryFieldsDialog {
    private static final String TAG = TaskMandatoryFieldsDialog.class.getSimpleName();
    private Dialog mandatoryFieldsDialog;
    private Activity activity;
    private Listener listener;
    private String message, actionButton;
    private char itemBullet = '\u2022', subItemBullet = '-';
    private final ArrayList<Section> sections = new ArrayList<>();

    private TaskMandatoryFieldsDialog init() {
        try {
            mandatoryFieldsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            mandatoryFieldsDialog.setContentView(R.layout.dialog_tkn_confirmation);
            Window window = mandatoryFieldsDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.6f;
            mandatoryFieldsDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            mandatoryFieldsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mandatoryFieldsDialog.setCancelable(false);
            mandatoryFieldsDialog.setCanceledOnTouchOutside(false);
            mandatoryFieldsDialog.findViewById(R.id.tvTitle).setVisibility(View.GONE);
            mandatoryFieldsDialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            TextView tvMessage = mandatoryFieldsDialog.findViewById(R.id.tvMessage);
            tvMessage.setText(getListText());
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            Button btnAction = mandatoryFieldsDialog.findViewById(R.id.btnConfirm);
            btnAction.setText(actionButton);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mandatoryFieldsDialog.dismiss();
                    if (listener != null) listener.performPostAlertAction(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    // The message, then each section title with its items indented below; a tap on a section runs its click listener
    private CharSequence getListText() {
        SpannableStringBuilder text = new SpannableStringBuilder(Utils.fromHtml(message));
        for (final Section section : sections) {
            int start = text.length();
            text.append("\n\n").append(itemBullet).append(' ').append(section.title);
            for (String item : section.items) {
                text.append("\n    ").append(subItemBullet).append(' ').append(item);
            }
            if (section.clickListener != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        mandatoryFieldsDialog.dismiss();
                        section.clickListener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public void show() {
        if (activity != null && mandatoryFieldsDialog != null) {
            try {
                mandatoryFieldsDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class Section {
        private final String title;
        private final String[] items;
        private final View.OnClickListener clickListener;

        Section(String title, String[] items, View.OnClickListener clickListener) {
            this.title = title;
            this.items = items;
            this.clickListener = clickListener;
        }
    }

    public interface Listener {
        void performPostAlertAction(Bundle backpack);
    }

    public static class Builder {
        private TaskMandatoryFieldsDialog mandatoryFieldsDialog;

        public Builder(Activity activity) {
            mandatoryFieldsDialog = new TaskMandatoryFieldsDialog();
            mandatoryFieldsDialog.activity = activity;
            if (activity instanceof Listener) {
                mandatoryFieldsDialog.listener = (Listener) activity;
            }
        }

        public Builder listener(Listener listener) {
            mandatoryFieldsDialog.listener = listener;
            return this;
        }

        public Builder message(@NonNull String message) {
            mandatoryFieldsDialog.message = message;
            return this;
        }

        public Builder add(String sectionTitle, String[] items, View.OnClickListener clickListener) {
            mandatoryFieldsDialog.sections.add(new Section(sectionTitle, items, clickListener));
            return this;
        }

        public Builder itemBullet(char bullet) {
            mandatoryFieldsDialog.itemBullet = bullet;
            return this;
        }

        public Builder subItemBullet(char bullet) {
            mandatoryFieldsDialog.subItemBullet = bullet;
            return this;
        }

        public TaskMandatoryFieldsDialog build() {
            mandatoryFieldsDialog.message = Utils.assign(mandatoryFieldsDialog.message, getString(R.string.fields_mandatory_text));
            mandatoryFieldsDialog.actionButton = getString(R.string.ok_text);
            return mandatoryFieldsDialog.init();
        }

        private String getString(int resourceId) {
            return Restring.getString(mandatoryFieldsDialog.activity, resourceId);
        }
    }
}
