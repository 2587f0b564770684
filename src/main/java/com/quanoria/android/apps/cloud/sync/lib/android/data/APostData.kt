/*
 * Serializable record of one value filed under two keys; id is serialized as uuid and data as
 * value.
 */
package com.quanoria.android.apps.cloud.sync.lib.android.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class APostData(
    @SerialName("uuid")
    val id: String,
    val key1: String,
    val key2: String,
    @SerialName("value")
    val data: String,
)
