/*
 * Status values reporting whether they are an error and whether they are terminal.
 */
package com.dalrivo.utils.asynchrone;

public interface AysnchroneStatus {

	public boolean isError();
	
	public boolean isFinal();
	
}
