package com.obrono.subscribtion;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Package-private, so classes in this package can read the result directly as well as through
     * getResult.
     */
    IabResult mResult;

    /**
     * Initializes a new instance.
     *
     * @param result the result associated with this exception.
     */
    public IabException(IabResult result) {
        // Delegates with a null cause. The message comes from result.
        this(result, null);
    }

    /**
     * Initializes a new instance.
     *
     * @param responseCode
     *            The response code for this exception.
     * @param message
     *            A custom message to associate with this exception.
     */
    public IabException(int responseCode, String message) {
        // Wraps the code and message in a new IabResult before delegating.
        this(new IabResult(responseCode, message));
    }

    /**
     * Initializes a new instance with an underlying cause.
     *
     * @param result
     *            The result to associate with this exception.
     * @param cause
     *            The underlying exception that triggered this exception, or {@code null} if none.
     */
    public IabException(IabResult result, Exception cause) {
        // All constructors end here, so getMessage always equals the result's message. A null
        // result throws NullPointerException here.
        super(result.getMessage(), cause);
        mResult = result;
    }

    /**
     * Initializes a new instance with an underlying cause.
     *
     * @param responseCode
     *            The response code for this exception.
     * @param message
     *            A custom message to associate with this exception.
     * @param cause
     *            The underlying exception that triggered this exception.
     */
    public IabException(int responseCode, String message, Exception cause) {
        // Same as the two-argument form, with the cause attached.
        this(new IabResult(responseCode, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
