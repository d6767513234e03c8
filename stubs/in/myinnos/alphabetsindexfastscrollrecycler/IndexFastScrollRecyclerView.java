// Replacement for the alphabets-index fast-scroll RecyclerView (in.myinnos): an index bar drawn from the
// adapter's SectionIndexer sections; a touch on a letter scrolls to getPositionForSection.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float margin;
    private float cornerRadius;
    private float textSize;
    private int barColor = Color.BLACK;
    private int textColor = Color.WHITE;
    private boolean dragging;

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        // Custom XML attributes go no further than the base class, so the index bar's size,
        // colours, margin and corner radius come only from the setters below. In the library, the
        // same settings can also be given as layout attributes on the view.
        super(context, attrs);
        margin = dp(5);
        cornerRadius = dp(5);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexbarMargin(float margin) {
        this.margin = dp(margin);
        invalidate();
    }

    public void setIndexTextSize(int size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarColor(String color) {
        barColor = Color.parseColor(color);
        invalidate();
    }

    public void setIndexBarCornerRadius(int radius) {
        cornerRadius = dp(radius);
        invalidate();
    }

    private Object[] sections() {
        if (getAdapter() instanceof SectionIndexer) {
            Object[] s = ((SectionIndexer) getAdapter()).getSections();
            if (s != null)
                return s;
        }
        return new Object[0];
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections.length == 0)
            return;
        bar.set(getWidth() - margin - dp(20), margin, getWidth() - margin, getHeight() - margin);
        paint.setColor(barColor);
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            float y = bar.top + step * i + step / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = sections().length > 0 && ev.getX() >= getWidth() - margin - dp(20) && ev.getX() <= getWidth() - margin
                    && ev.getY() >= margin && ev.getY() <= getHeight() - margin;
        }
        if (!dragging)
            return super.dispatchTouchEvent(ev);
        // The letter under the finger: the bar's height is split evenly among the sections.
        Object[] sections = sections();
        if (sections.length > 0 && getLayoutManager() instanceof LinearLayoutManager) {
            int i = (int) ((ev.getY() - margin) / ((getHeight() - 2 * margin) / sections.length));
            i = Math.max(0, Math.min(sections.length - 1, i));
            // the section's first item goes to the top of the list
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(((SectionIndexer) getAdapter()).getPositionForSection(i), 0);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
            dragging = false;
        return true;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
