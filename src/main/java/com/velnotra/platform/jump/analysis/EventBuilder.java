/*
 * Assembles StatisticEvent objects through chained setters, combining per-builder data with scene
 * and app objects held in static fields shared by every builder. setDefault and addScene write
 * into that shared state. Each new builder links the app object under the "app" key of the scene,
 * so scene changes made at any time reach every builder. build copies the builder's own data and
 * the shared scene onto its event and returns it.
 */
package com.velnotra.platform.jump.analysis;

import org.json.JSONObject;

/**
 * 统计事件对象构建类
 */

@Deprecated
public class EventBuilder {

    /**
     * One scene object is shared by all builders, and build passes this same reference to every
     * event it finishes.
     */
    private static volatile JSONObject scene = new JSONObject();
    private static volatile JSONObject app = new JSONObject();
    private StatisticEvent statisticEvent;
    private JSONObject mData;

    /**
     * 使用应用中的默认事件设置来初始化构建器。
     */
    public EventBuilder() {
        try {
            statisticEvent = new StatisticEvent();
            mData = new JSONObject();

            // Putting the shared app object again on each construction maps the key to the same
            // reference, so repeated builders add nothing new.
            scene.put("app", app);
            statisticEvent.setScene(scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EventBuilder fromDefault() {
        return new EventBuilder();
    }

    /**
     * 设置事件的时间戳。
     *
     * @return EventBuilder
     */
    public EventBuilder time(String time) {
        // statisticEvent is null only when constructing StatisticEvent threw; then every setter
        // does nothing and build returns null.
        if (statisticEvent != null) {
            statisticEvent.setTime(time);
        }
        return this;
    }

    /**
     * 定义应用中要报告事件的类别。
     *
     * @param category category
     * @return EventBuilder
     */
    public EventBuilder category(String category) {
        if (statisticEvent != null) {
            statisticEvent.setCategory(category);
        }
        return this;
    }

    /**
     * 定义应用中要报告事件的动作。
     *
     * @param action action
     * @return EventBuilder
     */
    public EventBuilder action(String action) {
        if (statisticEvent != null) {
            statisticEvent.setAction(action);
        }
        return this;
    }

    /**
     * 定义应用信息
     *
     * @param key   key
     * @param value value
     */
    public static void setDefault(String key, String value) {
        StatisticsReporterConfig config = StatisticClient.getConfig();
        // StatisticClient.init must have stored a config first; otherwise this throws instead of
        // printing the error.
        if (config == null) {
            throw new RuntimeException("please configure StatisticsReporter first");
        }
        try {
            app.put(key, value);
            // The key id also becomes the config's appId, so later reads of getAppId see this
            // value.
            if ("id".equals(key)) {
                config.setAppId(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加或设置scene项
     *
     * @param key   key
     * @param value value
     */
    public static void addScene(String key, JSONObject value) {
        try {
            scene.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在现有事件中添加或设置data项
     * 设置的data项将与任何预先存在的data项合并。
     *
     * @param key   key
     * @param value value
     * @return EventBuilder
     */
    public EventBuilder appendData(String key, String value) {
        try {
            mData.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 构建事件对象
     *
     * @return StatisticEvent
     */
    public StatisticEvent build() {
        if (statisticEvent != null) {
            statisticEvent.setData(mData);
            statisticEvent.setScene(scene);
        }
        return statisticEvent;
    }
}
