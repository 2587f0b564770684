/*
 * Abstract database type with one DAO accessor and a public static INSTANCE slot.
 */
package com.quanoria.android.apps.vibration.meter.model.database;

import dao.VibrationDao;

import x2.w_2;

public abstract class VibrationDatabase extends w_2 {
    public static VibrationDatabase INSTANCE;
    public abstract VibrationDao getVibrationDao();
}
