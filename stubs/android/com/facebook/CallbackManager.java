package com.facebook;

/**
 * Stand-in for the Facebook SDK's CallbackManager, which hands a dialog's result back to the
 * activity. Nothing here starts a Facebook dialog, so it has no results to hand on.
 */
public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
