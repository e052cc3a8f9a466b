/*
 * Inflates a view holding a shadowed image and a small icon, then shows images in it. showImage
 * first tries an already scaled bitmap from the image loader; on a miss it shows the default
 * resource and may start an asynchronous load. The callback displays a loaded bitmap only when its
 * key equals the current text of keyBuilder, which is cleared before each request, so results for
 * an earlier request are dropped.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.ShadowImageView;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;

public class IconImageHolder {
    
    private final int layoutRes;
    
    private Context context;
    
    private View rootView;
    
    public ShadowImageView imageView;
    
    public ImageView iconView;
    
    /**
     * When true, showImage never starts an asynchronous load and the default resource stays in
     * place.
     */
    public boolean loadDisabled;
    
    public IconImageHolder(Context context){
        this.layoutRes = R.layout.social_icon_image_view;
        loadDisabled = false;
        this.context = context;
        rootView = null;
    }
    
    public View createView(){
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutRes, null, false);
            imageView = (ShadowImageView)rootView.findViewById(R.id.image);
            iconView = (ImageView)rootView.findViewById(R.id.icon);
        }
        // The holder is re-tagged on every call under its own tag id, not only after inflation.
        rootView.setTag(R.id.tag_icon_view_holder, this);
        return rootView;
    }
    
    StringBuilder keyBuilder = new StringBuilder();
    
    ImageCallback loadCallback = new ImageCallback() {
        
        @Override
        public boolean checkRequest(String arg0, int arg1) {
            // Every request is accepted.
            return true;
        }
        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            if (keyBuilder.toString().equals(key)) {
                if (bitmap != null) {
                    imageView.showBitmap(bitmap, false);
                }
            }
        }
        
    };
    
    /**
     * Width and height are used both for the cached-bitmap lookup and for the asynchronous load.
     */
    public void showImage(String url, int defaultResId, int cacheType, int width, int height){
        Bitmap bitmap = ImageLoader.getInstance().getScaledBitmap(url,
                ImageLoader.withLocalFlag(2, true), width, height);
        if (bitmap != null) {
            this.imageView.showBitmap(bitmap, false);
        }
        else {
            this.imageView.showResource(defaultResId, false);
            if (loadDisabled == false) {
                if (TextUtils.isEmpty(url) == false) {
                    keyBuilder.setLength(0);
                    ImageLoader.getInstance().loadImageWithSize(keyBuilder,
                            cacheType, url,
                            loadCallback, width, height,
                            1);
                }
            }
        }
    }

    /**
     * 设置图标资源
     * 
     * @param id 图片资源ID
     */
    public void setPlaceholder(int id){
        // The icon view exists only after createView, so before that this call has no effect.
        if (iconView != null) {
            iconView.setImageResource(id);
        }
    }
}
