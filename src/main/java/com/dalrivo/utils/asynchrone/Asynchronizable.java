/*
 * Contract for work whose status, timestamp and last exception callers can read while registered
 * observers are notified.
 */
package com.dalrivo.utils.asynchrone;

import java.time.LocalDateTime;

public interface Asynchronizable<T extends AysnchroneStatus> {

	public LocalDateTime getLastStatusTimestamp();
	
	public Exception getLastException();
	
	public T getStatus();
	
	public void addObserver(AsynchroneObserver listener);
	
	public void removeObserver(AsynchroneObserver listener);
	
}
