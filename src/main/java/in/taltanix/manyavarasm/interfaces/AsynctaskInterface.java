package in.taltanix.manyavarasm.interfaces;

import org.json.JSONObject;

/**
 * Callbacks of AsynctaskClass, both called on the main thread: onStarted before the request is
 * sent, onCompleted with the server's reply (or an errNode describing why the call failed).
 */
public interface AsynctaskInterface {
    void onStarted();

    void onCompleted(JSONObject response);
}
