package com.velnotra.platform.jump.analysis;

/**
 * 统计客户端接口
 */

@Deprecated
public interface StatisticServiceClient {
    /**
     * 报告给定的StatisticEvent。
     *
     * @param statisticEvent statisticEvent
     */
    void report(StatisticEvent statisticEvent);
}
