/*
 * Exposes the app's SQLite project data (packs, sessions, mixer columns, grids, pads, sample
 * tracks, live sets, user collections) through Android's ContentProvider interface, and builds,
 * copies, converts, imports and deletes whole packs through call(). Query, update and delete URIs
 * pass through generateQueryParameters, which yields a table or join plus a WHERE fragment whose
 * arguments follow the caller's own. Pack operations walk pack → sessions → columns and grids →
 * pads → sample tracks, and most call() branches run them in one transaction committed only on
 * reported success. Writes are announced with notifyChange, often carrying insertedId, deleted,
 * updated or sampleId query parameters.
 */
package com.evlevan.common.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseLongArray;

import com.evlevan.common.R;
import com.evlevan.common.billing.PricingType;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.nativeInterface.RLEngine;
import com.evlevan.common.nativeInterface.UnmixStemSection;
import com.evlevan.common.objects.PackWrapperInfo;
import com.evlevan.common.objects.SessionWrapperInfo;
import com.evlevan.common.utils.CompatUtils;
import com.evlevan.common.utils.FXUtils;
import com.evlevan.common.utils.FileUtils;
import com.evlevan.common.utils.FileUtilsExt;
import com.evlevan.common.utils.KeyUtils;
import com.evlevan.common.utils.ParamConverterUtils;
import com.evlevan.common.utils.RLUtils;
import com.evlevan.common.utils.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RLContentProvider extends ContentProvider {
    /**
     * Cache entry used while importing JSON: keyed by the sample file name in
     * samplePathToTrackIds, it lets later pads that name the same sample reuse the sampleTracks
     * row inserted earlier instead of reading the sample's JSON again, and its type decides
     * whether the pad is routed to the sequence list.
     */
    private class SimpleSampleData {
        final RemixLiveDatabaseHelper.Samples.MediaType type;
        final String sampleFilePath;
        final long sampleId;

        /**
         * The first argument becomes sampleId; at its one construction site sampleFilePath
         * receives the bare sample name from the pad JSON, not a full path.
         */
        public SimpleSampleData(long sampleTrackId, RemixLiveDatabaseHelper.Samples.MediaType type, String sampleFilePath) {
            this.sampleId = sampleTrackId;
            this.type = type;
            this.sampleFilePath = sampleFilePath;
        }
    }

    /**
     * Accepts regular files whose name ends in ".json" (case-sensitive); importJsonPack uses it on
     * the unzip directory and, when that holds none, on each of its immediate subdirectories.
     */
    private FileFilter jsonFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return !file.isDirectory() && file.getName().endsWith(".json");
        }
    };
    /**
     * The URI patterns in the static block are registered with this value once, when the class
     * initialises, so reassigning it later does not change what the matcher accepts.
     */
    public static String AUTHORITY = "com.evlevan.remixlive.ContentProvider";

    /**
     * Created in onCreate; every CRUD method and call() branch obtains its SQLiteDatabase from
     * this helper rather than holding a database reference.
     */
    private RemixLiveDatabaseHelper rlDBHelper;
    /**
     * Maps incoming URIs to the IDX_ codes below; anything unregistered yields NO_MATCH and falls
     * into the default branch of each switch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Match codes only act as switch keys in this class; their values need to be distinct, nothing
     * more.
     */
    private static final int IDX_PACKS = 1;
    private static final int IDX_PACK_BY_ID = 2;
    private static final int IDX_SAMPLES = 3;
    private static final int IDX_SAMPLE_BY_ID = 4;
    private static final int IDX_SAMPLE_BY_PROJECT = 5;
    private static final int IDX_SAMPLES_BY_PROJECTS = 6;
    private static final int IDX_SAMPLES_BY_PACKS = 7;
    private static final int IDX_PADS = 8;
    private static final int IDX_PAD_BY_ID = 9;
    private static final int IDX_TRACKS = 10;
    private static final int IDX_TRACKS_BY_ID = 11;
    private static final int IDX_SESSION_RECORDINGS = 12;
    private static final int IDX_SESSION_RECORDINGS_BY_ID = 13;
    private static final int IDX_AUTHORS = 14;
    private static final int IDX_GRIDS = 15;
    private static final int IDX_GRID_BY_ID = 16;
    private static final int IDX_SESSIONS = 17;
    private static final int IDX_SESSION_BY_ID = 18;
    private static final int IDX_USER_COLLECTION = 19;
    private static final int IDX_USER_COLLECTION_SAMPLES = 20;
    private static final int IDX_SAMPLES_BY_USER_COLLECTION = 21;
    private static final int IDX_USER_COLLECTIONS_BY_SAMPLE = 22;
    private static final int IDX_LIVESETS = 23;
    private static final int IDX_LIVESET_ID = 24;
    private static final int IDX_LIVESET_ENTRIES = 25;
    private static final int IDX_LIVESET_ENTRY_ID = 26;

    static {
        // A "#" segment matches digits only, so the literal "samplePacks/Pack&sampleTracks" and
        // "samplePacks/Project&sampleTracks" paths never collide with "samplePacks/#".
        sUriMatcher.addURI(AUTHORITY, "samplePacks", IDX_PACKS);
        sUriMatcher.addURI(AUTHORITY, "samplePacks/#", IDX_PACK_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "sampleTracks", IDX_SAMPLES);
        sUriMatcher.addURI(AUTHORITY, "sampleTracks/#", IDX_SAMPLE_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "samplePacks/Pack&sampleTracks", IDX_SAMPLES_BY_PACKS);
        sUriMatcher.addURI(AUTHORITY, "samplePacks/Project&sampleTracks", IDX_SAMPLES_BY_PROJECTS);
        // Here the pack id is the second path segment, which is why generateQueryParameters reads
        // getPathSegments().get(1) for this code instead of the last segment.
        sUriMatcher.addURI(AUTHORITY, "samplePacks/#/Project&sampleTracks", IDX_SAMPLE_BY_PROJECT);
        sUriMatcher.addURI(AUTHORITY, "samplePads", IDX_PADS);
        sUriMatcher.addURI(AUTHORITY, "samplePads/#", IDX_PAD_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "samplePackColumns", IDX_TRACKS);
        sUriMatcher.addURI(AUTHORITY, "samplePackColumns/#", IDX_TRACKS_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "sessionRecordings", IDX_SESSION_RECORDINGS);
        sUriMatcher.addURI(AUTHORITY, "sessionRecordings/#", IDX_SESSION_RECORDINGS_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "authors", IDX_AUTHORS);
        sUriMatcher.addURI(AUTHORITY, "sampleGrids", IDX_GRIDS);
        sUriMatcher.addURI(AUTHORITY, "sampleGrids/#", IDX_GRID_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "sampleSessions", IDX_SESSIONS);
        sUriMatcher.addURI(AUTHORITY, "sampleSessions/#", IDX_SESSION_BY_ID);
        sUriMatcher.addURI(AUTHORITY, "userCollection", IDX_USER_COLLECTION);
        sUriMatcher.addURI(AUTHORITY, "userCollectionSamples", IDX_USER_COLLECTION_SAMPLES);
        sUriMatcher.addURI(AUTHORITY, "userCollectionSamples/#", IDX_SAMPLES_BY_USER_COLLECTION);
        sUriMatcher.addURI(AUTHORITY, "userCollection/Sample/#", IDX_USER_COLLECTIONS_BY_SAMPLE);
        sUriMatcher.addURI(AUTHORITY, "LiveSet", IDX_LIVESETS);
        sUriMatcher.addURI(AUTHORITY, "LiveSet/#", IDX_LIVESET_ID);
        sUriMatcher.addURI(AUTHORITY, "LiveSetEntry", IDX_LIVESET_ENTRIES);
        sUriMatcher.addURI(AUTHORITY, "LiveSetEntry/#", IDX_LIVESET_ENTRY_ID);
    }

    /**
     * Returns a new array one slot longer with valueToAdd last; a null source gives a one-element
     * array, e.g. combine(null, "5") → {"5"} and combine({"1"}, "5") → {"1", "5"}. Order matters
     * because placeholders bind by position and the caller's selection precedes the URI-derived
     * condition in the final WHERE.
     */
    public static String[] combine(String[] sourceArray, String valueToAdd) {
        int length = sourceArray != null ? sourceArray.length : 0;
        String[] result = new String[length + 1];
        if (sourceArray != null) {
            System.arraycopy(sourceArray, 0, result, 0, length);
        }
        result[length] = valueToAdd;
        return result;
    }

    /**
     * Mutable holder passed from generateQueryParameters to query, delete, update and the pack
     * helpers; query fills groupBy from the URI afterwards.
     */
    private static final class QueryParameters {
        public String table, where, groupBy, having;
        public String[] whereArgs;
    }

    /**
     * Turns a URI plus optional caller selection into table, WHERE and arguments, or null when the
     * URI matches no pattern. Conditions implied by the URI (ids, Grid, Session, packId, liveset
     * parameters, grid-size filters) collect in a local fragment whose arguments are appended
     * after selectionArgs, then joined as "selection AND (fragment)".
     */
    private QueryParameters generateQueryParameters(Uri uri, String selection, String[] selectionArgs) {
        QueryParameters parameters = new QueryParameters();
        parameters.whereArgs = selectionArgs;
        String where = null;

        int sMatch = sUriMatcher.match(uri);
        switch (sMatch) {
            // Unmatched URIs yield null: query then returns null, while delete and update return 0
            // without touching the database.
            default:
                return null;

            case IDX_PACKS:
                parameters.table = "samplePacks";
                break;

            case IDX_PACK_BY_ID:
                where = "_id =?";
                // The id comes from the last path segment and is bound as a parameter, appended
                // after the caller's arguments to line up with "_id =?" that is placed after the
                // caller's selection.
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                parameters.table = "samplePacks";
                break;
            case IDX_SAMPLES:
                parameters.table = "sampleTracks";
                break;
            case IDX_SAMPLE_BY_ID:
                where = "_id =?";
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                parameters.table = "sampleTracks";
                break;
            case IDX_SAMPLES_BY_PACKS:
                // Each pack row is joined with the tracks whose originalPackId points at it; LEFT
                // JOIN keeps packs without tracks, with null track columns.
                parameters.table = "samplePacks LEFT JOIN sampleTracks ON(samplePacks._id = sampleTracks.originalPackId) ";
                break;

            case IDX_SAMPLES_BY_PROJECTS:
                // Walks track → pad → grid → session → pack so each track row carries the project
                // it is placed in; tracks on no pad still appear with null project columns.
                // Starting the fragment as "" leaves only the caller's selection when no sequence
                // filter is added.
                parameters.table = "sampleTracks LEFT JOIN samplePads ON (sampleTracks._id = samplePads.sampleTrackId)" +
                        " LEFT JOIN sampleGrids ON (samplePads.sampleGridId = sampleGrids._id)" +
                        " LEFT JOIN sampleSessions ON (sampleGrids.SampleSessionId = sampleSessions._id)" +
                        " LEFT JOIN samplePacks ON (sampleSessions.samplePackId = samplePacks._id)";
                where = "";
                parameters.whereArgs = selectionArgs;
                if (selection != null) {
                    // Splits the caller's selection on the literal "AND" and assumes clause i uses
                    // argument i. If the clause mentioning mediaTypeId has the Sequence ordinal as
                    // its argument, sessions are restricted to the app's grid size from resources.
                    // Example: "isUser = ? AND mediaTypeId = ?" with {"1", sequenceOrdinal}
                    // matches at index 1 and appends the column and row counts as two more
                    // arguments. The scan stops at the first mediaTypeId clause.
                    String[] mediaTypeConditions = selection.split("AND");
                    for (int i = 0; i < mediaTypeConditions.length; i++) {
                        String condition = mediaTypeConditions[i];
                        if (condition.contains("mediaTypeId")) {
                            if ((i < selectionArgs.length) && (selectionArgs[i].equals(String.valueOf(RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal())))) {
                                where += "sampleSessions.columnCount =?  AND sampleSessions.rowCount =?";
                                int colCount = getContext().getResources().getInteger(R.integer.numCols);
                                int rowCount = getContext().getResources().getInteger(R.integer.numRows);
                                parameters.whereArgs = combine(parameters.whereArgs, String.valueOf(colCount));
                                parameters.whereArgs = combine(parameters.whereArgs, String.valueOf(rowCount));
                            }
                            break;
                        }
                    }
                }
                break;

            case IDX_SAMPLE_BY_PROJECT:
                // Same join as the multi-project case minus samplePacks, filtered to one project
                // by sampleSessions.samplePackId taken from the path; the sequence check below
                // then appends with a leading " AND" because the fragment is already non-empty.
                parameters.table = "sampleTracks LEFT JOIN samplePads ON (sampleTracks._id = samplePads.sampleTrackId)" +
                        " LEFT JOIN sampleGrids ON (samplePads.sampleGridId = sampleGrids._id)" +
                        " LEFT JOIN sampleSessions ON (sampleGrids.SampleSessionId = sampleSessions._id)";
                where = "sampleSessions.samplePackId =?";
                parameters.whereArgs = combine(selectionArgs, uri.getPathSegments().get(1));

                if (selection != null) {
                    String[] mediaTypeConditions = selection.split("AND");
                    for (int i = 0; i < mediaTypeConditions.length; i++) {
                        String condition = mediaTypeConditions[i];
                        if (condition.contains("mediaTypeId")) {
                            if ((i < selectionArgs.length) && (selectionArgs[i].equals(String.valueOf(RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal())))) {
                                where += " AND sampleSessions.columnCount =?  AND sampleSessions.rowCount =?";
                                int colCount = getContext().getResources().getInteger(R.integer.numCols);
                                int rowCount = getContext().getResources().getInteger(R.integer.numRows);
                                parameters.whereArgs = combine(parameters.whereArgs, String.valueOf(colCount));
                                parameters.whereArgs = combine(parameters.whereArgs, String.valueOf(rowCount));
                            }
                            break;
                        }
                    }
                }
                break;

            case IDX_PAD_BY_ID:
                where = "_id =?";
                // By-id pads fall into the collection case so the Grid filter still applies; the
                // id argument is appended first, matching "_id =? AND sampleGridId =?".
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                // falls through to the grid filtering of pads
            case IDX_PADS:
                parameters.table = "samplePads";

                String grid;
                // An optional "Grid" query parameter limits pads to one grid; an empty value is
                // ignored.
                if (!TextUtils.isEmpty(grid = uri.getQueryParameter("Grid"))) {
                    where = TextUtils.isEmpty(where) ? "sampleGridId =? " :
                            where + " AND sampleGridId =?";
                    parameters.whereArgs = combine(parameters.whereArgs, grid);
                }
                break;

            case IDX_TRACKS_BY_ID:
                where = "_id =?";
                // Same fall-through pattern as pads: the id condition first, then an optional
                // "Session" parameter restricting mixer columns to one session.
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                // falls through to the session filtering of columns
            case IDX_TRACKS:
                parameters.table = "samplePackColumns";

                String session;
                if (!TextUtils.isEmpty(session = uri.getQueryParameter("Session"))) {
                    where = TextUtils.isEmpty(where) ? "SampleSessionId =? " :
                            where + " AND SampleSessionId =? ";
                    parameters.whereArgs = combine(parameters.whereArgs, session);
                }
                break;

            case IDX_GRID_BY_ID:
                where = "_id =?";
                // Grids reuse the session variable declared in the columns case; an optional
                // "Session" parameter restricts grids to that session.
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                // falls through to the session filtering of grids
            case IDX_GRIDS:
                parameters.table = "sampleGrids";

                if (!TextUtils.isEmpty(session = uri.getQueryParameter("Session"))) {
                    where = TextUtils.isEmpty(where) ? "SampleSessionId =? " :
                            where + " AND SampleSessionId =? ";
                    parameters.whereArgs = combine(parameters.whereArgs, session);
                }
                break;

            case IDX_SESSION_BY_ID:
                where = "_id =?";
                // Session-by-id falls into the collection case so the packId and size filters can
                // follow the id condition.
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                // falls through to the pack filtering of sessions
            case IDX_SESSIONS:
                String packId = uri.getQueryParameter("packId");

                String columns = uri.getQueryParameter("numCols");
                String rows = uri.getQueryParameter("numRows");

                // Column and row filters apply only when both numCols and numRows are given, and
                // only together with packId. Example: ?packId=7&numCols=8&numRows=6 adds
                // "samplePackId =? AND columnCount =? AND rowCount =?" with arguments "7", "8",
                // "6" in that order; numCols alone is ignored.
                boolean hasColumns = !TextUtils.isEmpty(columns) && !TextUtils.isEmpty(rows);

                parameters.table = "sampleSessions";
                if (!TextUtils.isEmpty(packId)) {
                    if (!TextUtils.isEmpty(where)) {
                        where += " AND samplePackId =? ";
                        if (hasColumns) {
                            where += " AND columnCount =? ";
                            where += " AND rowCount =? ";
                        }
                    } else {
                        if (hasColumns) {
                            where = "samplePackId =? " + " AND columnCount =? "
                                    + " AND rowCount =? ";
                        } else {
                            where = "samplePackId =? ";
                        }
                    }
                    parameters.whereArgs = combine(parameters.whereArgs, packId);
                    if (hasColumns) {
                        parameters.whereArgs = combine(parameters.whereArgs, columns);
                        parameters.whereArgs = combine(parameters.whereArgs, rows);
                    }
                }
                break;

            case IDX_SESSION_RECORDINGS:
                parameters.table = "sessionRecordings";
                break;
            case IDX_SESSION_RECORDINGS_BY_ID:
                where = "_id =? ";
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                parameters.table = "sessionRecordings";
                break;

            case IDX_AUTHORS:
                parameters.table = "authors";
                break;

            case IDX_USER_COLLECTION:
                parameters.table = "userCollection";
                break;

            case IDX_USER_COLLECTION_SAMPLES:
                parameters.table = "userCollectionSamples";
                break;

            case IDX_SAMPLES_BY_USER_COLLECTION:
                // Lists tracks in the user collection whose id is the last path segment; the WHERE
                // on userCollectionId keeps only tracks with a matching membership row.
                String userCollectionJoinQuery = "sampleTracks LEFT JOIN userCollectionSamples ON(" +
                        "sampleTracks._id = userCollectionSamples.sampleId) ";

                parameters.table = userCollectionJoinQuery;
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                where = "userCollectionId =?";
                break;

            case IDX_USER_COLLECTIONS_BY_SAMPLE:
                // Lists the collections that contain the sample whose id is the last path segment,
                // by joining membership rows to their collection.
                String sampleCollectionJoinQuery = "userCollectionSamples LEFT JOIN userCollection ON (" +
                        "userCollection._id = userCollectionSamples.userCollectionId)";

                parameters.table = sampleCollectionJoinQuery;
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                where = "sampleId =?";
                break;

            case IDX_LIVESETS:
                parameters.table = "LiveSet";
                break;

            case IDX_LIVESET_ID:
                where = "_id =?";
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                parameters.table = "LiveSet";
                break;

            case IDX_LIVESET_ENTRIES:
                parameters.table = "LiveSetEntry";

                // Unlike the other optional parameters this checks only for null, so "?liveset="
                // with an empty value still adds "liveSetId = ?" bound to "".
                if ((session = uri.getQueryParameter("liveset")) != null) {
                    where = "liveSetId = ?";
                    parameters.whereArgs = combine(selectionArgs, session);
                }
                break;

            case IDX_LIVESET_ENTRY_ID:
                where = "_id =?";
                parameters.whereArgs = combine(selectionArgs, uri.getLastPathSegment());
                parameters.table = "LiveSetEntry";
                break;
        }
        // Example: selection "isUser = ?" with {"1"} on samplePacks/5 gives "isUser = ? AND (_id
        // =?)" with {"1", "5"}. With no selection the fragment is used alone, and a null fragment
        // means no WHERE at all.
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(where)) {
                parameters.where = selection + " AND (" + where + ")";
            } else {
                parameters.where = selection;
            }
        } else {
            parameters.where = where;
        }
        return parameters;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens the database, and runs create or upgrade
        // callbacks, on the first get*Database call.
        rlDBHelper = new RemixLiveDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projections, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = rlDBHelper.getReadableDatabase();

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        QueryParameters parameters = generateQueryParameters(uri, selection, selectionArgs);
        if (parameters == null) {
            return null;
        }

        // DISTINCT is enabled only for the exact value "true".
        if (TextUtils.equals(uri.getQueryParameter("distinct"), "true")) {
            queryBuilder.setDistinct(true);
        }

        if (!TextUtils.isEmpty(uri.getQueryParameter("groupBy"))) {
            parameters.groupBy = uri.getQueryParameter("groupBy");
        }

        // Applies only when the URI resolved to the plain samplePacks table (pack list or pack by
        // id), not to the join patterns that start with samplePacks.
        if (TextUtils.equals(parameters.table, "samplePacks")) {
            if (projections != null) {
                int numRows = getContext().getResources().getInteger(R.integer.numRows);
                int numCols = getContext().getResources().getInteger(R.integer.numCols);
                // Entries named loop_grid_empty_count or drum_grid_empty_count are replaced in the
                // caller's own array by a correlated subquery aliased with that same name, so the
                // cursor column keeps its name; loop maps to grid type 0, drum to 1.
                for (int i = 0; i < projections.length; i++) {
                    if (TextUtils.equals("loop_grid_empty_count", projections[i])) {
                        projections[i] = internalComputeGridCountSubQuery(projections[i], 0, numRows, numCols);
                    }
                    if (TextUtils.equals("drum_grid_empty_count", projections[i])) {
                        projections[i] = internalComputeGridCountSubQuery(projections[i], 1, numRows, numCols);
                    }
                }
            }
            String mediaTypeString = uri.getQueryParameter("mediaTypeId");
            // A numeric mediaTypeId parameter switches to a raw query returning each pack that has
            // a pad, in a session of the app's grid size, holding a track of that media type;
            // GROUP BY pa._id collapses the many matching pads to one row per pack. This path
            // returns before projections, sort order, the URI id condition, distinct, groupBy and
            // temp are applied.
            if (!TextUtils.isEmpty(mediaTypeString) && TextUtils.isDigitsOnly(mediaTypeString)) {
                String query = "SELECT pa.* FROM samplePacks pa INNER JOIN sampleSessions se ON se.samplePackId = pa._id INNER JOIN sampleGrids g ON g.SampleSessionId = se._id INNER JOIN samplePads p ON p.sampleGridId = g._id INNER JOIN sampleTracks s ON s._id = p.sampleTrackId WHERE s.mediaTypeId = ? AND se.columnCount = ? AND se.rowCount = ? ";
                int numRows = getContext().getResources().getInteger(R.integer.numRows);
                int numCols = getContext().getResources().getInteger(R.integer.numCols);
                String[] queryArguments = {mediaTypeString, String.valueOf(numCols), String.valueOf(numRows)};
                // The caller's selection is added only when it comes with at least one argument;
                // isUser is qualified as pa.isUser because sampleTracks in the join also has an
                // isUser column. The caller's arguments follow the three fixed ones.
                if (selectionArgs != null && selectionArgs.length > 0) {
                    query = "SELECT pa.* FROM samplePacks pa INNER JOIN sampleSessions se ON se.samplePackId = pa._id INNER JOIN sampleGrids g ON g.SampleSessionId = se._id INNER JOIN samplePads p ON p.sampleGridId = g._id INNER JOIN sampleTracks s ON s._id = p.sampleTrackId WHERE s.mediaTypeId = ? AND se.columnCount = ? AND se.rowCount = ?  AND "
                            + selection.replace("isUser", "pa.isUser");
                    queryArguments = CompatUtils.concat(queryArguments, selectionArgs);
                }
                Cursor cursor = db.rawQuery(query + " GROUP BY pa._id", queryArguments);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            }
        }
        // The suffix is appended to the whole table string, so it names a shadow table (such as
        // sampleTracks_temp created by create_temp_samples) only when the match resolved to a
        // single table.
        if (uri.getBooleanQueryParameter("temp", false)) {
            parameters.table = parameters.table + "_temp";
        }

        queryBuilder.setTables(parameters.table);

        Cursor cursor = queryBuilder.query(db, projections, parameters.where, parameters.whereArgs, parameters.groupBy, parameters.having, sortOrder, null);

        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Builds a scalar subquery correlated to the outer samplePacks row through the alias "other",
     * counting pads that hold a sample (sampleTrackId != -1) in grids of the given type within
     * sessions of the given size. Example: type 1, rows 6, cols 8 yields "... gridType = 1 AND
     * columnCount = 8 AND rowCount = 6 ... ) AS drum_grid_empty_count". Values are concatenated,
     * not bound, since they are ints.
     */
    private String internalComputeGridCountSubQuery(String projection, int grid5x3Type, int rowCount, int colCount) {
        return "(SELECT COUNT(*) FROM samplePads" +
                " LEFT JOIN sampleGrids ON sampleGrids._id = samplePads.sampleGridId" +
                " LEFT JOIN sampleSessions ON sampleSessions._id = sampleGrids.SampleSessionId" +
                " LEFT JOIN samplePacks AS other ON other._id = sampleSessions.samplePackId" +
                " WHERE samplePads.sampleTrackId != -1" + // if pad has no sample, we don't count it as a used Grid
                " AND sampleGrids.gridType = " + grid5x3Type +
                " AND sampleSessions.columnCount = " + colCount +
                " AND sampleSessions.rowCount = " + rowCount +
                " AND other._id = samplePacks._id" +
                ") AS " + projection;
    }

    @Override
    public String getType(Uri uri) {
        int sMatch = sUriMatcher.match(uri);

        switch (sMatch) {
            default:
                return null;

            case IDX_PACKS:
            case IDX_PACK_BY_ID:
                return "vnd.android.cursor.dir/vnd.evlevan.packs";
            case IDX_SAMPLES:
            case IDX_SAMPLE_BY_ID:
            case IDX_SAMPLE_BY_PROJECT:
                return "vnd.android.cursor.dir/vnd.evlevan.samples";
            case IDX_PADS:
                return "vnd.android.cursor.dir/vnd.evlevan.samplePads";
            case IDX_TRACKS:
                return "vnd.android.cursor.dir/vnd.evlevan.track";
            case IDX_SESSION_RECORDINGS:
                return "vnd.android.cursor.dir/vnd.evlevan.sessionRecordings";
            case IDX_GRIDS:
            case IDX_GRID_BY_ID:
                return "vnd.android.cursor.dir/vnd.evlevan.grids";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = rlDBHelper.getWritableDatabase();

        String table;
        long rowId;

        switch (sUriMatcher.match(uri)) {
            case IDX_PACKS:
                table = "samplePacks";
                break;
            case IDX_SAMPLES:
                table = "sampleTracks";
                break;
            case IDX_PADS:
                table = "samplePads";
                break;
            case IDX_TRACKS:
                table = "samplePackColumns";
                break;
            case IDX_SESSION_RECORDINGS:
                table = "sessionRecordings";
                break;
            case IDX_GRIDS:
                table = "sampleGrids";
                break;
            case IDX_SESSIONS:
                table = "sampleSessions";
                break;
            case IDX_LIVESETS:
                table = "LiveSet";
                break;
            case IDX_LIVESET_ENTRIES:
                table = "LiveSetEntry";
                break;
            case IDX_USER_COLLECTION:
                table = "userCollection";
                break;
            case IDX_USER_COLLECTION_SAMPLES:
                table = "userCollectionSamples";
                break;
            default:
                table = null;
                break;
        }
        if (TextUtils.equals(table, "LiveSetEntry")) {
            Uri entryUri = addLiveSetEntry(db, new ContentValues[]{values});
            getContext().getContentResolver().notifyChange(entryUri, null);
            return entryUri;
        }
        rowId = db.insert(table, null, values);

        // SQLiteDatabase.insert returns -1 on failure; the input URI is then returned unchanged,
        // without an appended id and without a notification.
        if (rowId < 0L) return uri;
        // Observers receive the collection URI with an insertedId parameter, e.g.
        // ".../samplePads?insertedId=42", while the caller receives ".../samplePads/42".
        Uri actionUri = uri.buildUpon().appendQueryParameter("insertedId", String.valueOf(rowId)).build();
        getContext().getContentResolver().notifyChange(actionUri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = rlDBHelper.getWritableDatabase();

        QueryParameters parameters = generateQueryParameters(uri, selection, selectionArgs);
        if (parameters == null) return 0;

        int deleted = 0;
        // The suffix is applied before the table comparisons below, so a temp request always takes
        // the plain-delete branch.
        if (uri.getBooleanQueryParameter("temp", false)) {
            parameters.table = parameters.table + "_temp";
        }

        if (TextUtils.equals(parameters.table, "samplePacks")) {
            // Reads the ids of exactly the pack rows the following delete will remove (same WHERE
            // and arguments), so each one's live set entries are compacted first.
            Cursor liveSetEntryCursor = db.query("samplePacks",
                    new String[]{"_id"},
                    parameters.where, parameters.whereArgs, null, null, null);

            if (liveSetEntryCursor != null) {
                while (liveSetEntryCursor.moveToNext()) {
                    reorderLiveSetForDeletion(db, "projectId = ?", new String[]{liveSetEntryCursor.getString(0)});
                }
                liveSetEntryCursor.close();
            }

            deleted = db.delete(parameters.table, parameters.where, parameters.whereArgs);
        } else if (TextUtils.equals("LiveSetEntry", parameters.table)) {
            deleted = reorderLiveSetForDeletion(db, parameters.where, parameters.whereArgs);
        } else {
            deleted = db.delete(parameters.table, parameters.where, parameters.whereArgs);
        }
        // UriMatcher ignores the query string, so the match after appending "deleted" still works
        // and parseId reads the last path segment. Example: sampleTracks/12 is announced as
        // sampleTracks/12?deleted=1&sampleId=12.
        uri = uri.buildUpon().appendQueryParameter("deleted", String.valueOf(deleted)).build();
        if (sUriMatcher.match(uri) == IDX_SAMPLE_BY_ID) {
            uri = uri.buildUpon().appendQueryParameter("sampleId", String.valueOf(ContentUris.parseId(uri))).build();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = rlDBHelper.getWritableDatabase();

        QueryParameters parameters = generateQueryParameters(uri, selection, selectionArgs);
        if (values == null || parameters == null) return 0;
        if (uri.getBooleanQueryParameter("temp", false)) {
            parameters.table = parameters.table + "_temp";
        }
        int updated = db.updateWithOnConflict(parameters.table, values, parameters.where, parameters.whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

        Uri.Builder builder = uri.buildUpon();
        // Marks a pad edit that reassigns sampleTrackId so observers can tell it apart from other
        // pad changes; contains() also matches samplePads_temp.
        if (parameters.table.contains("samplePads") && values.get("sampleTrackId") != null) {
            builder.appendQueryParameter("samplesUpdated", "1");
        }
        builder.appendQueryParameter("updated", String.valueOf(updated));
        uri = builder.build();
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = rlDBHelper.getWritableDatabase();

        final int BULK_SIZE = values.length;

        db.beginTransaction();
        try {
            int match = sUriMatcher.match(uri);
            String table = "samplePads";
            boolean handled = false;
            boolean retrieveSample = uri.getBooleanQueryParameter("retrieve_sample", false);
            // In retrieve_sample mode each pad's sampleTrackId holds a file path. It is replaced
            // by the id of the sampleTracks row with that filePath; when none matches the key
            // stays removed, so the pad takes the column's default. The caller's ContentValues are
            // modified.
            if (match == IDX_PADS && retrieveSample) {
                // pads reference their sample by file path, resolve it to the sample id
                for (ContentValues contentValue : values) {
                    if (contentValue.get("sampleTrackId") != null) {
                        String samplePath = contentValue.getAsString("sampleTrackId");
                        contentValue.remove("sampleTrackId");
                        Cursor cursor = db.query("sampleTracks", new String[]{"_id"}, "filePath = ?", new String[]{samplePath}, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                long sampleId = cursor.getLong(0);
                                contentValue.put("sampleTrackId", sampleId);
                            }
                            cursor.close();
                        }
                    }
                    db.insert("samplePads", null, contentValue);
                }
                handled = true;
            }

            if (!handled) {
                // table starts as "samplePads", so the pad cases leave it as is; the temp suffix
                // is added afterwards to whatever was chosen.
                switch (match) {
                    case IDX_PACKS:
                    case IDX_PACK_BY_ID:
                        table = "samplePacks";
                        break;
                    case IDX_SAMPLES:
                    case IDX_SAMPLE_BY_ID:
                    case IDX_SAMPLE_BY_PROJECT:
                        table = "sampleTracks";
                        break;
                    case IDX_PADS:
                    case IDX_PAD_BY_ID:
                        break;
                    case IDX_TRACKS:
                        table = "samplePackColumns";
                        break;
                    case IDX_GRIDS:
                    case IDX_GRID_BY_ID:
                        table = "sampleGrids";
                        break;
                    case IDX_SESSION_RECORDINGS:
                    case IDX_SESSION_RECORDINGS_BY_ID:
                        table = "sessionRecordings";
                        break;
                    case IDX_USER_COLLECTION:
                        table = "userCollection";
                        break;
                    case IDX_USER_COLLECTION_SAMPLES:
                        table = "userCollectionSamples";
                        break;
                    case IDX_LIVESET_ENTRIES:
                        table = "LiveSetEntry";
                        break;
                    default:
                        table = null;
                        break;
                }

                if (uri.getBooleanQueryParameter("temp", false)) {
                    table = table + "_temp";
                }

                if (TextUtils.equals(table, "LiveSetEntry")) {
                    // addLiveSetEntry opens its own transaction; nested inside this one, nothing
                    // commits until the outer endTransaction, and playOrder numbering continues
                    // after the current maximum for the first value's liveSetId.
                    addLiveSetEntry(db, values);
                } else {
                    for (final ContentValues value : values) {
                        db.insert(table, null, value);
                    }
                }
            }
            db.setTransactionSuccessful();

            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            db.endTransaction();
        }
        return BULK_SIZE;
    }

    /**
     * Method names accepted by call(); any other name goes to ContentProvider.call.
     */
    public static final String METHOD_CREATE_REMIX_PROJECT = "create_remix_project";
    public static final String METHOD_DUPLICATE_PACK = "duplicate_pack";
    public static final String METHOD_ADD_NEW_PACK = "add_new_pack";
    public static final String METHOD_RESET_PACK = "reset_pack";
    public static final String METHOD_FIND_INCREMENT = "find_increment";
    public static final String METHOD_IMPORT_ZIP = "import_zip";
    public static final String METHOD_IMPORT_FREE_PACKS = "import_free_packs";
    public static final String METHOD_CONVERT_PACKS_TO_RL5_PROJECTS = "convert_packs_to_rl5_projects";
    public static final String METHOD_CREATE_TEMPORARY_SAMPLES = "create_temp_samples";
    public static final String METHOD_DUPLICATE_USER_COLLECTION = "duplicate_user_collection";
    public static final String METHOD_CONVERT_6X4_SESSION = "convert_6x4_session";
    public static final String METHOD_FIND_PRODUCT_ID_FROM_SAMPLE = "find_product_id_from_sample";
    public static final String METHOD_DELETE_PACK = "delete_pack";
    public static final String METHOD_FIND_PROJECTS_CONTAINING_SAMPLES_FROM_TEMPLATE = "find_projects_containing_samples_from_template";
    public static final String METHOD_GENERATE_EMPTY_GRID = "generate_empty_grid";
    public static final String METHOD_CHECK_DB_CONVERSION_UPGRADE = "check_db_conversion_upgrade";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        switch (method) {
            case METHOD_CREATE_REMIX_PROJECT:
                break;
            case METHOD_DUPLICATE_PACK:
                // A negative result leaves the transaction unmarked, so every row duplicatePack
                // wrote is rolled back and the bundle stays empty.
                long packIdToDuplicate = extras.getLong("pack_id");
                SQLiteDatabase db = rlDBHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    long newPackId = duplicatePack(db, packIdToDuplicate);
                    if (newPackId >= 0) {
                        db.setTransactionSuccessful();
                        bundle.putLong("pack_id", newPackId);
                        bundle.putBoolean("success", true);
                    }
                } finally {
                    db.endTransaction();
                }
                break;
            case METHOD_FIND_INCREMENT:
                String name = arg;
                String table = extras.getString("table_name");
                String column = extras.getString("column_name");
                // The pattern counts names carrying a parenthesised number. Example: "Drums",
                // "Drums (1)" and "Drums (2)" exist, so the result is 3; when "Drums" itself does
                // not exist the result is 0.
                int increment = findIncrementForName(name, table, column, null, null, true, "\\([0-9]*\\)");
                bundle.putInt("increment", increment);
                break;
            case METHOD_ADD_NEW_PACK:
                int numRows = extras.getInt("numRows");
                int numCols = extras.getInt("numCols");

                // The name defaults to a string resource and gets " n" appended when taken among
                // user packs. Example: "New Pack" existing alone gives "New Pack 1"; with "New
                // Pack 1" also present it gives "New Pack 2".
                String packName = extras.getString("name", getContext().getString(R.string.new_pack));
                int increment2 = findIncrementForPackName(packName, "name");
                if (increment2 > 0) {
                    packName += " " + increment2;
                }
                SQLiteDatabase db2 = rlDBHelper.getWritableDatabase();
                try {
                    db2.beginTransactionNonExclusive();
                    long newPackId2 = addNewPack(db2, numCols, numRows, packName);
                    if (newPackId2 >= 0) {
                        db2.setTransactionSuccessful();
                        bundle.putString("packName", packName);
                        bundle.putLong("pack_id", newPackId2);
                    } else {
                        // Returning null here still runs the finally block, which ends the
                        // unmarked transaction and discards the partly created pack.
                        bundle = null;
                        return bundle;
                    }
                } finally {
                    db2.endTransaction();
                }
                bundle.putBoolean("success", true);
                break;
            case METHOD_RESET_PACK:
                long packIdToReset = extras.getLong("pack_id");

                String resetFilePath = extras.getString("reset_file");

                SQLiteDatabase db3 = rlDBHelper.getWritableDatabase();
                try {
                    db3.beginTransaction();
                    // Success requires the re-import to land on the same pack id; JSON or IO
                    // failures are printed and the transaction rolls back, leaving success unset.
                    if (resetFilePath(packIdToReset, resetFilePath, db3)) {
                        db3.setTransactionSuccessful();
                        bundle.putBoolean("success", true);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } finally {
                    db3.endTransaction();
                }
                break;
            case METHOD_IMPORT_ZIP:
                String unzipDirString = extras.getString("unzipFile");
                File unzipDir = new File(unzipDirString);
                // A missing unzip directory returns null. A JSON or IO failure rolls back and
                // reports success=false; genreId defaults to -1 when absent.
                if (unzipDir.exists()) {
                    String incomingProductId = extras.getString("productId");
                    int curatedGenreId = extras.getInt("genreId", -1);
                    SQLiteDatabase db4 = rlDBHelper.getWritableDatabase();
                    try {
                        db4.beginTransactionNonExclusive();
                        String productId = importJsonPack(unzipDir, incomingProductId, curatedGenreId, db4);
                        db4.setTransactionSuccessful();
                        bundle.putString("product_id", productId);
                        bundle.putBoolean("success", true);
                    } catch (JSONException | IOException e) {
                        bundle.putBoolean("success", false);
                        e.printStackTrace();
                    } finally {
                        db4.endTransaction();
                    }
                } else {
                    return null;
                }
                break;
            case METHOD_IMPORT_FREE_PACKS:
                String[] packNames = extras.getStringArray("pack_names");
                SQLiteDatabase db5 = rlDBHelper.getWritableDatabase();
                try {
                    db5.beginTransactionNonExclusive();
                    // importFreePacks may put "packToLoad" into this same bundle; a false result
                    // or an exception yields null with the transaction rolled back.
                    if (importFreePacks(db5, packNames, bundle)) {
                        db5.setTransactionSuccessful();
                    } else {
                        return null;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    db5.endTransaction();
                }
                bundle.putBoolean("success", true);
                break;
            case METHOD_CONVERT_PACKS_TO_RL5_PROJECTS:
                SQLiteDatabase db6 = rlDBHelper.getWritableDatabase();
                try {
                    db6.beginTransaction();
                    // For each store pack (isUser 0) in id order, a user copy is made first and
                    // the store pack is then reset from its reset file, so the copy keeps the
                    // state from before the reset. An IOException from one reset is printed and
                    // the loop continues; a JSONException aborts and rolls everything back.
                    Cursor packsCursor = db6.query("samplePacks",
                            new String[]{"_id", "resetFile"},
                            "isUser =? ",
                            new String[]{"0"}, null, null, "_id");
                    if (packsCursor != null) {
                        while (packsCursor.moveToNext()) {
                            long oldPackId = packsCursor.getLong(0);
                            String resetFile = packsCursor.getString(1);
                            duplicatePack(db6, oldPackId);
                            try {
                                resetFilePath(oldPackId, resetFile, db6);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        packsCursor.close();
                        // Runs after all packs are processed so sequence tracks on loop or drum
                        // grids of every session, including the new copies, move to that session's
                        // sequence grid.
                        transferSequencesToSequenceGrid(db6); // we integrate Sequence Pads in Sequence Grid
                        db6.setTransactionSuccessful();
                        bundle.putBoolean("success", true);
                    } else {
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    db6.endTransaction();
                }
                break;
            case METHOD_CREATE_TEMPORARY_SAMPLES:
                SQLiteDatabase db7 = rlDBHelper.getWritableDatabase();
                // Drops and rebuilds the two shadow tables used by "temp" URIs, outside any
                // transaction, then notifies collection observers.
                db7.execSQL("DROP TABLE IF EXISTS sampleTracks_temp");
                db7.execSQL("DROP TABLE IF EXISTS userCollectionSamples_temp");
                rlDBHelper.createSampleTable(db7, true);
                rlDBHelper.createUserCollectionSamplesTable(db7, true);
                bundle.putBoolean("success", true);
                getContext().getContentResolver().notifyChange(RemixLiveDatabaseHelper.UserCollection.CONTENT_URI, null);
                break;
            case METHOD_DUPLICATE_USER_COLLECTION:
                long[] colIds = extras.getLongArray("ids_array");

                SQLiteDatabase db8 = rlDBHelper.getWritableDatabase();
                // The helper manages its own transaction; success is reported unconditionally once
                // it returns.
                duplicateUserCollection(db8, colIds);
                bundle.putBoolean("success", true);
                getContext().getContentResolver().notifyChange(RemixLiveDatabaseHelper.UserCollection.CONTENT_URI, null);
                break;
            case METHOD_CONVERT_6X4_SESSION:
                SQLiteDatabase db9 = rlDBHelper.getWritableDatabase();
                // arg must be a numeric pack id; Long.parseLong throws NumberFormatException
                // otherwise.
                convert6x4Session(db9, Long.parseLong(arg));
                bundle.putBoolean("success", true);
                break;
            case METHOD_FIND_PRODUCT_ID_FROM_SAMPLE:
                SQLiteDatabase db10 = rlDBHelper.getReadableDatabase();
                String productId = findProductIdFromSamples(db10, Long.parseLong(arg));
                // The product_id key is present only when a matching premium store pack was found.
                if (!TextUtils.isEmpty(productId)) {
                    bundle.putString("product_id", productId);
                }
                break;
            case METHOD_DELETE_PACK:
                SQLiteDatabase db11 = rlDBHelper.getWritableDatabase();
                // delete_samples defaults to false, in which case only the pack's live set
                // entries, song sequence tracks and the pack row are removed.
                boolean freeSamples = extras.getBoolean("delete_samples", false);
                long packIdToDelete = extras.getLong("pack_id");
                String originalProductId = extras.getString("original_sku_id");
                try {
                    db11.beginTransaction();
                    if (deletePack(db11, packIdToDelete, originalProductId, freeSamples)) {
                        db11.setTransactionSuccessful();
                        bundle.putBoolean("success", true);
                    }
                } finally {
                    db11.endTransaction();
                }
                break;
            case METHOD_FIND_PROJECTS_CONTAINING_SAMPLES_FROM_TEMPLATE:
                SQLiteDatabase db12 = rlDBHelper.getReadableDatabase();
                // The list is put as a Serializable ArrayList of pack summaries; it is empty when
                // no user project uses a track of that pack.
                ArrayList<PackWrapperInfo> projects = findProjectsReferencingSamplesFromTemplate(db12, extras.getLong("pack_id"));
                bundle.putSerializable("projects", projects);
                break;
            case METHOD_GENERATE_EMPTY_GRID:
                int gridType = extras.getInt("grid_type");
                // session_info supplies the session id and grid size; grid_id is present only when
                // the grid row was inserted.
                SessionWrapperInfo sessionInfo = extras.getParcelable("session_info");
                SQLiteDatabase db13 = rlDBHelper.getWritableDatabase();
                try {
                    db13.beginTransactionNonExclusive();
                    long resultGridId = createEmptyGrid(db13, sessionInfo.sessionId, gridType, sessionInfo.numCols, sessionInfo.numRows);
                    if (resultGridId >= 0) {
                        bundle.putLong("grid_id", resultGridId);
                        db13.setTransactionSuccessful();
                    }
                } finally {
                    db13.endTransaction();
                }
                break;
            case METHOD_CHECK_DB_CONVERSION_UPGRADE:
                // Opening the writable database first lets SQLiteOpenHelper run any pending create
                // or upgrade before the conversion checks are read. The RL5 conversion takes
                // precedence; when neither applies the bundle is empty.
                rlDBHelper.getWritableDatabase();
                if (rlDBHelper.needsToConvertPacksToRL5Projects()) {
                    bundle.putString("conversion_method", "rl5_conversion");
                } else if (rlDBHelper.needsToUpgrade6x4GridsTo8x6()) {
                    bundle.putString("conversion_method", "embedded_pack_8x6_duplicate");
                }
                break;
            default:
                return super.call(method, arg, extras);
        }


        return bundle;
    }


    /**
     * Appends a copy of each listed collection after the current highest rank, in array order;
     * only name and color are copied, not membership rows. Ids that match no row are skipped. With
     * lookForIt false the increment is 1 plus the count of existing "name (n)" names, so copying
     * "Beats" while "Beats (1)" exists gives "Beats (2)".
     */
    private void duplicateUserCollection(SQLiteDatabase db8, long[] colIds) {
        db8.beginTransaction();
        try {
            Cursor userColLastPos = db8.query("userCollection",
                    new String[]{"rank"},
                    null, null, null, null,
                    "rank DESC");
            // An empty collection table leaves rank at 0; otherwise copies start one above the
            // highest existing rank and take consecutive values.
            int rank = 0;
            if (userColLastPos != null) {
                if (userColLastPos.moveToFirst()) {
                    rank = userColLastPos.getInt(0) + 1;
                }
                userColLastPos.close();
            }
            String[] colProjections = {"name", "color"};
            ContentValues values = new ContentValues();
            for (long userCol :
                    colIds) {
                values.clear();
                Cursor projectCursor = db8.query("userCollection", colProjections,
                        "_id = ?",
                        new String[]{String.valueOf(userCol)}, null, null, null);

                if (projectCursor != null) {
                    if (projectCursor.moveToFirst()) {
                        String origName = projectCursor.getString(0);
                        int origColor = projectCursor.getInt(1);
                        int increment = findIncrementForName(origName, "userCollection",
                                "name", null, null, false,
                                "\\([0-9]*\\)");
                        String newName = origName + " (" + increment + ")";

                        values.put("name", newName);
                        values.put("color", origColor);
                        values.put("rank", rank++);

                        db8.insert("userCollection", null, values);
                    }
                    projectCursor.close();
                }
            }
            db8.setTransactionSuccessful();
        } finally {
            db8.endTransaction();
        }
    }

    /**
     * Moves every Sequence-type track found on a pad of a non-sequence grid (type other than 2)
     * onto the first free pad, by column then row, of its session's sequence grid, creating that
     * grid when missing. The source pad is cleared to -1 first, so when the sequence grid has no
     * free pad left the track ends up on no pad of that session.
     */
    private void transferSequencesToSequenceGrid(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT p._id, p.sampleTrackId, g.SampleSessionId, s.rowCount, s.columnCount FROM samplePads p" +
                " INNER JOIN sampleGrids g  ON p.sampleGridId = g._id" +
                " INNER JOIN sampleSessions s ON s._id = g.SampleSessionId" +
                " WHERE g.gridType != ? AND p.sampleTrackId IN (SELECT _id FROM sampleTracks WHERE mediaTypeId = ? )",
                new String[]{String.valueOf(2),
                        String.valueOf(RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal())});
        if (cursor != null) {
            // Caches session id → sequence grid id so each session's grid is looked up or created
            // once; a failed lookup stores -1, which the next pad of that session treats as a
            // cache miss.
            LongSparseArray<Long> sessionIdToGridId = new LongSparseArray<>();
            while (cursor.moveToNext()) {
                long padId = cursor.getLong(0);
                long sampleId = cursor.getLong(1);
                long sessionId = cursor.getLong(2);
                int rows = cursor.getInt(3);
                int cols = cursor.getInt(4);

                ContentValues values = new ContentValues();
                values.put("sampleTrackId", -1);
                db.update("samplePads", values, "_id = ?", new String[]{String.valueOf(padId)});

                long sequenceGridId = sessionIdToGridId.get(sessionId, -1L);

                if (sequenceGridId < 0) {
                    Cursor gridCursor = db.query("sampleGrids",
                            new String[]{"_id"},
                            "SampleSessionId = ? AND gridType = ?",
                            new String[]{String.valueOf(sessionId), String.valueOf(2)}, null, null, null);
                    if (gridCursor != null) {
                        if (gridCursor.moveToFirst()) {
                            sequenceGridId = gridCursor.getLong(0);
                        } else {
                            // Creates a full grid of placeholder pads sized from the session's own
                            // row and column counts.
                            sequenceGridId = createEmptyGrid(db, sessionId, 2, cols, rows);
                        }
                        gridCursor.close();
                    }
                    sessionIdToGridId.append(sessionId, sequenceGridId);
                }
                if (sequenceGridId >= 0) {
                    // Only placeholder pads (sampleTrackId -1) qualify, ordered by columnNo then
                    // rowNo and limited to one, so slots fill column by column.
                    Cursor padSequenceCursor = db.query("samplePads", new String[]{"_id"},
                            "sampleGridId = ? AND sampleTrackId = ?",
                            new String[]{String.valueOf(sequenceGridId), "-1"}, null, null,
                            "columnNo, rowNo", "1");
                    if (padSequenceCursor != null) {
                        if (padSequenceCursor.moveToFirst()) {
                            long padSequenceId = padSequenceCursor.getLong(0);
                            ContentValues values1 = new ContentValues();
                            values1.put("sampleTrackId", sampleId);
                            db.update("samplePads", values1, "_id = ?", new String[]{String.valueOf(padSequenceId)});
                        }
                        padSequenceCursor.close();
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Matches name across user and store packs alike and returns the first row's id, or -1 when
     * none matches.
     */
    private long findPackIdWithName(SQLiteDatabase db, String packName) {
        String[] projection = {"_id"};
        String selection = "name = ?";
        String[] selectionArgs = {packName};

        Cursor cursor = db.query("samplePacks", projection, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            long packId = -1;
            if (cursor.moveToFirst()) {
                packId = cursor.getLong(0);
            }
            cursor.close();
            return packId;
        }
        return -1;
    }

    /**
     * Same search with a plain trailing number as the suffix pattern, i.e. "Name", "Name 1", "Name
     * 12".
     */
    @SuppressWarnings("SameParameterValue")
    private int findIncrementForName(String name, String table, String name_col, String where, String[] args, boolean lookForIt) {
        return findIncrementForName(name, table, name_col, where, args, lookForIt, "[0-9]*");
    }

    /**
     * Returns 0 when lookForIt is set and the exact name is free; otherwise 1 plus the number of
     * rows named "name <suffix>". Gaps are not filled: with "A", "A 1" and "A 5" the result is 3.
     * The optional where and args narrow both lookups and their arguments follow the name's.
     */
    private int findIncrementForName(String name, String table, String name_col, String where, String[] args, boolean lookForIt, String incrementRegExp) {
        final SQLiteDatabase db = rlDBHelper.getReadableDatabase();
        if (lookForIt) {
            String selection = name_col + " = ?";
            if (where != null) {
                selection += " AND " + where;
            }
            String[] selectionArgs = {name};
            if (args != null) {
                selectionArgs = CompatUtils.concat(selectionArgs, args);
            }

            String[] projections = {name_col};

            Cursor cursor = db.query(table, projections, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                return 0;
            }
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                return 0;
            }
        }

        // the name already exists, look for a [number] increment after it

        int increment = 1;

        // SQLite has no built-in REGEXP function, so this query throws SQLiteException unless one
        // is registered; the catch falls through to the LIKE-based count below.
        try {
            String selection = name_col + " REGEXP ?";
            if (where != null) {
                selection += " AND " + where;
            }

            // Pattern.quote makes the base name literal, so characters such as "(" or "." in a
            // pack name do not act as pattern syntax.
            String[] selectionArgs = {Pattern.quote(name) + " " + incrementRegExp};
            if (args != null) {
                selectionArgs = CompatUtils.concat(selectionArgs, args);
            }

            String[] projections = {name_col};

            Cursor cursor = db.query(table, projections, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                increment += cursor.getCount();
            } else {
                return 0;
            }
            cursor.close();

            return increment;
        } catch (SQLiteException e) {
            // REGEXP unavailable: fall back to LIKE and a Java pattern
        }

        // LIKE fetches candidates with the prefix "name " (case-insensitive for ASCII, with % and
        // _ in the name acting as wildcards); the case-sensitive Java full match then keeps only
        // real "name <suffix>" names.
        Pattern pattern = Pattern.compile(Pattern.quote(name) + " " + incrementRegExp);
        String selection = name_col + " LIKE ?";
        if (where != null) {
            selection += " AND " + where;
        }
        String[] selectionArgs = {name + " %"};
        if (args != null) {
            selectionArgs = CompatUtils.concat(selectionArgs, args);
        }
        String[] projections = {name_col};

        Cursor cursor = db.query(table, projections, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String existingPack = cursor.getString(0);
                if (pattern.matcher(existingPack).matches()) {
                    increment++;
                }
            }
            cursor.close();
            return increment;
        } else {
            return 0;
        }
    }

    /**
     * Counts only among user packs (isUser = 1); name_col selects whether name or displayName is
     * compared.
     */
    private int findIncrementForPackName(String name, String name_col) {
        return findIncrementForName(name, "samplePacks", name_col,
                "isUser = ?", new String[]{"1"}, true);
    }

    /**
     * Re-imports a pack from its reset file. An "OBB:"-prefixed path is read from app assets with
     * no pack id, so the import finds the pack again by name; any other path is imported into
     * packIdToReset, with the file's parent directory as the root for sample files. Success means
     * the import reported packIdToReset.
     */
    private boolean resetFilePath(long packIdToReset, String resetFilePath, SQLiteDatabase dbp) throws IOException, JSONException {
        File resetFileFile = new File(resetFilePath);
        Map<String, SimpleSampleData> samplePathToTrackIds = new HashMap<>();
        long newPackId;

        if (resetFilePath.startsWith("OBB:")) {
            String filePath = resetFilePath.substring(4);
            Bundle bundle = internalImportJson(dbp, filePath, -1, samplePathToTrackIds, true, StorageUtils.getPacksDirFile(getContext()), null, -1);
            newPackId = bundle.getLong("pack_id", -1);
        } else {
            File parent = resetFileFile.getParentFile();
            Bundle bundle = internalImportJson(dbp, resetFileFile.getPath(), packIdToReset, samplePathToTrackIds, false, parent, null, -1);
            newPackId = bundle.getLong("pack_id", -1);
        }

        return newPackId == packIdToReset;
    }

    /**
     * Creates an empty user pack: 120 bpm, quantize 4, version 1.0, one session with a delay
     * effect, one mixer-column row per column and three placeholder grids (types 0, 1, 2).
     * Example: 8x6 inserts 8 column rows and 3 × 48 = 144 pads. Returns -1 only when the pack or
     * session insert fails; column and grid inserts are not checked.
     */
    private long addNewPack(SQLiteDatabase db, int numCols, int numRows, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("displayName", name);
        values.put("bpm", 120);
        values.put("bpmRef", 120);

        values.put("isUser", true);
        values.put("quantize", 4f);
        values.put("productId", RLUtils.generateProductID(name));
        values.put("version", 1.0);

        long newPackId = db.insert("samplePacks", null, values);
        if (newPackId < 0) {
            return -1;
        }

        ContentValues sessionValues = new ContentValues();
        sessionValues.put("columnCount", numCols);
        sessionValues.put("rowCount", numRows);
        sessionValues.put("effectId", RLEngine.Fx_Type.DELAY.ordinal());
        sessionValues.put("effectXParam", 0f);
        sessionValues.put("effectYParam", 0f);
        sessionValues.put("effectLockParam", false);
        sessionValues.put("samplePackId", newPackId);

        long newSessionId = db.insert("sampleSessions", null, sessionValues);
        if (newSessionId < 0) {
            return -1;
        }

        for (int i = 0; i < numCols; i++) {
            ContentValues trackValues = new ContentValues();
            trackValues.put("filter", 0f);
            trackValues.put("effectLockParam", false);
            trackValues.put("isSolo", false);
            trackValues.put("columnNo", i);
            trackValues.put("effectId", RLEngine.Fx_Type.DELAY.ordinal());
            trackValues.put("effectXParam", 0f);
            trackValues.put("effectYParam", 0f);
            trackValues.put("eqBass", 0f);
            trackValues.put("eqMid", 0f);
            trackValues.put("eqTreb", 0f);
            trackValues.put("level", 1f);

            trackValues.put("SampleSessionId", newSessionId);

            db.insert("samplePackColumns", null, trackValues);
        }

        createEmptyGrid(db, newSessionId, 0, numCols, numRows);
        createEmptyGrid(db, newSessionId, 1, numCols, numRows);
        createEmptyGrid(db, newSessionId, 2, numCols, numRows);

        // Announced on the pack URI before the caller's transaction commits.
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, newPackId), null);

        return newPackId;
    }

    /**
     * Inserts the grid row, then one placeholder pad per cell, row by row, each with sampleTrackId
     * -1. When the grid insert fails its negative id is returned and no pads are written.
     */
    private long createEmptyGrid(SQLiteDatabase db, long newSessionId, int gridType, int numCols, int numRows) {
        ContentValues gridValues = new ContentValues();
        gridValues.put("gridType", gridType);
        gridValues.put("SampleSessionId", newSessionId);
        long newGridId = db.insert("sampleGrids", null, gridValues);
        if (newGridId < 0) {
            return newGridId;
        }

        for (int j = 0; j < numRows; j++) {
            for (int k = 0; k < numCols; k++) {
                generateEmptyPad(db, newGridId, gridType, k, j);
            }
        }
        return newGridId;
    }

    /**
     * Copies a pack as a new user pack with a unique name and product id. Sessions, grids, pads
     * and mixer columns are copied; sequence and song files are duplicated into the new pack's
     * directories, while audio tracks stay shared, with copied pads pointing at the same
     * sampleTracks rows. Returns the new id or -1, leaving partial rows for the caller's
     * transaction to roll back.
     */
    private long duplicatePack(SQLiteDatabase db, long packIdToDuplicate) {
        Cursor cursor = db.query("samplePacks", null,
                "_id= ?", new String[]{String.valueOf(packIdToDuplicate)}, null, null, null);

        String oldName, newName;
        long newPackId;
        long newSessionId;
        long newGridId;

        if (cursor == null || !cursor.moveToFirst()) {
            MobileServices.Crash.INSTANCE.log("Try to duplicate a pack not found in DB");
            if (cursor != null) cursor.close();
            return -1;
        }
        cursor.moveToFirst();

        ContentValues packValues = new ContentValues();

        oldName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String originalPackDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("displayName"));
        boolean isUserPack = cursor.getInt(cursor.getColumnIndexOrThrow("isUser")) != 0;
        String originalPackProductId = cursor.getString(cursor.getColumnIndexOrThrow("productId"));
        // The increment is computed on displayName among user packs, and the result becomes both
        // name and displayName, e.g. "Funk" with "Funk 1" present becomes "Funk 2".
        int increment = findIncrementForPackName(originalPackDisplayName, "displayName");
        newName = originalPackDisplayName + (increment > 0 ? " " + increment : "");

        String originalProductIdSKU;
        // A user pack passes on its own stored origin, so copies of copies still refer to the
        // original store product; a store pack's own productId becomes the origin.
        if (isUserPack) {
            originalProductIdSKU = cursor.getString(cursor.getColumnIndexOrThrow("original_store_sk_productid"));
        } else {
            originalProductIdSKU = originalPackProductId;
        }

        // Starts from every non-null column of the source row except _id and the two date columns,
        // then overrides the identity fields below.
        copyValuesFromCursor(packValues, cursor);

        String productId = RLUtils.generateProductID(newName);

        packValues.put("displayName", newName);
        packValues.put("name", newName);
        packValues.put("original_store_sk_productid", originalProductIdSKU);
        packValues.put("isUser", 1);
        packValues.put("productId", productId);

        cursor.close();

        // CONFLICT_IGNORE returns -1 instead of throwing on a constraint clash; the loop then
        // retries with the next numeric suffix up to 50 times. The productId computed from the
        // first name is kept in every retry.
        newPackId = db.insertWithOnConflict("samplePacks", null, packValues, SQLiteDatabase.CONFLICT_IGNORE);
        if (newPackId < 0) {

            int skip = 0;
            while (newPackId < 0 && skip < 50) {
                increment = increment + 1;
                newName = originalPackDisplayName + (increment > 0 ? " " + increment : "");
                packValues.put("displayName", newName);
                packValues.put("name", newName);

                newPackId = db.insertWithOnConflict("samplePacks", null, packValues, SQLiteDatabase.CONFLICT_IGNORE);
                skip++;
            }
            if (newPackId < 0) {
                return newPackId;
            }
        }

        HashMap<Long, Long> oldNewTrackIdsMap = new HashMap<>();

        // Only the 8x6 session is copied when the source has one; otherwise all of its sessions
        // are copied.
        Cursor cursorSessions = db.query("sampleSessions", null,
                "samplePackId = ? AND columnCount = ? AND rowCount = ? ",
                new String[]{String.valueOf(packIdToDuplicate), "8", "6"}, null, null, null);
        if (cursorSessions != null) {

            if (cursorSessions.getCount() == 0) {
                cursorSessions.close();
                cursorSessions = db.query("sampleSessions", null,
                        "samplePackId = ? ",
                        new String[]{String.valueOf(packIdToDuplicate)}, null, null, null);
            }

            // Sequence files of this copy go under the record directory derived from the new
            // productId.
            String newPackDirectory = RLUtils.getRecordDirectoryForPack(getContext(), packValues.getAsString("productId"));
            while (cursorSessions.moveToNext()) {

                ContentValues sessionValues = new ContentValues();

                long origSessionId = cursorSessions.getLong(cursorSessions.getColumnIndexOrThrow("_id"));
                long songSequenceTrackId = cursorSessions.getLong(cursorSessions.getColumnIndexOrThrow("songSequenceId"));
                sessionValues.put("effectId",
                        cursorSessions.getInt(cursorSessions.getColumnIndexOrThrow("effectId")));
                sessionValues.put("effectXParam",
                        cursorSessions.getFloat(cursorSessions.getColumnIndexOrThrow("effectXParam")));
                sessionValues.put("effectYParam",
                        cursorSessions.getFloat(cursorSessions.getColumnIndexOrThrow("effectYParam")));
                sessionValues.put("effectLockParam",
                        cursorSessions.getInt(cursorSessions.getColumnIndexOrThrow("effectLockParam")));

                sessionValues.put("samplePackId", newPackId);
                int origRows = cursorSessions.getInt(cursorSessions.getColumnIndexOrThrow("rowCount"));
                int origCols = cursorSessions.getInt(cursorSessions.getColumnIndexOrThrow("columnCount"));

                sessionValues.put("rowCount", origRows);
                sessionValues.put("columnCount", origCols);

                // A song sequence is copied only for a positive id; when the copy fails the new
                // session gets no songSequenceId and takes the column default.
                if (songSequenceTrackId > 0) {
                    long newTrackId = duplicateSongSequence(db, songSequenceTrackId, productId, origCols, origRows);
                    if (newTrackId > 0) {
                        sessionValues.put("songSequenceId", newTrackId);
                    }
                }
                newSessionId = db.insertWithOnConflict("sampleSessions", null, sessionValues, SQLiteDatabase.CONFLICT_IGNORE);
                if (newSessionId < 0) {
                    MobileServices.Crash.INSTANCE.log("Cannot Insert Session When duplicating pack : " + oldName);
                    cursorSessions.close();
                    return -1;
                }

                Cursor cursorGrid = db.query("sampleGrids", new String[]{"_id", "gridType"},
                        "SampleSessionId =? ", new String[]{String.valueOf(origSessionId)}, null, null, null);
                if (cursorGrid != null) {
                    while (cursorGrid.moveToNext()) {
                        ContentValues gridValues = new ContentValues();
                        gridValues.put("gridType", cursorGrid.getInt(1));
                        gridValues.put("SampleSessionId", newSessionId);
                        long oldGridId = cursorGrid.getLong(0);

                        newGridId = db.insertWithOnConflict("sampleGrids", null, gridValues, SQLiteDatabase.CONFLICT_IGNORE);
                        if (newGridId < 0) {
                            MobileServices.Crash.INSTANCE.log("Cannot Insert Grid When duplicating pack : " + oldName);
                            cursorGrid.close();
                            cursorSessions.close();
                            return -1;
                        }

                        // Sequence-type tracks placed on the old grid; ids are concatenated rather
                        // than bound because both are numbers read from the database or an enum
                        // ordinal.
                        String rawSelect = "SELECT * FROM sampleTracks WHERE _id IN ( SELECT sampleTrackId FROM samplePads WHERE sampleGridId = "
                                + oldGridId + " ) AND mediaTypeId = "
                                + RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal();

                        Cursor trackCursor = db.rawQuery(rawSelect, null);
                        while (trackCursor.moveToNext()) {
                            long oldTrackId = trackCursor.getLong(trackCursor.getColumnIndexOrThrow("_id"));
                            String oldSequencePath = trackCursor.getString(trackCursor.getColumnIndexOrThrow("filePath"));
                            String name = trackCursor.getString(trackCursor.getColumnIndexOrThrow("name"));
                            // For user packs the track name follows the new file's base name, e.g.
                            // "seq 2.mid" → "seq 2"; store packs keep the original name.
                            String newLocation = RLUtils.duplicateSequence(getContext(), oldSequencePath, false, -1, newPackDirectory);
                            File file = new File(newLocation);
                            if (isUserPack) {
                                name = file.getName().substring(0, file.getName().lastIndexOf("."));
                            }
                            ContentValues trackValues = new ContentValues();
                            copyValuesFromCursor(trackValues, trackCursor);
                            trackValues.put("filePath", newLocation);
                            trackValues.put("name", name);

                            long newTrackId = db.insert("sampleTracks", null, trackValues);
                            // Old → new ids are kept for the whole duplication so pads copied
                            // below point at the duplicated sequence rather than the original.
                            oldNewTrackIdsMap.put(oldTrackId, newTrackId);
                        }
                        trackCursor.close();

                        //Now we duplicate pads
                        Cursor cursorPads = db.query("samplePads", null,
                                "sampleGridId = ?",
                                new String[]{String.valueOf(oldGridId)}, null, null, null);

                        if (cursorPads == null) {
                            MobileServices.Crash.INSTANCE.log("Cannot Find Pads When duplicating a grid from pack : " + oldName);
                            continue;
                        }

                        while (cursorPads.moveToNext()) {
                            long oldTrackId = cursorPads.getLong(cursorPads.getColumnIndexOrThrow("sampleTrackId"));
                            ContentValues padValues = new ContentValues();
                            copyValuesFromCursor(padValues, cursorPads);
                            padValues.put("sampleGridId", newGridId);
                            // Pads whose track was not duplicated keep their original
                            // sampleTrackId, so the copy shares those audio tracks with the source
                            // pack.
                            if (oldNewTrackIdsMap.containsKey(oldTrackId)) {
                                padValues.put("sampleTrackId", oldNewTrackIdsMap.get(oldTrackId));
                            }
                            db.insertWithOnConflict("samplePads", null, padValues, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                        cursorPads.close();
                    }

                    cursorGrid.close();
                } else {
                    MobileServices.Crash.INSTANCE.log("Cannot Find Grid When duplicating a session from pack : " + oldName);
                    continue;
                }

                // Mixer columns are copied through an explicit column list; fields outside it,
                // such as isSolo, take their defaults in the copy.
                String[] columnProjection = new String[]{
                        "columnNo",
                        "level",
                        "effectXParam",
                        "effectYParam",
                        "effectId",
                        "eqBass",
                        "eqMid",
                        "eqTreb",
                        "filter",
                        "effectLockParam"
                };

                Cursor cursorColumns = db.query("samplePackColumns", columnProjection,
                        "SampleSessionId = ?", new String[]{String.valueOf(origSessionId)}, null, null, null);

                if (cursorColumns != null) {

                    while (cursorColumns.moveToNext()) {
                        ContentValues trackValues = new ContentValues();
                        trackValues.put("SampleSessionId", newSessionId);
                        trackValues.put("columnNo", cursorColumns.getInt(0));
                        trackValues.put("level", cursorColumns.getFloat(1));
                        trackValues.put("effectXParam", cursorColumns.getFloat(2));
                        trackValues.put("effectYParam", cursorColumns.getFloat(3));
                        trackValues.put("effectId", cursorColumns.getInt(4));
                        trackValues.put("eqBass", cursorColumns.getFloat(5));
                        trackValues.put("eqMid", cursorColumns.getFloat(6));
                        trackValues.put("eqTreb", cursorColumns.getFloat(7));
                        trackValues.put("filter", cursorColumns.getFloat(8));
                        trackValues.put("effectLockParam", cursorColumns.getInt(9));

                        db.insertWithOnConflict("samplePackColumns", null, trackValues, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    cursorColumns.close();
                } else {
                    MobileServices.Crash.INSTANCE.log("Cannot Find Tracks When duplicating a grid from pack : " + oldName);
                }
            }

            cursorSessions.close();

        } else {
            MobileServices.Crash.INSTANCE.log("Cannot Find Session When duplicating pack : " + oldName);
            return -1;
        }

        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, newPackId), null);

        return newPackId;
    }

    /**
     * Copies the song file into the project's sequence directory as "song{cols}x{rows}.song", e.g.
     * 8x6 gives song8x6.song, overwriting any file of that name, and inserts a SongSequence track
     * named "song8x6" with the source's beat count. An "OBB:" source is read from app assets.
     * Returns -1 on any lookup, directory or copy failure.
     */
    private long duplicateSongSequence(SQLiteDatabase db, long trackId, String projectIdGeneratedBypack, int cols, int rows) {
        long newTrackId;
        float newTrackBeats;
        String source;
        String[] projections = new String[]{"name", "beats_float", "filePath"};
        Cursor cursorTracks = db.query("sampleTracks", projections,
                "_id = ?",
                new String[]{String.valueOf(trackId)}, null, null, null);
        if (cursorTracks != null) {

            if (cursorTracks.moveToFirst()) {
                cursorTracks.getString(0);
                newTrackBeats = cursorTracks.getFloat(1);
                source = cursorTracks.getString(2);
            } else {
                cursorTracks.close();
                return -1;
            }

            cursorTracks.close();
        } else {
            return -1;
        }

        String projectSeqDirPath = RLUtils.getSequenceDirectoryForProject(getContext(), projectIdGeneratedBypack);
        if (projectSeqDirPath == null) {
            return -1;
        }

        String fileName = "song" + cols + "x" + rows + ".song";
        File songsDir = new File(projectSeqDirPath);

        boolean dirCreated = true;
        if (!songsDir.exists()) {
            dirCreated = songsDir.mkdirs();
        }

        if (dirCreated) {
            File localCopy = new File(songsDir, fileName);
            boolean originIsLegacyPack = source.startsWith("OBB:");

            try {
                InputStream music;
                if (originIsLegacyPack) {
                    music = getContext().getAssets().open(source.replace("OBB:", ""));
                    if (music == null) {
                        return -1;
                    }
                } else {
                    music = new FileInputStream(new File(source));
                }
                FileOutputStream outputStream = new FileOutputStream(localCopy);
                FileUtils.copyFile(music, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }

            ContentValues trackValues = new ContentValues();
            trackValues.put("mediaTypeId", RemixLiveDatabaseHelper.Samples.MediaType.SongSequence.ordinal());
            trackValues.put("beats_float", newTrackBeats);
            trackValues.put("filePath", localCopy.getAbsolutePath());
            trackValues.put("name", fileName.substring(0, fileName.lastIndexOf(".")));
            trackValues.put("isUser", false);
            newTrackId = db.insert("sampleTracks", null, trackValues);
        } else {
            newTrackId = -1;
        }
        return newTrackId;
    }

    /**
     * For each track placed in the given pack, found through the single-project URI parameters,
     * looks up user packs with a pad using that track. Results are deduplicated by pack id through
     * the map, so the returned order is the map's, not a sorted one. One pack query runs per
     * track.
     */
    private ArrayList<PackWrapperInfo> findProjectsReferencingSamplesFromTemplate(SQLiteDatabase db, long longExtra) {

        QueryParameters packParams = generateQueryParameters(RemixLiveDatabaseHelper.Packs.getSamplesByProjectUri((longExtra)), null, null);

        Cursor cursor = db.query(true, packParams.table, new String[]{
                        "sampleTracks._id",
                        "filePath"},
                packParams.where, packParams.whereArgs, packParams.groupBy, packParams.having, null, null);

        Map<Long, PackWrapperInfo> list = new HashMap<>();
        while (cursor.moveToNext()) {
            long sampleId = cursor.getLong(0);

            String table = "samplePacks LEFT JOIN sampleSessions ON (samplePacks._id = sampleSessions.samplePackId)" +
                    " LEFT JOIN sampleGrids ON (sampleSessions._id = sampleGrids.SampleSessionId)" +
                    " LEFT JOIN samplePads ON (sampleGrids._id = samplePads.sampleGridId)";

            Cursor cursorPacks = db.query(true, table, new String[]{
                            "samplePacks._id",
                            "samplePacks.displayName",
                            "samplePacks.artworkId",
                            "samplePacks.original_store_sk_productid"},
                    "samplePads.sampleTrackId = ? AND samplePacks.isUser = ?",
                    new String[]{String.valueOf(sampleId), "1"}, null, null, null, null);

            if (cursorPacks != null) {
                while (cursorPacks.moveToNext()) {
                    PackWrapperInfo packWrapperInfo = new PackWrapperInfo();
                    packWrapperInfo.packId = cursorPacks.getLong(0);
                    packWrapperInfo.name = cursorPacks.getString(1);
                    packWrapperInfo.artworkPath = cursorPacks.getString(2);
                    packWrapperInfo.originalSkuId = cursorPacks.getString(3);

                    list.put(packWrapperInfo.packId, packWrapperInfo);
                }
                cursorPacks.close();
            }
        }
        cursor.close();

        return new ArrayList<>(list.values());
    }

    /**
     * Returns the productId of the first store pack (isUser 0) marked premium that places this
     * sample on a pad, or null when none does.
     */
    private String findProductIdFromSamples(SQLiteDatabase db, long sampleId) {
        String table = "samplePacks LEFT JOIN sampleSessions ON (samplePacks._id = sampleSessions.samplePackId)" +
                " LEFT JOIN sampleGrids ON (sampleSessions._id = sampleGrids.SampleSessionId)" +
                " LEFT JOIN samplePads ON (sampleGrids._id = samplePads.sampleGridId)";

        Cursor cursorPacks = db.query(true, table, new String[]{
                        "samplePacks.productId"},
                "samplePads.sampleTrackId = ? AND samplePacks.isUser = ? AND samplePacks.isPremium = ?",
                new String[]{String.valueOf(sampleId), "0", String.valueOf(PricingType.PREMIUM.ordinal())}, null, null, null, null);


        String productId = null;
        if (cursorPacks != null) {
            if (cursorPacks.moveToFirst()) {
                productId = cursorPacks.getString(0);
            }
            cursorPacks.close();
        }
        return productId;
    }


    /**
     * Converts the pack's first 6x4 session into an 8x6 one: any existing 8x6 session row of the
     * pack is deleted, the drum grid and sequence files are remapped, then the session is
     * relabelled 8x6. Without a 6x4 session nothing changes.
     */
    private void convert6x4Session(SQLiteDatabase db, long packId) {
        Cursor sessionCursor = db.query("sampleSessions",
                new String[]{"_id",
                        "songSequenceId"},
                "samplePackId = ? AND columnCount = ? AND rowCount = ?",
                new String[]{String.valueOf(packId), "6", "4"}, null, null, null);
        if (sessionCursor == null) return;
        if (!sessionCursor.moveToFirst()) {
            sessionCursor.close();
            return;
        }
        long sessionId = sessionCursor.getLong(0);
        long songSequenceId = sessionCursor.getLong(1);

        sessionCursor.close();

        db.delete("sampleSessions",
                "samplePackId = ? AND columnCount = ? AND rowCount = ?",
                new String[]{String.valueOf(packId), "8", "6"});


        convert6x4DrumGrid(db, sessionId);

        convert6x4SongAndSequenceGrid(db, sessionId, songSequenceId);

        ContentValues sessionValues = new ContentValues();
        sessionValues.put("columnCount", 8);
        sessionValues.put("rowCount", 6);

        db.update("sampleSessions", sessionValues, "_id = ?", new String[]{String.valueOf(sessionId)});
    }


    /**
     * Fits the drum grid (type 1) of a 6x4 session into 8x6: pads outside 6x4 are deleted, columns
     * 3-5 move right by one and every row moves down by two. Example: column 4, row 1 becomes 104,
     * 103 in the first pass and 5, 3 in the second. The +100 detour keeps the first pass from
     * moving a pad onto a cell another pad still occupies. Cells left empty get no pad rows here.
     */
    private void convert6x4DrumGrid(SQLiteDatabase db, long sessionId) {
        Cursor drumGridCursor = db.query("sampleGrids", new String[]{"_id"},
                "SampleSessionId = ? AND gridType = ?",
                new String[]{String.valueOf(sessionId), String.valueOf(1)}, null, null, null);

        if (drumGridCursor == null) return;
        if (!drumGridCursor.moveToFirst()) {
            drumGridCursor.close();
            return;
        }
        long gridId = drumGridCursor.getLong(0);
        drumGridCursor.close();
        db.beginTransaction();
        db.delete("samplePads", "(columnNo >= 6 OR rowNo >= 4 ) AND sampleGridId = ? ", new String[]{String.valueOf(gridId)});

        db.execSQL("UPDATE OR ABORT samplePads SET " +
                "columnNo =  CASE WHEN columnNo >= 3 AND columnNo < 6 THEN  columnNo +  101 ELSE columnNo + 100 END , " +
                "rowNo =  CASE WHEN rowNo < 4 THEN rowNo +  102 ELSE rowNo + 100 END " +
                "WHERE sampleGridId = ?", new String[]{String.valueOf(gridId)});

        db.execSQL("UPDATE OR ABORT samplePads SET columnNo = columnNo - 100 , rowNo = rowNo - 100  WHERE sampleGridId = ?",
                new String[]{String.valueOf(gridId)});


        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Converts the session's song file in place through the native engine, then each track on the
     * session's sequence grid, writing to the path with ".mid" replaced by the sequence extension.
     * Only when a conversion succeeds is the old file deleted and the track's filePath updated.
     */
    private void convert6x4SongAndSequenceGrid(SQLiteDatabase db, long sessionId, long songTrackId) {
        if (songTrackId >= 0) {
            Cursor songCursor = db.query("sampleTracks", new String[]{"filePath"},
                    "_id = ?", new String[]{String.valueOf(songTrackId)}, null, null, null);
            if (songCursor != null) {
                if (songCursor.moveToFirst()) {
                    String origPath = songCursor.getString(0);
                    RLEngine.instance.convertSequenceTo8x6(origPath, origPath, 6, 4);
                }
                songCursor.close();
            }
        }


        Cursor sequenceGridCursor = db.query("sampleGrids", new String[]{"_id"},
                "SampleSessionId = ? AND gridType = ?",
                new String[]{String.valueOf(sessionId), String.valueOf(2)}, null, null, null);

        if (sequenceGridCursor == null) return;
        if (!sequenceGridCursor.moveToFirst()) {
            sequenceGridCursor.close();
            return;
        }
        long gridId = sequenceGridCursor.getLong(0);
        sequenceGridCursor.close();

        String[] projection = new String[]{
                "s._id",
                "s.filePath",
        };


        String joinClause = "sampleTracks s INNER JOIN  samplePads p  ON s._id = p.sampleTrackId";

        String selectClause = "p.sampleGridId = ?";

        Cursor trackCursor = db.query(joinClause, projection, selectClause, new String[]{String.valueOf(gridId)}, null, null, null);
        if (trackCursor == null) return;
        db.beginTransaction();
        ContentValues values = new ContentValues();
        String[] trackWhere = new String[1];
        while (trackCursor.moveToNext()) {
            trackWhere[0] = String.valueOf(trackCursor.getLong(0));
            String path = trackCursor.getString(1);
            String oldPath = path;
            path = path.replace(".mid", RLUtils.SEQ_EXTENSION);
            if (RLEngine.instance.convertSequenceTo8x6(oldPath, path, 6, 4)) {
                new File(oldPath).delete();
                values.put("filePath", path);
                db.updateWithOnConflict("sampleTracks", values, "_id = ?", trackWhere, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        trackCursor.close();

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes a pack and returns true when its row was removed. Live set entries of the pack are
     * always removed; with freeSamples, user copies sharing originalProductIdSKU are also deleted
     * with their directories and entries, the pack's placed tracks lose their rows and, where
     * RLUtils allows, their files, and the reset file's directory is removed. Song sequence track
     * rows go in every case.
     */
    private boolean deletePack(SQLiteDatabase db, long packId, String originalProductIdSKU, boolean freeSamples) {

        Cursor cursor = db.query("samplePacks", new String[]{"resetFile"},
                "_id= ?", new String[]{String.valueOf(packId)}, null, null, null);
        if (cursor == null) return false;
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        String resetFilePath = cursor.getString(0);
        cursor.close();

        int deletedSamples = 0;

        // deletedSamples counts removed live set entries; the LiveSetEntry notification built from
        // it is sent only in the freeSamples branch.
        deletedSamples += reorderLiveSetForDeletion(db, "projectId = ?", new String[]{String.valueOf(packId)});
        if (freeSamples) {

            if (!TextUtils.isEmpty(originalProductIdSKU)) {

                String where = "isUser = ? AND original_store_sk_productid = ?";
                String[] whereArgs = new String[]{"1", originalProductIdSKU};

                Cursor c = db.query("samplePacks", new String[]{"_id", "productId"}, where, whereArgs, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        long origSampleId = c.getLong(0);
                        String userProductId = c.getString(1);
                        String dirPath = RLUtils.getProjectDirectory(getContext(), userProductId);

                        deleteSongSequenceFromProjectOrPack(db, origSampleId);

                        // A copy whose project directory cannot be resolved skips file and live
                        // set cleanup, but its row is still removed by the bulk delete after the
                        // loop.
                        if (dirPath != null) {
                            File fileToDelete = new File(dirPath);
                            FileUtils.deleteDir(fileToDelete);
                        } else {
                            continue;
                        }
                        deletedSamples += reorderLiveSetForDeletion(db, "projectId = ?", new String[]{String.valueOf(origSampleId)});
                    }
                    c.close();
                }

                db.delete("samplePacks", where, whereArgs);
            }

            if (deletedSamples > 0) {
                getContext().getContentResolver().notifyChange(RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI.buildUpon()
                        .appendQueryParameter("deleted", String.valueOf(deletedSamples)).build(), null);
            }

            // Reuses the single-project URI parameters to list the distinct tracks placed in this
            // pack's sessions, so each is deleted once.
            QueryParameters packParams = generateQueryParameters(RemixLiveDatabaseHelper.Packs.getSamplesByProjectUri(packId), null, null);
            if (packParams == null) {
                return false;
            }
            Cursor samplesCursor = db.query(true, packParams.table, new String[]{"sampleTracks._id", "filePath"},
                    packParams.where, packParams.whereArgs, packParams.groupBy, packParams.having, null, null);
            if (samplesCursor == null) {
                return false;
            }
            while (samplesCursor.moveToNext()) {
                long sampleId = samplesCursor.getLong(0);
                String samplePath = samplesCursor.getString(1);
                int deletedTrack = db.delete("sampleTracks", "_id = ?", new String[]{String.valueOf(sampleId)});
                if (RLUtils.canDeleteSample(getContext(), samplePath)) {
                    new File(samplePath).delete();
                }
                // Each track deletion is announced like delete() does for a sample by id, with its
                // deleted count and sampleId.
                Uri uri = RemixLiveDatabaseHelper.Samples.CONTENT_URI.buildUpon()
                        .appendQueryParameter("deleted", String.valueOf(deletedTrack)).build().buildUpon()
                        .appendQueryParameter("sampleId", String.valueOf(sampleId)).build();
                getContext().getContentResolver().notifyChange(uri, null);
            }
            samplesCursor.close();

            if (!TextUtils.isEmpty(resetFilePath)) {
                // We delete all files in the directory
                File fileToDelete = new File(resetFilePath).getParentFile();

                if (fileToDelete.exists()) {
                    FileUtils.deleteDir(fileToDelete);
                }
            }

        }
        deleteSongSequenceFromProjectOrPack(db, packId);

        int deleted = db.delete("samplePacks", "_id = ?", new String[]{String.valueOf(packId)});


        Uri uri = RemixLiveDatabaseHelper.Packs.CONTENT_URI.buildUpon().appendQueryParameter("deleted", String.valueOf(deleted)).build();
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted > 0;
    }

    /**
     * Deletes the sampleTracks rows referenced as songSequenceId by the pack's sessions; a
     * negative id means the session has no song. Only rows are removed here, not files.
     */
    private void deleteSongSequenceFromProjectOrPack(SQLiteDatabase db, long packId) {
        Cursor sessionCursor = db.query("sampleSessions", new String[]{"songSequenceId"}, "samplePackId = ?", new String[]{String.valueOf(packId)}, null, null, null);
        if (sessionCursor == null) return;
        while (sessionCursor.moveToNext()) {
            long songTrackId = sessionCursor.getLong(0);
            if (songTrackId < 0) {
                continue;
            }
            db.delete("sampleTracks", "_id = ? ", new String[]{String.valueOf(songTrackId)});
        }
        sessionCursor.close();
    }

    /**
     * Finds the JSON descriptions at the unzip root or, when none are there, in its immediate
     * subdirectories, a single subdirectory becoming the pack root. Each file is imported in turn
     * with the pack id carried forward, so later files add sessions to the same pack. For a new
     * pack the root is then renamed after the pack and stored paths rewritten, and a store pack
     * gets a user copy.
     */
    private String importJsonPack(File unzipDir, String productId, int curatedGenreId, SQLiteDatabase db) throws IOException, JSONException {
        File rootPacks = unzipDir;
        File[] jsonFiles = unzipDir.listFiles(jsonFilter);

        if (jsonFiles == null) {
            return null;
        }
        if (jsonFiles.length == 0) {
            File[] files = unzipDir.listFiles(File::isDirectory);
            if (files == null) return null;
            if (files.length == 1) {
                rootPacks = files[0];
            }
            List<File> newFilesToParse = new ArrayList<>();
            for (File file :
                    files) {
                newFilesToParse.addAll(Arrays.asList(file.listFiles(jsonFilter)));
            }
            jsonFiles = newFilesToParse.toArray(new File[0]);
        }
        Map<String, SimpleSampleData> samplePathToTrackIds = new HashMap<>();
        getContext().getResources().getInteger(R.integer.numRows);
        getContext().getResources().getInteger(R.integer.numCols);

        int packTotalCount = jsonFiles.length;
        String resultProductId = productId;
        long packId = -1;
        String packName = null;
        boolean replacedPack = false;

        for (int i = 0; i < packTotalCount; i++) {
            String filePath = jsonFiles[i].getPath();
            Bundle importBundle = internalImportJson(db, filePath, packId, samplePathToTrackIds, false, rootPacks, productId, curatedGenreId);

            // Each import's results replace the running values only when present, so the last file
            // that reports a pack id, name or product id wins.
            packId = importBundle.getLong("pack_id", packId);
            replacedPack = importBundle.getBoolean("replaced_pack", replacedPack);
            resultProductId = importBundle.getString("product_id", resultProductId);
            packName = importBundle.getString("name", packName);
        }

        if (!replacedPack) {

            // The rename is attempted only with a known pack name and no apostrophe in the current
            // path; isInsideDirectory refuses names that resolve outside the parent, such as one
            // containing "../".
            if (!TextUtils.isEmpty(packName) && !rootPacks.getPath().contains("'")) {
                File parent = rootPacks.getParentFile();
                File newRootPacks = new File(parent, packName);
                if (isInsideDirectory(parent != null ? parent : new File("."), newRootPacks)
                        && rootPacks.renameTo(newRootPacks)) {

                    String escapedOldPath = DatabaseUtils.sqlEscapeString(rootPacks.getPath());
                    String encodedOldPath = DatabaseUtils.sqlEscapeString(Uri.encode(rootPacks.getPath(), "/"));
                    String escapedNewPath = DatabaseUtils.sqlEscapeString(newRootPacks.getPath());
                    String encodedNewPath = DatabaseUtils.sqlEscapeString(Uri.encode(newRootPacks.getPath(), "/"));

                    db.execSQL("UPDATE samplePacks SET resetFile =  REPLACE(resetFile, " + escapedOldPath + ", " + escapedNewPath + ")");

                    db.execSQL("UPDATE samplePacks SET artworkId =  REPLACE(artworkId, " + encodedOldPath + ", " + encodedNewPath + ")");

                    db.execSQL("UPDATE sampleTracks SET resetFile =  REPLACE(resetFile, " + escapedOldPath + ", " + escapedNewPath + ")");

                    db.execSQL("UPDATE sampleTracks SET filePath =  REPLACE(filePath, " + escapedOldPath + ", " + escapedNewPath + ")");

                    db.execSQL("UPDATE sampleTracks SET artworkId =  REPLACE(artworkId, " + escapedOldPath + ", " + escapedNewPath + ")");

                }
            }

            boolean needsDuplicate = false;

            Cursor packsCursor = db.query("samplePacks", new String[]{"isUser"},
                    "_id = ?", new String[]{String.valueOf(packId)}, null, null, null);
            if (packsCursor != null) {
                if (packsCursor.moveToFirst()) {
                    // An imported store pack (isUser 0) gets a user-project copy, so the user
                    // edits the copy while the imported pack stays resettable.
                    needsDuplicate = packsCursor.getInt(0) == 0;
                }
                packsCursor.close();
            }
            if (needsDuplicate) {
                duplicatePack(db, packId);
            }
        }
        return resultProductId;
    }

    /**
     * Imports one JSON file of either format: a root "pads" array is a single-session file, a
     * "sessions" array a pack file naming session files. The bundle returns pack_id and may carry
     * name, replaced_pack and no_import; the product_id written at the end replaces any earlier
     * value, so callers receive incomingProductId.
     */
    private Bundle internalImportJson(SQLiteDatabase db, String jsonPath, long packId,
                                      Map<String, SimpleSampleData> samplePathToTrackIds,
                                      boolean fromAssets, File rootPacks, String incomingProductId, int curatedGenreId) throws IOException, JSONException {
        Bundle bundle = new Bundle();
        bundle.putLong("pack_id", packId);
        AssetManager assets = getContext().getAssets();
        JSONObject jsonObject;
        if (fromAssets) {
            jsonObject = FileUtils.readJSONFileFromStream(FileUtilsExt.INSTANCE.openAssetInputStream(getContext(), jsonPath));
        } else {
            jsonObject = FileUtils.readJSONFile(new File(jsonPath));
        }
        // An unreadable JSON returns the bundle holding the pack id passed in.
        if (jsonObject == null) return bundle;
        if (jsonObject.has("pads")) { // single session description: columns and rows are at the root

            int columns = jsonObject.getInt("column_number");
            int rows = jsonObject.getInt("row_number");

            // Without a given pack, a trailing size tag is stripped to find an existing pack of
            // the same name, e.g. "Funk 8x6" becomes "Funk", so files for several grid sizes end
            // up in one pack.
            if (packId < 0) {
                if (jsonObject.has("name")) {
                    String name = jsonObject.getString("name");
                    String rowsCols = columns + "x" + jsonObject.getInt("row_number");

                    if (name.contains(rowsCols)) {
                        int index = name.lastIndexOf(rowsCols);
                        name = name.substring(0, index).trim();
                    }
                    packId = findPackIdWithName(db, name);
                }
                // The "OBB:" prefix marks an asset source; resetFilePath recognises it when the
                // pack is later reset.
                String resetPath1 = fromAssets ? "OBB:" + jsonPath : jsonPath;
                packId = createOrUpdatePackItem(rootPacks, incomingProductId, curatedGenreId, db, jsonObject, resetPath1, packId);
                bundle.putLong("pack_id", packId);
                if (packId < 0) {
                    return bundle;
                }
            }
            List<Long> sequencesPads = new ArrayList<>();

            long sessionId = createOrUpdateSessionItem(db, packId, jsonObject);
            createTrackItems(db, columns, sessionId, jsonObject.getJSONArray("tracks"));

            long gridId = createOrUpdateGrid(db, sessionId, 0, jsonObject);

            JSONArray jsonArray = jsonObject.getJSONArray("pads");
            // For assets the prefix is the first path segment plus "/", joined by string
            // concatenation; for files it is the root directory path, used as a File parent.
            String assetPrefix = fromAssets ? TextUtils.split(jsonPath, "/")[0] + "/" : rootPacks.getPath();

            createOrUpdatePadAndSamples(db, assetPrefix, samplePathToTrackIds,
                    gridId, 0, jsonArray, fromAssets, sequencesPads,
                    packId, new HashMap<>(), columns, rows);

            Uri uri = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packId);

            if (!TextUtils.isEmpty(incomingProductId)) {
                uri = uri.buildUpon().appendQueryParameter("product_id", incomingProductId).build();
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (jsonObject.has("sessions")) {
            if (jsonObject.has("name")) {
                String packName = jsonObject.getString("name");
                packId = findPackIdWithName(db, packName);
            }
            // For asset packs with a productId, the version may be stored as a string, an integer
            // or another number; anything else counts as 0, and the import is skipped when the
            // installed copy is not older.
            if (jsonObject.has("productId") && fromAssets) {
                String productId = jsonObject.getString("productId");
                float version;
                if (jsonObject.has("version")) {
                    Object versionStored = jsonObject.get("version");
                    if (versionStored instanceof String) {
                        version = Float.parseFloat((String) versionStored);
                    } else if (versionStored instanceof Integer) {
                        version = (Integer) versionStored;
                    } else if (versionStored instanceof Number) {
                        version = ((Number) versionStored).floatValue();
                    } else {
                        version = 0;
                    }
                } else {
                    version = 0;
                }
                if (!checkEmbeddedPackNeedsUpdateOrInstall(db, productId, version)) {
                    bundle.putBoolean("no_import", true);
                    return bundle;
                }
                bundle.putString("product_id", productId);
                bundle.putString("name", jsonObject.optString("name", ""));
            }

            boolean isMigration = packId >= 0;

            if (jsonObject.has("name")) {
                bundle.putString("name", jsonObject.getString("name"));
            }

            bundle.putBoolean("replaced_pack", isMigration);

            String resetFile = fromAssets ? "OBB:" + jsonPath : jsonPath;
            packId = createOrUpdatePackItem(rootPacks, incomingProductId, curatedGenreId, db, jsonObject, resetFile, packId);
            JSONArray sessionsArray = jsonObject.getJSONArray("sessions");
            int lengthSessions = sessionsArray.length();
            for (int i = 0; i < lengthSessions; i++) {
                JSONObject jsonSession;
                // Session files are resolved next to the pack file: under the first asset path
                // segment, or under rootPacks for files.
                if (fromAssets) {
                    jsonSession = FileUtils.readJSONFileFromStream(assets.open(jsonPath.split("/")[0] + "/" + sessionsArray.getString(i)));
                } else {
                    File sessionFile = new File(rootPacks, sessionsArray.getString(i));
                    jsonSession = FileUtils.readJSONFile(sessionFile);
                }

                long newUserSessionId = createOrUpdateSessionItem(db, packId, jsonSession);
                int columns = jsonSession.getInt("column_number");
                int rows = jsonSession.getInt("row_number");

                Map<Integer, Pair<Long, String>> samplesPlayers = new HashMap<>();
                if (isMigration) {
                    findSamplesByPlayerInSession(db, packId, columns, rows, samplesPlayers);
                }

                //We check if session has a song
                JSONObject songJSonObject = jsonSession.optJSONObject("song");
                if (songJSonObject != null) {
                    importSongForSession(db, newUserSessionId, songJSonObject,
                            fromAssets ? "OBB:" + TextUtils.split(jsonPath, "/")[0] : rootPacks.getPath());
                }
                createTrackItems(db, columns, newUserSessionId, jsonSession.getJSONArray("tracks"));

                List<Long> sequencesPads = new ArrayList<>();
                JSONArray jsonGridsArray = jsonSession.getJSONArray("grids");
                int length = jsonGridsArray.length();

                // Maps grid type to the grid id created or found for it, so the sequence grid
                // (type 2) can be looked up below.
                SparseLongArray trackIds = new SparseLongArray();
                for (int j = 0; j < length; j++) {
                    JSONObject jsonPad = jsonGridsArray.getJSONObject(j);
                    int gridType = jsonPad.getInt("grid_type");
                    long gridId = createOrUpdateGrid(db, newUserSessionId, gridType, jsonPad);
                    trackIds.append(gridType, gridId);

                    if (jsonPad.has("pads") && !jsonPad.isNull("pads")) {
                        JSONArray jsonArray = jsonPad.getJSONArray("pads");
                        String assetPrefix = fromAssets ? TextUtils.split(jsonPath, "/")[0] + "/" : rootPacks.getPath();

                        createOrUpdatePadAndSamples(db, assetPrefix, samplePathToTrackIds,
                                gridId, gridType, jsonArray, fromAssets, sequencesPads,
                                packId, samplesPlayers, columns, rows);
                    }
                }
                // Sequence tracks met on loop or drum grids were collected instead of assigned;
                // they go to the sequence grid's free pads in column-then-row order, at most as
                // many as free pads exist. The grid is created when the session file had none.
                if (sequencesPads.size() > 0) { // Sequences...
                    long gridId = trackIds.get(2, -1);
                    if (gridId < 0) {
                        gridId = createEmptyGrid(db, newUserSessionId, 2, columns, rows);
                    }
                    int lengthPads = sequencesPads.size();
                    Cursor padCursor = db.query("samplePads", new String[]{"_id"},
                            "sampleGridId = ? AND sampleTrackId = ?",
                            new String[]{String.valueOf(gridId), "-1"}, null, null,
                            "columnNo, rowNo", String.valueOf(lengthPads));

                    if (padCursor != null) {
                        for (int j = 0; j < lengthPads; j++) {
                            if (!padCursor.moveToNext()) {
                                break;
                            }
                            long padId = padCursor.getLong(0);
                            ContentValues values1 = new ContentValues();
                            values1.put("sampleTrackId", sequencesPads.get(j));
                            db.update("samplePads", values1, "_id = ?", new String[]{String.valueOf(padId)});
                        }
                        padCursor.close();
                    }
                }
                // notify onImport
                Uri pack = ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packId);
                if (!TextUtils.isEmpty(incomingProductId)) {
                    pack = pack.buildUpon().appendQueryParameter("product_id", incomingProductId).build();
                }
                getContext().getContentResolver().notifyChange(pack, null);
            }

        }
        bundle.putLong("pack_id", packId);
        bundle.putString("product_id", incomingProductId);
        return bundle;
    }

    /**
     * Returns true when no store pack (isUser 0) has this productId or the stored version is
     * lower. Example: stored 1.0 and incoming 1.1 imports; stored 1.1 and incoming 1.1 does not.
     */
    private boolean checkEmbeddedPackNeedsUpdateOrInstall(SQLiteDatabase db, String productId, float custom_version) {
        Cursor packCursor = db.query("samplePacks", new String[]{"_id", "version"},
                "productId = ? AND isUser= ?", new String[]{productId, "0"}, null, null, null);
        if (packCursor == null) {
            return true;
        }
        boolean importPack = true;

        if (packCursor.moveToFirst()) {
            //PACK is already embedded.
            float version = packCursor.getFloat(1);
            importPack = !(version >= custom_version);
        }

        packCursor.close();
        return importPack;
    }

    /**
     * Only renames: user copies of the given store product whose display name equals name become
     * "name (short date)", plus " n" when that is taken too, freeing the plain name for a fresh
     * copy.
     */
    private void renameOrDeleteDefaultLegacyProject(SQLiteDatabase db, String name, String productId) {
        ContentValues values = new ContentValues();
        String dateString = DateFormat.getDateInstance(DateFormat.SHORT).format(Calendar.getInstance().getTime());
        String projectName = name + " (" + dateString + ")";
        int increment = findIncrementForPackName(projectName, "displayName");
        projectName = projectName + (increment > 0 ? " " + increment : "");

        values.put("displayName", projectName);
        values.put("name", projectName);

        db.update("samplePacks", values,
                "original_store_sk_productid = ? AND displayName = ? AND isUser = ?",
                new String[]{productId, name, "1"});
    }

    /**
     * Imports each named asset folder: its .json files in listing order with the pack id carried
     * forward, stopping the folder at the first file marked no_import. A file ending in
     * "default.json" puts packToLoad into the bundle. A folder that produced a pack then has older
     * copies renamed and gets a new user copy; missing or empty folders are skipped. Always
     * returns true.
     */
    private boolean importFreePacks(SQLiteDatabase db, String[] packNames, Bundle bundle) throws IOException, JSONException {

        File rootPacks = StorageUtils.getPacksDirFile(getContext());

        final AssetManager assets = getContext().getAssets();

        for (String packName : packNames) {
            String[] assetsFiles = assets.list(packName);
            if (assetsFiles.length == 0) {
                continue;
            }
            Map<String, SimpleSampleData> samplePathToTrackIds = new HashMap<>();
            long packId = -1;
            String productId = "";
            String name = "";
            for (String assetsFile : assetsFiles) {
                if (assetsFile.endsWith(".json")) {
                    Bundle importBundle = internalImportJson(db, packName + "/" + assetsFile, packId, samplePathToTrackIds, true, rootPacks, null, -1);
                    boolean notImport = importBundle.getBoolean("no_import", false);
                    if (notImport) {
                        break;
                    }
                    if (!TextUtils.isEmpty(importBundle.getString("name"))) {
                        name = importBundle.getString("name");
                    }
                    if (!TextUtils.isEmpty(importBundle.getString("product_id"))) {
                        productId = importBundle.getString("product_id");
                    }
                    packId = importBundle.getLong("pack_id", -1);

                    if (packId >= 0 && assetsFile.endsWith("default.json")) {
                        // This Pack is the program start default pack
                        bundle.putLong("packToLoad", packId);
                    }
                }
            }

            if (packId >= 0) {

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(productId)) {
                    renameOrDeleteDefaultLegacyProject(db, name, productId);
                }
                duplicatePack(db, packId);
            }
        }
        return true;
    }


    /**
     * Returns the existing grid of this type for the session, or inserts one; existing grids are
     * returned as they are.
     */
    private long createOrUpdateGrid(SQLiteDatabase db, long sessionId, int gridType, JSONObject jsonObject) {
        ContentValues gridValues = new ContentValues();
        gridValues.put("SampleSessionId", sessionId);
        gridValues.put("gridType", gridType);

        Cursor gridCursor = db.query("sampleGrids", new String[]{"_id"},
                "gridType =? AND SampleSessionId =?",
                new String[]{String.valueOf(gridType), String.valueOf(sessionId)}, null, null, null);

        long gridId = -1;
        if (gridCursor != null) {
            if (gridCursor.moveToFirst()) {
                gridId = gridCursor.getLong(0);
            }
            gridCursor.close();
        }

        if (gridId >= 0) {
            return gridId;
        }
        return db.insertWithOnConflict("sampleGrids", null, gridValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sessions are keyed by pack, row count and column count: a match is updated from the JSON,
     * otherwise a new row is inserted. effect_lock may be a boolean or an integer in the JSON; any
     * other type fails the cast.
     */
    private long createOrUpdateSessionItem(SQLiteDatabase db, long packId, JSONObject jsonObject) throws JSONException {
        int rows = jsonObject.getInt("row_number");
        int columns = jsonObject.getInt("column_number");

        Cursor sessionCursor = db.query("sampleSessions",
                new String[]{"_id"},
                "rowCount =? AND columnCount=? AND samplePackId=?",
                new String[]{String.valueOf(rows), String.valueOf(columns), String.valueOf(packId)}, null, null, null);
        long sessionId = -1;
        if (sessionCursor != null) {
            if (sessionCursor.moveToFirst()) {
                sessionId = sessionCursor.getLong(0);
            }
            sessionCursor.close();
        }

        ContentValues sessionValues = new ContentValues();
        sessionValues.put("rowCount", jsonObject.getInt("row_number"));
        sessionValues.put("columnCount", jsonObject.getInt("column_number"));
        sessionValues.put("effectId", FXUtils.getFxTypeFromStringName(jsonObject.getString("effect_name")).ordinal());
        sessionValues.put("effectXParam", jsonObject.getDouble("effect_x"));
        sessionValues.put("effectYParam", jsonObject.getDouble("effect_y"));
        sessionValues.put("samplePackId", packId);
        Object lockEffectobject = jsonObject.get("effect_lock");
        if (lockEffectobject instanceof Boolean) {
            sessionValues.put("effectLockParam", (Boolean) lockEffectobject);
        } else {
            sessionValues.put("effectLockParam", (Integer) lockEffectobject);
        }
        if (sessionId >= 0) {
            db.update("sampleSessions", sessionValues, "_id=?", new String[]{String.valueOf(sessionId)});
            return sessionId;
        } else {
            return db.insertWithOnConflict("sampleSessions", null, sessionValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Creates a SongSequence track for "prefix/samples/<sampleName>", named after the file without
     * extension, with beats_float -1, and links it as the session's songSequenceId. For assets the
     * prefix is "OBB:" plus the asset folder. An empty sampleName or failed insert leaves the
     * session unchanged.
     */
    private void importSongForSession(SQLiteDatabase db, long newUserSessionId, JSONObject songJSonObject, String mAssetPrefix) {
        String sampleName = songJSonObject.optString("sampleName");
        if (TextUtils.isEmpty(sampleName)) return;
        String samplePath = mAssetPrefix + "/samples/" + sampleName;
        ContentValues trackValues = new ContentValues();
        trackValues.put("mediaTypeId", RemixLiveDatabaseHelper.Samples.MediaType.SongSequence.ordinal());

        trackValues.put("filePath", samplePath);
        String trackName = samplePath.substring(samplePath.lastIndexOf("/") + 1, samplePath.lastIndexOf("."));
        trackValues.put("beats_float", -1);
        trackValues.put("name", trackName);
        trackValues.put("isUser", false);
        long trackId = db.insertWithOnConflict("sampleTracks", null, trackValues, SQLiteDatabase.CONFLICT_REPLACE);
        if (trackId < 0) return;
        ContentValues sessionValues = new ContentValues();
        sessionValues.put("songSequenceId", trackId);
        db.update("sampleSessions", sessionValues, "_id = ?", new String[]{String.valueOf(newUserSessionId)});

    }

    /**
     * Inserts one pad per JSON entry inside the session grid. Each named sample resolves to a
     * track through the cache, a migration match by position, a new insert, or the existing row
     * with the same filePath. Sequence tracks on non-sequence grids go to sequencesPads and leave
     * the pad without a track.
     */
    private void createOrUpdatePadAndSamples(SQLiteDatabase db, String mAssetPrefix, Map<String,
            SimpleSampleData> samplePathToTrackIds, long gridId, int gridType, JSONArray array,
                                             boolean fromAssets, List<Long> sequencesPads,
                                             Long packId, Map<Integer, Pair<Long, String>> playersTrackId,
                                             int columns, int rows) throws JSONException, IOException {
        AssetManager assets = getContext().getAssets();
        int length = array.length();
        // Time stretching is enabled for pads of grid type 0 only.
        boolean timeStretch = gridType == 0;
        int size = columns * rows;
        for (int j = 0; j < length; j++) {
            JSONObject padObject = array.getJSONObject(j);
            ContentValues padValues = new ContentValues();

            int col = padObject.getInt("col");
            int line = padObject.getInt("line");

            // pads outside of the session grid are skipped
            if (col >= columns || line >= rows) {
                continue;
            }

            padValues.put("sampleGridId", gridId);
            padValues.put("columnNo", col);
            padValues.put("timeStretch", timeStretch);
            //write mixer channel if field available, otherwise write column number
            if (padObject.has("mixerChannel")) {
                padValues.put("mixerChannel", padObject.getInt("mixerChannel"));
            } else {
                padValues.put("mixerChannel", col);
            }
            padValues.put("rowNo", line);
            padValues.put("gain", padObject.getDouble("gain"));
            padValues.put("playModeId", padObject.getInt("playMode"));
            padValues.put("quantize", padObject.getDouble("quantize"));
            padValues.put("reverse", padObject.getInt("reverse"));
            if (padObject.has("repeat")) {
                padValues.put("repeat", padObject.getDouble("repeat"));
            }
            padValues.put("pan", padObject.getDouble("pan"));
            if (padObject.has("pitch")) {
                padValues.put("pitch", padObject.getDouble("pitch"));
            }
            if (padObject.has("chokeGroup")) {
                // The JSON key chokeGroup is stored in the shockGroup column.
                padValues.put("shockGroup", padObject.getInt("chokeGroup"));
            }
            if (padObject.has("linkGroup")) {
                padValues.put("linkGroup", padObject.getInt("linkGroup"));
            }
            if (padObject.has("linkLauncher")) {
                padValues.put("linkLauncher", padObject.getInt("linkLauncher") != 0);
            }

            String sampleName = padObject.getString("sampleName");
            if (!TextUtils.isEmpty(sampleName)) {
                SimpleSampleData data = samplePathToTrackIds.get(sampleName);

                if (data == null) {
                    //create sample item before creating pad item

                    String jsonName = sampleName.substring(0, sampleName.lastIndexOf(".")) + ".json";
                    JSONObject sampleObject;
                    String filePath, resetFilePath;

                    // Assets prefer an already extracted copy under the packs directory; otherwise
                    // the path keeps an "OBB:" reference into assets. Example: prefix "Funk/" and
                    // "kick.wav" check <packs>/Funk/samples/kick.wav and otherwise store
                    // "OBB:Funk/samples/kick.wav".
                    if (fromAssets) {
                        String fileInAssets = mAssetPrefix + "samples/" + jsonName;
                        sampleObject = FileUtils.readJSONFileFromStream(assets.open(fileInAssets));

                        File realFileLocationExternal = StorageUtils.getPacksDirFile(getContext());

                        String sampleNameOnDevice = mAssetPrefix + "samples/" + sampleName;

                        File dataSample = new File(realFileLocationExternal, sampleNameOnDevice);

                        if (dataSample.exists()) {
                            filePath = dataSample.getPath();
                            resetFilePath = dataSample.getPath().replace(sampleName, jsonName);
                        } else {
                            filePath = "OBB:" + sampleNameOnDevice;
                            resetFilePath = "OBB:" + mAssetPrefix + "samples/" + jsonName;
                        }

                    } else {
                        File rootSamples = new File(mAssetPrefix, "samples");
                        File jsonFile = new File(rootSamples, jsonName);
                        if (!jsonFile.exists()) {
                            Log.w("Import", "Json File Not found : " + jsonName);
                            // Without the sidecar the whole pad entry is skipped, not just its
                            // sample.
                            continue;
                        }
                        sampleObject = FileUtils.readJSONFile(jsonFile);
                        filePath = new File(rootSamples, sampleName).getPath();
                        resetFilePath = jsonFile.getPath();
                    }

                    if (sampleObject != null) {
                        ContentValues trackValues = new ContentValues();

                        String sampleTrackName = jsonName.substring(0, jsonName.lastIndexOf("."));
                        if (sampleObject.has("displayName")) {
                            sampleTrackName = sampleObject.getString("displayName");
                        }
                        trackValues.put("name", sampleTrackName);
                        trackValues.put("filePath", filePath);
                        trackValues.put("duration", sampleObject.getDouble("duration"));
                        trackValues.put("bpm", sampleObject.getDouble("bpm"));
                        trackValues.put("beats_float", sampleObject.getDouble("beats"));
                        // An explicit mediaTypeId wins; otherwise .mid and .drum files count as
                        // Sequence and everything else as Audio.
                        int mediaTypeId = RemixLiveDatabaseHelper.Samples.MediaType.Audio.ordinal();
                        if (sampleObject.has("mediaTypeId")) {
                            mediaTypeId = sampleObject.getInt("mediaTypeId");
                        } else if (sampleName.endsWith(".mid") || sampleName.endsWith(".drum")) {
                            mediaTypeId = RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal();
                        }
                        trackValues.put("mediaTypeId", mediaTypeId);

                        // Non-sequence tracks are always stored as isUser false; sequences take
                        // the optional "user" field, boolean or integer.
                        if (mediaTypeId != RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal())
                            trackValues.put("isUser", false);
                        else if (sampleObject.has("user")) {
                            Object isUser = sampleObject.get("user");
                            if (isUser instanceof Boolean) {
                                trackValues.put("isUser", (Boolean) isUser);
                            } else {
                                trackValues.put("isUser", (Integer) isUser);
                            }
                        }
                        trackValues.put("typeId", ParamConverterUtils.getTypeIdFromString(sampleObject.getString("type")));
                        trackValues.put("instrumentId", sampleObject.getInt("instrumentId"));
                        if (sampleObject.has("key")) {
                            String pitch = sampleObject.getString("key");
                            if (KeyUtils.StandardKeys.contains(pitch)) {
                                trackValues.put("keyId", KeyUtils.StandardKeys.indexOf(pitch));
                            } else {
                                trackValues.put("keyId", -1);
                            }
                        } else {
                            trackValues.put("keyId", -1);
                        }
                        trackValues.put("start", sampleObject.getDouble("start"));
                        trackValues.put("end", sampleObject.getDouble("end"));
                        trackValues.put("attack", sampleObject.getDouble("attack"));
                        trackValues.put("decay", sampleObject.getDouble("decay"));
                        if (sampleObject.has("sustain")) {
                            trackValues.put("sustain", sampleObject.getDouble("sustain"));
                        }
                        // The JSON key is read as "releas".
                        trackValues.put("release", sampleObject.getDouble("releas"));
                        trackValues.put("originalPackId", packId);
                        trackValues.put("resetFile", resetFilePath);

                        long trackIdFromJson;
                        // During migration, a track already on the same grid cell with the same
                        // name is updated in place and keeps its id, so pads elsewhere still point
                        // at it.
                        Pair<Long, String> trackPair = playersTrackId.get(gridType * size + line * columns + col);
                        if (trackPair != null && trackPair.second.equals(trackValues.getAsString("name"))) {
                            trackIdFromJson = trackPair.first;
                            db.updateWithOnConflict("sampleTracks", trackValues, "_id = ?",
                                    new String[]{String.valueOf(trackIdFromJson)}, SQLiteDatabase.CONFLICT_IGNORE);
                        } else {
                            // Only fresh inserts enter the cache; when the insert is ignored the
                            // existing row with the same filePath is updated instead, leaving its
                            // filePath untouched.
                            trackIdFromJson = db.insertWithOnConflict("sampleTracks", null, trackValues, SQLiteDatabase.CONFLICT_IGNORE);
                            if (trackIdFromJson >= 0) {
                                samplePathToTrackIds.put(sampleName, new SimpleSampleData(trackIdFromJson, RemixLiveDatabaseHelper.Samples.MediaType.values()[mediaTypeId], sampleName));
                            } else {
                                Cursor cursor = db.query("sampleTracks", new String[]{"_id"},
                                        "filePath = ?", new String[]{trackValues.getAsString("filePath")}, null, null, null);
                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        trackIdFromJson = cursor.getLong(0);
                                        trackValues.remove("filePath");
                                        db.update("sampleTracks", trackValues, "_id = ?",
                                                new String[]{String.valueOf(trackIdFromJson)});
                                    }
                                    cursor.close();
                                }
                            }
                        }
                        if (mediaTypeId == RemixLiveDatabaseHelper.Samples.MediaType.Sequence.ordinal() && gridType != 2 && trackIdFromJson >= 0) {
                            sequencesPads.add(trackIdFromJson);
                        } else {
                            padValues.put("sampleTrackId", trackIdFromJson);
                        }
                    }
                } else if (data.type == RemixLiveDatabaseHelper.Samples.MediaType.Sequence && gridType != 2) {
                    sequencesPads.add(data.sampleId);
                } else {
                    padValues.put("sampleTrackId", data.sampleId);
                }
            }
            db.insertWithOnConflict("samplePads", null, padValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Writes exactly `columns` mixer-column rows: JSON entries beyond that are ignored and missing
     * ones get neutral defaults. Present entries take columnNo from the JSON "col" field rather
     * than their index.
     */
    private void createTrackItems(SQLiteDatabase db, int columns, long newUserSessionId, JSONArray tracksArray) throws JSONException {
        for (int i = 0; i < columns; i++) {
            ContentValues trackValues = new ContentValues();
            if (i >= tracksArray.length()) {
                trackValues.put("columnNo", i);
                trackValues.put("level", 1f);
                trackValues.put("effectYParam", 0f);
                trackValues.put("effectXParam", 0f);
                trackValues.put("effectId", 0);
                trackValues.put("effectLockParam", false);
                trackValues.put("filter", 0f);
            } else {
                JSONObject trackObject = tracksArray.getJSONObject(i);
                int effect = FXUtils.getFxTypeFromStringName(trackObject.getString("effect_name")).ordinal();
                trackValues.put("columnNo", trackObject.getInt("col"));
                trackValues.put("level", trackObject.getDouble("level"));
                trackValues.put("effectYParam", trackObject.getDouble("effect_y"));
                trackValues.put("effectXParam", trackObject.getDouble("effect_x"));
                trackValues.put("effectId", effect);

                Object lockEffectobject = trackObject.get("effect_lock");


                if (lockEffectobject instanceof Boolean) {
                    trackValues.put("effectLockParam", (Boolean) lockEffectobject);
                } else {
                    trackValues.put("effectLockParam", (Integer) lockEffectobject);
                }

                trackValues.put("filter", trackObject.getDouble("filter"));
            }
            trackValues.put("SampleSessionId", newUserSessionId);
            db.insertWithOnConflict("samplePackColumns", null, trackValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }


    /**
     * Inserts a placeholder pad (sampleTrackId -1) with neutral gain, centred pan, -1 overrides
     * and per-type defaults. Grid type 0 uses its column as mixer channel; type 1 uses playModeId
     * 3 and splits channels, e.g. with numCols 8 columns 0-3 get channel 0 and 4-7 get 7; type 2
     * uses channel 0. Other types get none of these settings.
     */
    private void generateEmptyPad(SQLiteDatabase db, long newGridId, int gridType, int col, int line) {

        ContentValues padValues = new ContentValues();
        padValues.put("gain", 1f);
        padValues.put("pan", 0.5f);
        padValues.put("override_start", -1);
        padValues.put("override_end", -1);
        padValues.put("override_attack", -1f);
        padValues.put("override_decay", -1f);
        padValues.put("override_sustain", -1f);
        padValues.put("override_release", -1f);

        int numCols;
        switch (gridType) {
            case 0:
                padValues.put("mixerChannel", col);
                padValues.put("playModeId", 0);
                padValues.put("quantize", -1f);
                padValues.put("repeat", 0f);
                break;
            case 1:
                numCols = getContext().getResources().getInteger(R.integer.numCols);
                padValues.put("mixerChannel", col < (numCols / 2) ? 0 : numCols - 1);
                padValues.put("playModeId", 3);
                padValues.put("quantize", -1f);
                padValues.put("repeat", 0f);
                break;
            case 2:
                padValues.put("mixerChannel", 0);
                padValues.put("playModeId", 0);
                padValues.put("quantize", -1f);
                padValues.put("repeat", 0f);
                break;
        }

        padValues.put("columnNo", col);
        padValues.put("rowNo", line);
        padValues.put("pitch", 0f);
        padValues.put("reverse", false);
        padValues.put("sampleGridId", newGridId);
        padValues.put("sampleTrackId", -1);
        db.insertWithOnConflict("samplePads", null, padValues, SQLiteDatabase.CONFLICT_IGNORE);

    }

    /**
     * Fills samplesPlayers from the pack's existing session of the same size, keyed by grid type
     * and cell like createOrUpdatePadAndSamples, with (track id, track name). The inner join
     * leaves out placeholder pads; without such a session the map stays empty.
     */
    private void findSamplesByPlayerInSession(SQLiteDatabase db, long packId, int columns, int rows,
                                              Map<Integer, Pair<Long, String>> samplesPlayers) {
        Cursor sessionCursor = db.query("sampleSessions", new String[]{"_id"},
                "samplePackId = ? AND columnCount = ? AND rowCount = ? ",
                new String[]{String.valueOf(packId), String.valueOf(columns), String.valueOf(rows)}, null, null, null);
        if (sessionCursor.moveToFirst()) {
            long sessionId = sessionCursor.getLong(0);

            Cursor gridCursor = db.query("sampleGrids", new String[]{"_id", "gridType"}, "SampleSessionId = ?",
                    new String[]{String.valueOf(sessionId)}, null, null, null);

            while (gridCursor.moveToNext()) {
                long gridId = gridCursor.getLong(0);
                int gridType = gridCursor.getInt(1);

                Cursor joinCursor = db.rawQuery("SELECT samplePads.sampleTrackId, samplePads.columnNo, samplePads.rowNo, sampleTracks.name" +
                        " FROM samplePads INNER JOIN sampleTracks ON samplePads.sampleTrackId = sampleTracks._id" +
                        " WHERE samplePads.sampleGridId = ?", new String[]{String.valueOf(gridId)});

                while (joinCursor.moveToNext()) {
                    long sampleId = joinCursor.getLong(0);
                    String sampleName = joinCursor.getString(3);
                    samplesPlayers.put((columns * rows * gridType) + (joinCursor.getInt(2) * columns) + joinCursor.getInt(1), new Pair<>(sampleId, sampleName));
                }
                joinCursor.close();
            }
            gridCursor.close();
        }
        sessionCursor.close();
    }

    /**
     * Builds the pack row from JSON: display name without size tag, version, author, descriptions,
     * key, bpm, quantize, artwork and product id. A known packId is updated in place, keeping its
     * isPremium; otherwise a row is inserted with the pricing type. The returned id is -1 when the
     * insert fails.
     */
    private long createOrUpdatePackItem(File rootPacks, String incomingProductId, int curatedGenreId, SQLiteDatabase db,
                                        JSONObject jsonObject, String resetFilePathOrAsset, long packId) throws JSONException, IOException {
        ContentValues packValues = new ContentValues();
        String packDisplayName, packName;
        packDisplayName = packName = jsonObject.getString("name");
        if (jsonObject.has("row_number")) {
            int rows = jsonObject.getInt("row_number");
            String rowsCols = jsonObject.getInt("column_number") + "x" + rows;

            if (packName.contains(rowsCols)) {
                int index = packName.lastIndexOf(rowsCols);
                packDisplayName = packDisplayName.substring(0, index).trim();
            }
        }

        float version = 1.0f;
        if (jsonObject.has("version")) {
            Object versionstored = jsonObject.get("version");
            if (versionstored instanceof String) {
                String versionString = (String) versionstored;
                // String versions must be digits with an optional decimal part: "1.2" gives 1.2,
                // while "v2" keeps the default 1.0.
                if (!TextUtils.isEmpty(versionString) && versionString.matches("[0-9]+(\\.[0-9]+)?")) {
                    version = Float.parseFloat(versionString);
                }
            } else if (versionstored instanceof Integer) {
                version = (Integer) versionstored;
            } else if (versionstored instanceof Number) {
                version = ((Number) versionstored).floatValue();
            }
        }

        packValues.put("version", version);

        packValues.put("displayName", packDisplayName);
        packValues.put("name", packDisplayName);

        packValues.put("genreId", curatedGenreId);
        packValues.put("shortDescription", jsonObject.optString("short_description", ""));
        packValues.put("longDescription", jsonObject.optString("long_description", ""));

        if (jsonObject.has("author")) {
            ContentValues authorValues = new ContentValues();
            authorValues.put("name", jsonObject.optString("author", ""));
            if (jsonObject.has("author_url")) {
                authorValues.put("url", jsonObject.getString("author_url"));
            }

            // CONFLICT_IGNORE returns -1 when the author row conflicts, in which case the pack
            // gets no authorId.
            long authorId = db.insertWithOnConflict("authors", "", authorValues, SQLiteDatabase.CONFLICT_IGNORE);
            if (authorId >= 0) {
                packValues.put("authorId", authorId);
            }
        }

        packValues.put("copyright", jsonObject.optString("copyright", ""));
        packValues.put("aboutUrl", jsonObject.optString("about_this_bank_url", ""));
        packValues.put("audioPreviewUrl", jsonObject.optString("audio_preview_url", ""));
        if (jsonObject.has("key")) {
            String key = jsonObject.getString("key");
            if (KeyUtils.StandardKeys.contains(key)) {
                packValues.put("keyId", KeyUtils.StandardKeys.indexOf(key));
            }
        }

        float bpm = (float) jsonObject.getDouble("bpm");
        packValues.put("bpm", bpm);
        packValues.put("bpmRef", bpm);

        packValues.put("quantize", jsonObject.getDouble("quantize"));

        if (jsonObject.has("drumQuantize")) {
            packValues.put("drumQuantize", jsonObject.getDouble("drumQuantize"));
        }

        packValues.put("isUser", false);

        if (jsonObject.has("imagePath") || jsonObject.has("cellImagePath")) {
            if (jsonObject.has("imagePath")) {
                File file = new File(rootPacks, jsonObject.getString("imagePath"));
                packValues.put("artworkId", Uri.fromFile(file).toString());
            }
            if (jsonObject.has("cellImagePath")) {
                String parentPath = new File(resetFilePathOrAsset).getParent();
                File file = new File(parentPath, jsonObject.getString("cellImagePath"));
                packValues.put("bannerArtworkUrl", Uri.fromFile(file).toString());
            }
        } else if (jsonObject.has("image")) {
            try {
                byte[] imageData = Base64.decode(jsonObject.getString("image"), Base64.DEFAULT);

                File file = new File(rootPacks, packName + ".png");

                // The embedded image is written to rootPacks/<name>.png only when that path stays
                // inside rootPacks, and only if the file does not already exist; an existing file
                // is still used as artwork.
                if (isInsideDirectory(rootPacks, file)) {
                    if (!file.exists() && file.createNewFile()) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            out.write(imageData);
                        } finally {
                            if (out != null) out.close();
                        }
                    }
                    packValues.put("artworkId", Uri.fromFile(file).toString());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("productId")) {
            String value = jsonObject.getString("productId");
            if (!TextUtils.isEmpty(value)) {
                // One package-style prefix in the product id is rewritten to the other, so either
                // form of an id ends up identical.
                value = value.replace("com.evlevan.remixlive", "com.evlevan.livepad");
                incomingProductId = value;
            }
        }
        int premiumType = PricingType.FREE.ordinal();
        // Without a product id one is generated from the display name and the pack counts as free;
        // a given id takes its pricing from the stored preference.
        if (TextUtils.isEmpty(incomingProductId)) {
            incomingProductId = RLUtils.generateProductID(packDisplayName);
        } else {
            premiumType = providePricingTypeFromStoreForProductID(incomingProductId);
        }

        packValues.put("productId", incomingProductId);
        packValues.put("resetFile", resetFilePathOrAsset);

        if (packId >= 0) {
            db.update("samplePacks", packValues, "_id = ?", new String[]{String.valueOf(packId)});
            return packId;
        }

        packValues.put("isPremium", premiumType);
        packId = db.insertWithOnConflict("samplePacks", null, packValues, SQLiteDatabase.CONFLICT_REPLACE);
        return packId;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and adds a separator to the
     * prefix so "/a/b" does not accept "/a/bc/x". The directory itself does not count as inside.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Reads and removes the one-shot preference "pricingType_<productId>", so a second call for
     * the same id returns FREE.
     */
    private int providePricingTypeFromStoreForProductID(String incomingProductId) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int pricingTypeOrdinal = preferences.getInt("pricingType_" + incomingProductId, PricingType.FREE.ordinal());
        preferences.edit().remove("pricingType_" + incomingProductId).apply();
        return pricingTypeOrdinal;
    }

    /**
     * Copies each non-null column under its own name: INTEGER through getInt (32-bit), FLOAT
     * through getFloat (single precision). Null columns are skipped, so the destination row falls
     * back to column defaults. Identity and date columns are dropped so an insert gets a fresh id
     * and dates.
     */
    private void copyValuesFromCursor(ContentValues destValues, Cursor origCursor) {
        for (int i = 0; i < origCursor.getColumnCount(); i++) {
            switch (origCursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    destValues.put(origCursor.getColumnName(i), origCursor.getInt(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    destValues.put(origCursor.getColumnName(i), origCursor.getFloat(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    destValues.put(origCursor.getColumnName(i), origCursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    destValues.put(origCursor.getColumnName(i), origCursor.getBlob(i));
                    break;
            }
        }
        destValues.remove("_id");
        destValues.remove("dateLastOpened");
        destValues.remove("dateAdded");
    }

    /**
     * Builds a user project from extras like addNewPack, with the app's grid size, key and bpm,
     * all in its own transaction. Returns false and rolls back when the pack, the session or the
     * first grid cannot be inserted.
     */
    private boolean createRemixProject(SQLiteDatabase db, Bundle extras) {

        UnmixStemSection[] stemSections = (UnmixStemSection[]) extras.getParcelableArray("stems_section");
        extras.getStringArray("imports_array");
        String productId = extras.getString("title_key");
        float bpm = extras.getFloat("bpm", 120f);
        int scale = extras.getInt("key", -1);
        int columns = getContext().getResources().getInteger(R.integer.numCols);
        int rows = getContext().getResources().getInteger(R.integer.numRows);

        int increment = findIncrementForPackName(productId, "displayName");
        productId = productId + (increment > 0 ? " " + increment : "");

        ContentValues packContentValues = new ContentValues();

        packContentValues.put("name", productId);
        packContentValues.put("displayName", productId);

        packContentValues.put("keyId", scale);
        packContentValues.put("bpm", bpm);
        packContentValues.put("bpmRef", bpm);


        packContentValues.put("isUser", true);
        packContentValues.put("productId", RLUtils.generateProductID(productId));

        db.beginTransaction();

        long packId = db.insert("samplePacks", null, packContentValues);

        if (packId < 0) {
            db.endTransaction();
            return false;
        }

        ContentValues sessionValues = new ContentValues();
        sessionValues.put("columnCount", columns);
        sessionValues.put("rowCount", rows);
        sessionValues.put("effectId", RLEngine.Fx_Type.DELAY.ordinal());
        sessionValues.put("effectXParam", 0f);
        sessionValues.put("effectYParam", 0f);
        sessionValues.put("effectLockParam", false);
        sessionValues.put("samplePackId", packId);

        long newSessionId = db.insert("sampleSessions", null, sessionValues);
        if (newSessionId < 0) {
            db.endTransaction();
            return false;
        }

        for (int i = 0; i < columns; i++) {
            ContentValues trackValues = new ContentValues();
            trackValues.put("filter", 0f);
            trackValues.put("effectLockParam", false);
            trackValues.put("isSolo", false);
            trackValues.put("columnNo", i);
            trackValues.put("effectId", RLEngine.Fx_Type.DELAY.ordinal());
            trackValues.put("effectXParam", 0f);
            trackValues.put("effectYParam", 0f);
            trackValues.put("eqBass", 0f);
            trackValues.put("eqMid", 0f);
            trackValues.put("eqTreb", 0f);
            trackValues.put("level", 1f);

            trackValues.put("SampleSessionId", newSessionId);

            db.insert("samplePackColumns", null, trackValues);
        }

        long newGridId = createEmptyGrid(db, newSessionId, 0, columns, rows);
        createEmptyGrid(db, newSessionId, 1, columns, rows);
        createEmptyGrid(db, newSessionId, 2, columns, rows);

        if (newGridId < 0) {
            db.endTransaction();
            return false;
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(RemixLiveDatabaseHelper.Packs.CONTENT_URI, packId), null);
        return true;
    }


    /**
     * Decrements orderName for rows above beginChange within the optional scope, closing the gap
     * left by one deleted row. Example: orders 1-5 with 3 deleted and beginChange 3 turn 4 and 5
     * into 3 and 4.
     */
    private void updatePlayOrderAfterDeletion(String tableName, SQLiteDatabase db, String orderName, String where, String[] whereArgs, int beginChange) {
        String query = "UPDATE " + tableName + " SET " + orderName + " = " + orderName + " - 1 " + " WHERE " + orderName + " > " + (beginChange) + (where != null ? " AND " + where : "");
        if (whereArgs == null) {
            db.execSQL(query);
            return;
        }
        db.execSQL(query, whereArgs);
    }

    /**
     * Appends entries after the current highest playOrder of the first value's live set, numbering
     * them consecutively. An empty set gives MAX = NULL, read as 0, so numbering starts at 1. A
     * failed insert does not use up a number.
     */
    private Uri addLiveSetEntry(SQLiteDatabase db, ContentValues[] values) {
        if (values.length == 0) {
            return RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI;
        }
        ContentValues firstValue = values[0];
        String liveSetId = firstValue.getAsString("liveSetId");
        long maxPlayOrder = 0;
        Cursor c = liveSetId != null
                ? db.rawQuery("SELECT MAX(playOrder) AS playOrder FROM LiveSetEntry WHERE liveSetId = ?", new String[]{liveSetId})
                : db.rawQuery("SELECT MAX(playOrder) AS playOrder FROM LiveSetEntry WHERE liveSetId IS NULL", null);
        if (c != null) {
            if (c.moveToFirst()) {
                maxPlayOrder = c.getInt(0);
            }
            c.close();
        }

        db.beginTransaction();
        long uri = 0;
        int inserted = 0;
        int order = (int) maxPlayOrder + 1;
        for (ContentValues value :
                values) {
            value.put("playOrder", order);
            uri = db.insert("LiveSetEntry", null, value);

            if (uri < 0) continue;
            inserted++;
            order++;
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        // Only a single successful insert returns the entry's URI; batches and failures return the
        // collection URI.
        if (values.length == 1 && inserted > 0) {
            return ContentUris.withAppendedId(RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI, uri);
        }
        return RemixLiveDatabaseHelper.LiveSetEntry.CONTENT_URI;
    }

    /**
     * Deletes matching entries in ascending playOrder and, after each, shifts later entries of the
     * same set down by one. deletedPerSet maps an original playOrder to its current value.
     * Example: set A holds 1-5 and entries 2 and 4 go: the first shifts 3-5 to 2-4; entry 4 is now
     * at 3, so 4 - 1 = 3 is removed and the rest become 1, 2, 3.
     */
    private int reorderLiveSetForDeletion(SQLiteDatabase db, String where, String[] args) {
        Cursor liveSetCursor = db.query("LiveSetEntry", new String[]{"_id", "playOrder", "liveSetId"},
                where, args, null, null, "playOrder,liveSetId");
        int deleted = 0;
        if (liveSetCursor != null) {
            db.beginTransaction();
            Map<String, Integer> deletedPerSet = new HashMap<>();
            while (liveSetCursor.moveToNext()) {
                String setId = liveSetCursor.getString(2);
                Integer setDeleted = deletedPerSet.get(setId);
                int setDeletedCount = setDeleted != null ? setDeleted : 0;
                int changePlayOrder = liveSetCursor.getInt(1) - setDeletedCount;
                int removed = db.delete("LiveSetEntry",
                        "_id = ?",
                        new String[]{String.valueOf(liveSetCursor.getLong(0))});
                deleted += removed;
                deletedPerSet.put(setId, setDeletedCount + removed);
                updatePlayOrderAfterDeletion("LiveSetEntry", db, "playOrder", "liveSetId = ?", new String[]{String.valueOf(liveSetCursor.getString(2))}, changePlayOrder);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            liveSetCursor.close();
        }
        return deleted;
    }
}
