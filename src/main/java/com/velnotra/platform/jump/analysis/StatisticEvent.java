/*
 * A plain holder for an event's scene, time, category, action and data. Only action and data can
 * be read back here; scene, time and category have setters only.
 */
package com.velnotra.platform.jump.analysis;

import org.json.JSONObject;

/**
 * 统计事件: what EventBuilder builds and StatisticsReporter reports.
 */

public class StatisticEvent {
    private JSONObject scene;
    private String time;
    private String category;
    private String action;
    private JSONObject data;

    public void setScene(JSONObject scene) {
        this.scene = scene;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
