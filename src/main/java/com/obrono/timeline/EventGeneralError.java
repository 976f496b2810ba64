package com.obrono.timeline;

/**
 * Event object for a general error.
 */
public class EventGeneralError {

}
