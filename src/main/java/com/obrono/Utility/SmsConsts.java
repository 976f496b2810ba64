/*
 * Shared constants for SMS records: integer codes for the message type and the column names of
 * message fields. Interface fields are implicitly public, static and final, so any class can use
 * them without an instance.
 */
package com.obrono.Utility;

public interface SmsConsts {

    static final int MESSAGE_TYPE_ALL = 0;
    static final int MESSAGE_TYPE_INBOX = 1;
    static final int MESSAGE_TYPE_SENT = 2;
    static final int MESSAGE_TYPE_DRAFT = 3;
    static final int MESSAGE_TYPE_OUTBOX = 4;
    static final int MESSAGE_TYPE_FAILED = 5;
    static final int MESSAGE_TYPE_QUEUED = 6;

    static final String ID = "_id";
    static final String ADDRESS = "address";
    static final String PERSON = "person";
    static final String DATE = "date";
    static final String READ = "read";
    static final String STATUS = "status";
    static final String TYPE = "type";
    static final String BODY = "body";
    static final String SERVICE_CENTER = "service_center";
    static final String THREAD_ID = "thread_id";
    static final String PROTOCOL = "protocol";
    static final String DISPLAYNAME = "displayname";

}
