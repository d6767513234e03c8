/*
 * Checks that ArrayHelper saves a string list into the default shared preferences as a JSON array
 * string and reads it back in the same order. It also checks that a missing key or unparsable
 * stored text gives an empty list. Each read uses a fresh ArrayHelper, so the result comes from
 * the stored preference and not from helper state.
 */
package zennotec.launcher.oslauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayHelperTest {

    @Test
    public void listIsKeptAsJsonAndReadBackInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        new ArrayHelper(context).saveArray("K", new ArrayList<>(Arrays.asList("b", "a//x", "c")));
        assertEquals(Arrays.asList("b", "a//x", "c"), new ArrayHelper(context).getArray("K"));
        // The stored text escapes every slash as \/, so "a//x" is kept as a\/\/x; the round trip
        // above shows getArray undoes that escaping.
        assertEquals("[\"b\",\"a\\/\\/x\",\"c\"]",
                PreferenceManager.getDefaultSharedPreferences(context).getString("K", null));
    }

    @Test
    public void missingKeyOrBadJsonGivesEmptyList() {
        Context context = RuntimeEnvironment.getApplication();
        // "[\"a\"," is a cut-off array, so parsing fails. commit() writes synchronously, so the
        // read below sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("BAD", "[\"a\",").commit();
        assertTrue(new ArrayHelper(context).getArray("NONE").isEmpty());
        assertTrue(new ArrayHelper(context).getArray("BAD").isEmpty());
    }
}
