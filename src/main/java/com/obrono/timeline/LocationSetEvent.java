package com.obrono.timeline;

/**
 * Signals that the device location has been set.
 */
public class LocationSetEvent {
}
