// Replacement for the showcase-view library (smartdevelop.ir.eram.showcaseviewlib): an overlay on the
// window that frames the target and shows the title; a touch anywhere removes it and calls onDismiss.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends FrameLayout {

    private final View targetView;
    private final GuideListener listener;
    private final Rect targetRect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView titleView;

    private GuideView(Context context, Builder b) {
        super(context);
        targetView = b.targetView;
        listener = b.listener;
        setWillNotDraw(false);
        // This title is the only text the overlay shows; the library's Builder also has
        // setContentText for a message under the title, which this stub lacks.
        titleView = new TextView(context);
        titleView.setText(b.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.titleTextSize);
        titleView.setTextColor(Color.BLACK);
        titleView.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(titleView);
        // DismissType.anywhere: a tap anywhere on the overlay closes it
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        Activity activity = activityOf(getContext());
        if (activity == null)
            return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] at = new int[2];
        targetView.getLocationInWindow(at);
        targetRect.set(at[0], at[1], at[0] + targetView.getWidth(), at[1] + targetView.getHeight());
        int gap = (int) (16 * getResources().getDisplayMetrics().density);
        // The title goes below a target in the upper half of the screen, above one in the lower half.
        LayoutParams lp;
        if (targetRect.centerY() < decor.getHeight() / 2) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = targetRect.bottom + gap;
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = decor.getHeight() - targetRect.top + gap;
        }
        titleView.setLayoutParams(lp);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        if (listener != null)
            listener.onDismiss(targetView);
    }

    /**
     * The library's overlay draws an indicator line from the target to its message box and a
     * rounded highlight. This stub draws neither: it dims the area around the target with four
     * rectangles and frames the target with a plain white rectangle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // dim everything but the target, then frame the target
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xB0000000);
        canvas.drawRect(0, 0, getWidth(), targetRect.top, paint);
        canvas.drawRect(0, targetRect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, paint);
        canvas.drawRect(targetRect.right, targetRect.top, getWidth(), targetRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(targetRect, paint);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private int titleTextSize = 14;
        private GuideListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        // The callers set no content text, so there is nothing for this size to apply to.
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setGuideListener(GuideListener listener) {
            this.listener = listener;
            return this;
        }

        // Only DismissType.anywhere exists, which is what the view does.
        public Builder setDismissType(DismissType dismissType) {
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
