/*
 * A text view that shows the build's version name as its text as soon as it is inflated.
 */
package net.pribedor.sendmylocation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AppVersionTextView extends AppCompatTextView {

    public AppVersionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(BuildConfig.VERSION_NAME);
    }

}
