package zennotec.launcher.oslauncher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * An app widget's view on home. A long press anywhere on it, also on the widget's own buttons,
 * goes to its OnLongClickListener.
 */
public class WidgetView extends AppWidgetHostView {

    private final GestureDetector gestureDetector;
    private boolean longPressed;

    public WidgetView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                performLongClick();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every event of the gesture, also those the widget's children take.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            longPressed = false;
        }
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // After a long press the widget's children get a cancel, not a click.
        return longPressed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the gesture when no child takes it, so the detector also sees the release. The
        // long press comes from the detector alone.
        return true;
    }
}
