/*
 * Shows the calendar panel and paints its backdrop view, back_blurr, in one of two ways: the
 * device wallpaper blurred with an accent tint, or a flat accent-tinted drawable over a fixed
 * background colour. The blurred look is used only when external-storage read permission is
 * granted and the blur setting in Constants is on; any other case gets the flat look. onAttach
 * stores the Context that onCreateView later reads, which works because a fragment is attached
 * before its view is created.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.MainActivity;
import zennotec.launcher.oslauncher.R;

import jp.wasabeef.blurry.Blurry;

public class CalendarWidget extends Fragment {

    /**
     * Set in onAttach and read by onCreateView for the permission check, settings lookups and the
     * blur builder.
     */
    Context context;
    ImageView backBlurr;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View calendar_view=inflater.inflate(R.layout.calendar_view,container,false);
        backBlurr=calendar_view.findViewById(R.id.back_blurr);

        if (backBlurr!=null){
            // The wallpaper is read only when storage read permission is granted; without it the
            // flat fallback below is drawn instead.
            if (ActivityCompat.checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (backBlurr!=null){
                    backBlurr.setBackgroundColor(Color.parseColor("#333333"));
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    GradientDrawable gd=new GradientDrawable();
                    // The drawable is a plain filled shape in the accent colour, with 0.3f passed
                    // to getAccentColor, drawn as the image over the background colour set just
                    // above.
                    gd.setColor(Constants.getAccentColor(context,0.3f));
                    backBlurr.setImageDrawable(gd);
                }
            }else {

                if (Constants.isBlurrEffectOn(context)){
                    Drawable wallpaperDrawable = WallpaperManager.getInstance(context).getFastDrawable();
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Blurry's from() takes a Bitmap, so the wallpaper Drawable is converted
                    // first.
                    Bitmap bitmapWall= MainActivity.drawableToBitmap(wallpaperDrawable);

                    // Blurry scales the bitmap down by the sampling factor before blurring with
                    // the given radius, then lays the colour over it as a tint; here the tint is
                    // the accent colour with 0.1f.
                    Blurry.with(context)
                            .radius(5)
                            .sampling(50)
                            .color(Constants.getAccentColor(context,0.1f))
                            .from(bitmapWall)
                            .into(backBlurr);
                }else {
                    // Blur is switched off, so this draws the same flat look as the no-permission
                    // branch.
                    backBlurr.setBackgroundColor(Color.parseColor("#333333"));
                    backBlurr.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    GradientDrawable gd=new GradientDrawable();
                    gd.setColor(Constants.getAccentColor(context,0.3f));
                    backBlurr.setImageDrawable(gd);

                }

            }
        }

        return calendar_view;
    }
}
