/*
 * Holds two non-null strings: a token and a relationship id.
 */
package org.renrotor.android.data.model.bridge

class MyChartCookies(
        val ssotoken: String,
        val relationshipId: String
)
