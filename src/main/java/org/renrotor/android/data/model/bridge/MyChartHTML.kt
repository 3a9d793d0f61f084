package org.renrotor.android.data.model.bridge

/**
 * The MyChart page to print and the tab selected on it.
 */
class MyChartHTML(
        val mychartURL: String?,
        val selectedTab: String
)
