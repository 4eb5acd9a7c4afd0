/*
 * Two argument-free callbacks, onBack and onMenu, that an implementer reacts to separately.
 */
package com.welrilix.listeners;

public interface IOnTitleBarListener {
    void onBack();
    void onMenu();
}
