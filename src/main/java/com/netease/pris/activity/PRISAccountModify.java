/*
 * Lets the user edit a profile (avatar, nickname, gender, birthday, address, intro and up to five
 * labels) and sends any changes through the shared task manager. start puts the profile and an
 * optional avatar bitmap into the intent, initViews copies them into the views, and the views hold
 * the edited state until submitUserInfo writes them back into the same profile object. Saving,
 * from the header button or on closing, happens only when isModified finds a difference; it queues
 * an upload, and the registered listener matches that request id before finishing with the updated
 * profile. A new avatar comes from the gallery or the camera, passes through the crop screen, and
 * is decoded on a background thread before it replaces the shown bitmap.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.image.cropimage.CropImageUtils;
import com.netease.image.cropimage.NeteaseImageCropActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.dialog2.AddressPickerDialog;
import com.netease.pris.activity.dialog2.OnAddressSelectedListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.stat.EventTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, date-set and radio-change listener, so the view ids in onClick
 * decide every action on the screen.
 */
public class PRISAccountModify extends BaseFragmentActivity implements DatePickerDialog.OnDateSetListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String simpleName = PRISAccountModify.class.getSimpleName();

	UrlImageView iconImage;

	private TextView iconChangeText;

	private TextView headTextView;

	/**
	 * Path of the last cropped image; after a successful save it is returned to the caller under
	 * the "data" extra.
	 */
	String newAvatarPath;

	/**
	 * Bitmap on screen: first the one passed to start, then the cropped one. It is uploaded only
	 * when avatarChanged is set.
	 */
	Bitmap avatarBitmap;

	private EditText nicknameEdit;

	private TextView birthdayText;

	private View maleSelected;

	private View femaleSelected;

	/**
	 * Id of the pending profile upload, or -1 when none is pending; the listener ignores callbacks
	 * for any other id.
	 */
	int requestId = -1;

	/**
	 * Layout id of the gender loaded from the profile, or -1 when the profile gender is neither 0
	 * nor 1. In that case isModified does not treat a gender pick as a change.
	 */
	private int originalGenderId = -1;

	private EditText introEdit;

	/**
	 * Number of visible label rows, from 3 up to 5. It decides how many label fields are submitted
	 * and how far isModified checks for added labels.
	 */
	private int labelCount = 3;

	AppUserProfileInfo userInfo = null;

	private EditText[] labelEdits = new EditText[5];

	TextView addressText;

	/**
	 * Set only by handleCropResult; it makes isModified return true at once and makes
	 * submitUserInfo attach the bitmap.
	 */
	boolean avatarChanged = false;

	/**
	 * Background decoder for the cropped image, kept so onDestroy can interrupt it.
	 */
	private Thread loadThread = null;

	/**
	 * The two extra keys must match the ones initViews reads. The avatar bitmap travels as a
	 * parcelable inside the intent.
	 */
	public static void start(Activity context, AppUserProfileInfo info, Bitmap avatar) {
		Intent intent = new Intent(context, PRISAccountModify.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("extra_userinfo_value", info);
		bundle.putParcelable("data", avatar);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHomeEnabled(true);
		setContentView(R.layout.account_modify);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener before teardown so a late upload callback cannot reach views
		// that have been set to null.
		release();
		super.onDestroy();
		// A decode still running may post its UI runnable after this point, which is why that
		// runnable checks iconImage for null.
		if (loadThread != null) {
			try {
				loadThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadThread = null;
		}
	}

	/**
	 * An empty or null URL shows the bundled placeholder instead of loading anything.
	 */
	private void loadAvatar(String avatar) {
		if (!TextUtils.isEmpty(avatar)) {
			iconImage.setProperty(1, -1, -1, 1, 0);
			iconImage.setIconUrl(avatar);
		} else {
			iconImage.setImageResource(R.drawable.no_avatar);
		}
	}

	@Override
	protected void closeActivity() {
		// With unsaved changes the screen stays open behind a loading dialog, and the upload
		// listener finishes it. Otherwise it closes at once.
		if (this.isModified()) {
			showLoading(getString(R.string.update_userinfo_wait_dialot_message));
			submitUserInfo();
		} else {
			super.closeActivity();
		}
	}

	private void initViews() {
		// Registered before the extras are read and removed in release. The early finish below
		// still runs release through onDestroy.
		PrisTaskManager.getInstance().addListener(userInfoListener);

		Bundle extras = getIntent().getExtras();
		userInfo = extras.getParcelable("extra_userinfo_value");
		avatarBitmap = extras.getParcelable("data");
		// Without a profile there is nothing to edit. The activity finishes and skips all view
		// setup.
		if (userInfo == null) {
			finish();
			return;
		}

		setTitle(getString(R.string.homepage_user_edit));

		// The header text view becomes the save button. Its parent's right padding is adjusted so
		// the text lines up.
		headTextView = (TextView) findViewById(R.id.head_text_num);
		if (headTextView != null) {
			headTextView.setVisibility(View.VISIBLE);
			int padding = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
			headTextView.setPadding(padding, 0, padding, 0);
			headTextView.setText(getString(R.string.modity_save));
			headTextView.setOnClickListener(this);

			int rightPadding = getResources().getDimensionPixelSize(R.dimen.base_activity_head_linear_button_padding);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.head_linear_button);
			linearLayout.setPadding(0, 0, rightPadding, 0);
		}

		iconImage = (UrlImageView) findViewById(R.id.ui_userinfo_modify_icon_image);
		// A bitmap passed by the caller takes priority over loading the profile's avatar URL.
		if (avatarBitmap == null) {
			loadAvatar(userInfo.getAvatarDisplay());
		} else {
			iconImage.setImageBitmap(avatarBitmap);
		}
		iconChangeText = (TextView) findViewById(R.id.ui_userinfo_modify_icon_change);
		iconChangeText.setOnClickListener(this);

		nicknameEdit = (EditText) findViewById(R.id.ui_userinfo_modify_nickname);
		InputFilter[] nickNameFilters = new InputFilter[1];
		// The nickname is capped at 15 characters here. isModified separately rejects names
		// shorter than 2.
		nickNameFilters[0] = new InputFilter.LengthFilter(15);
		nicknameEdit.setFilters(nickNameFilters);
		nicknameEdit.setText(userInfo.getNickname());
		nicknameEdit.setSelection(0);

		maleSelected = findViewById(R.id.male_selected);
		femaleSelected = findViewById(R.id.female_selected);
		findViewById(R.id.male_layout).setOnClickListener(this);
		findViewById(R.id.female_layout).setOnClickListener(this);

		// gender: 1 = male, 0 = female
		switch (userInfo.getGender()) {
		// For any gender value other than 1 or 0, originalGenderId stays -1 and both markers keep
		// their layout visibility.
		case 1:
			originalGenderId = R.id.gender_male;
			maleSelected.setVisibility(View.VISIBLE);
			femaleSelected.setVisibility(View.INVISIBLE);
			break;
		case 0:
			originalGenderId = R.id.gender_female;
			maleSelected.setVisibility(View.INVISIBLE);
			femaleSelected.setVisibility(View.VISIBLE);
			break;
		}

		birthdayText = (TextView) findViewById(R.id.ui_account_info_birthday);
		birthdayText.setOnClickListener(this);
		// A birthday of 0 or less leaves the text empty. isModified compares it against "" in the
		// same case.
		if (userInfo.getBirthday() > 0L) {
			String date_birth = new SimpleDateFormat("yyyy-MM-dd").format((Long) userInfo.getBirthday());
			birthdayText.setText(date_birth);
		}

		addressText = (TextView) findViewById(R.id.ui_account_info_address);
		addressText.setOnClickListener(this);
		if (!TextUtils.isEmpty(userInfo.getAddress())) {
			addressText.setText(userInfo.getAddress());
		}

		introEdit = (EditText) findViewById(R.id.ui_userinfo_modify_intro);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(100);
		introEdit.setFilters(filters);
		introEdit.setText(userInfo.getIntro());

		labelEdits[0] = (EditText) findViewById(R.id.item_edit1);
		LinearLayout line2 = (LinearLayout) findViewById(R.id.ui_userinfo_modify_label2);
		labelEdits[1] = (EditText) line2.findViewById(R.id.item_edit);
		LinearLayout line3 = (LinearLayout) findViewById(R.id.ui_userinfo_modify_label3);
		labelEdits[2] = (EditText) line3.findViewById(R.id.item_edit);
		LinearLayout line4 = (LinearLayout) findViewById(R.id.ui_userinfo_modify_label4);
		labelEdits[3] = (EditText) line4.findViewById(R.id.item_edit);
		LinearLayout line5 = (LinearLayout) findViewById(R.id.ui_userinfo_modify_label5);
		labelEdits[4] = (EditText) line5.findViewById(R.id.item_edit);

		InputFilter[] labelFilters = new InputFilter[1];
		labelFilters[0] = new InputFilter.LengthFilter(14);

		// With 4 stored labels, row 4 is shown. With 5, rows 4 and 5 are shown and the add button
		// is hidden, since no more rows exist.
		String[] labels = userInfo.getLabels();
		if (labels != null) {
			int labelNumber = labels.length;
			if (labelNumber > 3) {
				if (labelNumber == 4) {
					labelCount = labelNumber;
					findViewById(R.id.modify_divider3).setVisibility(View.VISIBLE);
					findViewById(R.id.ui_userinfo_modify_label4).setVisibility(View.VISIBLE);
				} else if (labelNumber == 5) {
					labelCount = labelNumber;
					findViewById(R.id.modify_divider3).setVisibility(View.VISIBLE);
					findViewById(R.id.modify_divider4).setVisibility(View.VISIBLE);
					findViewById(R.id.ui_userinfo_modify_label4).setVisibility(View.VISIBLE);
					findViewById(R.id.ui_userinfo_modify_label5).setVisibility(View.VISIBLE);
					findViewById(R.id.label_add_layout).setVisibility(View.GONE);
				}
			}
			// Bounded by both lengths, so stored labels beyond the five fields are not shown.
			for (int i = 0; i < labelNumber && i < labelEdits.length; i++) {
				labelEdits[i].setText(labels[i]);
			}
		}
		// The 14-character limit goes on all five fields, hidden ones included, so rows revealed
		// later have the same limit.
		for (int i = 0; i < labelEdits.length; i++) {
			labelEdits[i].setFilters(labelFilters);
		}

		findViewById(R.id.label_add_layout).setOnClickListener(this);

	}

	private void release() {
		PrisTaskManager.getInstance().removeListener(userInfoListener);
		userInfoListener = null;
		userInfo = null;
		iconImage = null;
		iconChangeText = null;
		nicknameEdit = null;
		if (headTextView != null) {
			headTextView.setOnClickListener(null);
			headTextView = null;
		}
		introEdit = null;
		labelEdits[0] = null;
		labelEdits[1] = null;
		labelEdits[2] = null;
		labelEdits[3] = null;
		labelEdits[4] = null;
		labelEdits = null;
		avatarBitmap = null;
	}

	@Override
	public void onClick(View v) {
		// Gender is shown only by which marker is visible. submitUserInfo and isModified read that
		// visibility back instead of a stored value.
		switch (v.getId()) {
		case R.id.ui_userinfo_modify_icon_change:
			showAvatarPicker();
			EventTracker.trackPoint("", new String[0]);
			break;
		case R.id.male_layout:
			maleSelected.setVisibility(View.VISIBLE);
			femaleSelected.setVisibility(View.INVISIBLE);
			break;
		case R.id.female_layout:
			maleSelected.setVisibility(View.INVISIBLE);
			femaleSelected.setVisibility(View.VISIBLE);
			break;
		case R.id.ui_account_info_birthday:
			// The fragment receives the current birthday text so it can open on that date. The
			// chosen date returns through onDateSet.
			android.support.v4.app.DialogFragment birthdayFragment = new BirthdayPickerFragment();
			Bundle data = new Bundle();
			data.putString("bundle_birthday", birthdayText.getText().toString());
			birthdayFragment.setArguments(data);
			birthdayFragment.show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.ui_account_info_address:
			String province = null;
			String city = null;
			// 北京市,市辖区
			String[] addr = addressText.getText().toString().split(",");
			// The address text is stored as "province,city". Only a value that splits into exactly
			// two parts preselects the picker, so "A,B" gives province A and city B.
			if (null != addr && addr.length == 2) {
				province = addr[0];
				city = addr[1];
			}
			showAddressPicker(province, city);
			break;
		case R.id.label_add_layout:

			// Each tap reveals one more row, from 3 to 4 and then 4 to 5. At 5 the add button is
			// hidden, so labelCount never goes above 5.
			if (labelCount == 3) {
				labelCount++;
				findViewById(R.id.modify_divider3).setVisibility(View.VISIBLE);
				findViewById(R.id.ui_userinfo_modify_label4).setVisibility(View.VISIBLE);
			} else if (labelCount == 4) {
				labelCount++;
				findViewById(R.id.modify_divider4).setVisibility(View.VISIBLE);
				findViewById(R.id.ui_userinfo_modify_label5).setVisibility(View.VISIBLE);
				findViewById(R.id.label_add_layout).setVisibility(View.GONE);
			}
			EventTracker.trackPoint("", new String[0]);
			break;
		case R.id.head_text_num:
			// Unlike closeActivity, the save button does nothing when isModified reports no
			// change, and the screen stays open.
			if (this.isModified()) {
				showLoading(getString(R.string.update_userinfo_wait_dialot_message));
				submitUserInfo();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.gender_male:
			break;
		case R.id.gender_female:
			break;
		}
	}

	private void submitUserInfo() {
		// Writes the views back into userInfo itself. The listener later returns that same object
		// to the caller.
		userInfo.setNickname(nicknameEdit.getEditableText().toString());

		int genderId = -1;
		// If neither marker is visible, genderId stays -1 and the profile gender is left as it
		// was.
		if (femaleSelected.getVisibility() == View.VISIBLE) {
			genderId = R.id.gender_female;
		} else if (maleSelected.getVisibility() == View.VISIBLE) {
			genderId = R.id.gender_male;
		}
		if (genderId == R.id.gender_male) {
			userInfo.setGender(1);
		} else if (genderId == R.id.gender_female) {
			userInfo.setGender(0);
		}

		// An empty birthday text gives 0, so the profile birthday is cleared rather than kept.
		long birthday = getBirthdayMillis();
		userInfo.setBirthday(birthday);

		String address = addressText.getText().toString();
		// An empty address text leaves the existing profile address in place.
		if (!TextUtils.isEmpty(address)) {
			userInfo.setAddress(address);
		}

		userInfo.setIntro(introEdit.getEditableText().toString());

		// Takes exactly labelCount fields, blanks included. With 4 rows visible and row 4 empty,
		// the array is four entries long and the last is "".
		String[] labels = new String[labelCount];
		for (int i = 0; i < labelCount; i++) {
			labels[i] = labelEdits[i].getEditableText().toString();
		}
		userInfo.setLabels(labels);

		Bitmap newAvatarBitmap = null;
		// The avatar is sent only after a crop has replaced it; otherwise null is passed to the
		// upload.
		if (avatarChanged) {
			newAvatarBitmap = avatarBitmap;
		}
		// The returned id is what the listener compares against, so it must be stored before any
		// callback for it arrives.
		requestId = PrisTaskManager.getInstance().queueProfileUpload(userInfo, newAvatarBitmap, null);

	}

	private void showAvatarPicker() {
		ListDialog.showWithItems(this, R.string.setting_user_profile, R.array.icon_change, new ListDialogListener() {

			@Override
			public void onItemSelected(int selectNum) {
				// Item positions follow the order of the icon_change string array: 0 opens the
				// gallery and 1 opens the camera.
				switch (selectNum) {
				case 0:
					pickFromGallery();
					break;
				case 1:
					takePhoto();
					break;
				}
			}
		});
	}

	private ResultHandler userInfoListener = new ResultHandler() {

		@Override
		public void notifyPrompt(int reqId, final AppPromptInfo promptInfo) {
			// Clearing requestId first means a repeated callback for the same id does nothing.
			if (requestId == reqId) {
				requestId = -1;
				dismissLoading();
				final Intent intent = new Intent();
				intent.putExtra("extra_userinfo_value", userInfo);
				// The caller gets the cropped file path only when a crop happened; the updated
				// profile is always included.
				if (newAvatarPath != null) {
					intent.putExtra("data", newAvatarPath);
				}
				if (promptInfo != null) {
					// With a server prompt, the result is set and the screen finishes 200 ms
					// later, after the prompt toast is shown. Without one, a fixed success toast
					// is shown and it finishes at once.
					iconImage.postDelayed(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showPromptToast(PRISAccountModify.this, promptInfo);
							setResult(RESULT_OK, intent);
							finish();
						}

					}, 200);
				} else {
					ToastUtils.showToast(PRISAccountModify.this, R.string.user_info_modify_successfully_text);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		}

		@Override
		public void notifyPromptError(int reqId, int errorCode, String failMsg) {
			// On failure, userInfo has already been changed by submitUserInfo, but the result is
			// RESULT_CANCELED and carries no data.
			if (requestId == reqId) {
				requestId = -1;
				dismissLoading();
				ToastUtils.showToast(PRISAccountModify.this, R.string.user_info_modify_failture_text);
				setResult(RESULT_CANCELED);
				finish();
			}
		};

	};

	private boolean isModified() {

		boolean modified = false;

		// Checks run in a fixed order and the first difference returns true. Avatar and gender
		// come before nickname validation, so a changed avatar saves without the nickname being
		// checked.
		if (avatarChanged) {
			modified = true;
			return modified;
		}

		int genderId = 0;
		if (femaleSelected.getVisibility() == View.VISIBLE) {
			genderId = R.id.gender_female;
		} else if (maleSelected.getVisibility() == View.VISIBLE) {
			genderId = R.id.gender_male;
		}
		// Only counts as a change when the profile had a known gender. With originalGenderId at
		// -1, a new pick alone returns false here.
		if (-1 != originalGenderId && genderId != originalGenderId) {
			modified = true;
			return modified;
		}

		String nickname = nicknameEdit.getEditableText().toString();

		// 用户名有效性检测
		if (TextUtils.isEmpty(nickname)) {
			// An invalid nickname shows a toast and returns false, so callers do not save and
			// closeActivity does not close. For example, "a" shows the too-short toast.
			ToastUtils.showToast(this, R.string.pris_account_modify_empty_toast_text);
			return modified;
		} else if (!TextUtils.isEmpty(nickname) && nickname.length() < 2) {
			ToastUtils.showToast(this, R.string.pris_account_modify_nickname_cannot_less_than_two);
			return modified;
		}

		if (!nicknameEdit.getEditableText().toString().equals(userInfo.getNickname())) {
			modified = true;
			return modified;
		}

		// 出生日期比较
		String date_birth = "";
		// Formats the stored birthday the same way initViews does, so an unchanged date compares
		// equal to the text.
		if (userInfo.getBirthday() > 0L) {
			date_birth = new SimpleDateFormat("yyyy-MM-dd").format((Long) userInfo.getBirthday());
		}
		if (!date_birth.equals(birthdayText.getText().toString())) {
			modified = true;
			return modified;
		}

		String address = addressText.getText().toString();
		// An empty address is never a change, which matches submitUserInfo keeping the old address
		// in that case.
		if (!TextUtils.isEmpty(address) && !address.equals(userInfo.getAddress())) {
			modified = true;
			return modified;
		}

		if (!introEdit.getEditableText().toString().equals(userInfo.getIntro())) {
			modified = true;
			return modified;
		}

		String[] labels = userInfo.getLabels();
		// With no stored labels, any non-empty field among all five counts as a change.
		if (labels == null) {
			for (int i = 0; i < labelEdits.length; i++) {
				String label = labelEdits[i].getEditableText().toString();
				if (!TextUtils.isEmpty(label)) {
					modified = true;
					return modified;
				}
			}
			return modified;
		}

		// Compares stored labels with fields position by position. i ends at the stored count, so
		// the loop after it only checks extra visible rows.
		int i = 0;
		while (i < labels.length) {
			if (i < labelEdits.length) {
				if (!labelEdits[i].getEditableText().toString().equals(labels[i])) {
					modified = true;
					return modified;
				}
			}
			i++;
		}
		// Rows revealed after loading count as changes only when filled. With 3 stored labels and
		// labelCount 5, rows 4 and 5 are checked for text.
		for (int j = i; j < labelCount; j++) {
			if (!TextUtils.isEmpty(labelEdits[j].getEditableText().toString())) {
				modified = true;
				return modified;
			}
		}

		return modified;

	}

	/**
	 * Parses the text as year-month-day. "1990-3-7" sets year 1990, month index 2 and day 7.
	 */
	private long getBirthdayMillis() {
		long birthdayMillis = 0L;
		String birthday = birthdayText.getText().toString();

		if (!TextUtils.isEmpty(birthday)) {
			// The calendar starts at the current moment, so the hour, minute and second of the
			// result come from when this runs.
			Calendar birth = Calendar.getInstance();
			String[] temp = birthday.split("-");
			birth.set(Calendar.YEAR, Integer.valueOf(temp[0]));
			birth.set(Calendar.MONTH, Integer.valueOf(temp[1]) - 1);
			birth.set(Calendar.DAY_OF_MONTH, Integer.valueOf(temp[2]));
			birthdayMillis = birth.getTimeInMillis();
		}

		return birthdayMillis;
	}

	// ---------------------------拍摄图片---------------------------------//

	final void pickFromGallery() {
		// Starts the first step of the chain: gallery or camera result, then crop, then decode.
		Intent gallaryIntent = CropImageUtils.getGalleryIntent();
		startActivityForResult(gallaryIntent, REQUEST_GALLARY_IMAGE);
	}

	final void takePhoto() {
		Intent cameraIntent;
		// A failure to build or start the camera intent is only logged, and the picker simply
		// closes.
		try {
			cameraIntent = CropImageUtils.getCameraIntent();
			startActivityForResult(cameraIntent, REQUEST_CAMERA_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static final int REQUEST_CAMERA_IMAGE = 3;

	private static final int REQUEST_GALLARY_IMAGE = 2;

	private static final int REQUEST_CROP_IMAGE = 4;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Cancelled results from the gallery, camera or crop screen are ignored, and the current
		// avatar is kept.
		if (resultCode == RESULT_CANCELED)
			;
		else {
			switch (requestCode) {
			case REQUEST_GALLARY_IMAGE:
				handleGalleryResult(intent);
				break;
			case REQUEST_CAMERA_IMAGE:
				handleCameraResult(intent);
				break;
			case REQUEST_CROP_IMAGE:
				handleCropResult(intent);
				break;
			}
		}
	}

	/**
	 * Both image sources end here. The crop result comes back as REQUEST_CROP_IMAGE.
	 */
	private void startCrop(String imagePath) {
		Intent intent = NeteaseImageCropActivity.getCropIntent(this, imagePath);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	private void handleCameraResult(Intent intent) {
		// An empty path means nothing usable came back, so no crop starts.
		String cameraPath = CropImageUtils.getCameraPath(this, intent);
		if (!TextUtils.isEmpty(cameraPath)) {
			startCrop(cameraPath);
		}
	}

	private void handleGalleryResult(Intent intent) {
		String localPath = CropImageUtils.getGalleryPath(this, intent);
		if (!TextUtils.isEmpty(localPath)) {
			startCrop(localPath);
		}
	}

	private void handleCropResult(Intent intent) {
		// The crop screen reports its output file through this extra. An empty path or a missing
		// file leaves the avatar unchanged.
		final String returnPath = intent.getStringExtra("return_path_extra");
		if (TextUtils.isEmpty(returnPath)) {
			return;
		}

		if (!new File(returnPath).exists()) {
			return;
		}

		// Decoding happens off the UI thread. Fields and views are updated only in the posted
		// runnable.
		loadThread = new Thread() {
			@Override
			public void run() {
				final Bitmap returnBitmap = BitmapFactory.decodeFile(returnPath);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Compares references. If avatarBitmap is null and decoding also gives
						// null, avatarChanged stays unset.
						if (avatarBitmap != returnBitmap) {
							newAvatarPath = returnPath;
							avatarChanged = true;
						}
						avatarBitmap = returnBitmap;
						// release may already have set iconImage to null if the activity was
						// destroyed during decoding.
						if (iconImage != null) {
							iconImage.setImageBitmap(returnBitmap);
						}
					}
				});
			}
		};

		loadThread.start();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Writes the date without zero padding, so "1990-3-7" is still read correctly by
		// getBirthdayMillis.
		birthdayText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
	}

	/**
	 * Builds a map from province name to its districts and shows the address picker,
	 * preselecting the given province and city when both are set.
	 */
	private void showAddressPicker(String province, String city) {
		// Each entry's "name" becomes a key mapped to its "districts" strings; an entry without
		// districts maps to an empty list.
		try {
			JSONArray address = new JSONArray("");
			LinkedHashMap<String, ArrayList<String>> key_value = new LinkedHashMap<String, ArrayList<String>>();
			for (int i = 0; i < address.length(); i++) {
				JSONObject jo = address.getJSONObject(i);
				JSONArray citys = jo.optJSONArray("districts");
				ArrayList<String> list = new ArrayList<String>();
				if (null != citys && citys.length() > 0) {
					for (int j = 0; j < citys.length(); j++) {
						list.add(citys.get(j).toString());
					}
				}
				// The linked map keeps entries in source order for the picker. A repeated name
				// replaces the earlier districts.
				key_value.put(jo.optString("name"), list);
			}
			AddressPickerDialog dialog = new AddressPickerDialog(this, key_value);

			// The default is set only when both parts are non-empty, so an unset or malformed
			// address opens the picker without a preselection.
			if (!TextUtils.isEmpty(province) && (!TextUtils.isEmpty(city))) {
				dialog.setDefaultAddress(province, city);
			}
			dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {

				@Override
				public void onAddressSelected(String province, String city) {
					// Stored with a comma so the address click handler can split it back into
					// province and city.
					addressText.setText(province + "," + city);
				}
			});
			dialog.showDialog();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
