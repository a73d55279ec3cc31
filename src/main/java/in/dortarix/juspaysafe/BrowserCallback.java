package in.dortarix.juspaysafe;

/**
 * Told by its host how a transaction in the payment browser ended.
 */
public interface BrowserCallback {

    void ontransactionAborted();

    void endUrlReached(String url);
}
