/*
 * Interface for a view animation that opens, closes, or opens then closes, reporting to a
 * listener.
 */
package com.galnetia.pulsea66.util;

public interface AnimationImpl {
	
	public enum Orientation{
		DOWN,
		TOP,
		LEFT,
		RIGHT;
	}
	
	public void open(); 
	public void close();
	public void openToClose();
	public void setAnimationListener(AnimationListener listener); 
}
