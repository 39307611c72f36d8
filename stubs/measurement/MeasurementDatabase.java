// Stand-in for the analytics library's SQLite database of the service side.
package measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MeasurementDatabase extends UploadComponent {
    SQLiteOpenHelper helper;

    public MeasurementDatabase(MeasurementService service) {
        super(service);
    }

    @Override
    public void initialize() {
        helper = new SQLiteOpenHelper(runtime.context, "measurement.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE upload_queue (app_id TEXT, measurement_batch BLOB, upload_uri TEXT, upload_headers TEXT, upload_type INTEGER, retry_count INTEGER DEFAULT 0, creation_timestamp INTEGER, associated_row_id INTEGER, last_upload_timestamp INTEGER)");
                db.execSQL("CREATE TABLE trigger_uris (trigger_uri TEXT, timestamp_millis INTEGER)");
                db.execSQL("CREATE TABLE conditional_properties (app_id TEXT, name TEXT, value, PRIMARY KEY (app_id, name))");
                db.execSQL("CREATE TABLE user_attributes (app_id TEXT, name TEXT, value, PRIMARY KEY (app_id, name))");
                db.execSQL("CREATE TABLE events (app_id TEXT, name TEXT, origin TEXT, timestamp INTEGER, params TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        super.initialize();
    }

    // Opens the database, which creates its tables on first use.
    public void prepare() {
        getDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public boolean isWritable() {
        try {
            return getDatabase() != null;
        } catch (SQLiteException e) {
            return false;
        }
    }

    // The batch goes to the server named by the authority of its upload uri.
    public QueuedBatch newQueuedBatch(String appId, long rowId, byte[] batch, String uploadUri, String uploadHeaders, int uploadType, int retryCount, long creationTimestamp, long associatedRowId, long lastUploadTimestamp) {
        return new QueuedBatch(Uri.parse(uploadUri).getAuthority());
    }

    public void deleteQueuedBatch(Long rowId) {
        getDatabase().delete("upload_queue", "rowid=?", new String[]{String.valueOf(rowId)});
    }

    public void incrementRetryCount(Long rowId) {
        getDatabase().execSQL("UPDATE upload_queue SET retry_count = retry_count + 1 WHERE rowid = ?", new Object[]{rowId});
    }
}
