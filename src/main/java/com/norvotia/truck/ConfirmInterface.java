/*
 * Receives the user's answer from a three-choice confirmation prompt.
 */
package com.norvotia.truck;

public interface ConfirmInterface
{
	public void no();
	
	public void later();
	
	public void download();
}
