/*
 * Carries a page title and an integer level that callers may change later.
 */
package org.renrotor.android.data.model.bridge

class PageLoad(
        val title: String,
        var level: Int
)
