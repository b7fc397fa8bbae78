/*
 * Callbacks for the start and end of an animation's open and close phases.
 */
package com.galnetia.pulsea66.util;

import android.view.animation.Animation;

public interface AnimationListener {
	public void isOpenEnd(Animation animation);
	public void isOpenStart(Animation animation);
	public void isCloseEnd(Animation animation);
	public void isCloseStart(Animation animation);
}
