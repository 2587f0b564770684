/*
 * Immutable holder of date, time, average, max and file name strings; Serializable so instances
 * can be written whole.
 */
package com.quanoria.android.apps.vibration.meter

import java.io.Serializable

class VibrationModel(val date: String,
                     val time: String,
                     val average: String,
                     val max: String,
                     val fileName: String) :
        Serializable
