/*
 * Adapter mapping the older event-based reporting API onto StatisticClient; init ignores the
 * service client argument.
 */
package com.velnotra.platform.jump.analysis;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 统计报告者
 */

@Deprecated
public class StatisticsReporter {

    @Deprecated
    public static void init(Context context, StatisticsReporterConfig mConfig, StatisticServiceClient serviceClient) {
        StatisticClient.init(context, mConfig);
    }

    @Deprecated
    public static void report(StatisticEvent event) {
        if (event != null) {
            try {
                JSONObject params = event.getData();
                // The event name comes from the data's event_name, else from the action; only the
                // data is sent, so time, category and scene set on the event are dropped.
                String eventName = params.optString("event_name");
                eventName = TextUtils.isEmpty(eventName) ? event.getAction() : eventName;
                StatisticClient.track(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
