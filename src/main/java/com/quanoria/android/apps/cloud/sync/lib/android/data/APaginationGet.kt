package com.quanoria.android.apps.cloud.sync.lib.android.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of results: dataList holds the "results" items, and nextLink holds the "next" value,
 * which can be null.
 */
@Serializable
@Keep
data class APaginationGet(
    @SerialName("next")
    val nextLink: String?,

    @SerialName("results")
    val dataList: List<AGetData>
)
