/*
 * Host contract for opening a fragment and closing it with a reload flag.
 */
package com.welrilix.listeners;

import android.app.Fragment;

public interface IFragmentListener {
    void openFragment(Fragment fragment);
    void closeFragment(Fragment fragment, boolean reload);
}
