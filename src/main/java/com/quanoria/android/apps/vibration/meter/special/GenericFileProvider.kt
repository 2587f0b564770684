/*
 * Subclasses FileProvider with no changes, giving a separate provider class to declare under its
 * own authority.
 */
package com.quanoria.android.apps.vibration.meter.special

import android.support.v4.content.FileProvider

class GenericFileProvider : FileProvider()
