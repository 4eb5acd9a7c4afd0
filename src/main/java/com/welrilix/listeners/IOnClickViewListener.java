/*
 * Argument-free click callback, so implementers get no information about what was clicked.
 */
package com.welrilix.listeners;

public interface IOnClickViewListener {
    void onClick();
}
