/*
 * Checks that MyAccService, once connected, turns a local "do_stuff" broadcast into the global
 * action named by its "key" extra: an unknown key performs nothing and "lock" performs the
 * lock-screen action.
 */
package zennotec.launcher.oslauncher.mywidgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAccServiceTest {

    @Test
    public void doStuffBroadcastAsksForTheGlobalActionOfItsKey() {
        MyAccService service = Robolectric.setupService(MyAccService.class);
        // The service is connected before any broadcast is sent.
        service.onServiceConnected();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(service);
        // sendBroadcastSync runs the receivers on this thread before it returns, so the check
        // right after already sees their effect.
        manager.sendBroadcastSync(new Intent("do_stuff").putExtra("key", "unknown"));
        assertEquals(Collections.emptyList(), shadowOf(service).getGlobalActionsPerformed());
        manager.sendBroadcastSync(new Intent("do_stuff").putExtra("key", "lock"));
        // Only the lock action is listed, which shows the unknown key added nothing before it.
        assertEquals(Collections.singletonList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
