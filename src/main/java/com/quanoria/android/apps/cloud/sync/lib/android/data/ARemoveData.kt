/*
 * Serializable wrapper for a single id, whose serialized key is uuid.
 */
package com.quanoria.android.apps.cloud.sync.lib.android.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ARemoveData(
    @SerialName("uuid")
    val id: String
)
