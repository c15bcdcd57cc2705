package net.syvevo.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is basically a wrapper that contains a response code and a
 * message. The response code can tell you if the operation was
 * successful or not. The message typically includes
 * additional info on what happened, no matter if
 * the result was successful or not.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message is replaced by the description of the response code. Otherwise
        // the description is appended, as "msg (response: desc)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    /**
     * Only BILLING_RESPONSE_RESULT_OK counts as success. Every other code is a failure.
     */
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
