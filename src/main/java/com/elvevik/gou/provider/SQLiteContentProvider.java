/*
 * Base provider that runs each single insert, update or delete in its own transaction on the
 * subclass's helper and notifies after the commit. applyBatch sets a thread-local flag, so the
 * same calls made by its operations skip their own transaction and notification. The batch then
 * commits together and notifies once with a null URI. The changed flag is shared across calls and
 * records whether any write touched a row since the last notification. Subclasses supply the
 * helper, the row operations and notifyUriChanged.
 */
package com.elvevik.gou.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

public abstract class SQLiteContentProvider extends ContentProvider {

    /**
     * Built in onCreate by the subclass and shared by every call. getWritableDatabase returns the
     * same open database each time, so subclass writes join the transaction begun here.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Kept per thread, so a batch on one binder thread does not stop insert, update or delete on
     * other threads from opening their own transactions.
     */
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();

    private boolean isInBatch() {
        // A thread that has never run applyBatch reads null, which counts as not being in a batch.
        return inBatch.get() != null && inBatch.get();
    }

    protected SQLiteDatabase database;

    protected abstract int updateRows(Uri url, ContentValues values, String where, String[] whereArgs);

    protected abstract int deleteRows(Uri url, String where, String[] whereArgs);

    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    protected SQLiteOpenHelper getHelper() {
        return dbHelper;
    }

    protected abstract Uri insertRow(Uri url, ContentValues values);

    @Override
    public boolean onCreate() {
        // Only builds the helper. SQLiteOpenHelper opens the file and runs onCreate or onUpgrade
        // on the first getWritableDatabase call.
        dbHelper = createOpenHelper(getContext());
        return true;
    }

    /**
     * Set by any write that inserted or touched a row and cleared by notifyIfChanged, so one
     * notification covers all writes since the previous one. It is shared by all threads.
     */
    private volatile boolean changed;

    protected abstract void notifyUriChanged(Uri uri);

    protected void notifyIfChanged(Uri uri) {
        if (changed) {
            // Cleared before notifying, so a second call with no new writes sends nothing.
            changed = false;
            notifyUriChanged(uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        this.database = dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            inBatch.set(true);
            int numOperations = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                // From the second operation on, one that allows yielding lets other threads use
                // the database. The work done so far is committed and a new transaction begins,
                // with 5000 ms passed as the sleep after the yield. A batch that yields is
                // therefore not committed as one unit.
                if (i > 0 && operation.isYieldAllowed()) {
                    this.database.yieldIfContendedSafely(5000);
                }
                // apply calls back into this provider's insert, update or delete, which see the
                // batch flag and skip their own transaction. results is passed so an operation can
                // use earlier results by index.
                results[i] = operation.apply(this, results, i);
            }
            this.database.setTransactionSuccessful();
            return results;
        } finally {
            // The flag is cleared even when an operation threw, so later calls on this thread open
            // their own transactions again. endTransaction commits only if
            // setTransactionSuccessful ran and otherwise rolls back. The single notification uses
            // a null URI, which the subclass maps to its root URI.
            inBatch.set(false);
            this.database.endTransaction();
            notifyIfChanged(null);
        }
    }

    @Override
    public int bulkInsert(Uri url, ContentValues[] values) {
        Uri result = null;
        int last = values.length;
        this.database = dbHelper.getWritableDatabase();
        this.database.beginTransaction();
        try {
            for (int i = 0; i < last; i++) {
                result = insertRow(url, values[i]);
                if (result != null) {
                    changed = true;
                }
                // yieldIfContendedSafely may commit and restart the transaction partway through
                // the loop; the database reference and the change flag are saved before it and put
                // back after.
                boolean oldChanged = changed;
                SQLiteDatabase oldDb = this.database;
                this.database.yieldIfContendedSafely();
                this.database = oldDb;
                changed = oldChanged;
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        notifyIfChanged(url);
        // Returns how many values were given, not how many were inserted: three values with one
        // failed insert still return 3. An empty array commits an empty transaction, sends no
        // notification and returns 0.
        return last;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        Uri result = null;
        // Outside a batch the insert gets its own transaction and notifies on url right after the
        // commit. Inside a batch it only records the change, and the notification waits for
        // applyBatch.
        if (!isInBatch()) {
            this.database = dbHelper.getWritableDatabase();
            this.database.beginTransaction();
            try {
                result = insertRow(url, values);
                if (result != null) {
                    changed = true;
                }
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
            notifyIfChanged(url);
        } else {
            result = insertRow(url, values);
            if (result != null) {
                changed = true;
            }
        }
        return result;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        // Same split as insert. Only a count above zero records a change, so an update matching no
        // rows sends no notification.
        if (!isInBatch()) {
            this.database = dbHelper.getWritableDatabase();
            this.database.beginTransaction();
            try {
                count = updateRows(url, values, where, whereArgs);
                if (count > 0) {
                    changed = true;
                }
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
            notifyIfChanged(url);
        } else {
            count = updateRows(url, values, where, whereArgs);
            if (count > 0) {
                changed = true;
            }
        }
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count = 0;
        // As in update, deleting zero rows leaves changed untouched and sends no notification.
        if (!isInBatch()) {
            this.database = dbHelper.getWritableDatabase();
            this.database.beginTransaction();

            try {
                count = deleteRows(url, where, whereArgs);
                if (count > 0) {
                    changed = true;
                }
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
            notifyIfChanged(url);
        } else {
            count = deleteRows(url, where, whereArgs);
            if (count > 0) {
                changed = true;
            }
        }
        return count;
    }
}
