/*
 * Serializable request that pairs two keys with optional update-time bounds and page numbering;
 * three of its fields use snake_case serialized names.
 */
package com.quanoria.android.apps.cloud.sync.lib.android.data

import androidx.annotation.Keep
import jf.e_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class APaginationPost(
    val key1: String,
    val key2: String,
    @SerialName("update_time_after")
    val updateTimeAfter: e_2?,
    @SerialName("update_time_before")
    val updateTimeBefore: e_2?,
    val page: Int,
    @SerialName("page_size")
    val pageSize : Int
)
