/*
 * Declares two callbacks an implementer provides: doPause and doReset.
 */
package com.quanoria.android.apps.vibration.meter

interface ServiceConnector {
    fun doPause()
    fun doReset()
}
