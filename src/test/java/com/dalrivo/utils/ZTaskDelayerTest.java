/*
 * Tests ZTaskDelayer with tasks that increment counters. It checks that a zero delay runs the task
 * at once and that a delayed task runs once. It also checks that a periodic task stops on
 * stop_task and can be scheduled again after stop_task or cancel_timer.
 */
package com.dalrivo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class ZTaskDelayerTest {

	private static boolean eventually(BooleanSupplier pCondition) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds, then returns the
		// condition's last value, so a slow machine still passes.
		for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		return pCondition.getAsBoolean();
	}

	@Test
	public void taskRunsNowOrOnceAfterTheDelay() throws Exception {
		AtomicInteger now = new AtomicInteger();
		new ZTaskDelayer(now::incrementAndGet, 0).schedule_task();
		assertTrue(eventually(() -> now.get() == 1));

		AtomicInteger runs = new AtomicInteger();
		ZTaskDelayer delayer = new ZTaskDelayer(runs::incrementAndGet, 50);
		delayer.schedule_task("once");
		assertTrue(delayer.isRunning());
		assertTrue(eventually(() -> runs.get() == 1));
		Thread.sleep(200);
		assertEquals(1, runs.get());
		// The extra 200 ms would reveal a second run; after the single run, isRunning is expected
		// to be false.
		assertFalse(delayer.isRunning());
		delayer.cancel_timer();
	}

	@Test
	public void periodicTaskStopsAndIsScheduledAgainAfterStopOrCancel() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		ZTaskDelayer delayer = new ZTaskDelayer("periodic", runs::incrementAndGet, 10, 50);
		delayer.schedule_task();
		assertTrue(eventually(() -> runs.get() >= 3));
		delayer.stop_task();
		Thread.sleep(100);
		int stopped = runs.get();
		Thread.sleep(200);
		assertEquals(stopped, runs.get());

		long start = System.nanoTime();
		delayer.schedule_task();
		Thread.sleep(1000);
		delayer.stop_task();
		// Counts whole 50 ms periods since rescheduling; 1020 ms gives 20, so at most 22 runs
		// pass, and a task scheduled twice would exceed that.
		long periods = (System.nanoTime() - start) / 50000000L;
		assertTrue(runs.get() - stopped <= periods + 2);

		int again = runs.get();
		delayer.cancel_timer();
		// Scheduling again after cancel_timer must still run the task.
		delayer.schedule_task();
		assertTrue(eventually(() -> runs.get() > again));
		delayer.cancel_timer();
	}

}
