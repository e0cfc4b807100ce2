// Stand-in for the RMTristateSwitch widget (Riccardo Moro's com.rm:rmswitch, repackaged by the consent
// SDK), which is not served here. A three-state switch drawn on a canvas: the round toggle sits on the
// left (STATE_LEFT, 0), in the middle (STATE_MIDDLE, 1) or on the right (STATE_RIGHT, 2). A click
// moves it to the next state (left, middle, right, left again); every change of state is reported to
// the observers.
package io.didomi.sdk.switchlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RMTristateSwitch extends View {

    public static final int STATE_LEFT = 0;
    public static final int STATE_MIDDLE = 1;
    public static final int STATE_RIGHT = 2;

    public interface RMTristateSwitchObserver {
        void onCheckStateChange(RMTristateSwitch switchView, int state);
    }

    private final List<RMTristateSwitchObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int state = STATE_MIDDLE;
    private final int[] bkgColors = {Color.parseColor("#C62828"), Color.parseColor("#9E9E9E"), Color.parseColor("#2E7D32")};

    public RMTristateSwitch(Context context) {
        this(context, null);
    }

    public RMTristateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setOnClickListener(v -> setState((state + 1) % 3));
    }

    public void addSwitchObserver(RMTristateSwitchObserver observer) {
        observers.add(observer);
    }

    public void removeSwitchObservers() {
        observers.clear();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state < STATE_LEFT || state > STATE_RIGHT || this.state == state) {
            return;
        }
        this.state = state;
        invalidate();
        for (RMTristateSwitchObserver observer : new ArrayList<>(observers)) {
            observer.onCheckStateChange(this, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(bkgColors[state]);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        float x = h / 2 + (w - h) * state / 2f;
        canvas.drawCircle(x, h / 2, h / 2 - h / 8, paint);
    }
}
