/*
 * Replacement for the swipe-menu list library (not served by the registry): builds each row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
