package com.calrovia.component.devicemanager.bean.devicesetting;

import com.calrovia.component.devicemanager.bean.SreenContentInfo;
import java.util.List;

/**
 * Page order of the band screen, hidden pages included.
 */
public class ScreenContentCfg {

    private List<SreenContentInfo> content;

    public List<SreenContentInfo> getContent() {
        return content;
    }

    public void setContent(List<SreenContentInfo> content) {
        this.content = content;
    }
}
