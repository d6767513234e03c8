/*
 * Gates app lock, unlock, hide, unhide and launch actions behind the device credential screen. It
 * reads the target package and the action name from the launching intent's extras and asks the
 * keyguard to confirm the user's credential. The action runs in onActivityResult, and only on
 * RESULT_OK. Hide and unhide also notify every home page and reload the package list, and the
 * activity finishes after handling the result or when no extras arrive.
 */
package zennotec.launcher.oslauncher;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class AppLockerPass extends AppCompatActivity {

    /**
     * Request code tying the credential screen's result back to onActivityResult; the non-secure
     * path reuses it so the same handler runs.
     */
    private int INTENT_AUTHENTICATE = 122;
    String pName = "";
    /**
     * Defaults to an empty string, so a missing extra matches no action branch and the activity
     * simply finishes.
     */
    String to_do_lock = "";

    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pName = bundle.getString("package_name");
            if (bundle.getString("to_do_lock") != null){
                to_do_lock = bundle.getString("to_do_lock");
            }
            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // A credential prompt exists only for a secure keyguard. Without one there is nothing
            // to confirm, so the action runs at once.
            if(myKM.isKeyguardSecure()) {

                Intent i = myKM.createConfirmDeviceCredentialIntent("", "");
                startActivityForResult(i, INTENT_AUTHENTICATE);

            } else {
                // Calls the result handler directly with RESULT_OK and no intent, so the chosen
                // action runs without any prompt.
                onActivityResult(INTENT_AUTHENTICATE, Activity.RESULT_OK, null);
            }

        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == INTENT_AUTHENTICATE) {
            if(resultCode == Activity.RESULT_OK) {
                // Action names are compared ignoring case; an unknown name falls through to finish
                // with nothing done.
                if (to_do_lock.equalsIgnoreCase("lock_app")){
                    Constants.addToLockList(AppLockerPass.this, pName);
                } else if (to_do_lock.equalsIgnoreCase("unlock_app")){
                    Constants.removeFromLockedList(AppLockerPass.this, pName);

                } else if (to_do_lock.equalsIgnoreCase("unhide_app")){
                    Constants.unhideApp(this, pName);
                    // Hiding or unhiding changes what the home pages show, so each home page tag
                    // is broadcast and then the package list is reloaded.
                    ArrayList<String> frames = Constants.getHomePagesList(this);
                    for (int i = 0; i < frames.size(); i++) {
                        ApplyChanges.sendMessageHomePage(this, frames.get(i));
                    }
                    MainActivity.loadPackages(this);
                } else if (to_do_lock.equalsIgnoreCase("open_app")){
                    try{
                        startActivity(getPackageManager().getLaunchIntentForPackage(pName));
                    } catch (Exception e){

                    }
                } else if (to_do_lock.equalsIgnoreCase("hide_app")){
                    Constants.addAppTohiddenList(this, pName);
                    ArrayList<String> frames = Constants.getHomePagesList(this);
                    for (int i = 0; i < frames.size(); i++) {
                        ApplyChanges.sendMessageHomePage(this, frames.get(i));
                    }
                    MainActivity.loadPackages(this);
                }
                finish();
            } else {
                // Cancelled or failed confirmation: nothing is changed, and the user sees a short
                // retry message.
                finish();
                Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
