/*
 * Satisfies the client interface but does nothing: the config is ignored and report returns
 * immediately.
 */
package com.velnotra.platform.jump.analysis;

/**
 * Http客户端
 */

@Deprecated
public class HttpStatisticServiceClient implements StatisticServiceClient {

    public HttpStatisticServiceClient(StatisticsReporterConfig config) {
    }

    @Override
    public void report(StatisticEvent statisticEvent) {
    }
}
