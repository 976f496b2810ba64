package com.obrono.timeline;

/**
 * Signals that location updates should stop.
 */
public class LocationStopEvent {
}
