/*
 * Defines the app's SQLite schema and moves old database files forward to it. The schema covers
 * packs, their sessions, each session's grids and per-column track rows, pads placed on grids,
 * samples, authors, session recordings, user collections and live sets. onCreate builds the
 * current schema in one pass. onUpgrade runs version-gated steps, mostly ALTER TABLE, plus a
 * rename-create-copy-drop rebuild where a table's constraints or column set must change. Nested
 * holder classes give each table its name, its column names, a content URI under
 * RLContentProvider.AUTHORITY and URI builders with query parameters. onOpen turns on foreign keys
 * so the declared cascade and set-null rules apply, and two in-memory flags set during an upgrade
 * tell package code which data conversions are still pending.
 */
package com.evlevan.common.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.evlevan.common.R;
import com.evlevan.common.controllers.MobileServices;
import com.evlevan.common.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper that hands the framework a DatabaseContext wrapper but keeps the unwrapped
 * context for preferences, strings and resources. Its upgrade flags live on the instance, so they
 * only mean something on the instance whose first open ran onUpgrade.
 */
@SuppressWarnings("unused")
public final class RemixLiveDatabaseHelper extends SQLiteOpenHelper {


    // File name of the SQLite db
    private static final String DATABASE_NAME = "remixlive.remixlivedb";

    /**
     * The current db version.
     *
     * See {@link #onUpgrade(SQLiteDatabase, int, int)}
     */
    @SuppressWarnings("WeakerAccess")
    public static final int DATABASE_VERSION = 17;

    /**
     * The context as passed in by the caller. The version-1 step reads default SharedPreferences
     * through it, the version-13 step reads a resource boolean, and seeding user collections reads
     * color names.
     */
    private Context currentContext;
    /**
     * Set during onUpgrade only when the version-10 ALTER adding the store product column
     * succeeds, and read through needsToConvertPacksToRL5Projects. It is never persisted, so a
     * later instance or a freshly created file reports false.
     */
    private boolean updatePacksToRL5Projects = false;
    /**
     * Set by the version-13 step, and only when the used_reduced_grid resource is true, to the
     * inverse of updatePacksToRL5Projects. An upgrade from 9 sets the pack flag first and leaves
     * this one false; an upgrade from 11 or 12 sets this one true.
     */
    private boolean update6x4GridsTo8x6Grids = false;

    /**
     * Fixed file name and DATABASE_VERSION. SQLiteOpenHelper opens the file lazily, so onCreate or
     * onUpgrade runs on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public RemixLiveDatabaseHelper(Context context) {
        super(new DatabaseContext(context), DATABASE_NAME, null, DATABASE_VERSION);
        currentContext = context;
    }

    /**
     * Caller-chosen file name, cursor factory and version. The create helpers build the same
     * current schema whatever version is passed.
     */
    public RemixLiveDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(new DatabaseContext(context), name, factory, version);
        currentContext = context;
    }

    /**
     * As above, plus a DatabaseErrorHandler that the framework calls when it finds the file
     * corrupt.
     */
    public RemixLiveDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(new DatabaseContext(context), name, factory, version, errorHandler);
        currentContext = context;
    }

    /**
     * Builds the whole current schema for a new file, so onUpgrade never runs for it. Each create
     * helper must therefore end in the same state the upgrade steps reach.
     * createUserCollectionTable also seeds the default collections here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createAuthorsTable(db);
        createPackTable(db);
        createGridTable(db);
        createSessionTable(db);
        createSampleTable(db, false);
        createPadsTable(db);
        createSceneSectionTable(db);
        createSessionRecordingsTable(db);
        createUserCollectionTable(db);
        createUserCollectionSamplesTable(db, false);
        createLiveSetTable(db);
        createLiveSetEntryTable(db);
    }

    /**
     * Removes columns by rebuilding the table. It reads the live column list, removes the names in
     * colsToRemove, renames the table to <name>_old, runs createTableCmd, copies the kept columns
     * by name, then drops the copy. createTableCmd must create tableName and contain every kept
     * column under the same name. Columns that exist only in the new schema take their defaults,
     * and a NOT NULL one without a default makes the copy fail. Example: [_id, samplePackId,
     * colorId, gain] minus {samplePackId, colorId} gives "_id,gain" for both INSERT and SELECT.
     */
    private void dropColumn(SQLiteDatabase db, String createTableCmd, String tableName, String[] colsToRemove) {
        List<String> columnNames = getTableColumns(db, tableName);
        columnNames.removeAll(Arrays.asList(colsToRemove));
        String columnsSeperated = TextUtils.join(",", columnNames);

        // Renaming first frees the name, so the CREATE TABLE IF NOT EXISTS in createTableCmd
        // really creates a fresh table instead of finding the old one and doing nothing.
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");
        db.execSQL(createTableCmd);
        db.execSQL("INSERT INTO " + tableName + "(" + columnsSeperated + ") SELECT " + columnsSeperated + " FROM " + tableName + "_old;");
        db.execSQL("DROP TABLE " + tableName + "_old;");
    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columnNames = new ArrayList<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ");", null);
        while (cursor.moveToNext()) {
            columnNames.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columnNames;
    }

    /**
     * <p>
     * Big "switch" called through successive versions
     * </p>
     *
     * @param db
     *         The database being upgraded
     * @param oldVersion
     *         The current database version
     * @param newVersion
     *         The new database version being upgraded to
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is only logged. The steps below are cumulative and chosen only by oldVersion.
        // After the switch, each guarded block runs for every older file in increasing order. An
        // upgrade from 5 gets the fade and float-beats pad steps, then the <=5, <=6, <=8, <10,
        // <11, <12 and <13 steps (the last when the resource allows), then 14, 15, 16 and 17.
        MobileServices.Crash.INSTANCE.log("Upgrading db from : " + oldVersion + " to " + newVersion);
        // Versions 1 and 2 each end with samplePads rebuilt from the current create string; there
        // is no fall-through between them. Both skip the later "oldVersion > 2" block, because
        // their rebuilt pads table already has every column those ALTERs would add.
        switch (oldVersion) {
            case 1:
                // In version 1 each pack row held grid size and effect settings itself, and pad
                // and track rows pointed at the pack through samplePackId. This transaction turns
                // each pack into a session with one grid and reattaches pads and tracks to them.
                // It merges packs that share a product id or a size-stripped name, then strips the
                // pack link columns. If any step throws, endTransaction rolls all of it back.
                db.beginTransaction();
                try {
                    // Add grids/sessions table.
                    createGridTable(db);
                    createSessionTable(db);

                    // Remembers the pack stored under pack_id (-1 if absent) so the preference can
                    // follow it when that pack is merged into another.
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentContext);
                    long prevPackId = prefs.getLong("pack_id", -1);

                    // Add Drum Quantize
                    db.execSQL("ALTER TABLE samplePacks"
                            + " ADD COLUMN drumQuantize DOUBLE DEFAULT(0.125);");
                    // sampleGridId is added nullable so existing pads survive. Pads that never get
                    // a grid are deleted further down, before the table is rebuilt with the column
                    // NOT NULL.
                    db.execSQL("ALTER TABLE samplePads"
                            + " ADD COLUMN sampleGridId INTEGER;");

                    db.execSQL("ALTER TABLE samplePads"
                            + " ADD COLUMN mixerChannel INTEGER DEFAULT(0);");
                    db.execSQL("ALTER TABLE sampleTracks"
                            + " ADD COLUMN isUser INTEGER DEFAULT(0);");

                    // SampleSessionId is the column Tracks.Columns.sessionId names; it is filled
                    // per pack in the loop below.
                    db.execSQL("ALTER TABLE samplePackColumns"
                            + " ADD COLUMN SampleSessionId INTEGER;");

                    db.execSQL("ALTER TABLE samplePackColumns"
                            + " ADD COLUMN colorId INTEGER DEFAULT(-1);");

                    // Mixer channel of a pad starts as its column.
                    db.execSQL("UPDATE samplePads SET mixerChannel = columnNo");

                    // Samples of type 2 become user samples of type 0.
                    db.execSQL("UPDATE sampleTracks SET isUser = 1 WHERE typeId = 2");
                    // Must come after the isUser update, which still needs typeId = 2 to find the
                    // rows.
                    db.execSQL("UPDATE sampleTracks SET typeId = 0 WHERE typeId = 2");

                    // With a null where clause the update below sets mediaTypeId on every sample
                    // to MediaType.Audio.ordinal(), which is 1.
                    ContentValues values = new ContentValues();

                    // update mediaTypeId to Audio for all samples.
                    values.put(Samples.Columns.mediaTypeId, Samples.MediaType.Audio.ordinal());
                    db.update(Samples.TABLE_NAME, values, null, null);

                    // Convert each old pack into a session, merging packs that only differ by grid size.
                    Cursor oldPacksCursor = db.query(Packs.TABLE_NAME, new String[]{
                            Packs.Columns._ID,
                            "columnCount",
                            "rowCount",
                            "effectId",
                            "effectXParam",
                            "effectYParam",
                            "effectLockParam",
                            Packs.Columns.name,
                            Packs.Columns.productId
                    }, null, null, null, null, null);
                    // mapPacks maps either a product id or a name with its size text removed to
                    // the pack that survives. afterMergePacks lists exactly the survivors, and
                    // every pack outside it is deleted after the loop.
                    Map<String, Long> mapPacks = new HashMap<>();
                    List<Long> afterMergePacks = new ArrayList<>();
                    // Example: pack 4 "Funk 4x4" (4 columns, 4 rows) and pack 9 "Funk 8x6" (8, 6),
                    // both without a product id. For pack 4, the separator "4x4" splits the name
                    // into "Funk " and "", which join to "Funk"; that key is new, so pack 4
                    // survives. For pack 9, "8x6" also yields "Funk", which is already mapped, so
                    // pack 9's session goes to pack 4 and pack 9 is deleted.
                    while (oldPacksCursor.moveToNext()) {
                        long oldPackId = oldPacksCursor.getLong(0);
                        int columnCount = oldPacksCursor.getInt(1);
                        int rowCount = oldPacksCursor.getInt(2);
                        String productId = oldPacksCursor.getString(8);
                        String oldPackName = oldPacksCursor.getString(7);

                        long finalPackId;

                        // Built from this row's own counts, so a name is split only when it
                        // contains its own grid size.
                        String separator = columnCount + "x" + rowCount;
                        // A product id seen before wins over any name match. Product ids are
                        // recorded only in the last branch, so a pack kept through the name branch
                        // can't be matched later by its product id.
                        if (!TextUtils.isEmpty(productId) && mapPacks.get(productId) != null) {
                            finalPackId = mapPacks.get(productId);
                        } else if (!TextUtils.isEmpty(oldPackName) && oldPackName.contains(separator)) {
                            // Trimming each piece and concatenating them drops the size text and
                            // the spaces around it.
                            final String[] split = TextUtils.split(oldPackName, separator);
                            String packName = "";
                            for (String s : split) {
                                packName += s.trim();
                            }
                            if (mapPacks.get(packName) != null) {
                                finalPackId = mapPacks.get(packName);
                            } else {
                                mapPacks.put(packName, oldPackId);
                                afterMergePacks.add(oldPackId);
                                finalPackId = oldPackId;
                            }
                        } else {
                            // No earlier product match and no own size in the name: the pack
                            // survives under its own id, registered by product id when it has one.
                            if (!TextUtils.isEmpty(productId)) {
                                mapPacks.put(productId, oldPackId);
                            }
                            afterMergePacks.add(oldPackId);
                            finalPackId = oldPackId;
                        }
                        // Moves the saved pack id to whichever pack this row merges into.
                        if (prevPackId == oldPackId) {
                            prevPackId = finalPackId;
                        }

                        // Each old pack yields one session under the surviving pack, copying its
                        // grid size and effect settings. Sessions are unique per pack, row count
                        // and column count, so merged packs keep separate sessions as long as
                        // their sizes differ.
                        ContentValues sessionValues = new ContentValues();
                        sessionValues.put(Sessions.Columns.columnCount, columnCount);
                        sessionValues.put(Sessions.Columns.rowCount, rowCount);
                        sessionValues.put(Sessions.Columns.effectId, oldPacksCursor.getInt(3));
                        sessionValues.put(Sessions.Columns.effectXParam, oldPacksCursor.getFloat(4));
                        sessionValues.put(Sessions.Columns.effectYParam, oldPacksCursor.getFloat(5));
                        sessionValues.put(Sessions.Columns.effectLockParam, oldPacksCursor.getInt(6));
                        sessionValues.put(Sessions.Columns.packId, finalPackId);

                        long newSessId = db.insert(Sessions.TABLE_NAME, null, sessionValues);

                        // Moves the old pack's track rows to the new session. The samplePackId
                        // column still exists at this point, which is what lets the where clause
                        // find them.
                        ContentValues scenesValues = new ContentValues();
                        scenesValues.put(Tracks.Columns.sessionId, newSessId);

                        String scenesWhere = "samplePackId =? ";
                        db.update(Tracks.TABLE_NAME, scenesValues, scenesWhere, new String[]{String.valueOf(oldPackId)});

                        // Every converted session gets a single grid of gridType 0, and the old
                        // pack's pads move onto that grid.
                        ContentValues gridValues = new ContentValues();
                        gridValues.put(Grids.Columns.sessionId, newSessId);
                        gridValues.put(Grids.Columns.gridType, 0);
                        long newGridId = db.insert(Grids.TABLE_NAME, null, gridValues);

                        ContentValues padValues = new ContentValues();
                        padValues.put(Pads.Columns.sampleGridId, newGridId);

                        String padsWhere = "samplePackId =? ";
                        db.update(Pads.TABLE_NAME, padValues, padsWhere, new String[]{String.valueOf(oldPackId)});

                    }
                    oldPacksCursor.close();

                    // Delete merged packs.
                    String whereClause = Packs.Columns._ID + " NOT IN (" + TextUtils.join(",", afterMergePacks) + ")";
                    // Deletes every pack merged into another; its session already points at the
                    // survivor.
                    db.delete(Packs.TABLE_NAME, whereClause, null);

                    // Delete unlinked pads
                    String orphanPadsWhereClause = Pads.Columns.sampleGridId + " IS NULL";
                    // Pads and track rows still NULL in their new link column matched no pack row.
                    // They must go first, because the rebuilt tables declare sampleGridId and
                    // SampleSessionId NOT NULL and the copy in dropColumn would fail on them.
                    db.delete(Pads.TABLE_NAME, orphanPadsWhereClause, null);
                    String orphanSectionsWhereClause = Tracks.Columns.sessionId + " IS NULL";
                    db.delete(Tracks.TABLE_NAME, orphanSectionsWhereClause, null);

                    // Rebuilds pads and tracks from the current create statements without the pack
                    // link columns. The pads rebuild also brings in every later pad column.
                    dropColumn(db, getCreatePadsTableStr(), Pads.TABLE_NAME, new String[]{"samplePackId", "colorId"});
                    dropColumn(db, getCreateSceneSectionTableStr(), Tracks.TABLE_NAME, new String[]{"samplePackId"});

                    db.setTransactionSuccessful();
                    // Written only once every database step has succeeded. commit() saves the
                    // preference synchronously and outside the SQLite transaction.
                    prefs.edit().putLong("pack_id", prevPackId).commit();
                } finally {
                    db.endTransaction();
                }
                break;
            // Version 2 already has sessions and grids. Rebuilding samplePads from the current
            // create string adds every pad column, including those the "oldVersion > 2" block
            // would add with ALTER.
            case 2:
                recreateTable(db, Pads.TABLE_NAME);
                break;
        }

        // Pad column additions for versions 3 to 8. ALTER TABLE ADD COLUMN fails on a column that
        // exists, so each step runs only for files old enough to lack it.
        if (oldVersion > 2) {
            if (oldVersion <= 3) {
                db.execSQL("ALTER TABLE samplePads ADD COLUMN cut_start DOUBLE DEFAULT(0.0);");
                db.execSQL("ALTER TABLE samplePads ADD COLUMN cut_end DOUBLE DEFAULT(1.0);");
                db.execSQL("ALTER TABLE samplePads ADD COLUMN override_bpm DOUBLE DEFAULT(-1.0);");
                db.execSQL("ALTER TABLE samplePads ADD COLUMN override_beats_float INTEGER DEFAULT(-1);");
            }
            if (oldVersion <= 4) {
                db.execSQL("ALTER TABLE samplePads ADD COLUMN timeStretch INTEGER DEFAULT(0);");
            }
            if (oldVersion <= 7) {
                // Fade in / fade out durations.
                db.execSQL("ALTER TABLE samplePads ADD COLUMN fade_in_ms DOUBLE DEFAULT(0.0);");
                db.execSQL("ALTER TABLE samplePads ADD COLUMN fade_out_ms DOUBLE DEFAULT(0.0);");
            }
            // The version-3 step above already added override_beats_float, so the column list is
            // read first. The float column is added, with default -1.0, only when it is missing.
            // Values from the old override_beats column are copied only when that column exists.
            // Example: from version 3, foundFloatBeats is true and no ALTER runs. Index 1 of each
            // table_info row is the column name.
            if (oldVersion <= 8) {
                // Make sure the float beats column exists and copy the old beats values into it.
                boolean foundFloatBeats = false;
                boolean foundOverrideBeats = false;
                final Cursor padColumnNamesCursor = db.rawQuery("PRAGMA table_info('" + Pads.TABLE_NAME + "')", null);
                if (padColumnNamesCursor != null) {
                    while (padColumnNamesCursor.moveToNext()) {
                        final String columnName = padColumnNamesCursor.getString(1);
                        if (TextUtils.equals(columnName, Pads.Columns.overridedBeats))
                            foundFloatBeats = true;
                        if (TextUtils.equals(columnName, Pads.Columns.overridedBeats_old))
                            foundOverrideBeats = true;
                    }
                    padColumnNamesCursor.close();
                    if (!foundFloatBeats) {
                        db.execSQL("ALTER TABLE " + Pads.TABLE_NAME + " ADD COLUMN " + Pads.Columns.overridedBeats + " DOUBLE DEFAULT(-1.0);");
                    }
                    if (foundOverrideBeats) {
                        // copy data over,
                        db.execSQL("UPDATE " + Pads.TABLE_NAME + " SET " + Pads.Columns.overridedBeats + " = " + Pads.Columns.overridedBeats_old);
                    }
                } else {
                    // Without the column list the method logs and returns here, so none of the
                    // later steps in this upgrade run.
                    MobileServices.Crash.INSTANCE.logException(new NullPointerException());
                    return;
                }
            }
        }
        // Covers versions 1 to 4, after the pads table has its timeStretch column: rebuilt for 1
        // and 2, added above for 3 and 4. It turns time stretch on for every pad on a grid of
        // gridType 0.
        if (oldVersion <= 4) {
            // Enable time stretch on pads.
            String timeStretchUpdate = "UPDATE " + Pads.TABLE_NAME + " SET " + Pads.Columns.timeStretch + " = 1" +
                    " WHERE " + Pads.Columns._ID + " IN (SELECT " +
                    Pads.TABLE_NAME + "." + Pads.Columns._ID +
                    " FROM " + Pads.TABLE_NAME +
                    " INNER JOIN " + Grids.TABLE_NAME +
                    " ON " + Grids.TABLE_NAME + "." + Grids.Columns._ID + " = " + Pads.TABLE_NAME + "." + Pads.Columns.sampleGridId +
                    " AND " + Grids.TABLE_NAME + "." + Grids.Columns.gridType + " = 0" + ");";

            db.execSQL(timeStretchUpdate);
        }

        // The upgrade path never rebuilds samplePacks, so even version-1 files get these pack
        // columns through ALTER here.
        if (oldVersion <= 5) {
            // favorite flag
            db.execSQL("ALTER TABLE " + Packs.TABLE_NAME + " ADD COLUMN " + Packs.Columns.isFavorite + " INTEGER DEFAULT(0);");
            // date last opened.
            db.execSQL("ALTER TABLE " + Packs.TABLE_NAME + " ADD COLUMN " + Packs.Columns.dateLastOpened + " INTEGER(4) DEFAULT(0);");
        }

        if (oldVersion <= 6) {
            db.execSQL("ALTER TABLE " + Packs.TABLE_NAME + " ADD COLUMN " + Packs.Columns.pricingType + " INTEGER DEFAULT(0);");
            db.execSQL("ALTER TABLE " + Packs.TABLE_NAME + " ADD COLUMN " + Packs.Columns.bannerArtworkUrl + " TEXT;");
        }

        // Adds beats_float to samples and copies the older beats column into it. A failing ALTER,
        // for instance when the column already exists, is only logged, and the copy still runs.
        if (oldVersion <= 8) {
            try {
                db.execSQL("ALTER TABLE " + Samples.TABLE_NAME + " ADD COLUMN " + Samples.Columns.beats + " DOUBLE DEFAULT(0.0);");
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            }
            // Copy the old beats values into the float column.
            db.execSQL("UPDATE " + Samples.TABLE_NAME + " SET " + Samples.Columns.beats + " = " + Samples.Columns.beats_old);
        }

        // The flag is raised only when the ALTER succeeds, so a file that already had the column
        // doesn't request the pack conversion.
        if (oldVersion < 10) {
            try {
                db.execSQL("ALTER TABLE " + Packs.TABLE_NAME + " ADD COLUMN " + Packs.Columns.originalStoreSKID + " TEXT;");
                updatePacksToRL5Projects = true;
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            }
        }

        // For each non-user pack, stores that pack in originalPackId on the samples placed on its
        // pads. The query walks packs to sessions to grids to pads to samples with LEFT JOINs and
        // binds isUser to "0". A failure anywhere in this step is logged and the upgrade
        // continues.
        if (oldVersion < 11) {
            try {
                db.execSQL("ALTER TABLE " + Samples.TABLE_NAME + " ADD COLUMN " + Samples.Columns.originalPackId + " INTEGER");

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(Packs.TABLE_NAME + " LEFT JOIN " + Sessions.TABLE_NAME +
                        " ON (" + Sessions.TABLE_NAME + "." + Sessions.Columns.packId + " = " + Packs.TABLE_NAME + "." + Packs.Columns._ID + ")" +
                        " LEFT JOIN " + Grids.TABLE_NAME +
                        " ON (" + Grids.TABLE_NAME + "." + Grids.Columns.sessionId + " = " + Sessions.TABLE_NAME + "." + Sessions.Columns._ID + ")" +
                        " LEFT JOIN " + Pads.TABLE_NAME +
                        " ON (" + Pads.TABLE_NAME + "." + Pads.Columns.sampleGridId + " = " + Grids.TABLE_NAME + "." + Grids.Columns._ID + ")" +
                        " LEFT JOIN " + Samples.TABLE_NAME +
                        " ON (" + Samples.TABLE_NAME + "." + Samples.Columns._ID + " = " + Pads.TABLE_NAME + "." + Pads.Columns.sampleTrackId + ")");

                String whereClause = Packs.TABLE_NAME + " ." + Packs.Columns.isUser + " = ?";
                String query = builder.buildQuery(new String[]{
                                Packs.TABLE_NAME + "." + Packs.Columns._ID,
                                Samples.TABLE_NAME + "." + Samples.Columns._ID
                        },
                        whereClause,
                        null,
                        null,
                        null,
                        null
                );

                // Groups sample ids per pack as comma lists. Example: rows (3,10), (3,12), (5,10)
                // give 3 -> "10,12," and 5 -> "10,". LongSparseArray iterates keys in ascending
                // order, so sample 10, used by both packs, ends up with originalPackId 5.
                LongSparseArray<StringBuilder> mapSamplesByPacks = new LongSparseArray<>();
                Cursor cursor = db.rawQuery(query, new String[]{"0"});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long sampleId = cursor.getLong(1);
                        long packId = cursor.getLong(0);
                        StringBuilder samplesIds = mapSamplesByPacks.get(packId);
                        if (samplesIds == null) {
                            samplesIds = new StringBuilder();
                            mapSamplesByPacks.put(packId, samplesIds);
                        }
                        samplesIds.append(sampleId).append(",");
                    }
                    cursor.close();
                }

                // One ContentValues serves every pack; put overwrites originalPackId on each pass.
                ContentValues updateSamplesValues = new ContentValues();
                for (int i = 0; i < mapSamplesByPacks.size(); i++) {
                    long packId = mapSamplesByPacks.keyAt(i);
                    StringBuilder builder1 = mapSamplesByPacks.valueAt(i);

                    updateSamplesValues.put(Samples.Columns.originalPackId, packId);

                    if (builder1 != null && builder1.length() > 0) {
                        // Drops the trailing comma, turning "10,12," into "10,12" for the IN list.
                        builder1.deleteCharAt(builder1.length() - 1);
                        db.update(Samples.TABLE_NAME, updateSamplesValues, Samples.Columns._ID + " IN (" + builder1.toString() + ")", null);
                    }
                }
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            }
        }

        // Rebuilds sampleSessions for versions 2 to 11 so it matches the current create statement.
        // Version 1 is left out because its step created the table from that statement. Old
        // columns are copied; a column new to the schema, such as songSequenceId, takes its
        // default.
        if (oldVersion < 12 && oldVersion > 1) {
            // Rebuild the sessions table with the current schema.
            db.beginTransaction();
            try {
                recreateTable(db, Sessions.TABLE_NAME);
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            } finally {
                db.endTransaction();
            }
        }

        // Only when the used_reduced_grid resource is true. Deletes user-pack sessions of 8
        // columns by 6 rows and raises update6x4GridsTo8x6Grids unless the pack conversion is
        // already pending.
        if (oldVersion < 13 && currentContext.getResources().getBoolean(R.bool.used_reduced_grid)) {
            update6x4GridsTo8x6Grids = !updatePacksToRL5Projects;
            try {
                // Delete the 8x6 sessions of user projects.
                db.delete(Sessions.TABLE_NAME,
                        Sessions.Columns.columnCount + " = ? AND " + Sessions.Columns.rowCount + " = ? AND " + Sessions.Columns.packId + " IN (SELECT " + Packs.TABLE_NAME + "." + Packs.Columns._ID + " FROM " + Packs.TABLE_NAME + " WHERE " + Packs.Columns.isUser + " = 1)",
                        new String[]{"8", "6"});
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            }
        }

        // Adds user collections, seeded with their default rows, and the sample favorite flag.
        // addColumnIfNotExist lets the column step run on a file that already has the column.
        if (oldVersion < 14) {
            db.beginTransaction();
            try {
                createUserCollectionTable(db);
                createUserCollectionSamplesTable(db, false);
                addColumnIfNotExist(db, Samples.TABLE_NAME, Samples.Columns.isFavorite, "INTEGER DEFAULT(0)");
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            } finally {
                db.endTransaction();
            }
        }

        // Adds the pad biFilter column with a 0 default. The current create statement uses 0.5, so
        // upgraded and fresh files differ in the default only.
        if (oldVersion < 15) {
            db.beginTransaction();
            try {
                addColumnIfNotExist(db, Pads.TABLE_NAME, Pads.Columns.bifilter, "DOUBLE DEFAULT(0)");
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            } finally {
                db.endTransaction();
            }
        }

        // Adds genreId to packs with default -1, matching createPackTable.
        if (oldVersion < 16) {
            db.beginTransaction();
            try {
                addColumnIfNotExist(db, Packs.TABLE_NAME, Packs.Columns.genreId, "INTEGER DEFAULT(-1)");
                db.setTransactionSuccessful();
            } catch (SQLiteException e) {
                MobileServices.Crash.INSTANCE.logException(e);
            } finally {
                db.endTransaction();
            }
        }

        // Live sets and their entries. CREATE TABLE IF NOT EXISTS makes both calls no-ops on a
        // file that already has them.
        if (oldVersion < 17) {
            createLiveSetTable(db);
            createLiveSetEntryTable(db);
        }
    }

    /**
     * Rebuilds one table from its current create statement and keeps its rows: rename to
     * <name>_old, read the old column list, create, copy, drop. The INSERT names the old columns
     * in table order and selects *, which yields the same columns in the same order, so every old
     * column must exist in the new schema. Only the six table names in the switch have a create
     * step.
     */
    private void recreateTable(SQLiteDatabase db, String tableName) {
        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_old;");

        final Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + "_old)", null);
        StringBuilder columnNames = new StringBuilder();
        while (cursor.moveToNext()) {
            columnNames.append(cursor.getString(cursor.getColumnIndex("name")));
            columnNames.append(",");
        }
        cursor.close();
        // Removes the trailing comma, so "_id,gain," becomes "_id,gain".
        columnNames.deleteCharAt(columnNames.lastIndexOf(","));

        switch (tableName) {
            case Packs.TABLE_NAME:
                createPackTable(db);
                break;
            case Tracks.TABLE_NAME:
                createSceneSectionTable(db);
                break;
            case Pads.TABLE_NAME:
                db.execSQL(getCreatePadsTableStr());
                break;
            case Sessions.TABLE_NAME:
                createSessionTable(db);
                break;
            case Grids.TABLE_NAME:
                createGridTable(db);
                break;
            case SessionRecordings.TABLE_NAME:
                createSessionRecordingsTable(db);
                break;
        }

        db.execSQL("INSERT INTO " + tableName + " (" + columnNames.toString() + ") SELECT  * FROM " + tableName + "_old;");
        db.execSQL("DROP TABLE " + tableName + "_old;");

    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Packs#TABLE_NAME} that stores the sample packs information.
     * Columns are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Packs.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createPackTable(SQLiteDatabase db) {
        // Built by concatenation: each fragment ends with a comma so the UNIQUE and FOREIGN KEY
        // clauses can follow. dateAdded defaults to the current Unix time in seconds through
        // strftime('%s','now').
        String sql = "CREATE TABLE IF NOT EXISTS " + Packs.TABLE_NAME
                + " (" + Packs.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Packs.Columns.name + " TEXT NOT NULL, "
                + Packs.Columns.displayName + " TEXT NOT NULL, ";

        // Edition order
        sql += Packs.Columns.order + " INTEGER, ";

        // Misc
        sql += Packs.Columns.dateAdded + " INTEGER(4) NOT NULL DEFAULT(strftime('%s','now')), ";
        sql += Packs.Columns.shortDescription + " TEXT, ";
        sql += Packs.Columns.longDescription + " TEXT, ";
        sql += Packs.Columns.authorID + " INTEGER, ";
        sql += Packs.Columns.copyright + " TEXT, ";
        sql += Packs.Columns.aboutUrl + " TEXT, ";
        sql += Packs.Columns.videoPreviewUrl + " TEXT, ";
        sql += Packs.Columns.audioPreviewUrl + " TEXT, ";
        sql += Packs.Columns.version + " DOUBLE DEFAULT(1.0), ";

        // Tempo
        sql += Packs.Columns.keyId + " INTEGER DEFAULT(-1), ";
        sql += Packs.Columns.bpm + " DOUBLE DEFAULT(120.0), ";
        sql += Packs.Columns.bpmRef + " DOUBLE DEFAULT(120.0), ";
        sql += Packs.Columns.quantize + " DOUBLE DEFAULT(4.0), ";
        sql += Packs.Columns.drumQuantize + " DOUBLE DEFAULT(0.125), ";

        // Graphics/Multimedia
        sql += Packs.Columns.isUser + " INTEGER, ";
        sql += Packs.Columns.artworkId + " TEXT, ";
        sql += Packs.Columns.productId + " TEXT, ";
        sql += Packs.Columns.resetFile + " TEXT, ";
        sql += Packs.Columns.isFavorite + " INTEGER DEFAULT(0),";
        sql += Packs.Columns.dateLastOpened + " INTEGER(4) DEFAULT(0), ";
        sql += Packs.Columns.pricingType + " INTEGER DEFAULT(0),";
        sql += Packs.Columns.bannerArtworkUrl + " TEXT, ";
        sql += Packs.Columns.originalStoreSKID + " TEXT, ";
        sql += Packs.Columns.genreId + " INTEGER DEFAULT(-1), ";

        // A second pack with the same name and isUser value replaces the existing row instead of
        // failing.
        sql += "UNIQUE ("
                + Packs.Columns.name + ", "
                + Packs.Columns.isUser
                + ") ON CONFLICT REPLACE, ";

        // Has no ON DELETE action. With foreign keys on, an author still referenced by a pack
        // can't be deleted.
        sql += "FOREIGN KEY (" + Packs.Columns.authorID + ") REFERENCES " + Authors.TABLE_NAME + "(" + Authors.Columns._ID
                + ")";
        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Creates a table that stores the information of a sample. <br/>
     * Depending on tmp is {@code true} creates a temporary table {@code sampleTracks_temp}.
     * Column are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Samples.Columns}.
     *
     * @param db
     *         The db to use.
     * @param tmp
     *         {@code true} -> Temporary table, {@code false} -> Normal table.
     */
    public void createSampleTable(SQLiteDatabase db, boolean tmp) {
        // With tmp true the table is sampleTracks_temp; the schema is otherwise the same.
        // mediaTypeId defaults to 1, the ordinal of MediaType.Audio.
        String postfix = tmp ? "_temp" : "";
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += Samples.TABLE_NAME + postfix + " (" + Samples.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ";
        sql += Samples.Columns.name + " TEXT NOT NULL, ";
        sql += Samples.Columns.dateAdded + " INTEGER(4) NOT NULL DEFAULT(strftime('%s','now')), ";
        // A file path can appear in only one sample row. A duplicate insert fails under SQLite's
        // default ABORT resolution.
        sql += Samples.Columns.filePath + " TEXT NOT NULL UNIQUE, ";
        sql += Samples.Columns.duration + " DOUBLE, ";

        // Tempo/BPM
        sql += Samples.Columns.bpm + " DOUBLE, ";
        sql += Samples.Columns.beats + " DOUBLE DEFAULT(0.0), ";

        sql += Samples.Columns.typeId + " INTEGER, ";
        sql += Samples.Columns.instrumentId + " INTEGER, ";
        sql += Samples.Columns.keyId + " INTEGER DEFAULT(-1), ";

        sql += Samples.Columns.isUser + " INTEGER DEFAULT(0), ";

        // Waveform
        sql += Samples.Columns.waveStart + " DOUBLE DEFAULT(0.0), ";
        sql += Samples.Columns.waveEnd + " DOUBLE DEFAULT(1.0), ";
        sql += Samples.Columns.waveAttack + " DOUBLE DEFAULT(0.0), ";
        sql += Samples.Columns.waveDecay + " DOUBLE DEFAULT(0.5), ";
        sql += Samples.Columns.waveSustain + " DOUBLE DEFAULT(1.0), ";
        sql += Samples.Columns.waveRelease + " DOUBLE DEFAULT(0.0), ";

        sql += Samples.Columns.sampleGenreId + " INTEGER, ";
        sql += Samples.Columns.sampleSourceId + " INTEGER, ";

        sql += Samples.Columns.resetFile + " TEXT, ";
        sql += Samples.Columns.artworkId + " TEXT, ";

        // Media type (Audio, Video, Generator etc..)
        sql += Samples.Columns.mediaTypeId + " INTEGER DEFAULT(1), ";

        // Silent property
        sql += Samples.Columns.isSilent + " INTEGER DEFAULT(0), ";

        // Added by ALTER for files older than version 14, through addColumnIfNotExist.
        sql += Samples.Columns.isFavorite + " INTEGER DEFAULT(0), ";

        // Pack the sample originally came from
        sql += Samples.Columns.originalPackId + " INTEGER, ";

        // Deleting a pack clears originalPackId on its samples instead of deleting them.
        sql += " FOREIGN KEY (" + Samples.Columns.originalPackId + ") REFERENCES " + Packs.TABLE_NAME + "(" + Packs.Columns._ID +
                ") ON DELETE SET NULL ";

        sql += ");";
        db.execSQL(sql);
    }

    /**
     * @return String for creating {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Pads#TABLE_NAME}
     *
     * @see {@link #createPadsTable(android.database.sqlite.SQLiteDatabase)}
     */
    private String getCreatePadsTableStr() {
        // Shared by createPadsTable, by dropColumn in the version-1 step and by recreateTable in
        // the version-2 step. Editing it changes fresh installs and both rebuilds.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + Pads.TABLE_NAME + " (" + Pads.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Pads.Columns.sampleGridId + " INTEGER NOT NULL,"
                + Pads.Columns.sampleTrackId + " INTEGER, ";
        sql += Pads.Columns.columnNo + " INTEGER, ";
        sql += Pads.Columns.rowNo + " INTEGER, ";
        sql += Pads.Columns.gain + " DOUBLE DEFAULT(1.0), ";
        sql += Pads.Columns.playModeId + " INTEGER NOT NULL, ";
        sql += Pads.Columns.quantize + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.replayQuantize + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.repeat + " DOUBLE, ";
        sql += Pads.Columns.reverse + " INTEGER, ";

        // Pitch
        sql += Pads.Columns.timeStretch + " INTEGER DEFAULT(0), ";
        sql += Pads.Columns.pan + " DOUBLE DEFAULT(0.5), ";
        sql += Pads.Columns.pitch + " DOUBLE, ";

        // Batch & Launcher mode info
        sql += Pads.Columns.linkGroup + " INTEGER DEFAULT(0), ";
        sql += Pads.Columns.linkLauncher + " INTEGER DEFAULT(0), ";
        sql += Pads.Columns.shockGroup + " INTEGER DEFAULT(0), ";

        // Wave overrides
        sql += Pads.Columns.cutStart + " DOUBLE DEFAULT(0.0),";
        sql += Pads.Columns.cutEnd + " DOUBLE DEFAULT(1.0), ";
        sql += Pads.Columns.overridedBpm + " DOUBLE DEFAULT(-1.0),";
        sql += Pads.Columns.overridedBeats + " DOUBLE DEFAULT(-1.0),";
        sql += Pads.Columns.waveStart + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.waveEnd + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.waveAttack + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.waveDecay + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.waveSustain + " DOUBLE DEFAULT(-1.0), ";
        sql += Pads.Columns.waveRelease + " DOUBLE DEFAULT(-1.0), ";

        sql += Pads.Columns.waveFadeInMs + " DOUBLE DEFAULT(0.0), ";
        sql += Pads.Columns.waveFadeOutMs + " DOUBLE DEFAULT(0.0), ";

        sql += Pads.Columns.mixerChannel + " INTEGER DEFAULT(0), ";

        sql += Pads.Columns.bifilter + " DOUBLE DEFAULT(0.5), ";

        // One pad per cell of a grid. An insert for an occupied row and column on the same grid is
        // dropped without error.
        sql += "UNIQUE ("
                + Pads.Columns.rowNo + ", "
                + Pads.Columns.columnNo + ", "
                + Pads.Columns.sampleGridId
                + " ) ON CONFLICT IGNORE, ";

        // Deleting a grid deletes its pads.
        sql += "FOREIGN KEY (" + Pads.Columns.sampleGridId + ") REFERENCES " + Grids.TABLE_NAME + "(" + Grids.Columns._ID
                + ") ON DELETE CASCADE ";
        sql += ");";
        return sql;
    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Pads#TABLE_NAME} that stores the sample pads information.
     * One pad is the association of a sample and parameters (ex: gain, repeat etc..).<br/>
     * Columns are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Pads.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createPadsTable(SQLiteDatabase db) {
        db.execSQL(getCreatePadsTableStr());
    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Grids#TABLE_NAME} that stores the grids information.
     * Columns are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Grids.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createGridTable(SQLiteDatabase db) {
        // At most one grid per session and gridType; a second insert replaces the first. Grids
        // reference sessions with ON DELETE CASCADE, so removing a session removes its grids and,
        // through the pads foreign key, their pads.
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += Grids.TABLE_NAME + " (" + Grids.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Grids.Columns.gridType + " INTEGER NOT NULL, "
                + Grids.Columns.sessionId + " INTEGER NOT NULL, ";

        // Unique keys creation
        sql += "UNIQUE ("
                + Grids.Columns.sessionId + ", "
                + Grids.Columns.gridType
                + ") ON CONFLICT REPLACE, ";

        // Ref Sessions :
        sql += "FOREIGN KEY (" + Grids.Columns.sessionId + ") REFERENCES " + Sessions.TABLE_NAME + "(" + Sessions.Columns._ID + ")"
                + " ON DELETE CASCADE";
        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Sessions#TABLE_NAME} that stores the sessions information.
     * Columns are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Sessions.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createSessionTable(SQLiteDatabase db) {
        // Every _ID constant is BaseColumns._ID whichever holder it is read through, so the
        // primary key here and the referenced keys below are all the _id column.
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += Sessions.TABLE_NAME + " (" + Packs.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Sessions.Columns.packId + " INTEGER NOT NULL, "
                + Sessions.Columns.songSequenceId + " INTEGER , ";
        // Grid infos
        sql += Sessions.Columns.rowCount + " INTEGER, ";
        sql += Sessions.Columns.columnCount + " INTEGER, ";
        // Effect infos
        sql += Sessions.Columns.effectId + " INTEGER DEFAULT(0), ";
        sql += Sessions.Columns.effectXParam + " DOUBLE, ";
        sql += Sessions.Columns.effectYParam + " DOUBLE, ";
        sql += Sessions.Columns.effectLockParam + " INTEGER, ";

        // One session per pack and grid size. A second insert with the same pack, row count and
        // column count replaces the first.
        sql += "UNIQUE ("
                + Sessions.Columns.packId + ", "
                + Sessions.Columns.rowCount + ", "
                + Sessions.Columns.columnCount
                + ") ON CONFLICT REPLACE, ";

        // Ref Packs :
        sql += "FOREIGN KEY (" + Sessions.Columns.packId + ") REFERENCES " + Packs.TABLE_NAME + "(" + Grids.Columns._ID + ") "
                + "ON DELETE CASCADE";

        // Deleting a pack cascades to its sessions. Deleting the sample named by songSequenceId
        // only clears that field.
        sql += ", FOREIGN KEY (" + Sessions.Columns.songSequenceId + ") REFERENCES " + Samples.TABLE_NAME + "(" + Samples.Columns._ID + ") "
                + "ON DELETE SET NULL";

        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Authors#TABLE_NAME} that stores authors information.
     * Columns are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Authors.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createAuthorsTable(SQLiteDatabase db) {
        // Author names are unique; a duplicate insert fails.
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += Authors.TABLE_NAME + " (" + Authors.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Authors.Columns.name + " TEXT NOT NULL UNIQUE, "
                + Authors.Columns.url + " TEXT ";
        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Creates the collection table, then inserts one row per DEFAULT_COLLECTION_COLORS entry, four
     * in all. Each row's name comes from the color's name resource, its color from
     * ColorUtils.getPadActiveColor, and its rank is 0.
     */
    private void createUserCollectionTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += UserCollection.TABLE_NAME + " (" + UserCollection.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + UserCollection.Columns.name + " TEXT, "
                + UserCollection.Columns.color + " INTEGER DEFAULT(-1), "
                + UserCollection.Columns.rank + " INTEGER DEFAULT(0)";
        sql += ");";
        db.execSQL(sql);
        for (int id : UserCollection.DEFAULT_COLLECTION_COLORS) {
            db.execSQL("INSERT INTO " + UserCollection.TABLE_NAME + "(" + UserCollection.Columns.name + ", " + UserCollection.Columns.color + ", " + UserCollection.Columns.rank + ") VALUES(?, ?, 0)",
                    new Object[]{currentContext.getString(ColorUtils.getNameResByColorId(id)), ColorUtils.getPadActiveColor(id)});
        }
    }

    /**
     * With tmp true, both this table and the samples table it references carry the _temp suffix,
     * so the temporary link table points at sampleTracks_temp. A sample appears at most once per
     * collection: duplicate pairs are ignored, and deleting either side deletes the link.
     */
    public void createUserCollectionSamplesTable(SQLiteDatabase db, boolean tmp) {
        String postfix = tmp ? "_temp" : "";
        String sql = "CREATE TABLE IF NOT EXISTS ";
        String samplesTableName = tmp ? Samples.TABLE_NAME + postfix : Samples.TABLE_NAME;
        sql += UserCollectionSamples.TABLE_NAME + postfix + " (" + UserCollectionSamples.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + UserCollectionSamples.Columns.sampleId + " INTEGER NOT NULL, "
                + UserCollectionSamples.Columns.userCollectionId + " INTEGER NOT NULL, ";

        sql += "FOREIGN KEY (" + UserCollectionSamples.Columns.sampleId + ") REFERENCES " + samplesTableName + "(" + Samples.Columns._ID + ")"
                + " ON DELETE CASCADE ";

        sql += ",";
        sql += "FOREIGN KEY (" + UserCollectionSamples.Columns.userCollectionId + ") REFERENCES " + UserCollection.TABLE_NAME + "(" + UserCollection.Columns._ID + ")"
                + " ON DELETE CASCADE, ";

        sql += "UNIQUE ("
                + UserCollectionSamples.Columns.userCollectionId + ", "
                + UserCollectionSamples.Columns.sampleId + ")"
                + " ON CONFLICT IGNORE ";

        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Used on creation and when upgrading from version 1.
     *
     * @return String used to create the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Tracks#TABLE_NAME}
     */
    private String getCreateSceneSectionTableStr() {
        // Tracks are rows per session and column number, and deleting the session deletes them.
        // The rebuild in the version-1 step also relies on this string.
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += Tracks.TABLE_NAME + " (" + Tracks.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Tracks.Columns.sessionId + " INTEGER NOT NULL, "
                + Tracks.Columns.columnNo + " INTEGER NOT NULL, ";
        // Tracks :
        sql += Tracks.Columns.level + " DOUBLE, ";
        sql += Tracks.Columns.effectXParam + " DOUBLE, ";
        sql += Tracks.Columns.effectYParam + " DOUBLE, ";
        sql += Tracks.Columns.effectId + " INTEGER, ";
        sql += Tracks.Columns.effectLockParam + " INTEGER, ";
        sql += Tracks.Columns.filter + " DOUBLE, ";

        // EQ
        sql += Tracks.Columns.eqBass + " DOUBLE, ";
        sql += Tracks.Columns.eqMid + " DOUBLE, ";
        sql += Tracks.Columns.eqTreb + " DOUBLE, ";

        sql += Tracks.Columns.isMute + " INTEGER, ";
        sql += Tracks.Columns.isSolo + " INTEGER, ";

        sql += Tracks.Columns.colorId + " INTEGER DEFAULT(-1),";

        sql += "FOREIGN KEY (" + Tracks.Columns.sessionId + ") REFERENCES " + Sessions.TABLE_NAME + "(" + Sessions.Columns._ID + ")"
                + " ON DELETE CASCADE ";
        sql += ");";
        return sql;
    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Tracks#TABLE_NAME} that stores the scene infos.
     * Each scene has a list of track-level infos that are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.Tracks.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createSceneSectionTable(SQLiteDatabase db) {
        db.execSQL(getCreateSceneSectionTableStr());
    }

    /**
     * Creates the table {@link com.evlevan.common.database.RemixLiveDatabaseHelper.SessionRecordings#TABLE_NAME} that stores session recordings.
     * Columns are set by {@link com.evlevan.common.database.RemixLiveDatabaseHelper.SessionRecordings.Columns}.
     *
     * @param db
     *         The db to use.
     */
    private void createSessionRecordingsTable(SQLiteDatabase db) {
        // Recordings have no foreign keys; only name and filePath are required, and dateAdded
        // defaults to the current Unix time.
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += SessionRecordings.TABLE_NAME + " (" + SessionRecordings.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + SessionRecordings.Columns.name + " TEXT NOT NULL, "
                + SessionRecordings.Columns.artworkId + " TEXT, ";
        sql += SessionRecordings.Columns.description + " TEXT, ";
        sql += SessionRecordings.Columns.dateAdded + " INTEGER(4) NOT NULL DEFAULT(strftime('%s','now')), ";
        sql += SessionRecordings.Columns.bpm + " DOUBLE, ";
        sql += SessionRecordings.Columns.duration + " DOUBLE, ";
        sql += SessionRecordings.Columns.size + " INTEGER, ";
        sql += SessionRecordings.Columns.filePath + " TEXT NOT NULL";
        sql += ");";
        db.execSQL(sql);
    }

    /**
     * dateUpdated is stored in column date_updated with default 0.
     */
    private void createLiveSetTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += LiveSet.TABLE_NAME + " (" + LiveSet.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + LiveSet.Columns.name + " TEXT NOT NULL, "
                + LiveSet.Columns.dateUpdated + " INTEGER(4) DEFAULT(0)";
        sql += ");";
        db.execSQL(sql);
    }

    /**
     * Entries place projects in a live set with a playOrder that defaults to 0. Deleting a live
     * set deletes its entries. projectId references packs with no delete action, so with foreign
     * keys on, a pack listed in a live set can't be deleted.
     */
    private void createLiveSetEntryTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql += LiveSetEntry.TABLE_NAME + " (" + LiveSetEntry.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + LiveSetEntry.Columns.playOrder + " INTEGER DEFAULT 0, "
                + LiveSetEntry.Columns.projectId + " INTEGER NOT NULL, "
                + LiveSetEntry.Columns.liveSetId + " INTEGER NOT NULL, ";
        sql += "FOREIGN KEY (" + LiveSetEntry.Columns.projectId + ") REFERENCES " + Packs.TABLE_NAME + "(" + Packs.Columns._ID + "), ";
        sql += "FOREIGN KEY (" + LiveSetEntry.Columns.liveSetId + ") REFERENCES " + LiveSet.TABLE_NAME + "(" + LiveSet.Columns._ID + ")"
                + " ON DELETE CASCADE";
        sql += ");";
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Package-private view of the flag set by onUpgrade. It is true only on the instance that ran
     * that upgrade, and only after its first open.
     */
    boolean needsToConvertPacksToRL5Projects() {
        return updatePacksToRL5Projects;
    }

    /**
     * Same for the grid flag. It is false after any upgrade that raised the pack conversion flag.
     */
    boolean needsToUpgrade6x4GridsTo8x6() {
        return update6x4GridsTo8x6Grids;
    }

    private void addColumnIfNotExist(SQLiteDatabase db, String tableName, String columnName, String columnDefinition) {
        final Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor == null) return;
        boolean hasColumn = false;
        while (cursor.moveToNext()) {
            if (TextUtils.equals(columnName, cursor.getString(1))) {
                hasColumn = true;
                break;
            }
        }
        cursor.close();

        if (!hasColumn) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnDefinition);
        }
    }

    /**
     * ContextWrapper handed to SQLiteOpenHelper. Its three overrides return exactly what the
     * wrapped context returns, so the file sits at the wrapped context's usual database path.
     */
    public static final class DatabaseContext extends ContextWrapper {
        private static final String DEBUG_CONTEXT = "DatabaseContext";

        public DatabaseContext(Context base) {
            super(base);
        }

        @Override
        public File getDatabasePath(String name) {
            File path = super.getDatabasePath(name);
            return path;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {

            SQLiteDatabase result = super.openOrCreateDatabase(name, mode, factory);
            return result;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {

            SQLiteDatabase result = super.openOrCreateDatabase(name, mode, factory, errorHandler);
            return result;
        }
    }

    /**
     * getEntriesByLiveSetUri(7) returns the table URI with the query parameter liveset=7. Entries
     * sort by playOrder by default.
     */
    public static final class LiveSetEntry {
        public static final String TABLE_NAME = "LiveSetEntry";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);

        public static final String DEFAULT_SORT_ORDER = "playOrder";

        public static Uri getEntriesByLiveSetUri(long liveSetId) {
            return CONTENT_URI.buildUpon().appendQueryParameter("liveset", String.valueOf(liveSetId)).build();
        }

        public interface Columns extends BaseColumns {
            String liveSetId = "liveSetId";
            String playOrder = "playOrder";
            String projectId = "projectId";
        }
    }

    /**
     * Live sets sort by name by default; the last-update time is stored as date_updated.
     */
    public static final class LiveSet {
        public static final String TABLE_NAME = "LiveSet";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);

        public static final String DEFAULT_SORT_ORDER = "name";

        public interface Columns extends BaseColumns {
            String name = "name";
            String dateUpdated = "date_updated";
        }
    }

    /**
     * Pack rows are sorted by packOrder by default, the stored name of Columns.order.
     */
    public static final class Packs {
        public static final String TABLE_NAME = "samplePacks";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.packs";
        public static final String DEFAULT_SORT_ORDER = "packOrder";

        /**
         * For projectId 5 this gives CONTENT_URI/5 followed by the path segment
         * "Project&sampleTracks", which Uri.Builder encodes.
         */
        public static Uri getSamplesByProjectUri(long projectId) {
            return ContentUris.withAppendedId(CONTENT_URI, projectId).buildUpon().appendPath("Project&sampleTracks").build();
        }

        public static Uri getSamplesFromAllProjectsUri() {
            return CONTENT_URI.buildUpon().appendPath("Project&sampleTracks").build();
        }

        public static Uri getSamplesByPacksUri() {
            return CONTENT_URI.buildUpon().appendPath("Pack&sampleTracks").build();
        }

        /**
         * Carries the media type id, an ordinal of Samples.MediaType, as the mediaTypeId query
         * parameter.
         */
        public static Uri getPacksContainingMediaTypeUri(int mediaTypeId) {
            return CONTENT_URI.buildUpon().appendQueryParameter("mediaTypeId", String.valueOf(mediaTypeId)).build();
        }

        /**
         * Several constants differ from their stored names: order is packOrder, pricingType is
         * isPremium and originalStoreSKID is original_store_sk_productid. SQL always uses the
         * string values.
         */
        public interface Columns extends BaseColumns {
            String name = "name";
            String displayName = "displayName";
            String order = "packOrder";
            String dateAdded = "dateAdded";
            String shortDescription = "shortDescription";
            String longDescription = "longDescription";
            String authorID = "authorId";
            String copyright = "copyright";
            String aboutUrl = "aboutUrl";
            String videoPreviewUrl = "videoPreviewUrl";
            String audioPreviewUrl = "audioPreviewUrl";
            String version = "version";

            String keyId = "keyId";

            String bpm = "bpm";
            String bpmRef = "bpmRef";
            String quantize = "quantize";
            String drumQuantize = "drumQuantize";

            String isUser = "isUser";
            String artworkId = "artworkId";
            String productId = "productId";
            String resetFile = "resetFile";

            String isFavorite = "isFavorite";
            String dateLastOpened = "dateLastOpened";
            String pricingType = "isPremium";
            String bannerArtworkUrl = "bannerArtworkUrl";
            String originalStoreSKID = "original_store_sk_productid";
            String genreId = "genreId";
        }
    }

    /**
     * Unlike the other holders, Columns here is package-private.
     */
    public static final class Authors {
        public static final String TABLE_NAME = "authors";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.authors";

        public static final String DEFAULT_SORT_ORDER = "name";

        interface Columns extends BaseColumns {
            String name = "name";
            String url = "url";
        }
    }

    public static final class Samples {
        public static final String TABLE_NAME = "sampleTracks";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.samples";
        public static final String DEFAULT_SORT_ORDER = "name";

        /**
         * Eighteen sample columns. They leave out _id, dateAdded, isUser, artworkId, isSilent,
         * isFavorite and originalPackId, and beats resolves to beats_float.
         */
        public static final String[] STANDARD_COLUMNS = {
                Samples.Columns.name,
                Samples.Columns.filePath,
                Samples.Columns.duration,
                Samples.Columns.bpm,
                Samples.Columns.typeId,
                Samples.Columns.beats,
                Samples.Columns.instrumentId,
                Samples.Columns.keyId,
                Samples.Columns.waveStart,
                Samples.Columns.waveEnd,
                Samples.Columns.waveAttack,
                Samples.Columns.waveDecay,
                Samples.Columns.waveSustain,
                Samples.Columns.waveRelease,
                Samples.Columns.sampleGenreId,
                Samples.Columns.sampleSourceId,
                Samples.Columns.resetFile,
                Samples.Columns.mediaTypeId
        };

        /**
         * beats is stored as beats_float. beats_old names the earlier beats column that the
         * version-8 step copies from. The wave constants map to start, end, attack, decay, sustain
         * and release.
         */
        public interface Columns extends BaseColumns {

            String name = "name";
            String dateAdded = "dateAdded";
            String bpm = "bpm";
            String beats = "beats_float";
            String beats_old = "beats";
            String instrumentId = "instrumentId";
            String keyId = "keyId";
            String filePath = "filePath";

            String typeId = "typeId";
            String duration = "duration";
            String isUser = "isUser";
            String artworkId = "artworkId";

            String waveStart = "start";
            String waveEnd = "end";
            String waveAttack = "attack";
            String waveDecay = "decay";
            String waveSustain = "sustain";
            String waveRelease = "release";

            String sampleGenreId = "sampleGenreId";
            String sampleSourceId = "sampleSourceId";

            String resetFile = "resetFile";
            /**
             * @see MediaType
             */
            String mediaTypeId = "mediaTypeId";

            String isSilent = "isSilent";

            String isFavorite = "isFavorite";

            /**
             * Pack the sample originally came from.
             */
            String originalPackId = "originalPackId";
        }

        /**
         * The upgrade writes MediaType.Audio.ordinal() and the column default is 1, Audio's
         * ordinal, so stored values follow declaration order. Inserting or moving constants would
         * shift what existing rows mean.
         */
        public enum MediaType {
            Invalid, Audio, Video, Live, Picture, Generator, Sequence, SongSequence;

            /** A pad of this type holds something loaded: a sample, a video or a sequence. */
            public boolean isLoadedType() {
                return this == Audio || this == Video || this == Sequence || this == SongSequence;
            }
        }

    }

    /**
     * padsFromGridUri(12) adds the query parameter Grid=12. retrieveSampleUri adds
     * retrieve_sample=true through RETRIEVE_SAMPLE_PARAM.
     */
    public static final class Pads {
        public static final String TABLE_NAME = "samplePads";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.samplePads";
        public static final String DEFAULT_SORT_ORDER = Columns._ID;
        public static final String RETRIEVE_SAMPLE_PARAM = "retrieve_sample";

        public static Uri padsFromGridUri(long gridId) {
            return CONTENT_URI.buildUpon().appendQueryParameter("Grid", String.valueOf(gridId)).build();
        }

        public static Uri retrieveSampleUri() {
            return CONTENT_URI.buildUpon().appendQueryParameter(RETRIEVE_SAMPLE_PARAM, "true").build();
        }

        /**
         * overridedBeats is override_beats_float and overridedBeats_old is the earlier
         * override_beats column. The wave constants carry an override_ prefix in the table, and
         * bifilter is stored as biFilter.
         */
        public interface Columns extends BaseColumns {
            String sampleGridId = "sampleGridId";
            String sampleTrackId = "sampleTrackId";
            String columnNo = "columnNo";
            String rowNo = "rowNo";
            String gain = "gain";
            String playModeId = "playModeId";
            String quantize = "quantize";
            String replayQuantize = "replaySequenceQuantize";
            String repeat = "repeat";
            String reverse = "reverse";
            String timeStretch = "timeStretch";
            String pan = "pan";
            String pitch = "pitch";
            String linkGroup = "linkGroup";
            String linkLauncher = "linkLauncher";
            String shockGroup = "shockGroup";
            String cutStart = "cut_start";
            String cutEnd = "cut_end";
            String overridedBpm = "override_bpm";
            String overridedBeats = "override_beats_float";
            String overridedBeats_old = "override_beats";
            String waveStart = "override_start";
            String waveEnd = "override_end";
            String waveAttack = "override_attack";
            String waveDecay = "override_decay";
            String waveSustain = "override_sustain";
            String waveRelease = "override_release";
            String waveFadeInMs = "fade_in_ms";
            String waveFadeOutMs = "fade_out_ms";
            String mixerChannel = "mixerChannel";
            String bifilter = "biFilter";
        }
    }

    /**
     * gridsFromSessionUri(2) adds Session=2. Grids.Columns.sessionId and Tracks.Columns.sessionId
     * both name SampleSessionId.
     */
    public static final class Grids {
        public static final String TABLE_NAME = "sampleGrids";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.grids";
        public static final String DEFAULT_SORT_ORDER = Columns._ID;

        public static Uri gridsFromSessionUri(long sessionId) {
            return CONTENT_URI.buildUpon().appendQueryParameter("Session", String.valueOf(sessionId)).build();
        }

        public interface Columns extends BaseColumns {
            String gridType = "gridType";
            String sessionId = "SampleSessionId";
        }
    }

    /**
     * packId is stored as samplePackId. preferredSessionByPack(4, 8, 6) adds packId=4, numCols=8
     * and numRows=6 as query parameters.
     */
    public static final class Sessions {
        public static final String TABLE_NAME = "sampleSessions";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.sessions";
        public static final String DEFAULT_SORT_ORDER = Columns._ID;

        public static Uri sessionsByPack(long packId) {
            return CONTENT_URI.buildUpon().appendQueryParameter("packId", String.valueOf(packId)).build();
        }

        public static Uri preferredSessionByPack(long packId, int cols, int rows) {
            return CONTENT_URI.buildUpon().appendQueryParameter("packId", String.valueOf(packId))
                    .appendQueryParameter("numCols", String.valueOf(cols))
                    .appendQueryParameter("numRows", String.valueOf(rows))
                    .build();
        }

        public interface Columns extends BaseColumns {

            String packId = "samplePackId";
            String columnCount = "columnCount";
            String rowCount = "rowCount";
            String effectId = "effectId";
            String effectXParam = "effectXParam";
            String effectYParam = "effectYParam";
            String effectLockParam = "effectLockParam";
            String songSequenceId = "songSequenceId";
        }
    }

    /**
     * Table samplePackColumns; tracksFromSessionUri(2) adds Session=2, the same parameter name the
     * grid URI uses.
     */
    public static final class Tracks {
        public static final String TABLE_NAME = "samplePackColumns";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.track";
        public static final String DEFAULT_SORT_ORDER = Columns._ID;

        public static Uri tracksFromSessionUri(long sessionId) {
            return CONTENT_URI.buildUpon().appendQueryParameter("Session", String.valueOf(sessionId)).build();
        }

        public interface Columns extends BaseColumns {
            String sessionId = "SampleSessionId";
            String columnNo = "columnNo";
            String level = "level";
            String effectXParam = "effectXParam";
            String effectYParam = "effectYParam";
            String effectId = "effectId";
            String effectLockParam = "effectLockParam";
            String filter = "filter";
            String eqBass = "eqBass";
            String eqMid = "eqMid";
            String eqTreb = "eqTreb";
            String isMute = "isMute";
            String isSolo = "isSolo";
            String colorId = "colorId";
        }
    }

    /**
     * Recordings sort by name by default.
     */
    public static final class SessionRecordings {
        public static final String TABLE_NAME = "sessionRecordings";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.sessionRecordings";
        public static final String DEFAULT_SORT_ORDER = "name";

        public interface Columns extends BaseColumns {
            String name = "name";
            String artworkId = "artworkId";
            String description = "description";
            String dateAdded = "dateAdded";
            String bpm = "bpm";
            String duration = "duration";
            String size = "size";
            String filePath = "filePath";
        }
    }

    public static final class UserCollection {

        public static final String TABLE_NAME = "userCollection";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.userCollection";
        /**
         * Highest rank first.
         */
        public static final String DEFAULT_SORT_ORDER = Columns.rank + " DESC";
        /**
         * Color ids handed to ColorUtils when seeding the default collections, one collection per
         * entry.
         */
        public static final int[] DEFAULT_COLLECTION_COLORS = {13, 14, 1, 10};

        /**
         * For sampleId 3 this gives CONTENT_URI/Sample/3.
         */
        public static final Uri getUserCollectionsBySample(long sampleId) {
            return CONTENT_URI.buildUpon().appendPath("Sample").appendPath(String.valueOf(sampleId)).build();
        }

        public interface Columns extends BaseColumns {
            String name = "name";
            String color = "color";
            String rank = "rank";

        }
    }

    public static final class UserCollectionSamples {
        public static final String TABLE_NAME = "userCollectionSamples";
        public static final Uri CONTENT_URI = Uri.parse("content://" + RLContentProvider.AUTHORITY + "/" + TABLE_NAME);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.evlevan.userCollectionSamples";
        /**
         * Sorts links by collection id, so a collection's samples come out together.
         */
        public static final String DEFAULT_SORT_ORDER = Columns.userCollectionId;

        public interface Columns extends BaseColumns {
            String sampleId = "sampleId";
            String userCollectionId = "userCollectionId";
        }
    }
}
