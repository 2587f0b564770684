package com.quanoria.android.apps.cloud.sync.lib.android.data

import androidx.annotation.Keep
import jf.e_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A serializable record of one synced item. JSON uuid, value, create_time and update_time map to
 * id, data, createTime and updateTime, while key1, key2 and deleted keep their names.
 */
@Serializable
@Keep
data class AGetData(
    @SerialName("uuid")
    val id: String,

    val key1: String?,
    val key2: String?,

    @SerialName("value")
    val data: String,

    @SerialName("create_time")
    val createTime: e_2,

    @SerialName("update_time")
    val updateTime: e_2,

    val deleted: Boolean
)
