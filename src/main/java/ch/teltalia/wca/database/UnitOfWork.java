/*
 * Opens the "wca" SQLite database and keeps at most one transaction per thread in a ThreadLocal.
 * start begins the transaction and stores it. Repositories reach it through getDatabase, complete
 * flags it for commit, and close ends it. The helper creates the macros and fields tables; on a
 * version change it drops and recreates them, so all stored data is discarded.
 */
package ch.teltalia.wca.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ch.teltalia.wca.ioc.IoC;

import com.google.inject.Inject;

import java.io.Closeable;
import java.util.logging.Logger;

/**
 * Datenbank Hülle.
 */
public class UnitOfWork extends SQLiteOpenHelper implements Closeable {

    /**
     * This is resolved through IoC when the class loads.
     */
    public static Logger logger = IoC.resolve(Logger.class);

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "wca";
    /**
     * There is one slot per thread, and start refuses to fill a slot that is already occupied.
     */
    private static ThreadLocal<SQLiteDatabase> database = new ThreadLocal<>();
    private boolean commit;

    @Inject
    public UnitOfWork(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static UnitOfWork start() {
        // A new instance comes from IoC on each call. The thread check happens after resolving,
        // before the database is opened.
        UnitOfWork uow = IoC.resolve(UnitOfWork.class);
        if (database.get() != null) {
            throw new IllegalStateException("Transaktion bereits geöffnet");
        }
        // The transaction begins before the database is stored, so getDatabase on this thread
        // always returns a database that is already inside a transaction.
        SQLiteDatabase db = uow.getWritableDatabase();
        db.beginTransaction();
        database.set(db);
        return uow;
    }

    public static SQLiteDatabase getDatabase() {
        return database.get();
    }

    public void complete() {
        this.commit = true;
    }

    @Override
    public void close() {
        // The commit flag belongs to this instance and is set only by complete.
        if (commit) {
            logger.info("Transaktion erfolgreich");
            database.get().setTransactionSuccessful();
        } else {
            logger.info("Transaktion abgebrochen");
        }
        // This ends the transaction, closes the database and clears the slot so the thread can
        // call start again. It must run exactly once per start, because a second call finds the
        // slot empty.
        database.get().endTransaction();
        database.get().close();
        database.remove();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.info("Erstelle Tabellen");
        final String db_fields_create = "CREATE TABLE fields (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT NOT NULL)";
        final String db_macros_create = "CREATE TABLE macros (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT NOT NULL, sort INT)";
        db.execSQL(db_macros_create);
        db.execSQL(db_fields_create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.info(String.format("Upgrade Datenbank von %d zu %d", oldVersion, newVersion));
        // Any version change drops both tables with their data before recreating them.
        db.execSQL("DROP TABLE IF EXISTS fields");
        db.execSQL("DROP TABLE IF EXISTS macros");
        onCreate(db);
    }
}
