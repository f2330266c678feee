/*
 * Stand-in for the SMS billing service's result callback (no registry serves that SDK).
 */
package billing.sms.sdk.core;

public interface SmsResultListener {

    void onSmsResult(String host, String responseMsg, String extra, boolean success);
}
