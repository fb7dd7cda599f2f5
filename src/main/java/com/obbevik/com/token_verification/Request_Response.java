package com.obbevik.com.token_verification;

/**
 * Result of Request_Manager.tokenVerification. Exactly one of the two methods is called, always
 * later on the thread that started the check, never from inside tokenVerification itself.
 */
public interface Request_Response {

    /**
     * The argument is the account JSON text that was just stored under "prefs_account".
     */
    void processSuccessful(Object object);

    /**
     * The argument is a message String; callers show their own text instead.
     */
    void processFail(Object object);
}
