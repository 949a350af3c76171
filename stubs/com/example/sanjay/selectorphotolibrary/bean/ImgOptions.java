/*
 * Stand-in for the photo-picker module's ImgOptions (a local module that was never published). It
 * is a stand-in: only the members the app uses.
 */
package com.example.sanjay.selectorphotolibrary.bean;

import java.io.Serializable;

/** How the album picker is opened: pictures already chosen, and whether only one may be picked. */
public class ImgOptions implements Serializable {

    final int selectedCount;
    final boolean single;

    public ImgOptions(int selectedCount, boolean single) {
        this.selectedCount = selectedCount;
        this.single = single;
    }
}
