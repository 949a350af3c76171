/*
 * Listener for codes and texts about the login user's state, split by kind and by warning, error
 * and fatal level.
 */
package gz.calrovia.lsecg.logic.user.manager;

/**
 * Codes and messages about the login user's state.
 */
public interface UserStateListener {
    void onCodeMessage(int code, String msg);

    void onTextReceived(String msg);

    void onCodeReceived(int code);

    void onCodeFailed(int code, String msg);

    void onNamedCodeReceived(String name, int code);

    void onWarningReceived(int code, String msg);

    void onErrorReceived(int code, String msg);

    void onFatalReceived(int code, String msg);
}
