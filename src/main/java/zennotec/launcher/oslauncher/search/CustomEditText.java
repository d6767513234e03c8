/*
 * A plain AppCompatEditText that adds no behaviour, keeping only the constructor that layout
 * inflation calls with attributes.
 */
package zennotec.launcher.oslauncher.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search field of search_activity.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
