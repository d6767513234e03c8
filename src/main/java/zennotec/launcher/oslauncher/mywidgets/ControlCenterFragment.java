/*
 * Builds a control-center panel whose tiles open system settings screens or the launcher's own
 * settings, switch the torch, set the ringer mode, and send lock, power or notification commands
 * through a local broadcast when an accessibility service is enabled. The torch tile keeps no
 * state of its own: a CameraManager torch callback, registered in onCreateView and removed in
 * onDestroyView, records the torch state and moves the flash indicator, and taps toggle from that
 * recorded state. The ringer tiles first check notification-policy access, then set the mode and
 * slide the sound indicator to the top, middle or bottom of its track. onAttach stores the Context
 * and screen size, and onCreateView relies on both being set.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.LauncherSettings;
import zennotec.launcher.oslauncher.R;

public class ControlCenterFragment extends Fragment {

    ImageView top_box_3,top_box_1;
    Context context;
    ImageView box_silent,box_vibrate,box_volume;
    public static RelativeLayout box_sound_rel;
    RelativeLayout flashlight_box;
    AudioManager audio_mngr ;
    /**
     * Y offsets of the sound indicator inside box_sound_rel: bottom for silent, middle for
     * vibrate, while normal uses 0. Example: a 300 px track with a 100 px indicator gives 300 -
     * 100 = 200 for bottom and 150 - 50 = 100 for centre.
     */
    int soundBottomVal=0,soundCenterVal=0;
    public static RelativeLayout box_sound_indicator, box_flash_indicator;
    /**
     * Written only by the torch callback; the flashlight tile reads it to decide whether the next
     * tap turns the torch on or off.
     */
    boolean currentTorchState=false;
    CameraManager.TorchCallback torchCallback;
    ImageView box_flash_off,box_power_btn;
    ImageView box_flash_on;
    private Camera mCamera;
    private Camera.Parameters parameters;
    private CameraManager camManager;
    /**
     * Static, so it holds the view from the most recently created instance of this fragment.
     */
    static RelativeLayout home_box;
    /**
     * Screen size in portrait terms, filled in by onAttach; w sets the panel's corner radius.
     */
    int w,h;

    ConstraintLayout main_back;
    ImageView box_wifi_btn,box_bluetooth_btn,box_phone_settings_icon,box_windows_settings,box_lock_btn,box_recent_btn,box_notification_btn;


    /**
     * Uses the first camera id the system lists. A CameraAccessException is swallowed, and
     * currentTorchState is not changed here; the torch callback reports the new state.
     */
    private void turnFlashlightOn(){
        try {
             camManager=(CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (camManager!=null && camManager.getCameraIdList().length > 0) {
                String camId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(camId, true);
            }
        } catch (CameraAccessException e) {

        }
    }

    /**
     * Also targets the first listed camera id; as with turning on, the state change arrives
     * through the torch callback.
     */
    private void turnFlashlightOff(){
        try {
            camManager=(CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (camManager!=null){
                String camId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(camId, false);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;
        // In landscape the two sizes are swapped so w is still the portrait width, e.g. a
        // 2400x1080 landscape display gives w = 1080 and h = 2400.
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            w=getResources().getDisplayMetrics().heightPixels;
            h=getResources().getDisplayMetrics().widthPixels;

        }else {
            w=getResources().getDisplayMetrics().widthPixels;
            h=getResources().getDisplayMetrics().heightPixels;
        }
        // Every later lifecycle method and listener reads this field, so it has to be set before
        // onCreateView runs.
        this.context=context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.control_center,container,false);

        // Used by the three ringer tiles and by the delayed sync at the end of this method.
        audio_mngr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);





        main_back=rootView.findViewById(R.id.main_back);
        box_sound_rel=rootView.findViewById(R.id.box_sound_rel);
        flashlight_box=rootView.findViewById(R.id.flashlight_box);
        box_flash_off=rootView.findViewById(R.id.box_flash_off);
        box_flash_on=rootView.findViewById(R.id.box_flash_on);
        box_power_btn=rootView.findViewById(R.id.box_power_btn);
        box_wifi_btn=rootView.findViewById(R.id.box_wifi_icon);
        box_bluetooth_btn=rootView.findViewById(R.id.box_bluetooth_icon);
        box_phone_settings_icon=rootView.findViewById(R.id.box_phone_settings_icon);
        box_windows_settings=rootView.findViewById(R.id.box_win_settings);
        top_box_3=rootView.findViewById(R.id.top_box_3);
        top_box_1=rootView.findViewById(R.id.top_box_1);
        box_lock_btn=rootView.findViewById(R.id.box_lock_btn);
        box_recent_btn=rootView.findViewById(R.id.box_recent_btn);
        box_notification_btn=rootView.findViewById(R.id.box_notification_btn);


        // These indicators are static fields, so code elsewhere reaches the views of the last
        // created instance.
        box_sound_indicator=(RelativeLayout)rootView.findViewById(R.id.box_sound_indicator);
        box_flash_indicator=(RelativeLayout)rootView.findViewById(R.id.box_flash_indicator);
        home_box=(RelativeLayout)rootView.findViewById(R.id.home_box);


        box_sound_indicator.getBackground().setColorFilter(Color.parseColor("#3089e3"), PorterDuff.Mode.MULTIPLY);
        box_flash_indicator.getBackground().setColorFilter(Color.parseColor("#3089e3"), PorterDuff.Mode.MULTIPLY);

        box_volume=(ImageView)rootView.findViewById(R.id.box_volume);
        box_vibrate=(ImageView)rootView.findViewById(R.id.box_vibrate);
        box_silent=(ImageView)rootView.findViewById(R.id.box_silent);



        // Scaling to 0.95 pulls each indicator slightly in from the edges of its tile.
        box_flash_indicator.setScaleX(0.95f);
        box_flash_indicator.setScaleY(0.95f);
        box_sound_indicator.setScaleX(0.95f);
        box_sound_indicator.setScaleY(0.95f);
        GradientDrawable gd_main_back=new GradientDrawable();
        gd_main_back.setColor(Color.parseColor("#333333"));
        // The radius is 5% of the portrait width in integer arithmetic, e.g. 1080 * 5 / 100 = 54
        // px.
        gd_main_back.setCornerRadius(w*5/100);
        main_back.setBackground(gd_main_back);


        // Each button below follows the same pattern: shrink to 0.9 over 100 ms, then in the end
        // action scale back to 1 and run its action, so the action fires only after the press
        // animation.
        top_box_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                top_box_1.animate().scaleY(0.9f);
                top_box_1.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        top_box_1.animate().scaleX(1);
                        top_box_1.animate().scaleY(1);
                        try {
                            // This action is a plain string, not a Settings constant, so any
                            // exception from a missing handler is caught and ignored.
                            startActivity(new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS"));
                        } catch (Exception ignored) {
                        }
                    }
                });

            }
        });

        top_box_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                top_box_3.animate().scaleY(0.9f);
                top_box_3.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        top_box_3.animate().scaleX(1);
                        top_box_3.animate().scaleY(1);
                        try {
                            final Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            // NEW_TASK starts airplane-mode settings as its own task; an
                            // ActivityNotFoundException is ignored.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException ignored) {
                        }

                    }
                });



            }
        });

        box_windows_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_windows_settings.animate().scaleY(0.9f);
                box_windows_settings.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_windows_settings.animate().scaleX(1);
                        box_windows_settings.animate().scaleY(1);

                        // An explicit intent to the launcher's own settings activity, unlike the
                        // other tiles, which use system actions.
                        startActivity(new Intent(context, LauncherSettings.class));
                    }
                });



            }
        });

        box_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_wifi_btn.animate().scaleY(0.9f);
                box_wifi_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_wifi_btn.animate().scaleX(1);
                        box_wifi_btn.animate().scaleY(1);
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                    }
                });



            }
        });

        box_bluetooth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_bluetooth_btn.animate().scaleY(0.9f);
                box_bluetooth_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_bluetooth_btn.animate().scaleX(1);
                        box_bluetooth_btn.animate().scaleY(1);
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));

                    }
                });



            }
        });

        box_phone_settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_phone_settings_icon.animate().scaleY(0.9f);
                box_phone_settings_icon.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_phone_settings_icon.animate().scaleX(1);
                        box_phone_settings_icon.animate().scaleY(1);
                        startActivity(new Intent(Settings.ACTION_SETTINGS));

                    }
                });



            }
        });

        box_lock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_lock_btn.animate().scaleY(0.9f);
                box_lock_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_lock_btn.animate().scaleX(1);
                        box_lock_btn.animate().scaleY(1);
                        // lock() does nothing unless the double-tap setting is on; see its checks.
                        lock();

                    }
                });



            }
        });

        box_power_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_power_btn.animate().scaleY(0.9f);
                box_power_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_power_btn.animate().scaleX(1);
                        box_power_btn.animate().scaleY(1);
                        powerBtn();

                    }
                });



            }
        });

        box_notification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                box_notification_btn.animate().scaleY(0.9f);
                box_notification_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_notification_btn.animate().scaleX(1);
                        box_notification_btn.animate().scaleY(1);
                        notificationBtn();

                    }
                });



            }
        });


        // Normal ringer mode puts the indicator at the top of its track (offset 0). Neither the
        // indicator nor the mode changes unless notification-policy access is granted.
        box_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSoundSettingsAllow()){
                    box_sound_indicator.animate().translationY(0).setDuration(300);
                    audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }

            }
        });

        box_vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSoundSettingsAllow()){
                    // Vibrate uses the centre offset; its value is only correct after the delayed
                    // layout sync has recomputed it.
                    box_sound_indicator.animate().translationY(soundCenterVal).setDuration(300);
                    audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                }

            }
        });

        box_silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkSoundSettingsAllow()){
                    // Silent uses the bottom offset, the track height minus the indicator height.
                    box_sound_indicator.animate().translationY(soundBottomVal).setDuration(300);
                    audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                }
            }
        });


        // The callback is delivered through this main-looper handler, so it runs on the UI thread
        // where it may animate views.
        final Handler handler = new Handler(context.getMainLooper());
        CameraManager cm = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);

        // keep the flash indicator in sync with the torch state; onDestroyView unregisters it
        cm.registerTorchCallback(torchCallback = new CameraManager.TorchCallback() {



            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                // Registering reports the current state, so the next tap toggles from the real
                // state.
                currentTorchState=enabled;

                // The isAdded check keeps it from touching a detached fragment.
                if (context!=null && isAdded()){

                    if (flashlight_box!=null){

                        // Torch on puts the indicator at the top of the tile; off moves it down by
                        // the tile height minus the indicator height.
                        if (currentTorchState){

                            box_flash_indicator.animate().translationY(0).setDuration(300);


                        }else {

                            // The flash indicator's track is its own tile.
                            box_flash_indicator.animate().translationY(flashlight_box.getHeight() -box_flash_indicator.getHeight()).setDuration(300);

                        }

                    }
                }


            }
        },handler);

        flashlight_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a camera flash the tap does nothing.
                boolean isFlashAvailable = context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                if (isFlashAvailable) {
                    Log.i("camera","This device has camera!");
                    // Toggles from the state last reported by the torch callback, not from any
                    // state kept by the tile.
                    if (currentTorchState){
                        turnFlashlightOff();

                    }else {
                        turnFlashlightOn();
                    }

                }


            }
        });




        // Tints both indicators with the select colour; setColorFilter replaces any filter already
        // on the drawable.
        box_flash_indicator.getBackground().setColorFilter(Constants.getSelectColor(context,1), PorterDuff.Mode.MULTIPLY);
        box_sound_indicator.getBackground().setColorFilter(Constants.getSelectColor(context,1), PorterDuff.Mode.MULTIPLY);




        // The view is not laid out yet, so these heights can still be 0; the delayed runnable
        // below computes them again.
        soundBottomVal = box_sound_rel.getHeight() -box_sound_indicator.getHeight();
        soundCenterVal = (box_sound_rel.getHeight()/2) -(box_sound_indicator.getHeight()/2);
        // The ringer mode is read once, when the view is created, and the delayed runnable places
        // the indicator for this captured value.
        final int ringerMode = audio_mngr.getRingerMode();
        // delayed so the views are laid out and their heights are known
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // Skips the work when the fragment has been removed during the 300 ms delay.
                if (context!=null && isAdded()){
                    // Vibrate goes to the center and normal to the top. Anything else, i.e. silent,
                    // goes to the bottom.
                    if (ringerMode == AudioManager.RINGER_MODE_VIBRATE){
                        // Each branch recomputes both offsets now that heights are known, so later
                        // taps on vibrate or silent use laid-out sizes.
                        soundBottomVal = box_sound_rel.getHeight() -box_sound_indicator.getHeight();
                        soundCenterVal = (box_sound_rel.getHeight()/2) -(box_sound_indicator.getHeight()/2);
                        box_sound_indicator.animate().translationY(soundCenterVal).setDuration(300);
                    }else if (ringerMode == AudioManager.RINGER_MODE_NORMAL){
                        soundBottomVal = box_sound_rel.getHeight() -box_sound_indicator.getHeight();
                        soundCenterVal = (box_sound_rel.getHeight()/2) -(box_sound_indicator.getHeight()/2);
                        box_sound_indicator.animate().translationY(0).setDuration(300);
                    }else {
                        soundBottomVal = box_sound_rel.getHeight() -box_sound_indicator.getHeight();
                        soundCenterVal = (box_sound_rel.getHeight()/2) -(box_sound_indicator.getHeight()/2);
                        box_sound_indicator.animate().translationY(soundBottomVal).setDuration(300);
                    }
                }
            }
        }, 300);

        return rootView;
    }

    /**
     * onDestroyView runs before onDetach, so context is still set when the callback is
     * unregistered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((CameraManager)context.getSystemService(Context.CAMERA_SERVICE)).unregisterTorchCallback(torchCallback);
    }


    /**
     * Returns at once when the double-tap setting is off. Otherwise it sends "lock" if the
     * accessibility service is enabled, or shows the accessibility dialog while an activity is
     * present.
     */
    private void lock(){
        if (!Constants.isDoubleTapOn(context))
            return;

        boolean accessiblePermissionOn= Constants.isAccessibilityServiceEnabled(context,MyAccService.class);
        if (accessiblePermissionOn){
            sendMessageService(context,"lock");

        }else {
            if (getActivity()!=null){
                Constants.showAccessibilityDialog(getActivity());
            }

        }

    }

    /**
     * Sends "power" when the accessibility service is enabled; otherwise asks the user to enable
     * it through the dialog.
     */
    private void powerBtn(){

        boolean accessiblePermissionOn= Constants.isAccessibilityServiceEnabled(context,MyAccService.class);
        if (accessiblePermissionOn){
            sendMessageService(context,"power");

        }else {
            if (getActivity()!=null){
                Constants.showAccessibilityDialog(getActivity());
            }

        }
    }


    /**
     * Same gate as powerBtn, with the "notification" command.
     */
    private void notificationBtn(){

        boolean accessiblePermissionOn= Constants.isAccessibilityServiceEnabled(context,MyAccService.class);
        if (accessiblePermissionOn){
            sendMessageService(context,"notification");

        }else {
            if (getActivity()!=null){
                Constants.showAccessibilityDialog(getActivity());
            }

        }


    }

    /**
     * Broadcasts action "do_stuff" through LocalBroadcastManager with the command name under extra
     * "key". Only receivers registered with LocalBroadcastManager in this process get it.
     */
    private static void sendMessageService(Context context, String name) {

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key",name);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Changing the ringer mode needs notification-policy access on recent Android versions.
     * Without it this opens the access settings screen and returns false, so the user has to tap
     * the tile again after granting access.
     */
    private boolean checkSoundSettingsAllow(){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            try {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
            }
            return false;

        }else {

            return true;
        }


    }
}
