package de.belrinor.xaverplayer4android.jusaktuell.login;

/**
 * Outcome of one login; state starts at STATE_SUCCESS and is replaced on failure.
 */
public final class LoginResult {
    public String errorMessage;
    public Exception exception;
    public int statusCode;
    public int state;

    public LoginResult() {
        statusCode = 0;
        state = LoginRequestTask.STATE_SUCCESS;
    }
}
