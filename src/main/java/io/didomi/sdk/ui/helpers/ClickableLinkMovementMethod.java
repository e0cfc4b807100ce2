/*
 * Link movement method for TextViews that passes the URL of a tapped URLSpan to a listener, which
 * can claim the tap. Unclaimed taps and all other touch events fall through to the normal
 * LinkMovementMethod handling.
 */
package io.didomi.sdk.ui.helpers;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ClickableLinkMovementMethod extends LinkMovementMethod {
    @NonNull
    private LinkClickListener linkClickListener;

    public interface LinkClickListener {
        boolean onLinkClick(String url);
    }

    public ClickableLinkMovementMethod(@NonNull LinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    // Lets the listener consume a tap on a link before the default handling
    @Override
    public boolean onTouchEvent(TextView view, Spannable spannable, MotionEvent event) {
        // Acting only on ACTION_UP means a tap is reported once, after the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns the view-relative touch point into layout coordinates by subtracting the
            // padding and adding the scroll, then finds the character offset at that line and x
            // position.
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();
            x += view.getScrollX();
            y += view.getScrollY();
            Layout layout = view.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] spans = spannable.getSpans(offset, offset, URLSpan.class);
            // Only the first span at the offset is reported. A listener that returns true stops
            // the default handling, which would otherwise open the link.
            if (spans.length != 0) {
                String url = spans[0].getURL();
                if (this.linkClickListener.onLinkClick(url)) {
                    return true;
                }
                return super.onTouchEvent(view, spannable, event);
            }
        }
        return super.onTouchEvent(view, spannable, event);
    }
}
