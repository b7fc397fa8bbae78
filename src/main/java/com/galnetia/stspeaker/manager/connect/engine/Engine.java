/*
 * Minimal lifecycle contract for connection engines: initialize and close.
 */
package com.galnetia.stspeaker.manager.connect.engine;

public abstract class Engine {

    public abstract boolean initialize();
    
    public abstract void close();

}
