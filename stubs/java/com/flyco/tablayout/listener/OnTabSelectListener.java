/* Stand-in for the FlycoTabLayout library (not served): tab selection listener. */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
