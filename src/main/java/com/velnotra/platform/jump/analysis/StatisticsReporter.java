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
                // "event_name" in the data takes priority over the action as the event id; if both
                // are empty, track drops the event.
                String clickId = params.optString("event_name");
                clickId = TextUtils.isEmpty(clickId) ? event.getAction() : clickId;
                StatisticClient.track(clickId, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
