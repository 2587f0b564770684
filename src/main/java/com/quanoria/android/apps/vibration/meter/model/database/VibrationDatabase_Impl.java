/*
 * Implements the database over one table, vibration_measurements. The constructor wraps DAO
 * creation in a q_2, so getVibrationDao() builds a VibrationDao_Impl bound to this instance. e()
 * builds an open helper whose callback creates or drops the schema, passes the opened database to
 * registered callbacks and checks the live table against an expected description. The helper
 * configuration is then passed to the factory in config.c. d() tracks invalidation for the same
 * table, and i() registers VibrationDao.
 */
package com.quanoria.android.apps.vibration.meter.model.database;

import ah.q_2;

import android.content.Context;

import androidx.room.InvalidationTracker;

import com.google.android.gms.internal.ads.ph1;

import dao.VibrationDao;
import dao.VibrationDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nh.a_2;

import oh.j_2;
import oh.k_2;

import x2.f;
import x2.w_2;
import x2.x_2;

public final class VibrationDatabase_Impl extends VibrationDatabase {
    /**
     * Holds the DAO initializer; getVibrationDao() casts its getValue() result to VibrationDao.
     */
    public final q_2 daoLazy;

    public VibrationDatabase_Impl() {
        // Creates the DAO on first access
        final class DaoInitializer extends k_2 implements a_2 {
            public DaoInitializer() {
                super(0);
            }

            @Override // nh.a_2
            public final Object c() {
                // Passes the outer database instance, so the DAO works against this database.
                return new VibrationDao_Impl(VibrationDatabase_Impl.this);
            }
        }
        this.daoLazy = new q_2(new DaoInitializer());
    }

    @Override // x2.w_2
    public final InvalidationTracker d() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTablesMap = new HashMap(0);
        // No shadow or view tables are mapped; the only tracked table is vibration_measurements.
        return new InvalidationTracker(this, shadowTablesMap, viewTablesMap, "vibration_measurements");
    }

    @Override // x2.w_2
    public final b3.c_2 e(f config) {
        x_2 openHelper = new x_2(config, new x_2.a_2(4) {
            @Override // x2.x_2.a_2
            public final void a(c3.c_2 db) {
                // id is a TEXT primary key, the two file-name columns are the only nullable ones,
                // and synced is stored as INTEGER.
                db.F("CREATE TABLE IF NOT EXISTS `vibration_measurements` (`id` TEXT NOT NULL, `start_date` INTEGER NOT NULL, `runtime` INTEGER NOT NULL, `end_date` INTEGER NOT NULL, `average` REAL NOT NULL, `max` REAL NOT NULL, `local_file_name` TEXT, `cloud_file_name` TEXT, `synced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.F("CREATE INDEX IF NOT EXISTS `index_vibration_measurements_id` ON `vibration_measurements` (`id`)");
                db.F("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash stored in row 42 is the same literal as the first hash string
                // passed to x_2 with this callback.
                db.F("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '14afa5e5a57d5c626400a4f0203d0e99')");
            }

            @Override // x2.x_2.a_2
            public final void b(c3.c_2 db) {
                // Drops the table, then only calls getClass() on each registered callback.
                db.F("DROP TABLE IF EXISTS `vibration_measurements`");
                List callbacks = VibrationDatabase_Impl.this.g;
                if (callbacks != null) {
                    java.util.Iterator it = callbacks.iterator();
                    while (it.hasNext()) {
                        ((w_2.b_2) it.next()).getClass();
                    }
                }
            }

            @Override // x2.x_2.a_2
            public final void c(c3.c_2 db) {
                List callbacks = VibrationDatabase_Impl.this.g;
                if (callbacks != null) {
                    java.util.Iterator it = callbacks.iterator();
                    while (it.hasNext()) {
                        ((w_2.b_2) it.next()).getClass();
                    }
                }
            }

            @Override // x2.x_2.a_2
            public final void d(c3.c_2 db) {
                // Stores the opened database in field a before l(db) and before any callback's
                // a(db) runs, so all of them can see the opened database.
                VibrationDatabase_Impl.this.a = db;
                VibrationDatabase_Impl.this.l(db);
                List callbacks = VibrationDatabase_Impl.this.g;
                if (callbacks != null) {
                    java.util.Iterator it = callbacks.iterator();
                    while (it.hasNext()) {
                        ((w_2.b_2) it.next()).a(db);
                    }
                }
            }

            @Override // x2.x_2.a_2
            public final void e(c3.c_2 db) {
            }

            @Override // x2.x_2.a_2
            public final void f(c3.c_2 db) {
                z2.b_2.a(db);
            }

            @Override // x2.x_2.a_2
            public final x_2.b_2 g(c3.c_2 db) {
                // The expected columns mirror the CREATE statement. The second argument is true
                // for each NOT NULL column, and the third argument is 1 only for id, the
                // primary-key column.
                HashMap columns = new HashMap(9);
                columns.put("id", new z2.c_2.a_2("id", true, 1, "TEXT", 1, null));
                columns.put("start_date", new z2.c_2.a_2("start_date", true, 0, "INTEGER", 1, null));
                columns.put("runtime", new z2.c_2.a_2("runtime", true, 0, "INTEGER", 1, null));
                columns.put("end_date", new z2.c_2.a_2("end_date", true, 0, "INTEGER", 1, null));
                columns.put("average", new z2.c_2.a_2("average", true, 0, "REAL", 1, null));
                columns.put("max", new z2.c_2.a_2("max", true, 0, "REAL", 1, null));
                // false here and on the next line matches the two nullable file-name columns.
                columns.put("local_file_name", new z2.c_2.a_2("local_file_name", false, 0, "TEXT", 1, null));
                columns.put("cloud_file_name", new z2.c_2.a_2("cloud_file_name", false, 0, "TEXT", 1, null));
                columns.put("synced", new z2.c_2.a_2("synced", true, 0, "INTEGER", 1, null));
                HashSet hashSet = new HashSet(0);
                HashSet indices = new HashSet(1);
                // Expects a non-unique index named index_vibration_measurements_id on id in
                // ascending order, as created by the CREATE INDEX statement in a().
                indices.add(new z2.c_2.e_2("index_vibration_measurements_id", false, ph1.h("id"), ph1.h("ASC")));
                z2.c_2 expectedTable = new z2.c_2("vibration_measurements", columns, hashSet, indices);
                // Reads the description of the table that actually exists in the opened database.
                z2.c_2 existingTable = z2.c_2.b_2.a(db, "vibration_measurements");
                // Any difference in columns or indices gives a failed result whose message prints
                // both descriptions; otherwise the result is (true, null).
                if (!expectedTable.equals(existingTable)) {
                    return new x_2.b_2(false, "vibration_measurements(com.quanoria.android.apps.vibration.meter.model.data.DVibrationData).\n Expected:\n" + expectedTable + "\n Found:\n" + existingTable);
                }
                return new x_2.b_2(true, null);
            }
        }, "14afa5e5a57d5c626400a4f0203d0e99", "dc4128196b124590a1d609b9266b090a");
        Context context = config.a;
        j_2.f(context, "context");
        String name = config.b;
        b3.c_2.b_2 configuration = new b3.c_2.b_2(context, name, openHelper, false, false);
        // The configuration carries the context, the database name from config.b and the open
        // helper; config.c builds the returned object from it.
        return config.c.a(configuration);
    }

    @Override // x2.w_2
    public final List f(LinkedHashMap autoMigrationSpecs) {
        j_2.f(autoMigrationSpecs, "autoMigrationSpecs");
        // No automatic migrations are supplied, whatever specs are passed in.
        return new ArrayList();
    }

    @Override // x2.w_2
    public final Set<Class<Object>> h() {
        return new HashSet();
    }

    @Override // x2.w_2
    public final Map<Class<? extends Object>, List<Class<? extends Object>>> i() {
        HashMap hashMap = new HashMap();
        // VibrationDao is the only DAO class registered, mapped to bh.t_2.a.
        hashMap.put(VibrationDao.class, bh.t_2.a);
        return hashMap;
    }

    @Override // com.quanoria.android.apps.vibration.meter.model.database.VibrationDatabase
    public final VibrationDao getVibrationDao() {
        return (VibrationDao) this.daoLazy.getValue();
    }
}
