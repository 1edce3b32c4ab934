// Stand-in for LitePal 2.x's LitePalSupport: a bean saved as one table row, keyed by its id column.
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public class LitePalSupport {
    private long baseObjId;

    /** Updates the row when this object was saved or loaded before, else inserts it and takes its id. */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = getClass().getSimpleName();
            if (baseObjId > 0 && db.update(table, DataHandler.values(this), "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, DataHandler.values(this));
            if (id == -1) return false;
            DataHandler.setId(this, id);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int rows = LitePal.getDatabase().delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
        DataHandler.setId(this, 0);
        return rows;
    }
}
