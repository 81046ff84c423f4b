package com.evlevan.common.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * AsyncQueryHandler with two additions used by the controllers:
 * <ul>
 * <li>a query whose cookie is an {@link OnQueryProcessingObject} has its cursor handed to that
 * object on the worker thread; the object it returns is delivered to
 * {@link #onSpecificQueryComplete(int, Object, Object)} on the thread that created this handler.
 * Any other query ends in the usual {@link #onQueryComplete(int, Object, Cursor)}.</li>
 * <li>{@link #startSpecificOperation(int, OnSpecificDatabaseOperationObject)} runs a piece of
 * database work on the worker thread with the content resolver.</li>
 * </ul>
 */
public class RLAsyncQueryHandler extends AsyncQueryHandler {

    private static final int EVENT_ARG_QUERY = 1;
    private static final int EVENT_ARG_PROCESSED_QUERY = 101;
    private static final int EVENT_ARG_SPECIFIC_OPERATION = 102;

    /**
     * Work done on the worker thread with the query cursor. The object returned is given to
     * onSpecificQueryComplete. The cursor may be null when the query failed.
     */
    public interface OnQueryProcessingObject {
        Object onQueryProcessing(Cursor currentCursor);
    }

    /**
     * Database work run on the worker thread.
     */
    public interface OnSpecificDatabaseOperationObject {
        void onSpecificOperationObject(ContentResolver contentResolver);
    }

    // Assigned from createHandler, which runs inside the super constructor: these fields must not
    // have initializers, or the values set there would be overwritten.
    private WeakReference<ContentResolver> resolverRef;
    private Handler workerHandler;

    public RLAsyncQueryHandler(ContentResolver cr) {
        super(cr);
        resolverRef = new WeakReference<>(cr);
    }

    @Override
    protected Handler createHandler(Looper looper) {
        workerHandler = new RLWorkerHandler(looper);
        return workerHandler;
    }

    /**
     * Runs operationObject.onSpecificOperationObject on the worker thread, after the operations
     * already queued there.
     */
    public void startSpecificOperation(int token, OnSpecificDatabaseOperationObject operationObject) {
        if (workerHandler == null) {
            // No worker thread (an AsyncQueryHandler that runs its operations at once, as under
            // Robolectric): the work runs here too.
            ContentResolver resolver = resolverRef != null ? resolverRef.get() : null;
            if (resolver != null) operationObject.onSpecificOperationObject(resolver);
            return;
        }
        Message msg = workerHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_SPECIFIC_OPERATION;
        msg.obj = operationObject;
        workerHandler.sendMessage(msg);
    }

    /**
     * Called on the creating thread with the object returned by the OnQueryProcessingObject given
     * as cookie to startQuery.
     */
    public void onSpecificQueryComplete(int token, Object cookie, Object result) {
    }

    /**
     * Only reached with a processing cookie when the query did not go through the worker thread
     * (an AsyncQueryHandler that runs its operations at once, as under Robolectric): the
     * processing then runs here and its result is delivered as usual.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cookie instanceof OnQueryProcessingObject) {
            onSpecificQueryComplete(token, cookie, ((OnQueryProcessingObject) cookie).onQueryProcessing(cursor));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == EVENT_ARG_PROCESSED_QUERY) {
            WorkerArgs args = (WorkerArgs) msg.obj;
            onSpecificQueryComplete(msg.what, args.cookie, args.result);
        } else {
            super.handleMessage(msg);
        }
    }

    protected class RLWorkerHandler extends WorkerHandler {

        public RLWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == EVENT_ARG_SPECIFIC_OPERATION) {
                ContentResolver resolver = resolverRef != null ? resolverRef.get() : null;
                if (resolver != null) {
                    ((OnSpecificDatabaseOperationObject) msg.obj).onSpecificOperationObject(resolver);
                }
                return;
            }

            if (msg.arg1 == EVENT_ARG_QUERY && msg.obj instanceof WorkerArgs
                    && ((WorkerArgs) msg.obj).cookie instanceof OnQueryProcessingObject) {
                ContentResolver resolver = resolverRef != null ? resolverRef.get() : null;
                if (resolver == null) return;

                WorkerArgs args = (WorkerArgs) msg.obj;
                Cursor cursor;
                try {
                    cursor = resolver.query(args.uri, args.projection, args.selection, args.selectionArgs, args.orderBy);
                } catch (Exception e) {
                    cursor = null;
                }
                // The processing object owns the cursor and closes it.
                args.result = ((OnQueryProcessingObject) args.cookie).onQueryProcessing(cursor);

                Message reply = args.handler.obtainMessage(msg.what);
                reply.obj = args;
                reply.arg1 = EVENT_ARG_PROCESSED_QUERY;
                reply.sendToTarget();
                return;
            }

            super.handleMessage(msg);
        }
    }
}
