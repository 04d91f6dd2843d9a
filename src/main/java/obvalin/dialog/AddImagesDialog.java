/*
 * Shows a full-screen, dimmed image pager with a back button and a position counter in its header.
 * Builder collects the activity, title, start position, image paths and captions. build() then
 * fills in a default title and calls init(), which creates the Dialog and wires a ViewPager to
 * ViewAddedImagesAdapter. The pager's page listener keeps currentItem and the counter in step with
 * the page shown. show() only works once build() has created the dialog, and after dismiss()
 * clears it the same object cannot be shown again.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import obvalin.adapter.ViewAddedImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class AddImagesDialog {

	private static final String TAG = AddImagesDialog.class.getSimpleName();

	private Dialog mDialog;
	private String title;
	private int purpose;
	private Activity activity;
	private Bundle backpack;
	private RelativeLayout rlActionBar;
	private TextView tvTitle;
	private Listener listener;
	/**
	 * Starts as an empty list so the counter can be built even when images() is never called.
	 */
	private ArrayList<String> imagesList = new ArrayList<>();
	private ArrayList<String> captionList;

	/**
	 * Zero-based page index. The Builder sets it as the starting page, and it is then updated on
	 * every page change.
	 */
	private int currentItem;

	/* ########### LISTENER INTERFACE ########### */

	private interface Listener {
		void onBackPressed(int purpose, Bundle backpack);
	}

	/* ########### PRIVATE METHODS ########### */

	// Initialise the dialog with attributes
	private AddImagesDialog init() {
		// Any failure here is only logged and this object is still returned, so mDialog may stay
		// null and show() will then do nothing.
		try {
			final int theme = android.R.style.Theme_Translucent_NoTitleBar;
			mDialog = new Dialog(activity, theme);

			mDialog.setContentView(R.layout.dialog_tkn_view_images);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
			// Dims what lies behind the dialog by 60 percent. The FLAG_DIM_BEHIND flag added below
			// is what applies it.
			layoutParams.dimAmount = 0.6f;
			dialogWindow.getAttributes().windowAnimations = R.style.CustomDialogStyle;
			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialog.setCancelable(true);

			tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
			tvTitle.setText(title);

			rlActionBar = (RelativeLayout) mDialog.findViewById(R.id.rlActionBar);

			mDialog.findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});


			// Overwrites the title set just above with the position counter.
			inflateIndicators(currentItem);

			ViewPager vpImages = (ViewPager) mDialog.findViewById(R.id.vpImages);

			vpImages.setAdapter(new ViewAddedImagesAdapter(activity, imagesList,captionList));
			vpImages.setCurrentItem(currentItem);

			vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrolled(int i, float v, int i2) {}

				public void onPageSelected(int i) {
					inflateIndicators(i);
					currentItem = i;
				}

				public void onPageScrollStateChanged(int i) {}
			});

		} catch (Exception e) {
			Log.e(TAG, "init(): " + e);
		}
		return this;
	}

	private void inflateIndicators(int currentItem) {
		if (activity != null) {
			// For example, page index 0 with 5 images gives "1 ", then the of_text string, then "
			// 5".
			String title = (currentItem + 1) + " " + Restring.getString(activity, R.string.of_text)
					+ " " + imagesList.size();
			tvTitle.setText(title);
		}
	}

	/* ########### PUBLIC METHODS ########### */

	// Call this method to show the dialog
	public void show() {
		if (activity != null && mDialog != null) {
			try {
				mDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// Call this method to dismiss the dialog
	private void dismiss() {
		// Sets mDialog to null after dismissing, so a later show() call is skipped.
		if (activity != null && mDialog != null) {
			if (mDialog.isShowing()) {
				try {
					mDialog.dismiss();
					mDialog = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * When not zoomed, each call toggles the header between shown and gone. When zoomed, the
	 * header is always hidden.
	 */
	public void setHeaderVisibility(boolean isZoomed){
		if(!isZoomed){
			rlActionBar.setVisibility(rlActionBar.getVisibility() == View.VISIBLE ?
					View.GONE : View.VISIBLE);
		}else{
			rlActionBar.setVisibility(isZoomed ? View.GONE : View.VISIBLE);
		}
	}

	/* ########### INNER CLASS ########### */

	public static class Builder {

		private AddImagesDialog viewImagesDialog;

		public Builder(Activity activity) {
			viewImagesDialog = new AddImagesDialog();
			viewImagesDialog.activity = activity;
			// The listener is picked up automatically only when the host implements it; listener()
			// can also set it.
			if (activity instanceof Listener) {
				viewImagesDialog.listener = (Listener) activity;
			}
		}

		public Builder(Fragment fragment) {
			viewImagesDialog = new AddImagesDialog();
			// getActivity() can return null for a detached fragment, in which case show() and the
			// title counter do nothing.
			viewImagesDialog.activity = fragment.getActivity();
			if (fragment instanceof Listener) {
				viewImagesDialog.listener = (Listener) fragment;
			}
		}

		// Method to set the title of the dialog
		public Builder title(String title) {
			viewImagesDialog.title = title;
			return this;
		}

		// Method to set the purpose of the dialog
		public Builder purpose(int purpose) {
			viewImagesDialog.purpose = purpose;
			return this;
		}

		// Method to set the position of the slider at dialog display
		public Builder position(int position) {
			viewImagesDialog.currentItem = position;
			return this;
		}

		// Method to set Listener
		public Builder listener(Listener listener) {
			viewImagesDialog.listener = listener;
			return this;
		}

		// Method to set the backpack bundle
		public Builder backpack(Bundle backpack) {
			viewImagesDialog.backpack = backpack;
			return this;
		}

		// Method to initialize the dialog
		public AddImagesDialog build() {
			// The default title comes from the view_images_text string and is passed, together
			// with any title already set, to Utils.assign.
			final String defaultTitle = Restring.getString(viewImagesDialog.activity, R.string.view_images_text);
			viewImagesDialog.title = Utils.assign(viewImagesDialog.title, defaultTitle);
			return viewImagesDialog.init();
		}

		public Builder images(ArrayList<String> imagesList) {
			viewImagesDialog.imagesList = imagesList;
			return this;
		}

		public Builder caption(ArrayList<String> imageListCaption) {
			viewImagesDialog.captionList = imageListCaption;
			return this;
		}
	}
}
