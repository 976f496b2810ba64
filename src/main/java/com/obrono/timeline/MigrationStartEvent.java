/*
 * Empty marker event; sendMigrationStartEvent posts it, and the type alone carries meaning.
 */
package com.obrono.timeline;

public class MigrationStartEvent {
}
