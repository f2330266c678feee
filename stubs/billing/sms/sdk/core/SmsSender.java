/*
 * Stand-in for the SMS billing service's sender (no registry serves that SDK). It sends nothing:
 * each send is answered a second later, on its own thread, as unpaid through the listener. Only a
 * test's own call to answerPaidForTest makes it answer paid.
 */
package billing.sms.sdk.core;

public class SmsSender {

    private static boolean paid;

    private final SmsResultListener listener;

    public SmsSender(SmsResultListener listener) {
        this.listener = listener;
    }

    /** For tests only: whether later sends are answered as paid. */
    public static void answerPaidForTest(boolean answer) {
        paid = answer;
    }

    public void open(String url) throws ClassNotFoundException {
    }

    public void send(final String host, final String message, final String extra) {
        final boolean success = paid;
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                listener.onSmsResult(host, null, extra, success);
            }
        }.start();
    }
}
