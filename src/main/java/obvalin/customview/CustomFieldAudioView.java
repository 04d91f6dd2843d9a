/*
 * Builds and runs the audio custom-field row of a task form, where the user records a clip with a
 * press-and-hold record control, plays it back with a seek bar and timer, or deletes it. When
 * render runs, the field's stored value is read as a JSON list of URLs, or as one raw string, and
 * either the player or the recorder panel is shown. After recording, the file is size-checked and
 * then either cached through the Realm store or uploaded and registered with the server through
 * updateCustomFields, with up to three retries on certain errors. Recorder, player and file path
 * are all keyed by the field label plus the task's job id, so render must run before any listener
 * fires. The shared CustomField instance has its fleet data and data rewritten as the audio
 * changes, and addAudioItem's event reports upload state through getStatus.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.listener.OnAudioListener;
import obvalin.listener.OnRecordListener;
import obvalin.location.LocationUtils;
import obvalin.model.AddAudioItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.plugin.AudioPlayer;
import obvalin.plugin.AudioRecorder;
import obvalin.plugin.RecordButton;
import obvalin.plugin.RecordView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Utils;

public class CustomFieldAudioView implements CustomField.Listener {

	private final String TAG = CustomFieldAudioView.class.getName();
	private final Activity mActivity;
	private View view;
	private LinearLayout llParentLayout;
	private RelativeLayout rlAudioRecorder;
	private RelativeLayout rlAudioPlayer;
	private RelativeLayout rlAudioUploading;
	private RecordView mRecordView;
	private AudioRecorder mAudioRecorder;
	private Task mCurrentTask;
	private CustomField mInstance;
	/**
	 * Counts retries of apiUploadAudioField. It is reset to 0 on success, on caching and on final
	 * failure.
	 */
	private int checkCustomField = 0;
	private ImageView ivDeleteAudio;
	private ImageButton ibStartPlayer;
	/**
	 * Milliseconds at which playback resumes. A pause saves the position here and a reset sets it
	 * to 0.
	 */
	private int playerCurrentPosition = 0;
	private AudioPlayer mAudioPlayer;
	private SeekBar sbAudioProgress;
	private TextView tvAudioTimer;
	private RelativeLayout llAudio;
	private TextView tvRequired;
	private TextView tvCustomFieldLabel;
	/**
	 * Limit in KB, compared with Utils.getFileSizeinKB in isFileSizeValid.
	 */
	private static final int AUDIO_SIZE = 4500;
	/**
	 * Recreated on every render. It holds the chosen audio value and the event that getStatus
	 * returns.
	 */
	private AddAudioItem addAudioItem;
	private CustomViewListener customViewListener;
	/**
	 * True when the host is EditTaskActivity. It is passed to the required and editable checks,
	 * and init hides the delete icon when it is set.
	 */
	private boolean isEditTask = false;
	/**
	 * Drives the playback progress loop. Handler and runnable are kept so stopAudioPlayer and
	 * setAudioProgess can cancel the running loop.
	 */
	private Handler handler;
	private Runnable mRunnable;


	/**
	 * The listener must also be an Activity, or the cast throws. init must run before setDefault
	 * because setDefault touches the views that init looks up.
	 */
	public CustomFieldAudioView(CustomViewListener customViewListener) {
		this.mActivity = (Activity) customViewListener;
		this.mCurrentTask = customViewListener.getCurrentTask();
		this.customViewListener = customViewListener;
		if (customViewListener instanceof EditTaskActivity){
			isEditTask = true;
		}
		view = LayoutInflater.from(mActivity).inflate(R.layout.layout_tkn_custom_field_audio,null);
		init();
		setDefault();
	}

	/**
	 * Each handler first calls setCustomFieldPosition(mInstance), so the host knows which field
	 * the user is acting on.
	 */
	private void setListener(){

		mRecordView.setOnRecordListener(new OnRecordListener() {
			@Override
			public void onStart() {
				Log.e("RecordView", "onStart");
				customViewListener.setCustomFieldPosition(mInstance);
				startRecording();
				// Stops the host's other players after recording starts, so only one field makes
				// sound at a time.
				customViewListener.stopPlayer();
			}

			@Override
			public void onCancel() {
				Log.e("RecordView", "onCancel");
				customViewListener.setCustomFieldPosition(mInstance);
				// Passing false stops the recorder normally rather than releasing it, and the
				// recorder panel then stays in place for a new attempt.
				stopRecording(false);
				showRecorder();
			}

			@Override
			public void onFinish(long recordTime) {
				customViewListener.setCustomFieldPosition(mInstance);
				String time = getHumanTimeText(recordTime);
				Log.e("RecordView", "onFinish");
				Log.e("RecordTime", time);
				showPlayer();
				saveRecorder();
			}

			@Override
			public void onLessThanSecond() {
				customViewListener.setCustomFieldPosition(mInstance);
				Log.e("RecordView", "onLessThanSecond");
				// Passing true only releases the recorder, so a clip under a second is dropped and
				// nothing is uploaded.
				stopRecording(true);
				showRecorder();
			}
		});
		// Asks for confirmation before deleting. The negative action does nothing, so the audio is
		// kept.
		ivDeleteAudio.setOnClickListener(v -> {
            customViewListener.setCustomFieldPosition(mInstance);
            new OptionsDialog.Builder(mActivity)
                    .message(R.string.delete_this_audio_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            showRecorder();
                            deleteAudio();
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                        }
                    }).build().show();
        });

		ibStartPlayer.setOnClickListener(v -> {
            customViewListener.setCustomFieldPosition(mInstance);
            // The tag holds the drawable id of the icon now shown, and stopAudioPlayer sets it
            // from setDefault, so it has a value before any click. The pause icon means playback
            // is running, so this click pauses and keeps the position.
            if((int)ibStartPlayer.getTag() == R.drawable.ic_pause) {
                stopAudioPlayer(false);
            }else {
                customViewListener.stopPlayer();
                startAudioPlayer();
            }
        });

	}

	/**
	 * Order matters: the recorder is stopped so the clip is closed, the player is reset so it
	 * doesn't resume an older clip, and then the file is uploaded. With no network and no cache,
	 * the recording is stopped but never uploaded.
	 */
	private void saveRecorder(){
        if (!checkPermission()) {
            return;
        }
		if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(mActivity)){
			getAudioRecorder().stopRecording(getUniqueId());
			showRecorder();
			return;
		}
		getAudioRecorder().stopRecording(getUniqueId());
		stopAudioPlayer(true);
		uploadCustomFieldAudio(getAudioFilePath());
	}

	private void startRecording(){
        if (!checkPermission()) {
            return;
        }
		// The recorder gets the same label_jobid id that getAudioFilePath uses for the file name.
		getAudioRecorder().startRecording(getUniqueId());
	}

	private void stopRecording(boolean lessthanOneSecond){
        if (!checkPermission()) {
            return;
        }

        if (!lessthanOneSecond) {
			getAudioRecorder().stopRecording(getUniqueId());
		} else {
			getAudioRecorder().releaseMediaRecorder();
		}
	}

	private void startAudioPlayer(){
        if (!checkPermission()) {
            return;
        }
		Log.e(TAG,"Start Player");
		// The saved position, the field's fleet data and the local path are passed together, and
		// completion resets progress through stopAudioPlayer(true). Callbacks go through
		// runOnUiThread before they touch views.
		getAudioPlayer().startPlayAudio(playerCurrentPosition,mInstance.getFleet_data(), getAudioFilePath(), mp -> stopAudioPlayer(true),
				new OnAudioListener() {
					@Override
					public void onStartListener() {
						mActivity.runOnUiThread(() -> {
							// Shows the loading indicator in place of the play button until the
							// media player reports it has started.
							rlAudioUploading.setVisibility(View.VISIBLE);
							ibStartPlayer.setVisibility(View.GONE);
						});
					}

					@Override
					public void onMediaPlayerStarted() {
						mActivity.runOnUiThread(() -> {
							ibStartPlayer.setImageResource(R.drawable.ic_pause);
							ibStartPlayer.setTag(R.drawable.ic_pause);
							ibStartPlayer.setVisibility(View.VISIBLE);
							rlAudioUploading.setVisibility(View.GONE);
							// Progress tracking starts only once the player runs, because
							// setAudioProgess reads the duration as the seek bar maximum.
							setAudioProgess();
						});
					}

					@Override
					public void onStatusListener(boolean status) {
						// A false status is treated as a failed start, so the controls and
						// progress reset.
						if (!status) {
							mActivity.runOnUiThread(() -> stopAudioPlayer(true));
						}
					}
				});
	}

	/**
	 * Public so the host can stop this field's playback. A reset clears position, seek bar and
	 * timer, while a pause keeps the position: stopping at 75000 ms stores 75000 and the timer
	 * shows 01:15.
	 */
	public void stopAudioPlayer(boolean isResetProgress){
		Log.e(TAG,"Stop Player");
		rlAudioUploading.setVisibility(View.GONE);
		ibStartPlayer.setVisibility(View.VISIBLE);
		ibStartPlayer.setImageResource(R.drawable.ic_play);
		ibStartPlayer.setTag(R.drawable.ic_play);
		// Removing the callbacks ends the progress loop. Without this it would keep rewriting the
		// seek bar after playback stops.
		if (handler != null){
			handler.removeCallbacks(mRunnable);
		}
		getAudioPlayer().stopPlay();
		if (isResetProgress) {
			sbAudioProgress.setProgress(0);
			playerCurrentPosition = 0;
			tvAudioTimer.setText(R.string.initial_timer_state);
		} else {
			playerCurrentPosition = getAudioPlayer().getCurrentPosition();
			tvAudioTimer.setText(getHumanTimeText(playerCurrentPosition));
		}
	}

	@Override
	public View render(CustomField mInstance) {
		this.mInstance = mInstance;
        this.mInstance.setListener(this);
		setListener();
		// fleetData comes from Utils.assign over the field's fleet data and data.
		String fleetData = Utils.assign(mInstance.getFleet_data(), mInstance.getData());
		tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
		tvCustomFieldLabel.setText(mInstance.getLabelName(mActivity));
		tvRequired.setText(Restring.getString(mActivity, R.string.required));
		ArrayList<String> audioUrlList;
		try {
			audioUrlList = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {}.getType());
		} catch (Exception e) {
			audioUrlList = new ArrayList<>();
			audioUrlList.add(fleetData);
		}
		addAudioItem = new AddAudioItem();
		// Only the first URL is used, and it is written back into both fleet data and data.
		if (audioUrlList != null && !audioUrlList.isEmpty()) {
			addAudioItem.setaudio(audioUrlList.get(0));
			addAudioItem.setEvent(Constants.ActionEvent.NONE);
            mInstance.setFleet_data(addAudioItem.getaudio());
            mInstance.setData(addAudioItem.getaudio());
			showPlayer();
		}else{
            // Only fleet data is cleared here; data is left as it was.
            mInstance.setFleet_data("");
			showRecorder();
		}

		// When render runs on the UI thread, runOnUiThread applies showPlayer or showRecorder at
		// once, so these visibility checks see the panel just chosen. A read-only field keeps an
		// existing clip playable with the delete icon hidden but still taking space, and with no
		// clip the whole audio area is hidden.
		if (mCurrentTask.isEditable(mInstance,isEditTask)) {
			llAudio.setVisibility(View.VISIBLE);
			if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
				ivDeleteAudio.setVisibility(View.VISIBLE);
			}
		} else {
			if (rlAudioPlayer.getVisibility() == View.VISIBLE) {
				ivDeleteAudio.setVisibility(View.INVISIBLE);
			}else {
				llAudio.setVisibility(View.GONE);
			}
		}

		// Adds 16dp of bottom padding when the audio area is hidden.
		if (llAudio.getVisibility() == View.GONE) {
			llParentLayout.setPadding(0, 0, 0, Utils.dpToPx(mActivity, 16));
		}
		setListener();
		return view;
	}

	@Override
	public Object getView() {
		return this;
	}

	@Override
	public Constants.ActionEvent getStatus() {
		if(addAudioItem != null)
			return addAudioItem.getEvent();
		else
			return Constants.ActionEvent.NONE;
	}

	@Override
	public void reflect(CustomField mInstance) {
		this.mInstance = mInstance;
	}

	private void showPlayer(){
		mActivity.runOnUiThread(() -> {
            rlAudioPlayer.setVisibility(View.VISIBLE);
            rlAudioRecorder.setVisibility(View.GONE);
        });
	}

	private void showRecorder(){
		mActivity.runOnUiThread(() -> {
            rlAudioPlayer.setVisibility(View.GONE);
            rlAudioRecorder.setVisibility(View.VISIBLE);
        });
	}

	/**
	 * Linking the record button to the record view lets press gestures reach the OnRecordListener
	 * set in setListener. On the edit screen the delete icon starts hidden, and render may show it
	 * again for an editable field.
	 */
	private void init(){
		mRecordView = view.findViewById(R.id.record_view);
		rlAudioPlayer = view.findViewById(R.id.rlAudioPlayer);
		rlAudioRecorder = view.findViewById(R.id.rlAudioRecorder);
		RecordButton mRecordButton = view.findViewById(R.id.recordBtn);
		ivDeleteAudio = view.findViewById(R.id.ivDeleteAudio);
		ibStartPlayer = view.findViewById(R.id.ibStartPlayer);
		sbAudioProgress = view.findViewById(R.id.sbAudioProgress);
		tvAudioTimer = view.findViewById(R.id.tvAudioTimer);
		tvRequired = view.findViewById(R.id.tvRequired);
		rlAudioUploading = view.findViewById(R.id.rlAudioUpload);
		tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
		llAudio = view.findViewById(R.id.llAudio);
		llParentLayout = view.findViewById(R.id.llParentLayout);
		mRecordButton.setRecordView(mRecordView);
		if (isEditTask) {
			ivDeleteAudio.setVisibility(View.INVISIBLE);
		}
	}

	private void setDefault(){
		// Sets the play icon and its tag, which the play button's click handler reads.
		stopAudioPlayer(true);
		Utils.setVisibility(View.GONE,rlAudioUploading);
		Utils.setVisibility(View.VISIBLE,ibStartPlayer);
	}

	/**
	 * Without network or cache it returns before changing the field. The old value is captured
	 * first so it can be sent to identify the audio and restored if the request fails.
	 */
	private void deleteAudio() {
		if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(mActivity)){
			return;
		}
		AppManager.getInstance().logFirebaseEvent("delete_custom_field_audio");
		String fleetData = Utils.assign(mInstance.getFleet_data());
		// The field is cleared before the request so the required indicator updates at once.
		updateCustomField("");
		stopAudioPlayer(true);
		tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
		// In cache mode the delete is recorded in Realm and nothing is sent to the server.
		if (AppManager.getInstance().isCachingRequiredForTask(mActivity)){
			obvalin.utility.Log.e(TAG,"Delete"+fleetData+" "+mInstance.getLabel()+" "+mCurrentTask.getJob_id());
			RealmOperations.deleteAudio(mActivity, fleetData, mInstance, "delete", Utils.assign(mCurrentTask.getJob_id()), fleetData);
			RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
		}else {
			CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
			// The old value is passed to getParamsAccordingToLevel.
			paramsBuilder = mInstance.getParamsAccordingToLevel(paramsBuilder, fleetData);
			paramsBuilder.add("access_token", Dependencies.getAccessToken(mActivity))
					.add("job_id", mCurrentTask.getJob_id())
					.add("lat", LocationUtils.getLATITUDE(mActivity))
					.add("status", "delete")
					.add("lng", LocationUtils.getLONGITUDE(mActivity));

			RestClient.getApiInterface(mActivity).updateCustomFields(paramsBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(mActivity, true, true) {
				@Override
				public void success(CommonResponse commonResponse) {
					RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
					// The local copy is deleted only after the server confirms the delete.
					Utils.deleteFile(new File(getAudioFilePath()));
				}

				@Override
				public void failure(APIError error) {
					// If this status code calls for caching, the delete falls back to the Realm
					// path. Otherwise the old value and the player panel are restored.
					if ((AppManager.getInstance().isCachingRequiredForTask(mActivity, error.getStatusCode()))) {
						updateCustomField("");
						RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
						Log.e(TAG,"Delete"+fleetData+" "+mInstance.getLabel()+" "+mCurrentTask.getJob_id());
						RealmOperations.deleteAudio(mActivity, fleetData, mInstance, "delete", Utils.assign(mCurrentTask.getJob_id()), fleetData);
					} else {
						updateCustomField(fleetData);
						tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
						showPlayer();
						UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
						// When the server reports that the job was removed, the host is told
						// through onTaskDeleted.
						if (universalPojo != null && mActivity != null && universalPojo.isJobRemoved()) {
							customViewListener.onTaskDeleted(error.getMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Fleet data and data are always written together.
	 */
	private void updateCustomField(String fleetData){
		mInstance.setFleet_data(fleetData);
		mInstance.setData(fleetData);
	}

	/**
	 * For 125000 ms, minutes are 2 and seconds are 125 - 120 = 5, giving "02:05". Minutes are not
	 * capped, so 3600000 ms gives "60:00".
	 */
	private String getHumanTimeText(long milliseconds) {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(milliseconds),
				TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
	}

	private void uploadCustomFieldAudio(String audioFilePath){
		File mAudioFile = new File(audioFilePath);
		Log.e(TAG,"File Size :: "+Utils.getFileSizeinKB(mAudioFile));
		// A clip that is too large shows a snackbar and stays local; the field value is not
		// changed.
		if (!isFileSizeValid(mAudioFile)){
			startSnackbar();
			return;
		}
		// Delete is disabled while the upload runs, and every completion path turns it back on.
		ivDeleteAudio.setEnabled(false);
		AppManager.getInstance().logFirebaseEvent("add_custom_field_audio");
		rlAudioUploading.setVisibility(View.VISIBLE);
		ibStartPlayer.setVisibility(View.GONE);
		tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
		addAudioItem.setEvent(Constants.ActionEvent.UPLOADING);
		if (AppManager.getInstance().isCachingRequiredForTask(mActivity)) {
			cacheUploadAudioField(audioFilePath);
		}else {
			// The file is uploaded first, and the URL it returns is then sent to the server by
			// apiUploadAudioField. An upload error falls back to the cache when caching is now
			// required; otherwise the field is left unchanged and the controls are restored.
			AppManager.getInstance().updateImage(mActivity, audioFilePath, "task_images", new AWSUploadListener() {
				@Override
				public void onUploaded(String url) {
					apiUploadAudioField(url);
				}

				@Override
				public void onError(String error) {
					if (AppManager.getInstance().isCachingRequiredForTask(mActivity)) {
						cacheUploadAudioField(audioFilePath);
					} else {
						checkCustomField = 0;
						rlAudioUploading.setVisibility(View.GONE);
						ibStartPlayer.setVisibility(View.VISIBLE);
						ivDeleteAudio.setEnabled(true);
						Utils.snackBar(mActivity, Restring.getString(mActivity, R.string.failed_to_upload), 0);
						tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Called from onUploaded, so the argument holds the URL returned by the upload, and each retry
	 * sends the same value.
	 */
	private void apiUploadAudioField(final String audioFilePath) {
		CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
		// An empty value is passed to getParamsAccordingToLevel, unlike deleteAudio, which passes
		// the old value.
		paramsBuilder = mInstance.getParamsAccordingToLevel(paramsBuilder, "");
		paramsBuilder.add("access_token", Dependencies.getAccessToken(mActivity))
				.add("job_id", mCurrentTask.getJob_id())
				.add("lat", LocationUtils.getLATITUDE(mActivity))
				.add("custom_url", audioFilePath)
				.add("lng", LocationUtils.getLONGITUDE(mActivity));

		RestClient.getApiInterface(mActivity).updateCustomFields(paramsBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(mActivity, false, false) {
			@Override
			public void success(CommonResponse commonResponse) {
				checkCustomField = 0;
				// The field value and addAudioItem change only after the server accepts the URL.
				updateCustomField(audioFilePath);
				AppManager.getInstance().logFirebaseEvent("audio_successfully_uploaded");
				rlAudioUploading.setVisibility(View.GONE);
				ibStartPlayer.setVisibility(View.VISIBLE);
				addAudioItem.setaudio(audioFilePath);
				addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
				ivDeleteAudio.setEnabled(true);
				RealmOperations.updateTaskIfExist(mActivity, mCurrentTask);
				tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
			}

			@Override
			public void failure(APIError error) {
				if ((AppManager.getInstance().isCachingRequiredForTask(mActivity, error.getStatusCode()))) {
					cacheUploadAudioField(audioFilePath);
				} else {
					// Retry the request up to three times on request errors
					if (checkCustomField < 3 && (error.getStatusCode() == 900 || error.getStatusCode() == Codes.StatusCode.REQUEST_ERROR.getStatusCode())) {
						AppManager.getInstance().logFirebaseEvent("audio_upload_failed");
						// The counter goes 0 to 1, 1 to 2 and 2 to 3, then the check fails, so at
						// most four requests are sent. The return skips the job-removed check for
						// retried attempts.
						checkCustomField++;
						apiUploadAudioField(audioFilePath);
						return;
					} else {
						checkCustomField = 0;
						rlAudioUploading.setVisibility(View.GONE);
						ibStartPlayer.setVisibility(View.VISIBLE);
						ivDeleteAudio.setEnabled(true);
						Utils.snackBar(mActivity, Restring.getString(mActivity, R.string.failed_to_upload), 0);
						tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
					}
				}
				// This runs after both the cache branch and the final-failure branch.
				UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
				if (universalPojo != null && mActivity != null && universalPojo.isJobRemoved()) {
					customViewListener.onTaskDeleted(error.getMessage());
				}
			}
		});
	}

	/**
	 * Called with the local path from uploadCustomFieldAudio, or with the uploaded URL after an
	 * API failure. The event is set to SUCCESSFULLY_UPLOADED even though the audio is only stored
	 * in Realm as "audio_added".
	 */
	private void cacheUploadAudioField(String audioFilePath){
		mInstance.setNeedsUpdate(false);
		addAudioItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
		Log.e(TAG,"Insert"+audioFilePath+" "+mInstance.getLabel()+" "+mCurrentTask.getJob_id());
		checkCustomField = 0;
		updateCustomField(audioFilePath);
		RealmOperations.updateRealmDatabase(mActivity, mCurrentTask);
		RealmOperations.insertAudio(mActivity, mInstance, "audio_added", mCurrentTask.getJob_id(), audioFilePath, audioFilePath);
		rlAudioUploading.setVisibility(View.GONE);
		ibStartPlayer.setVisibility(View.VISIBLE);
		ivDeleteAudio.setEnabled(true);
		tvRequired.setVisibility(mCurrentTask.isShowRequired(mInstance,isEditTask)?View.VISIBLE:View.GONE);
	}

	private void startSnackbar() {
		// Anchored to the field's layout. The fixed 2000 ms duration replaces LENGTH_SHORT, and
		// the local variable view hides the field of the same name below.
		Snackbar mSnackbar = Snackbar.make(view, Restring.getString(mActivity, R.string.file_size_is_too_large), Snackbar.LENGTH_SHORT).setDuration(2000);
		View view = mSnackbar.getView();
		TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
		tv.setMaxLines(3);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// setTextAlignment exists only from API 17, so older devices rely on the gravity set
		// above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		tv.setTextAppearance(mActivity, R.style.CustomTextAppearance_Light);
		tv.setTextColor(ContextCompat.getColor(mActivity,R.color.white));
		view.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.snackbar_bg_color_error));
		mSnackbar.show();
	}

	private String getAudioFilePath() {
		// For label "voice" and job id 42 this gives the audio directory plus "/voice_42.mp3", so
		// each new recording for the field uses the same name.
		return Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + getUniqueId() + ".mp3" ;
	}

	private AudioRecorder getAudioRecorder() {
		// Created lazily and reused across recordings.
		if (mAudioRecorder == null) {
			mAudioRecorder = new AudioRecorder(mActivity);
		}
		return mAudioRecorder;
	}

	private boolean isFileSizeValid(File file) {
		// The limit is strict, so a file of exactly 4500 KB is rejected.
		return Utils.getFileSizeinKB(file) < AUDIO_SIZE;
	}

	/**
	 * Asks for storage and record-audio permissions. Callers stop at once when this returns false.
	 */
	private boolean checkPermission() {
		String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
		return AppManager.getInstance().askUserToGrantPermission(mActivity, permissionsRequired, null, Codes.Permission.READ_AUDIO_FILE);
	}

	private String getUniqueId(){
		// Reads mInstance, so it throws if called before render or reflect has set it.
		return mInstance.getLabel()+"_"+mCurrentTask.getJob_id();
	}

	public AudioPlayer getAudioPlayer() {
		// Created lazily and reset once on creation.
		if (mAudioPlayer == null) {
			mAudioPlayer = new AudioPlayer(mActivity);
			mAudioPlayer.reset();
		}
		return mAudioPlayer;
	}

	/**
	 * The seek bar maximum is set to the track duration. Any earlier loop is cancelled before a
	 * new handler starts one.
	 */
	private void setAudioProgess(){
		Log.e(TAG,"Duration :: "+getAudioPlayer().getDuration()+"");
		sbAudioProgress.setMax(getAudioPlayer().getDuration());
		if (handler != null && mRunnable != null) {
			handler.removeCallbacks(mRunnable);
		}
		handler = new Handler();
		// The runnable posts itself again to refresh the seek bar and timer until stopAudioPlayer
		// removes it.
		mRunnable = () -> {
            sbAudioProgress.setProgress(getAudioPlayer().getCurrentPosition());
            tvAudioTimer.setText(getHumanTimeText(getAudioPlayer().getCurrentPosition()));
            handler.postDelayed(mRunnable, 0);
        };

		handler.postDelayed(mRunnable, 0);
		sbAudioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. The loop's own setProgress calls report fromUser false, so
				// they don't move playback.
				if (fromUser) {
					getAudioPlayer().setCurrentPosition(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	@Override
    public View getItemView() {
        return view;
    }
}
