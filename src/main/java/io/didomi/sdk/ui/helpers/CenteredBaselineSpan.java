/*
 * Text span that shifts characters vertically by half the font's ascent-plus-descent, plus a fixed
 * offset. The same shift is applied when measuring and when drawing, so layout and rendering
 * agree.
 */
package io.didomi.sdk.ui.helpers;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;

public class CenteredBaselineSpan extends MetricAffectingSpan {
    private final int verticalOffset;

    public CenteredBaselineSpan(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    private final int computeBaselineShift(TextPaint textPaint) {
        // ascent is negative and descent positive, so half their sum is the distance from the
        // baseline to the middle of the glyphs. For example, ascent -28 and descent 8 give -10,
        // and adding an offset of 2 gives -8, which moves the text up by 8 pixels.
        return ((int) ((textPaint.ascent() + textPaint.descent()) / 2.0f)) + this.verticalOffset;
    }

    @Override // android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        if (textPaint != null) {
            textPaint.baselineShift += computeBaselineShift(textPaint);
        }
    }

    @Override // android.text.style.MetricAffectingSpan
    public void updateMeasureState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "textPaint");
        textPaint.baselineShift += computeBaselineShift(textPaint);
    }
}
