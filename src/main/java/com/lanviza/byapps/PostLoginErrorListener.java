package com.lanviza.byapps;

/**
 * A failed login post is handled as a failed login cert.
 */
class PostLoginErrorListener extends LoginCertErrorListener {

    PostLoginErrorListener(LoginActivity activity) {
        super(activity);
    }
}
