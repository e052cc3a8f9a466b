/*
 * Shows one large image page: the fragment inflates a BigImageView, attaches any tap and
 * long-click listeners to the NEGifImageView inside it, and once the activity is created hands the
 * view its image source and calls onSlideStart(0). Callers must use the setters before the view is
 * created, because onCreateView and onActivityCreated read these fields only at those points.
 */
package com.netease.imageex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.netease.image.video.ImageSource;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.BigImageView;
import com.netease.pris.activity.view.NEGifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BigImageFragment extends Fragment {
	
	/**
	 * The framework needs this public no-argument constructor to re-create the fragment. State
	 * arrives through setters rather than arguments, so a re-created instance starts with a null
	 * image and null listeners.
	 */
	public BigImageFragment(){
		
	}
	
	BigImageView bigImageView;
	
	NEGifImageView gifImageView;
	
	int position;
	
	ImageSource imageUri;
	
	OnLongClickListener longClickListener;
	
	PhotoViewAttacher.OnViewTapListener tapListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bigImageView = (BigImageView)inflater.inflate(R.layout.big_image_fragment, container, false);
		gifImageView = (NEGifImageView)bigImageView.findViewById(R.id.big_picture_imageview);
		if (tapListener != null) {
			gifImageView.setOnViewTapListener(tapListener);
		}
		if (longClickListener != null) {
			gifImageView.setOnLongClickListener(longClickListener);
		}
		return bigImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (bigImageView != null && imageUri != null) {
			bigImageView.setImageUri(imageUri);
			bigImageView.onSlideStart(0);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public void setImageUri(ImageSource imageUri) {
		this.imageUri = imageUri;
	}
	
	public void setOnLongClickListener(OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}
	
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener tapListener) {
		this.tapListener = tapListener;
	}
}
