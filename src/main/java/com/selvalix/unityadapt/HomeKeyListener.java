/*
 * Callbacks for a short and a long press of the home key.
 */
package com.selvalix.unityadapt;

public interface HomeKeyListener {
    void onHomeKeyDown();

    void onLongHomeKeyDown();
}
