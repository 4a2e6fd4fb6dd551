package com.lanviza.byapps;

/**
 * A failed secure login is handled as a failed login cert.
 */
class SecureLoginErrorListener extends LoginCertErrorListener {

    SecureLoginErrorListener(LoginActivity activity) {
        super(activity);
    }
}
