/*
 * Callback that receives a MyScrollView together with its new and previous scroll positions on
 * both axes.
 */
package com.welrilix.listeners;

import com.welrilix.customViews.MyScrollView;

public interface OnScrollViewListener {
    void onScrollChanged(MyScrollView v, int x, int y, int oldx, int oldy);
}
