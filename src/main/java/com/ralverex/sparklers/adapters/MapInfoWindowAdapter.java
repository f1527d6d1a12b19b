/*
 * Supplies the content of a Google Maps info window showing one preset avatar and full name; the
 * marker argument is ignored, so every marker gets the same image and name.
 */
package com.ralverex.sparklers.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.utils.GlideUtils;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private String imageUrl;
    private String fullName;

    public MapInfoWindowAdapter(Context context, String imageUrl, String fullName) {
        this.imageUrl = imageUrl;
        this.fullName = fullName;
        this.mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new view is inflated on each call, and ic_person_black is passed as the avatar's
        // fallback drawable.
        View view = LayoutInflater.from(mContext).inflate(R.layout.info_window_user, null);
        ImageView userImage = (ImageView) view.findViewById(R.id.userImage);
        TextView userFullName = (TextView)view.findViewById(R.id.fullName);
        final Drawable drawable = ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null);
        GlideUtils.setCircleImage(mContext, userImage, imageUrl, drawable);
        userFullName.setText(fullName);

        return view;
    }
}
