/*
 * Row view for a file picker that shows a folder, a file, a scanned file with its full path, or a
 * back entry, and lets the user start importing a file. setData chooses which inflated section is
 * visible from a numeric mode and fills it from the File; setState switches between a status text,
 * a choose button and a progress bar. Tapping the choose button, or calling startImport, moves the
 * row to the importing state and passes the file path to the DoImportListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;

import java.io.File;

public class FileItemView extends LinearLayout implements OnClickListener{
	
	// mode: 0 directory, 1 file on sd card, 2 scanned file, 3 back entry
	private int mode = 1;
	// state: 0 idle, 1 selectable, 2 importing
	private int state = 1;
	/**
	 * Set by setData; getPath and startImport dereference it, so setData must be called first.
	 */
	File file;

	private View backLayout;
	RelativeLayout folderLayout;
	TextView folderName;
	RelativeLayout fileLayout;
	TextView fileName;
	TextView fileType;
	TextView fileSize;
	TextView filePath;
	TextView stateText;
	TextView chooseText;
	ProgressBar loadingBar;
    
    DoImportListener importListener;
    
	public FileItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so the row height comes from the LayoutParams
		// built below rather than from the layout root.
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.file_item1, null);
		backLayout = v.findViewById(R.id.back_layout);
		folderLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_folder);
		folderName = (TextView) v.findViewById(R.id.textView_folder_name);
		fileLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_file);
		fileName = (TextView) v.findViewById(R.id.textView_file_name);
		fileType = (TextView) v.findViewById(R.id.textView_file_type);
		fileSize = (TextView) v.findViewById(R.id.textView_file_size);
		filePath = (TextView) v.findViewById(R.id.textView_file_path);
		stateText = (TextView) v.findViewById(R.id.textView_file_state);
		chooseText = (TextView) v.findViewById(R.id.textView_choose);
		chooseText.setOnClickListener(this);
		loadingBar = (ProgressBar) v.findViewById(R.id.progressBar_loading);
		// getDimension returns pixels as a float; the cast drops any fraction.
		int height = (int) getResources().getDimension(R.dimen.file_item_height);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		addView(v, params);
	}

	public boolean isBackMode() {
		return mode == 3;
	}
	
	/**
	 * Modes outside 0-3 still store the new mode and file but change no visibility.
	 */
	public void setData(int mode, File file) {
		this.file = file;
		this.mode = mode;
		switch (mode) {
		case 0:
			backLayout.setVisibility(View.GONE);
			folderLayout.setVisibility(View.VISIBLE);
			fileLayout.setVisibility(View.GONE);
			folderName.setText(file.getName());
			break;
		case 1:
			backLayout.setVisibility(View.GONE);
			folderLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			filePath.setVisibility(View.GONE);
			bindFileInfo(mode, file);
			break;
		case 2:
			backLayout.setVisibility(View.GONE);
			folderLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.VISIBLE);
			filePath.setVisibility(View.VISIBLE);
			bindFileInfo(mode, file);
			break;
		case 3:
			backLayout.setVisibility(View.VISIBLE);
			folderLayout.setVisibility(View.GONE);
			fileLayout.setVisibility(View.GONE);
			// The back entry reads nothing from file.
			filePath.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void bindFileInfo(int mode, File file) {
		String fName = file.getName();
		String ftype = "";
		int index = fName.lastIndexOf(".");
		// Only a dot that is not the last character splits off a type: report.pdf gives name
		// report and type PDF, .bashrc gives an empty name and type BASHRC, while notes. and
		// README keep the full name and an empty type.
		if (index != -1 && index < fName.length() - 1) {
			ftype = fName.substring(index + 1).toUpperCase();
			fName = fName.substring(0, index);
		}
		fileName.setText(fName);
		fileType.setText(ftype);
		// File.length returns 0 for a missing file, so such a row shows a zero size.
		long fsize = file.length();
		fileSize.setText(DensityUtil.formatFileSize(fsize));
		// Only scanned files fill in their path; mode 1 hides the path view.
		if (mode == 2) {
			filePath.setText(file.getPath());
		}
	}

	/**
	 * True only in state 0, where the status text is shown in place of the choose button.
	 */
	public boolean isIdle() {
		return state == 0;
	}
	
	/**
	 * Unknown values update the stored state without changing any view.
	 */
	public void setState(int state) {
		this.state = state;
		switch (state) {
		case 0:
			stateText.setVisibility(View.VISIBLE);
			chooseText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			break;
		case 1:
			stateText.setVisibility(View.GONE);
			chooseText.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
			break;
		case 2:
			stateText.setVisibility(View.GONE);
			chooseText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void setOnDoImportListener(DoImportListener importListener) {
		this.importListener = importListener;
	}
	
	public String getPath() {
		return file.getPath();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.textView_choose:
			startImport();
			break;
		}
	}
	
	public void startImport() {
		// The progress bar is shown before the listener runs, even when no listener is set.
		setState(2);
		if (importListener != null) {
			importListener.onImport(file.getPath());
		}
	}

}
