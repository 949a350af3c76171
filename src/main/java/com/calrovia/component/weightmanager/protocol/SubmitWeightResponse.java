/*
 * Copies each entry of the failList array into a list of strings. A null data object or a missing
 * array leaves the list empty, never null. Entries are appended, so parsing twice would list each
 * id twice, and getFailList hands out the list itself.
 */
package com.calrovia.component.weightmanager.protocol;

import com.calrovia.businesslogic.base.protocol.BaseBusinessLogicResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The ids of the submitted records the server refused. */
public class SubmitWeightResponse extends BaseBusinessLogicResponse {
    private final ArrayList<String> failList = new ArrayList<>();

    @Override
    protected void parseJsonData(JSONObject data) {
        JSONArray fails = data == null ? null : data.optJSONArray("failList");
        if (fails == null) return;
        for (int i = 0; i < fails.length(); i++) {
            failList.add(fails.optString(i));
        }
    }

    public ArrayList<String> getFailList() {
        return failList;
    }
}
