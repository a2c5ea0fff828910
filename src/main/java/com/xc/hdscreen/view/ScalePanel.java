/*
 * Keeps one time in milliseconds, centerTime, and draws the stretch of time around it: half the
 * view's width divided by pxPerMinute gives the minutes shown on each side, and xOf turns any time
 * into a pixel measured from the centre. Both setCalendar and a drag move centerTime. The dragging
 * flag is set on touch down and cleared on up, on cancel or by new data, and it decides whether
 * progress updates from outside may move the time. Segments given to setTimeData are clipped to
 * the visible window when drawn, and the ticks are walked from the window's left edge, rounded
 * down to ten minutes.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.xc.hdscreen.bean.TVideoFile;
import com.xc.hdscreen.isenplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Timeline of the playback screen. The time under the centre line is the play time; the
 * recorded segments are drawn as bars on a scale of ten-minute ticks with the hours labelled.
 * Dragging sideways moves the time: onValueChange reports it while dragging (seconds since the
 * start of its day), onValueChangeEnd the time where the finger is lifted.
 */
public class ScalePanel extends android.view.View {

    public interface OnValueChangeListener {
        void onValueChange(float value);

        void onValueChangeEnd(Calendar calendar);
    }

    /**
     * Milliseconds in one minute; ticks are spaced TEN_MINUTES apart.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long TEN_MINUTES = 10 * MINUTE;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint recordPaint = new Paint();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * hourFormat labels the hour ticks and timeFormat writes the full centre time. Both format in
     * the default time zone, as Calendar does.
     */
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /** Width of one minute on the scale. */
    private final float pxPerMinute;
    private final float density;
    private OnValueChangeListener valueChangeListener;
    private List<TVideoFile> timeData;
    /**
     * Until setCalendar or a drag moves it, the centre shows the moment the view was created.
     */
    private long centerTime = System.currentTimeMillis();
    /**
     * True from touch down until up or cancel, or until setCalendar with new data clears it.
     */
    private boolean dragging;
    /**
     * X of the previous touch event, so each move applies only the distance since then.
     */
    private float lastX;

    public ScalePanel(Context context) {
        this(context, null);
    }

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Two dp per minute: at density 2 that is 4 px, so a 1080 px wide view shows 540 / 4 = 135
        // minutes on each side of the centre.
        pxPerMinute = 2 * density;
        linePaint.setColor(getResources().getColor(R.color.views_scale_line));
        linePaint.setStrokeWidth(density);
        linePaint.setTextSize(11 * density);
        linePaint.setTextAlign(Paint.Align.CENTER);
        recordPaint.setColor(getResources().getColor(R.color.views_scale_record));
        centerPaint.setColor(getResources().getColor(R.color.views_scale_center));
        centerPaint.setStrokeWidth(2 * density);
        centerPaint.setTextSize(12 * density);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        setBackgroundResource(R.color.views_scale_background);
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }

    /**
     * Puts the given time under the centre line; null is ignored. A progress update (newData
     * false) is ignored while the user drags; with newData true (new records were found) a drag
     * in progress is dropped without reporting its end.
     */
    public void setCalendar(Calendar calendar, boolean newData) {
        if (calendar == null) {
            return;
        }
        // While the user drags, the finger owns the time, so a plain progress update must not make
        // it jump.
        if (dragging) {
            if (!newData) {
                return;
            }
            dragging = false;
        }
        centerTime = calendar.getTimeInMillis();
        postInvalidate();
    }

    /**
     * The recorded segments to draw; null clears them.
     */
    public void setTimeData(List<TVideoFile> data) {
        timeData = data == null ? null : new ArrayList<>(data);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 64 dp of height unless the parent's spec fixes or limits it.
        int height = resolveSize((int) (64 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float centerX = w / 2f;
        // Example: width 1080 at 4 px per minute gives 135 minutes, so from is centerTime minus
        // 8,100,000 ms.
        long from = centerTime - (long) (centerX / pxPerMinute * MINUTE);
        long to = centerTime + (long) (centerX / pxPerMinute * MINUTE);

        List<TVideoFile> data = timeData;
        if (data != null) {
            // Bars fill the band from 45% to 75% of the height, so they end on the baseline.
            float top = h * 0.45f;
            float bottom = h * 0.75f;
            for (TVideoFile file : data) {
                // An entry without both ends cannot be placed and is skipped.
                if (file == null || file.startTime == null || file.endTime == null) {
                    continue;
                }
                long start = file.startTime.getTimeInMillis();
                long end = file.endTime.getTimeInMillis();
                // Segments wholly outside the window are skipped; partly visible ones are cut at
                // the window's edges.
                if (end < from || start > to) {
                    continue;
                }
                canvas.drawRect(xOf(Math.max(start, from), centerX), top, xOf(Math.min(end, to), centerX), bottom, recordPaint);
            }
        }

        // Ticks every ten minutes, taller on the hour, with the hour written above.
        Calendar tick = Calendar.getInstance();
        tick.setTimeInMillis(from);
        // Rounds the left edge down to a ten-minute mark, for example 09:47:31 to 09:40:00, so the
        // first tick may lie just off screen but none is missed.
        tick.set(Calendar.SECOND, 0);
        tick.set(Calendar.MILLISECOND, 0);
        tick.set(Calendar.MINUTE, tick.get(Calendar.MINUTE) / 10 * 10);
        float baseY = h * 0.75f;
        for (long t = tick.getTimeInMillis(); t <= to; t += TEN_MINUTES) {
            float x = xOf(t, centerX);
            // The calendar is moved to each tick so that its local minute says whether the tick
            // falls on the hour.
            tick.setTimeInMillis(t);
            boolean onHour = tick.get(Calendar.MINUTE) == 0;
            canvas.drawLine(x, baseY, x, baseY - (onHour ? h * 0.3f : h * 0.15f), linePaint);
            if (onHour) {
                canvas.drawText(hourFormat.format(tick.getTime()), x, h * 0.4f, linePaint);
            }
        }
        canvas.drawLine(0, baseY, w, baseY, linePaint);

        // Drawn last so the centre line lies over the bars and ticks.
        canvas.drawLine(centerX, h * 0.2f, centerX, h, centerPaint);
        canvas.drawText(timeFormat.format(centerTime), centerX, h * 0.17f, centerPaint);
    }

    private float xOf(long time, float centerX) {
        // Example: a time 30 minutes after centerTime at 4 px per minute lands 120 px right of the
        // centre.
        return centerX + (time - centerTime) / (float) MINUTE * pxPerMinute;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any down starts a drag, and the parent is told not to intercept so an enclosing
                // scroll view does not take the moves.
                dragging = true;
                lastX = event.getX();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag dropped by setCalendar with new data ignores the rest of its moves until
                // the next down.
                if (!dragging) {
                    return true;
                }
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right moves time earlier, so the scale follows the finger: 40 px at 4
                // px per minute is 10 minutes back.
                centerTime -= (long) (dx / pxPerMinute * MINUTE);
                invalidate();
                if (valueChangeListener != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(centerTime);
                    long dayStart = startOfDay(c);
                    // Seconds since local midnight of the new time: 09:30:15 gives 34215.0.
                    valueChangeListener.onValueChange((centerTime - dayStart) / 1000f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The end is reported only for a drag that was not dropped by new data.
                if (dragging) {
                    dragging = false;
                    if (valueChangeListener != null) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(centerTime);
                        valueChangeListener.onValueChangeEnd(c);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without reporting an end.
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static long startOfDay(Calendar c) {
        // Works on a clone so the caller's calendar keeps its time; the result is midnight in that
        // calendar's time zone.
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
