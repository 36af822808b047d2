/*
 * A filter shown in the feed: a type key and its label.
 */
package com.zenvitec.buzzad.benefit.presentation.feed.filter

data class FeedFilter(
    val type: String,
    val displayText: String,
)
