/*
 * Callback fired when an observed task's status changes.
 */
package com.dalrivo.utils.asynchrone;

public interface AsynchroneObserver {
	public void statusChanged();
}
