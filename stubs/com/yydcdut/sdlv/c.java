/*
 * Stand-in for SlideAndDragListView's row menu "c" (obfuscated build that no registry reachable
 * here serves). It is a stand-in: the app only makes it, with no menu items.
 */
package com.yydcdut.sdlv;

/** The swipe menu of the list's rows; the app adds no items, so rows show none. */
public class c {

    private final boolean slideOver;
    private final boolean transparentWhileDragging;

    public c(boolean slideOver, boolean transparentWhileDragging) {
        this.slideOver = slideOver;
        this.transparentWhileDragging = transparentWhileDragging;
    }
}
