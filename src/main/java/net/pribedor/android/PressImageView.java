package net.pribedor.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its press alpha while pressed and its normal alpha otherwise. Each view
 * takes the defaults that are set when it is made.
 */
public class PressImageView extends ImageView {

    private static float normalAlphaDefault = 1f;
    private static float pressAlphaDefault = 1f;

    private final float normalAlpha = normalAlphaDefault;
    private final float pressAlpha = pressAlphaDefault;

    public PressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(normalAlpha);
    }

    public static void setNormalAlphaDefault(float alpha) {
        normalAlphaDefault = alpha;
    }

    public static void setPressAlphaDefault(float alpha) {
        pressAlphaDefault = alpha;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? pressAlpha : normalAlpha);
    }
}
