package unnamed;

/**
 * Callback receiving a menu item's id and its data.
 */
public interface ResultCallback {
    /**
     * Implementations receive the chosen item's id with its data.
     */
    void onResult(int id, Object data);
}
