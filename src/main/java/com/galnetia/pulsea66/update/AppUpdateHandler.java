/*
 * Empty class that declares no fields or methods, so it carries no behavior.
 */
package com.galnetia.pulsea66.update;

public class AppUpdateHandler {
}
