/*
 * Base for transports, which set up the link in initialize and release it in close.
 */
package com.galnetia.pulsea66.service.transport;

public abstract class Engine {
    /**
     * initialize BT
     */
    public abstract boolean initialize();

    /**
     * close
     */
    public abstract void close();
}
