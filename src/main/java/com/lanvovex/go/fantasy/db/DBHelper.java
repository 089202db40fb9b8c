/*
 * Keeps favourite pictures in one SQLite table keyed by the medium-size URL, through one lazily
 * built instance that takes its context from App. Adding uses replace-on-conflict, so saving the
 * same picMedium twice leaves one row carrying the latest picOriginal. Lookup and removal match on
 * picMedium only.
 */
package com.lanvovex.go.fantasy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvovex.go.fantasy.App;

/** Favourite pictures, kept by their medium-size URL. */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper instance;

    private DBHelper() {
        // Needs App.onCreate to have run first, so that the context handed to SQLiteOpenHelper is
        // set.
        super(App.getContext(), "favorites.db", null, 1);
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites (picMedium TEXT PRIMARY KEY, picOriginal TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean getFavorite(String picMedium) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE picMedium = ?", new String[]{picMedium})) {
            // True when at least one row matched; try-with-resources closes the cursor on both the
            // return and any exception.
            return cursor.moveToFirst();
        }
    }

    public void addToFavorites(String picMedium, String picOriginal) {
        ContentValues values = new ContentValues();
        values.put("picMedium", picMedium);
        values.put("picOriginal", picOriginal);
        getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFromFavorites(String picMedium) {
        // Removing a URL that isn't stored deletes nothing and raises no error.
        getWritableDatabase().delete("favorites", "picMedium = ?", new String[]{picMedium});
    }
}
