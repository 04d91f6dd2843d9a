/*
 * Shows a checklist field from a signup template as a collapsible list under a label. render
 * parses the checklist JSON, writes it straight back to the field's fleet data, and hands the
 * items and the field to the adapter. Tapping the header slides the list open or closed and turns
 * the arrow icon half a turn. The animations are built once in the constructor and reused on every
 * tap. getStatus returns null and reflect does nothing, so this view keeps no completion state of
 * its own.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateChecklistAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateChecklist implements View.OnClickListener, CustomField.Listener {
    private VerificationActivity activity;
    private View view;
    private TextView tvCustomFieldLabel;
    private CustomField customField;
    /**
     * The same list instance is serialized into fleet data and handed to the adapter.
     */
    private ArrayList<CustomFieldCheckListItem> checkListItems;

    private RecyclerView rvCheckList;
    private RelativeLayout rlCheckList;
    private ImageView ivCheckList;

    private Animation animationUp;
    private Animation animationDown;
    private RotateAnimation rotateAnimation;

    public SignupTemplateChecklist(Activity activity) {
        this.activity = (VerificationActivity) activity;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.layout_signup_template_checklist, null);
        rlCheckList = (RelativeLayout) view.findViewById(R.id.rlCheckList);
        ivCheckList = (ImageView) view.findViewById(R.id.ivChecklist);
        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        rvCheckList = (RecyclerView) view.findViewById(R.id.rvCheckList);
        setAnimations();
        Utils.setOnClickListener(this, rlCheckList);
    }

    private void setAnimations() {
        animationUp = AnimationUtils.loadAnimation(activity, R.anim.tkn_slide_up);
        animationDown = AnimationUtils.loadAnimation(activity, R.anim.tkn_slide_down);
        // To collapse, the list stays visible while it slides up and is set GONE only when this
        // animation ends. Expanding in onClick sets it VISIBLE before it slides down.
        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rvCheckList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A half turn about the icon's centre, over 250 ms, at constant speed.
        rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A RotateAnimation changes only how the view is drawn, not its rotation property.
                // So when it ends, the property is flipped between 0 and 180 to keep the arrow
                // where the animation left it, and the next tap turns it another half turn from
                // there.
                if (ivCheckList.getRotation() == 180) {
                    ivCheckList.setRotation(0);
                } else {
                    ivCheckList.setRotation(180);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public View render(CustomField instance) {
        this.customField = instance;
        this.customField.setListener(this);
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(instance.getLabelName(activity));

        // The span covers only the asterisk. For a label "Items", start is 5 and end is 6.
        if (customField.isMandatory()) {
            String mandatory = "*";
            int startColorIndex = str.length();
            str.append(mandatory);
            int endColorIndex = str.length();
            str.setSpan(new ForegroundColorSpan(Color.RED), startColorIndex, endColorIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(str);
        rvCheckList.setLayoutManager(new LinearLayoutManager(activity));
        setAdapter();
        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    private void setAdapter() {
        try {
            // A null result, which Gson gives for null input, skips both the save and the adapter.
            // Malformed JSON throws, and the parse-problem snackbar reports it.
            checkListItems = getChecklist(customField);
            if (checkListItems != null) {
                // Saving before the adapter exists means fleet data holds the parsed list even if
                // the user changes nothing.
                performSaveAction();
                SignupTemplateChecklistAdapter signupTemplateChecklistAdapter = new SignupTemplateChecklistAdapter(activity, checkListItems, customField);
                rvCheckList.setAdapter(signupTemplateChecklistAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, Restring.getString(activity, R.string.parse_problem), rlCheckList, 0);
        }
    }

    private void performSaveAction() {
        // The explicit list type makes Gson serialize every element as CustomFieldCheckListItem.
        String data = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        customField.setFleet_data(data);
    }

    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) throws Exception {
        Log.e("ContentValues", "CustomField: " + customField.toString());
        Log.e("ContentValues", "CustomField Data: " + customField.getData());
        // The source is fleet data when it is neither null nor empty, and data otherwise. For
        // example, if fleet data is "" and data holds a JSON array, the array in data is parsed.
        if (customField.getFleet_data() == null) {
            return new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
        } else {
            if (customField.getFleet_data().equalsIgnoreCase("")) {
                return new Gson().fromJson(customField.getData(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());
            } else {
                return new Gson().fromJson(customField.getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                }.getType());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlCheckList) {
            if (!Utils.isClickable()) {
                return;
            }
            // isShown is false when the list or any of its ancestors is hidden, so a tap then
            // takes the expand branch.
            if (rvCheckList.isShown()) {
                rvCheckList.startAnimation(animationUp);
            } else {
                rvCheckList.setVisibility(View.VISIBLE);
                rvCheckList.startAnimation(animationDown);
            }
            ivCheckList.startAnimation(rotateAnimation);
        }

    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public void reflect(CustomField instance) {

    }
}
