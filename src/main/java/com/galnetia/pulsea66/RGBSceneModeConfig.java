package com.galnetia.pulsea66;

/**
 * Scene codes run from 0 to 4. MODE_NONE (255) marks no scene and lies outside that range.
 */
public class RGBSceneModeConfig {

	/**
	 * empty scene mode
	 */
	public final static int MODE_NONE = 255;

	/**
	 * colors scene mode
	 */
	public final static int MODE_COLORS = 0;

	/**
	 * relax scene mode
	 */
	public final static int MODE_RELAX = 1;

	/**
	 * power scene mode
	 */
	public final static int MODE_POWER = 2;

	/**
	 * happiness scene mode
	 */
	public final static int MODE_HAPPINESS = 3;

	/**
	 * romantic scene mode
	 */
	public final static int MODE_ROMANTIC = 4;
}
