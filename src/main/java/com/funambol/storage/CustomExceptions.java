package com.funambol.storage;

/**
 * The app's checked exception for failed service calls and storage steps. The error code is the
 * one the callers switch on: 100 I/O, 101 general, 102 null reply, 400 DB prepare, 1000 SSL,
 * 1009 SoapFault, 1010 timeout, 1011 XML, -1 not the same device, or a code mapped from the server.
 */
public class CustomExceptions extends Exception {

    private static final long serialVersionUID = 1L;

    private int nErrorCode;

    public CustomExceptions(Throwable cause, int errorCode, String where) {
        super(where + " : " + cause, cause);
        nErrorCode = errorCode;
    }

    public CustomExceptions(String message, String where) {
        super(where + " : " + message);
        nErrorCode = 101;
    }

    public CustomExceptions(int errorCode, String message) {
        super(message);
        nErrorCode = errorCode;
    }

    public int getErrorCode() {
        return nErrorCode;
    }
}
