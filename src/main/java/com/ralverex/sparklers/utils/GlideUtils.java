/*
 * Loads remote images into ImageViews with Glide, with each request tied to the context, fragment
 * or activity it is given. Both public circle overloads only choose the RequestManager and then
 * share one private pipeline that decodes to a bitmap, centre-crops it and wraps it in a circular
 * drawable. setImage is a plain load. showStaticMap pairs the map image with a ProgressWheel that
 * a request listener hides on either outcome. No state is kept between calls.
 */
package com.ralverex.sparklers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralverex.sparklers.map.StaticMap;

/**
 * Image loading through Glide. The drawable given to setCircleImage is both placeholder and
 * error image, so a null url shows it.
 */
public class GlideUtils {

    public static void setCircleImage(Context context, ImageView imageView, String url, Drawable placeholder) {
        // Glide.with(context) picks the lifecycle that pauses or cancels this request, so an
        // activity context stops the load with that activity.
        setCircleImage(Glide.with(context), imageView, url, placeholder);
    }

    /**
     * Same, bound to the fragment's lifecycle.
     */
    public static void setCircleImage(Fragment fragment, ImageView imageView, String url, Drawable placeholder) {
        // Loads started here are paused and cleared with the fragment rather than the whole
        // activity.
        setCircleImage(Glide.with(fragment), imageView, url, placeholder);
    }

    /**
     * asBitmap is needed because the custom target below receives a Bitmap, which
     * RoundedBitmapDrawableFactory wraps. centerCrop fills the view's bounds first, so the circle
     * is cut from a filled square and not from a letterboxed image.
     */
    private static void setCircleImage(RequestManager manager, final ImageView imageView, String url, Drawable placeholder) {
        manager.load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    // Only the loaded bitmap passes through setResource; the placeholder is set as
                    // given, so it is not made round here.
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The view's resources give the display density, so the drawable scales
                        // the bitmap correctly for this screen.
                        RoundedBitmapDrawable circle =
                                RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                        // setCircular sets the corner radius to half the shorter side, so a
                        // non-square crop still shows as a circle.
                        circle.setCircular(true);
                        imageView.setImageDrawable(circle);
                    }
                });
    }

    /**
     * A plain load with no placeholder, error image or transformation.
     */
    public static void setImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Loads the static map image; the wheel spins until the image is ready or has failed. The URL
     * is built again on each call, so a changed map type shows.
     */
    public static void showStaticMap(FragmentActivity activity, ImageView imageView, StaticMap map,
                                     final ProgressWheel progressWheel) {
        // The wheel is shown before the request starts because a memory-cache hit can finish
        // inside into(). Showing it afterwards would undo the hide and leave it spinning.
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
        Glide.with(activity)
                .load(map.toURL())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        hide(progressWheel);
                        // Returning false lets Glide go on with its default error handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        hide(progressWheel);
                        // Returning false lets Glide put the drawable into imageView; true would
                        // leave the view unchanged.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * GONE, not INVISIBLE, so the wheel also gives up its layout space once the image has arrived
     * or failed.
     */
    private static void hide(ProgressWheel progressWheel) {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
    }
}
