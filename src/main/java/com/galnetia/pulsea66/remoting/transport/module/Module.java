/*
 * Base for transport modules that are set up with initialize and released with close.
 */
package com.galnetia.pulsea66.remoting.transport.module;

public abstract class Module {

    public abstract boolean initialize();

    public abstract void close();

}
