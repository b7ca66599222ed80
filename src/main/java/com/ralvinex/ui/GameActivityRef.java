/*
 * Holds one GameActivity reference, fixed when the object is constructed.
 */
package com.ralvinex.ui;

final class GameActivityRef {
    final GameActivity activity;

    GameActivityRef(GameActivity activity) {
        this.activity = activity;
    }
}
