/*
 * Fades a window's opacity linearly, from 0 to 1 or from 1 to 0, over mSeconds milliseconds. The
 * constructor sets the opaque flag, has the event dispatch thread schedule a timer task every 10
 * ms, and then computes the per-millisecond step. Each tick sets opacity from the time elapsed
 * since construction until the duration passes; the task then sets the end value and marks the
 * fader done for isDone callers.
 */
package com.calsalin.pdftoimage.resources;

import com.sun.awt.AWTUtilities;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.Timer;
import java.util.TimerTask;

/**
 * window fader for window fade in & fade out
 **/
  
public class WindowFader {
    private boolean fadeIn;
    private boolean endTask = false;
    private Timer timer = new Timer();
    private Window frame;
    private float startFadeValue;
    float endFadeValue;
    /**
     * Taken at construction, so every tick measures its elapsed time from this moment.
     */
    private long startTime = System.currentTimeMillis();
    private int mSeconds;
    private float steps;

    public WindowFader(boolean fadeIn, int mSeconds, Window frame) {
        this.fadeIn = fadeIn;
        this.mSeconds = mSeconds;
        this.frame = frame;
        if (fadeIn) {
            startFadeValue = 0f;
            endFadeValue = 1.0f;
        } else {
            startFadeValue = 1.0f;
            endFadeValue = 0f;
        }
        AWTUtilities.setWindowOpaque(frame, fadeIn);
        if(EventQueue.isDispatchThread()) {
        timer.schedule(new DoFading(),0,10);
        }else {
        try {
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                        timer.schedule(new DoFading(),0,10);
                }
            });
        } catch (Exception ex) {
        }
        }
        // Opacity change per millisecond: fading in over 500 ms gives 1 / 500 = 0.002.
        steps = (endFadeValue - startFadeValue) / mSeconds;
    }

    public boolean isDone(){
        return endTask;
    }

    private class DoFading extends TimerTask {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            float time =System.currentTimeMillis()-startTime;
            // The first tick at zero elapsed time is skipped. Past mSeconds the task cancels
            // itself and its timer, pins opacity to the end value, restores the opaque flag and
            // sets isDone.
            if (currentTime-startTime>0) {
                if(currentTime-startTime<=mSeconds) {
                    // At 250 ms into that 500 ms fade-in, opacity is 0 + 250 × 0.002 = 0.5.
                    float opacity = startFadeValue + time * steps;
                    AWTUtilities.setWindowOpacity(frame, opacity);
                } else {
                    cancel();
                    timer.cancel();
                    AWTUtilities.setWindowOpacity(frame, endFadeValue);
                    AWTUtilities.setWindowOpaque(frame,fadeIn);
                    endTask=true;
                }
            }
        }
    }
}
