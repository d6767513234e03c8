// Replacement for the showcase-view library (smartdevelop.ir.eram.showcaseviewlib): told when a
// guide is dismissed, with the guide's target view.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View view);
}
