/*
 * Opens the Vehicle.db database at version 1 and creates the vehicle table from
 * Vehicle.VeiculoENTRY's SQL on first open. When the version rises, it drops the table and creates
 * it again, so every stored row is lost.
 */
package renberix.eu.eiuc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that holds the "veiculo" table.
 */
public class VehicleDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Vehicle.db";

    public VehicleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Vehicle.VeiculoENTRY.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(Vehicle.VeiculoENTRY.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
