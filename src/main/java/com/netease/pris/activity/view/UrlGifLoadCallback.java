/*
 * An image-loader callback owned by a UrlGifImageView. It accepts only requests whose requester
 * equals the view's current imageIdBuilder. When a bitmap loads, it points the view at the
 * matching local cached file and passes the bitmap on to the view's getBitmapCallback, if one is
 * set.
 */
package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.net.Uri;

import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;

class UrlGifLoadCallback implements ImageCallback {

    /**
     * enclosing class {@link UrlGifImageView}
     */
    final UrlGifImageView imageView;

    /**
     * create a new {@link UrlGifLoadCallback} from the passed in arguments
     *
     * @param aImageView  the {@link UrlGifImageView} that owns this
     *                    {@link UrlGifLoadCallback}
     */
    UrlGifLoadCallback( UrlGifImageView aImageView ) {
       imageView = aImageView;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap b) {
       if (b != null) {
           // Instead of showing b, the view gets the loader's local cached file, found from the
           // view's current url, requested size and type.
           Uri u = Uri.parse( "file://" +
                      ImageLoader.getInstance().getLocalPath(ImageLoader.buildLocalUrl(
                              imageView.imageUrl, imageView.reqWidth, imageView.reqHeight,
                              imageView.getType())));
          imageView.setImageURI(u);
          // The extra callback is optional and runs only after the image URI has been set.
          if (imageView.getBitmapCallback != null) {
              imageView.getBitmapCallback.onBitmapLoaded(b);
          }
       }
    }

    @Override
    public boolean checkRequest(String requester, int index) {
       // With no imageIdBuilder set, every request is rejected.
       return (imageView.imageIdBuilder != null && requester.equals(imageView.imageIdBuilder.toString()));

    }

}
