/*
 * Base for a connection module that can be initialized, reporting success or failure, and closed.
 */
package com.galnetia.stspeaker.manager.connect.moudle;

public abstract class Module {
	public Module() {
	}

	public abstract boolean initialize();

	public abstract void close();
}
