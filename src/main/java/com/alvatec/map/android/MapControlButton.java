/*
 * An image button for the map controls that never takes focus and always keeps zero padding. All
 * other overrides pass straight through to ImageButton.
 */
package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.ImageButton;

final class MapControlButton extends ImageButton {
    public MapControlButton(Context context) {
        super(context);

        // Keeps key focus off the button.
        this.setFocusable(false);
    }

    @Override
    protected final void drawableStateChanged() {
       super.drawableStateChanged();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void setAdjustViewBounds(boolean adjustViewBounds) {
       super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected final boolean setFrame(int l, int t, int r, int b) {
       return super.setFrame(l, t, r, b);
    }

    @Override
    public final void setImageMatrix(Matrix matrix) {
       super.setImageMatrix(matrix);
    }

    @Override
    public final void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
    }

    @Override
    public final void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
    }

    @Override
    protected final boolean isPaddingOffsetRequired() {
       return super.isPaddingOffsetRequired();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
       super.onLayout(changed, left, top, right, bottom);
    }

    // padding is always zero
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
     // The arguments are ignored. A call such as setPadding(4, 4, 4, 4) still leaves all four
     // sides at 0 for measuring and layout.
     super.setPadding(0, 0, 0, 0);
    }
}
