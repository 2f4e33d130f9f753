package com.bridetra;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock makes SystemClock.sleep return at once; a worker thread that ticks with it
 * (the home news ticker) would then flood the main looper. Off the main thread this sleeps for real,
 * as a device does.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// SystemClock.sleep ignores interrupts
		}
	}
}
