package com.lanviza.byapps;

/**
 * RETURNED_TO_FOREGROUND is kept apart from FOREGROUND so a comeback can be recognised.
 */
public enum LifecycleState {

    //If we're not on screen right now
    BACKGROUND,
    //If we've come back into our app
    RETURNED_TO_FOREGROUND,
    //The user can see us
    FOREGROUND
}
