/*
 * Prepares a song for sharing, either by loading an existing session recording row or by rendering
 * the song open in the editor to a new audio file and inserting a row for it. The exposed LiveData
 * fields carry the recording's name, artwork, bpm, duration, size, date, stems flag, render
 * progress and errors to the UI. In the editor case, rendering starts only when the engine reports
 * it has started, and progress and state come back through callbacks registered by method name.
 * When rendering reaches state 0, a background coroutine builds a JSON file map, measures the
 * file, inserts the row and keeps its id. setRecordNameAndFile later rewrites that row's name and
 * file map by id.
 */
package com.evlevan.remixlive.viewmodels

import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.media.MediaPlayer
import android.net.Uri
import android.provider.BaseColumns
import android.text.TextUtils
import android.util.Log
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.evlevan.common.controllers.MobileServices
import com.evlevan.common.database.RLAsyncQueryHandler
import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.marketing.TagKeys
import com.evlevan.common.nativeInterface.RLEngine
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.common.utils.FileUtils
import com.evlevan.common.utils.RLUtils
import com.evlevan.common.utils.Utils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.RemixLiveApplication
import com.evlevan.remixlive.marketing.EXPORT_SONG
import com.evlevan.remixlive.utils.RecordFileType
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Registered as an engine listener in both constructors and removed in onCleared, so
 * engineDidStart and engineWillStop reach it for the view model's whole life.
 */
class SongSequenceShareViewModel : AndroidViewModel, RLEngine.Listener {

    /**
     * Stays null when an existing recording is loaded, is true while an editor song is being
     * exported, and is posted false once the rendered row is inserted.
     */
    val isExporting = MutableLiveData<Boolean>()
    val errorRes = MutableLiveData<Int>()

    /**
     * Absolute path of the rendered or stored master audio file; it also decides the stems zip
     * path after rendering.
     */
    var masterFilePath: String? = null
    var stemsFilePath: String? = null

    var renderingProgress = MutableLiveData<Float>()
    var renderingState = MutableLiveData<Int>()

    //information for user to share somewhere
    var hasStems = MutableLiveData<Boolean>()
    var artworkPath = MutableLiveData<String>()
    var recordingName = MutableLiveData<String>()
    var bpm = MutableLiveData<Float>()
    var duration = MutableLiveData<Int>()
    var size = MutableLiveData<Long>()
    var dateAdded = MutableLiveData<Long>()

    /**
     * Row id in SessionRecordings, given by the constructor or parsed from the insert result;
     * setRecordNameAndFile does nothing while it is null.
     */
    var sessionRecordingID: Long? = null
    /**
     * Assigned once in each constructor: null for an existing recording, otherwise the given
     * directory or the app's default song record directory.
     */
    val recordDir: String?
    var projectToExport: PackWrapperInfo? = null


    /**Constructor if user is sharing a song sequence */
    constructor(application: Application, sessionRecordID: Long) : super(application) {
        // Set with value, not postValue, so observers see the initial values as soon as the view
        // model exists.
        errorRes.value = null
        dateAdded.value = 0L
        isExporting.value = null

        sessionRecordingID = sessionRecordID
        recordDir = null
        // The content query runs on the Default dispatcher, so every result is handed to LiveData
        // with postValue.
        CoroutineScope(Job() + Dispatchers.Default).launch {
            val session = application.contentResolver.query(
                    RemixLiveDatabaseHelper.SessionRecordings.CONTENT_URI,
                    null,
                    "${BaseColumns._ID}= ?",
                    arrayOf(sessionRecordingID.toString()),
                    null
            )

            if (session?.moveToFirst() == true) {
                artworkPath.postValue(session.getString(session.getColumnIndex("artworkId")))
                duration.postValue(session.getInt(session.getColumnIndex("duration")))
                bpm.postValue(session.getFloat(session.getColumnIndex("bpm")))
                size.postValue(session.getLong(session.getColumnIndex("size")))
                dateAdded.postValue(session.getLong(session.getColumnIndex("dateAdded")))
                recordingName.postValue(session.getString(session.getColumnIndex("name")))

                // The filePath column holds either a JSON object with a "files" array or, in older
                // rows, a plain path string.
                val filePathStringWithPotentialJSON = session.getString(session.getColumnIndex("filePath"))
                try {
                    val jsonRecord = JSONObject(filePathStringWithPotentialJSON)
                    val filesContainedInRecord = jsonRecord.getJSONArray("files")
                    var masterFilePath: String? = null
                    var stemsFilePath: String? = null
                    var masterFileUri: Uri? = null
                    var stemsFileUri: Uri? = null

                    for (index in 0 until filesContainedInRecord.length()) {
                        val av = filesContainedInRecord.getJSONObject(index)
                        val fileType = av.getInt("type")

                        // Entries are matched by the ordinal of RecordFileType, so reordering that
                        // enum would change how stored rows are read. Any other type value is
                        // ignored.
                        if (fileType == RecordFileType.RecordFileMaster.ordinal) {
                            masterFilePath = av.getString("path")
                            val documentUri = av.opt("documentUri")
                            if (documentUri != null) {
                                // Document URIs are parsed into locals only; nothing outside this
                                // loop uses them.
                                masterFileUri = Uri.parse(documentUri as String)
                            }
                        } else if (fileType == RecordFileType.RecordFileStems.ordinal) {
                            stemsFilePath = av.getString("path")
                            val documentUri = av.opt("documentUri")
                            if (documentUri != null) {
                                stemsFileUri = Uri.parse(documentUri as String)
                            }
                        }
                    }
                    this@SongSequenceShareViewModel.masterFilePath = masterFilePath
                    this@SongSequenceShareViewModel.stemsFilePath = stemsFilePath

                } catch (e: JSONException) {
                    // When the column is not JSON, the whole string is treated as the master file
                    // path and no stems are recorded.
                    this@SongSequenceShareViewModel.masterFilePath = filePathStringWithPotentialJSON
                }
            }
            session?.close()
            // This reads the property set at 119, so it is false when the row was missing, the
            // JSON had no stems entry, or the column was a plain path.
            hasStems.postValue(stemsFilePath != null)

        }

        RLEngine.addListener(this)
    }

    /** constructor if user is sharing a song still in the editor */
    constructor(application: Application, packWrapperInfo: PackWrapperInfo?, recordDir: String?) : super(application) {
        errorRes.value = null
        dateAdded.value = 0L
        // Marks an export as pending; engineDidStart checks this flag before starting to render.
        isExporting.value = true

        projectToExport = packWrapperInfo
        this.recordDir = recordDir ?: RLUtils.getRecordDirectoryforSong(application)
        artworkPath.value = projectToExport?.artworkPath
        renderingProgress.value = 0f
        // -1 means no render state has arrived from the engine yet.
        renderingState.value = -1

        RLEngine.addListener(this)

        // The stems preference is read here only to tag the analytics event.
        val doStem = PreferenceManager.getDefaultSharedPreferences(application).getBoolean("export_stems_enabled", false)
        MobileServices.Analytics.logEvent(application, TagKeys.EXPORT_SONG, bundleOf(MobileServices.Analytics.StandardParams.method to if (doStem) "WithStems" else "WithoutStems"))
    }


    /**
     * A negative sessionRecordingID selects the editor export constructor; zero or greater loads
     * that recording, and packWrapperInfo and recordDir are then ignored.
     */
    class Factory(private val application: Application, private val packWrapperInfo: PackWrapperInfo?, private val sessionRecordingID: Long, private val recordDir: String? = null) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return if (sessionRecordingID < 0) {
                SongSequenceShareViewModel(application, packWrapperInfo, recordDir) as T
            } else {
                SongSequenceShareViewModel(application, sessionRecordingID) as T
            }
        }
    }

    /**
     * Any rendering still running is stopped before the listener is removed, so no callbacks
     * arrive after the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        RLEngine.instance?.stopRenderingCurrentSession()
        RLEngine.removeListener(this)
    }

    override fun engineDidStart() {
        if (isExporting.value == true) {
            val remixLiveApplication = getApplication<RemixLiveApplication>()
            val contentResolver = remixLiveApplication.contentResolver
            val recDirFile = recordDir?.let { File(it) }
            if (recordDir == null) {
                errorRes.postValue(R.string.error_record)
                return
            }
            // If the project or its name is null, an error is posted and engineDidStart returns
            // without rendering.
            val projectName = projectToExport?.name ?: let {
                errorRes.postValue(R.string.error_record)
                return
            }

            // Asks FileUtils for a file name in the record directory based on the project name,
            // with .m4a when Utils.hasLollipop() is true and .ogg otherwise.
            val goodFileName = FileUtils.generateNonExistentFilename(recDirFile, projectName, if (Utils.hasLollipop()) ".m4a" else ".ogg", 99)
            // The callbacks are registered by method name string, so onSessionRenderProgress and
            // onSessionRenderState must keep these names.
            RLEngine.instance?.registerListener(RLEngine.ListenableParam.SESSION_RENDERING_PROGRESS, "onSessionRenderProgress", this)
            RLEngine.instance?.registerListener(RLEngine.ListenableParam.SESSION_RENDERING_STATE, "onSessionRenderState", this)
            masterFilePath = File(recordDir, goodFileName).absolutePath
            // The display name is the file name with ".m4a" removed, for example "Song 2.m4a"
            // becomes "Song 2".
            recordingName.value = goodFileName.replace(".m4a", "")
            Log.i("TestRender", "Start rendering session")
            RLEngine.instance?.startRenderingCurrentSession(masterFilePath)
        }
    }

    override fun engineWillStop() {
        RLEngine.instance?.unRegisterListener(this)
    }

    @Suppress("unused")
    private fun onSessionRenderProgress(normalizedProgress: Float) {
        renderingProgress.postValue(normalizedProgress)
    }

    @Suppress("UNUSED")
    private fun onSessionRenderState(renderState: Int) {
        // State 0 is handled as rendering finished; any other state is only forwarded to
        // renderingState.
        if (renderState == 0) {
            CoroutineScope(Job() + Dispatchers.IO).launch {
                val recFile = File(masterFilePath ?: "")
                val zipPath = masterFilePath?.substringBeforeLast(".", "")
                // Stems are looked for in a zip next to the master file, for example
                // "/rec/Song.m4a" gives "/rec/Song.zip". With no dot in the path,
                // substringBeforeLast returns "" and no zip is checked.
                val stemsZipPath = if (zipPath.isNullOrEmpty()) zipPath else "$zipPath.zip"
                val recFileStems = File(stemsZipPath ?: "")
                // Starts as the master file length; the stems zip length is added below when it
                // exists.
                var recSize = recFile.length()  //if stems exists we will count them
                val filesJSONObject = JSONObject()
                val filesJSONArray = JSONArray()
                val master = JSONObject()
                master.put("type", RecordFileType.RecordFileMaster.ordinal)
                master.put("path", masterFilePath)
                filesJSONArray.put(master)

                if (recFileStems.exists()) {
                    stemsFilePath = recFileStems.absolutePath
                    recSize += recFileStems.length()
                    val stems = JSONObject()
                    stems.put("type", RecordFileType.RecordFileStems.ordinal)
                    if (stemsFilePath != null) {
                        stems.put("path", stemsFilePath)
                    }
                    filesJSONArray.put(stems)
                }
                filesJSONObject.put("files", filesJSONArray)
                val fileMapJSON = filesJSONObject.toString()

                val values = ContentValues()
                values.put("artworkId", artworkPath.value)
                values.put("name", recordingName.value)
                values.put("bpm", projectToExport?.bpm)
                values.put("filePath", fileMapJSON)
                values.put("size", recSize)
                // MediaPlayer is prepared on the master file only to read its duration in
                // milliseconds. It is released in the finally block whether or not preparing
                // succeeds.
                val mp = MediaPlayer()
                try {
                    mp.setDataSource(masterFilePath)
                    mp.prepare()
                    values.put("duration", mp.duration)
                    duration.postValue(mp.duration)
                    mp.reset()
                } catch (ei: IOException) {
                    MobileServices.Crash.log("Trying to read $masterFilePath duration with size : $recSize")
                    MobileServices.Crash.logException(ei)
                    // On failure no duration column is written and the UI gets a duration of 1.
                    duration.postValue(1)
                } finally {
                    mp.release()
                }
                size.postValue(recSize)
                bpm.postValue(projectToExport?.bpm)

                // The date shown is in seconds since the epoch, not milliseconds.
                dateAdded.postValue(System.currentTimeMillis() / 1000)
                val insertResultUri =
                        getApplication<RemixLiveApplication>().contentResolver
                                .insert(RemixLiveDatabaseHelper.SessionRecordings.CONTENT_URI, values)
                // Posted only after the insert, so an observer that sees state 0 can count on the
                // row existing.
                renderingState.postValue(renderState)
                hasStems.postValue(stemsFilePath != null)
                isExporting.postValue(false)
                val sessionRecordingIDString = insertResultUri?.lastPathSegment
                // The id is the last segment of the returned URI, for example ".../42" gives 42. A
                // null result or a non-numeric segment posts an insert error and leaves
                // sessionRecordingID unchanged.
                if (!sessionRecordingIDString.isNullOrEmpty() && TextUtils.isDigitsOnly(sessionRecordingIDString)) {
                    sessionRecordingID = sessionRecordingIDString.toLong()
                } else {
                    errorRes.postValue(R.string.error_record_insert)
                }
            }
        } else {
            renderingState.postValue(renderState)
        }
    }

    /**
     * Rebuilds the whole file map rather than merging, so any earlier document URIs are replaced
     * by the ones passed here.
     */
    fun setRecordNameAndFile(name: String, masterFilePath: String, stemsFilePath: String?, masterDocumentUri: Uri?, stemsDocumentUri: Uri?) {
        val values = ContentValues()
        values.put("name", name)

        //update the record Map JSON with SAF
        val filesJSONObject = JSONObject() //root
        val filesJSONArray = JSONArray() //path and documentUri array
        val master = JSONObject() //master object
        master.put("type", RecordFileType.RecordFileMaster.ordinal)
        master.put("path", masterFilePath)
        if (masterDocumentUri != null) master.put("documentUri", masterDocumentUri.toString())
        filesJSONArray.put(master)

        val stems = JSONObject() //Stems object
        // With no stems path, the stems object is built but never added to the array.
        if (stemsFilePath != null) {
            stems.put("type", RecordFileType.RecordFileStems.ordinal)
            stems.put("path", stemsFilePath)
            filesJSONArray.put(stems)
        }
        if (stemsDocumentUri != null) stems.put("documentUri", stemsDocumentUri.toString())

        filesJSONObject.put("files", filesJSONArray)
        val fileMapJSON = filesJSONObject.toString()
        values.put("filePath", fileMapJSON)

        // The update runs asynchronously through the query handler, while the local fields and
        // recordingName change right away.
        val queryHandler = RLAsyncQueryHandler(getApplication<RemixLiveApplication>().contentResolver)
        sessionRecordingID?.let {
            queryHandler.startUpdate(
                    0,
                    null,
                    ContentUris.withAppendedId(
                            RemixLiveDatabaseHelper.SessionRecordings.CONTENT_URI,
                            it
                    ),
                    values,
                    null,
                    null
            )

            this.masterFilePath = masterFilePath
            this.stemsFilePath = stemsFilePath
            recordingName.postValue(name)
        }
    }
}
