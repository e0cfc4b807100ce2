package app.voicemail.omtp.shared.core.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.orange.labs.uk.omtp.voicemail.localvoicemailprovider.VoicemailColumn;
import com.orange.vvm.util.Logger2;

/**
 * The stack's SQLite database, holding the table of local voicemails. The table is built from
 * {@link VoicemailColumn}: each column's label and SQL type, and its flag, the database version
 * that brought the column (5 for the first table, then 8, 10, 11, 12). An upgrade adds the
 * columns newer than the old version; a database older than the first table gets it new.
 * Opening is lazy: nothing touches the file until the first read or write.
 */
public class VoicemailDatabase extends SQLiteOpenHelper {

    private static final Logger2 LOG = Logger2.forClass(VoicemailDatabase.class);

    public static final String DATABASE_NAME = "omtp_voicemails.db";
    public static final String TABLE_LOCAL_VOICEMAILS = "localVoicemails";
    /** The version of the table's first form. */
    private static final int FIRST_VERSION = 5;

    public VoicemailDatabase(Context context) {
        super(context, DATABASE_NAME, null, currentVersion());
    }

    /**
     * The newest column flag.
     */
    private static int currentVersion() {
        int version = FIRST_VERSION;
        for (VoicemailColumn column : VoicemailColumn.values()) {
            version = Math.max(version, column.getType());
        }
        return version;
    }

    private static void createLocalVoicemailsTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_LOCAL_VOICEMAILS).append(" (");
        String separator = "";
        for (VoicemailColumn column : VoicemailColumn.values()) {
            sql.append(separator).append(column.getLabel()).append(' ').append(column.getAddress());
            separator = ", ";
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LOG.info("onCreate() : creating " + TABLE_LOCAL_VOICEMAILS);
        createLocalVoicemailsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.info("onUpgrade() : " + oldVersion + " -> " + newVersion);
        if (oldVersion < FIRST_VERSION) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_VOICEMAILS);
            createLocalVoicemailsTable(db);
            return;
        }
        for (VoicemailColumn column : VoicemailColumn.values()) {
            if (column.getType() > oldVersion && column.getType() <= newVersion) {
                db.execSQL("ALTER TABLE " + TABLE_LOCAL_VOICEMAILS + " ADD COLUMN "
                        + column.getLabel() + " " + column.getAddress());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.info("onDowngrade() : " + oldVersion + " -> " + newVersion + ", table created again");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_VOICEMAILS);
        createLocalVoicemailsTable(db);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public Cursor query(SQLiteQueryBuilder builder, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return builder.query(getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
