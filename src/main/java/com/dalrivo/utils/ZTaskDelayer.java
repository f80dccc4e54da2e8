/*
 * Runs a Runnable once or repeatedly after a delay on a java.util.Timer, or at once on a new
 * thread when delay and period are both zero. The constructors check their arguments and create
 * the timer. Each schedule_task call wraps the Runnable in a fresh inner task and stores it as
 * currentTask. When a task fires, it runs the Runnable only if it is still currentTask or
 * currentTask is null, so stop_task can turn off a queued task by replacing it. The running flag
 * is shared between the public methods and the firing task.
 */
package com.dalrivo.utils;

import com.dalrivo.utils.logger.ZLogger;
import com.dalrivo.utils.logger.ZLoggerFactory;

import java.util.Timer;
import java.util.TimerTask;

public class ZTaskDelayer {
	private Timer timer;
	private long delay = 0; // Durée du lancement en millisecondes
	/**
	 * Zero means one run; a positive value repeats at a fixed rate every period milliseconds.
	 */
	private long period = 0;

	protected Runnable runnable; // Tache
	/**
	 * Each firing inner task compares itself with this field to decide whether it may run the
	 * Runnable.
	 */
	protected TimerTask currentTask = null;

	private String name = null;

	private static ZLogger logger = ZLoggerFactory.build(ZTaskDelayer.class);

	private boolean running = false;

	// Constructors ------------------------------------

	public ZTaskDelayer(Runnable pRunnable, long pDelay) {
		this(null, pRunnable, pDelay, 0);
	}

	public ZTaskDelayer(Runnable pRunnable, long pDelay, long pPeriod) {
		this(null, pRunnable, pDelay, pPeriod);
	}

	public ZTaskDelayer(String pName, Runnable pRunnable, long pDelay) {
		this(pName, pRunnable, pDelay, 0);
	}

	public ZTaskDelayer(String pName, Runnable pRunnable, long pDelay, long pPeriod) {
		super();
		if (pRunnable == null)
			throw new NullPointerException("The task cannot be null");
		runnable = pRunnable;
		setDelay(pDelay);
		setPeriod(pPeriod);
		this.name = pName;
		// Runs after name is set, so a given name is applied to the timer's thread.
		iniTimer();
	}

	// ----------------------------------------
	// Private
	private void iniTimer() {
		timer = name != null ? new Timer(name) : new Timer();
	}

	// Getters & Setters

	/**
	 * Sets the delay in milliseconds before start
	 * 
	 * @param pDelay
	 */
	public final void setDelay(long pDelay) {
		if (pDelay < 0)
			throw new IllegalArgumentException("The delay cannot be negative");
		delay = pDelay;
	}

	/**
	 * Sets the delay in milliseconds between each recurrence
	 * 
	 * @param pPeriod
	 */
	public final void setPeriod(long pPeriod) {
		if (pPeriod < 0)
			throw new IllegalArgumentException("The period cannot be negative");
		period = pPeriod;
	}

	public final long getDelay() {
		return delay;
	}

	public final long getPeriod() {
		return period;
	}

	// Method !

	/**
	 * Activate the task
	 */
	public final void schedule_task() {
		schedule_task(null);
	}

	public final void schedule_task(String pComment) {
		running = true;
		// Only the case where both are zero skips the timer; delay 0 with period 500 still goes
		// through scheduleAtFixedRate.
		if (delay == 0 && period == 0) {
			// schedule_task without delay is directly run
			Thread t = new Thread(runnable);
			t.start();
		} else {
			currentTask = createNewTask();
			// TODO Wait for end of runnable ?
			if (pComment != null)
				logger.debug("Start scheduler (" + pComment + ")");
			else
				logger.debug("Start scheduler");
			try {

				// The Timer throws IllegalStateException once it is cancelled, for example after
				// cancel_timer, so a new timer is built and the same call is retried.
				if (period > 0)
					timer.scheduleAtFixedRate(currentTask, delay, period);
				else
					timer.schedule(currentTask, delay);
			} catch (IllegalStateException ex) {
				// In case of Scheduler crash
				iniTimer();
				schedule_task(pComment);
			}
		}
	}

	/**
	 * Interrupt the task
	 */
	public final void stop_task() {
		running = false;
		if (currentTask != null)
			currentTask.cancel();
		// The replacement is never scheduled, so any older task still queued fails the identity
		// check in run and skips the Runnable.
		currentTask = createNewTask();
		logger.debug("Stop scheduler");
	}

	/**
	 * Cancel the timer
	 */
	public final void cancel_timer() {
		running = false;
		// Later calls to schedule_task recover by building a new timer in the
		// IllegalStateException handler.
		timer.cancel();
		logger.debug("Cancel scheduler");
	}

	public boolean isRunning() {
		return running;
	}

	protected ZTaskDelayer_Task createNewTask() {
		return new ZTaskDelayer_Task();
	}

	protected class ZTaskDelayer_Task extends TimerTask {

		@Override
		public void run() {
			// TODO Attendre la fin du runnable
			running = period > 0;
			if (currentTask == null || currentTask.equals(this)) {
				if (period == 0)
					currentTask = null;
				runnable.run();
			}
		}

	}

}
