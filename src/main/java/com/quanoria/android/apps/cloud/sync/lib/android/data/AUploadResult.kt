/*
 * Serializable result holding one string, read from the serialized key file into fileFullURL.
 */
package com.quanoria.android.apps.cloud.sync.lib.android.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AUploadResult(
    @SerialName("file")
    val fileFullURL: String,
)
