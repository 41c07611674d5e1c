/*
 * Sleeps for the interval before each firing, so the first message comes one interval after start;
 * for example, 500 ms with repeating fires at about 500, 1000 and 1500 ms.
 */
package com.raltetor.svassist.ui;

import com.raltetor.svassist.core.dll.EcCoreNative;

/**
 * A timer the engine asks for: after each interval it hands its message back
 * to the engine, once or, when repeated, until the engine stops.
 */
class EcTimerThread implements Runnable {

	private final long interval;
	private final boolean repeatedly;
	private final int message;

	EcTimerThread(long interval, boolean repeatedly, int message) {
		this.interval = interval;
		this.repeatedly = repeatedly;
		this.message = message;
	}

	public void run() {
		do {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			// Once the engine is no longer initialised the timer stops for good, even when it
			// repeats.
			if (!EcCoreNative.getInstance().isInitialized())
				return;
			EcCoreNative.getInstance().timerExpired(message);
		} while (repeatedly);
	}
}
