/*
 * Hosts the news feed fragment inside a frame scaled to 90 percent. onCreate registers a local
 * broadcast receiver for the reload action and then places a new FeederBigMinimal fragment in
 * feed_lay. Each reload broadcast swaps in another new instance under the same tag. onDestroy
 * unregisters the receiver.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.oslauncher.ApplyChanges;
import zennotec.launcher.oslauncher.R;

public class FeedBigActivity extends AppCompatActivity {


    /**
     * Holds only the most recent transaction.
     */
    FragmentTransaction fragmentTransaction;
    FrameLayout feed_lay;



    /**
     * Each reload creates a new fragment rather than refreshing the current one, so the old
     * fragment's state is dropped.
     */
    public BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent mintent) {
            redoNewsFrag(new FeederBigMinimal(), "news_frag");

        }
    };






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register the news reload receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(reload_page,new IntentFilter(ApplyChanges.LOAD_NEWS_FRAG));


        setContentView(R.layout.feed_big_activity);


        feed_lay = findViewById(R.id.feed_lay);

        redoNewsFrag(new FeederBigMinimal(), "news_frag");
        // Scaling shrinks what is drawn around the view's pivot without changing its layout size.
        feed_lay.setScaleX(0.9f);
        feed_lay.setScaleY(0.9f);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        if (reload_page != null )
        {
            // Any exception from unregistering is swallowed, so teardown goes on.
            try{LocalBroadcastManager.getInstance(this).unregisterReceiver(reload_page);
            } catch (Exception e) {}

        }


    }




    /**
     * replace removes whatever fragment is in feed_lay. commitAllowingStateLoss still commits a
     * reload that arrives after state has been saved, and such a change can be lost if the
     * activity is restored.
     */
    void redoNewsFrag(Fragment fragment, String tag){
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction
                .replace(R.id.feed_lay, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


}
