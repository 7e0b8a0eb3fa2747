/*
 * Metrics a capping rule can compare; each constant maps to the name the server sends for it.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities

/** Metrics a capping condition can test; metricName is the name the server sends. */
enum class MetricType(val metricName: String) {
    /**
     * Changing a constant's name keeps its server string, but changing the string changes which
     * server name the constant stands for.
     */
    COUNT_SESSION("count_session"),
    TOTAL_TIME_SESSION("total_time_session"),
    ACTIVE_TIME_SESSION("active_time_session"),
    APP_TIME_SESSION("app_time_session"),
    AD_TIME_RATIO_SESSION("ad_time_ratio_session"),
    IMPRESSIONS_ADS("impressions_ads"),
    ECPM_ADS("ecpm_ads"),
    REVENUE_ADS("revenue_ads"),
    AVERAGE_DURATION_ADS("average_duration_ads"),
    AVG_ECPM_ADS("avg_ecpm_ads"),
    AVG_TIME_PER_AD_TYPE_SESSION("avg_time_per_ad_type_session"),
    DAYS_SINCE_INSTALL("days_since_install"),
    FIRST_ECPM("first_ecpm"),
    COUNT_PURCHASES("count_purchases"),
    TOTAL_AMOUNT_PURCHASES("total_amount_purchases"),
}
