/*
 * Shows a message dialog with a title, a message, an optional checkbox, and either two buttons
 * side by side or one operate button below. Every static helper and constructor funnels into the
 * eleven-argument constructor, which stores the options and then runs initViews and bindData. A
 * resource id above zero wins over the matching string, and -1 marks an absent value. A click
 * reports the choice, the caller's requestCode and the checkbox state to the listener, then
 * dismisses the dialog.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;

public class MessageDialog extends Dialog implements View.OnClickListener {
	/**
	 * Passed back unchanged in every onResult call, so a listener shared by several dialogs can
	 * tell them apart; it is -1 when not given.
	 */
	private int requestCode = -1;
	private int titleResId = -1;
	private int messageResId = -1;
	private int checkBoxResId = -1;
	private int positiveResId = -1;
	private int negativeResId = -1;
	/**
	 * Set only by showWithThreeButtons, after construction, so bindData never sees it. onClick
	 * checks it before the positive id.
	 */
	private int neutralResId = -1;
	/**
	 * When true, initViews gives the negative button its own text color.
	 */
	private boolean highlightNegative = false;

	MessageDialogListener listener;
	Context context;
	TextView titleView;
	TextView messageView;
	CheckBox checkBox;
	View buttonBar;
	Button negativeButton;
	Button positiveButton;
	Button operateButton;
	private String messageText;
	private String titleText;

	private MessageDialog(Context context) {
		super(context);
	}

	/**
	 * 显示只有一个按钮并且不需要callback
	 */
	public static void showAlert(Context context, int titleResId, int messageResId, int buttonResId) {
		// With a positive id and no negative id, bindData shows only the operate button, labeled
		// with buttonResId. With no listener, a click just closes the dialog.
		new MessageDialog(context, titleResId, messageResId, buttonResId, -1, (MessageDialogListener) null).show();
	}

	/**
	 * 显示带title、没有图的message dialog
	 */
	public static void showWithTitle(Context context, int requestCode, String titleText, int messageResId, int checkBoxResId,
			int positiveResId, int negativeResId, MessageDialogListener listener) {
		// Passes -1 as the title resource so that bindData falls back to titleText.
		new MessageDialog(context, requestCode, -1, titleText, messageResId,
				null, checkBoxResId, positiveResId, negativeResId, false,
				listener).show();
	}

	/**
	 * 显示带message without checkbox的message dialog
	 */
	public static void showWithMessage(Context context, int requestCode, int titleResId,
			String message, int positiveResId, int negativeResId,
			MessageDialogListener listener) {
		new MessageDialog(context, requestCode, titleResId, message,
				positiveResId, negativeResId, listener).show();
	}

	public static void showWithButtons(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId) {
		// No listener is given, so either button only closes the dialog.
		new MessageDialog(context, titleResId, messageResId, positiveResId, negativeResId, null).show();
	}

	/**
	 * 显示带两个按钮并且不需要checkbox的message dialog
	 */
	public static void showWithCallback(Context context, int requestCode, int titleResId,
			int messageResId, int positiveResId, int negativeResId,
			MessageDialogListener listener) {
		new MessageDialog(context, requestCode, titleResId, messageResId,
				positiveResId, negativeResId, false, listener).show();
	}

	/**
	 * Three buttons: the operate button below the pair carries the neutral choice and reports -3.
	 */
	public static void showWithThreeButtons(Context context, int requestCode, int titleResId,
			int messageResId, int positiveResId, int neutralResId, int negativeResId,
			MessageDialogListener listener) {
		// Both positive and negative ids are set, so bindData hides the operate button. The
		// following lines relabel the button with the neutral text and show it again, which works
		// only because they run after the constructor's bindData.
		MessageDialog dialog = new MessageDialog(context, requestCode, titleResId, null, messageResId, null, -1,
				positiveResId, negativeResId, false, listener);
		dialog.neutralResId = neutralResId;
		dialog.operateButton.setText(neutralResId);
		dialog.operateButton.setVisibility(View.VISIBLE);
		dialog.show();
	}

	public static void showWithCheckBox(Context context, int requestCode, int titleResId,
			int messageResId, int positiveResId, int negativeResId,
			boolean highlightNegative, MessageDialogListener listener) {
		new MessageDialog(context, requestCode, titleResId, messageResId,
				positiveResId, negativeResId, highlightNegative, listener)
				.show();
	}

	public static void showWithCheckBoxAndCallback(Context context, int requestCode, int titleResId,
			int messageResId, int checkBoxResId, int positiveResId,
			int negativeResId, MessageDialogListener listener) {
		new MessageDialog(context, requestCode, titleResId, null,
				messageResId, null, checkBoxResId, positiveResId, negativeResId, false,
				listener).show();
	}

	/**
	 * Returns the dialog unshown, so the caller must call show().
	 */
	public static MessageDialog create(Context context, int requestCode, int titleResId,
			String message, int positiveResId, int negativeResId,
			MessageDialogListener listener) {
		return new MessageDialog(context, requestCode, titleResId, message,
				positiveResId, negativeResId, listener);
	}

	public static MessageDialog createWithCallback(Context context, int requestCode, int titleResId,
			int messageResId, int checkBoxResId, int positiveResId,
			int negativeResId, MessageDialogListener listener) {
		return new MessageDialog(context, requestCode, titleResId, null,
				messageResId, null, checkBoxResId, positiveResId, negativeResId, false,
				listener);
	}
	/**
	 * 显示带两个按钮和checkbox的message dialog
	 */
	public static MessageDialog createWithCheckBox(Context context, int requestCode, int titleResId,
			int messageResId, int checkBoxResId, int positiveResId,
			int negativeResId, boolean highlightNegative,
			MessageDialogListener listener) {
		return new MessageDialog(context, requestCode, titleResId, null,
				messageResId, null, checkBoxResId, positiveResId, negativeResId,
				highlightNegative, listener);
	}

	/**
	 * 显示带两个按钮and check box但是显示文本message的dialog
	 */
	public static MessageDialog createWithTitle(Context context, int requestCode, int titleResId,
			String messageText, int checkBoxResId, int positiveResId, int negativeResId, MessageDialogListener listener) {
		// Passes -1 for the message resource so that messageText is displayed.
		return new MessageDialog(context, requestCode, titleResId,
				null, -1, messageText, checkBoxResId, positiveResId, negativeResId,
				false, listener);
	}

	public MessageDialog(Context context, int titleResId, int messageResId,
			int positiveResId, int negativeResId, MessageDialogListener listener) {
		this(context, -1, titleResId, null, messageResId, null, -1, positiveResId,
				negativeResId, false, listener);
	}

	public MessageDialog(Context context, int requestCode, int titleResId,
			int messageResId, int positiveResId, int negativeResId, boolean highlightNegative, MessageDialogListener listener) {
		this(context, requestCode, titleResId, null, messageResId, null, -1, positiveResId,
				negativeResId, highlightNegative, listener);
	}

	public MessageDialog(Context context, int requestCode, int titleResId,
			String message, int positiveResId, int negativeResId,
			MessageDialogListener listener) {
		this(context, requestCode, titleResId, null, -1, message, -1, positiveResId, negativeResId,
				false, listener);
	}

	public MessageDialog(Context context, int requestCode, int titleResId, String titleText,
			int messageResId, String messageText, int checkboxResId,
			int positiveResId, int negativeResId, boolean highlightNegative, MessageDialogListener listener) {
		// Fields are set before initViews, which reads context and highlightNegative, and before
		// bindData, which reads the ids and texts.
		this(context);
		this.context = context;
		this.requestCode = requestCode;
		this.titleResId = titleResId;
		this.titleText = titleText;
		this.messageResId = messageResId;
		this.messageText = messageText;
		this.checkBoxResId = checkboxResId;
		this.positiveResId = positiveResId;
		this.negativeResId = negativeResId;
		this.highlightNegative = highlightNegative;
		this.listener = listener;

		initViews();
		bindData();
	}

	private void initViews() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		int fixedWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this
				.findViewById(R.id.linearLayout_main).getLayoutParams();
		mainLayoutParams.width = fixedWidth;

		titleView = (TextView) findViewById(R.id.dialog_title);
		messageView = (TextView) findViewById(R.id.dialog_message);
		checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
		buttonBar = findViewById(R.id.linearLayout_button);

		negativeButton = (Button) findViewById(R.id.button_negative);
		positiveButton = (Button) findViewById(R.id.button_positive);
		operateButton = (Button)findViewById(R.id.button_operate);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);

		//需要高亮显示取消按钮
		if (this.highlightNegative) {
			negativeButton.setTextColor(context.getResources().getColor(R.color.message_dialog_button_negative_word_color));
		}

		//API 17以下给checkbox左边距加上16dp
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Converts 16 dp to pixels with rounding: at density 1.5, 16 * 1.5 + 0.5 = 24.5,
			// truncated to 24 px, which is added to the existing left padding.
			float density = context.getResources().getDisplayMetrics().density;
			int left = (int)(density * 16 + 0.5f);
			checkBox.setPadding(left + checkBox.getPaddingLeft(), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
		}
	}

	private void bindData() {
		if (titleResId > 0) {
			titleView.setText(this.titleResId);
		} else {
			// With no title resource the string is used, and a null string leaves the title empty.
			// The message below follows the same rule.
			titleView.setText(this.titleText);
		}
		if (messageResId > 0) {
			messageView.setText(messageResId);
		} else {
		    messageView.setText(this.messageText);
		}

		//两个按钮情况
		if (positiveResId > 0 && negativeResId > 0) {
		    buttonBar.setVisibility(View.VISIBLE);
		    operateButton.setVisibility(View.GONE);
			negativeButton.setText(negativeResId);
			positiveButton.setText(positiveResId);
		} else if (positiveResId > 0 || negativeResId > 0){
		    //只有一个按钮情况
		    buttonBar.setVisibility(View.GONE);
		    operateButton.setVisibility(View.VISIBLE);
		    if (positiveResId > 0) {
		        operateButton.setText(positiveResId);
		    } else if (negativeResId > 0){
		        operateButton.setText(negativeResId);
		    }
		}
		// The checkbox is shown only when a label resource is given.
		if (checkBoxResId > 0) {
			checkBox.setText(checkBoxResId);
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The checkbox state is read even when the checkbox is hidden, so an unused checkbox
			// reports its untouched state.
			boolean isCheck = checkBox.isChecked();
			// -1: 确定, -2: 取消
			switch (v.getId()) {
			case R.id.button_operate :
			    // Matches the label chosen in bindData: -1 if a positive id was given, otherwise
			    // -2; in the three-button form it is the neutral choice, -3.
			    if (neutralResId > 0) {
			        this.listener.onResult(-3, this.requestCode, isCheck);
			    } else if (positiveResId > 0) {
                    this.listener.onResult(-1, this.requestCode, isCheck);
                } else {
                    this.listener.onResult(-2, this.requestCode, isCheck);
                }
			    break;
			// The pair reports -2 for negative and -1 for positive, whatever labels they carry.
			case R.id.button_negative:
				this.listener.onResult(-2, this.requestCode, isCheck);
				break;
			case R.id.button_positive:
				this.listener.onResult(-1, this.requestCode, isCheck);
				break;
			}
		}
		// Runs outside the listener check, so every click on the three buttons closes the dialog,
		// even without a listener.
		this.dismiss();
	}
}
