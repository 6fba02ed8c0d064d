package unnamed;

/**
 * Callback receiving a result code and a result object.
 */
public interface ResultCallback {
    /**
     * Implementations receive a numeric result code with an accompanying object.
     */
    void onResult(int code, Object object);
}
