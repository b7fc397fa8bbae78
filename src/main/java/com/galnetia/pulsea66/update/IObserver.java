/*
 * Single no-argument callback that implementers provide for version date changes.
 */
package com.galnetia.pulsea66.update;

public interface IObserver {
     public void versionDateChanged();
}
