/*
 * Callbacks for a login's outcome: success, rejection or timeout.
 */
package com.alnolor.listener;

public interface LoginListener {
    void LoginSuccess();

    void LoginFail();

    void LoginTimeout();
}
