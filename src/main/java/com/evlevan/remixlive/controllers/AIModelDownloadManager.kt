/*
 * Finds, downloads and unpacks a stem-separation model and publishes its location through
 * aiModelPathData. On construction it prefers a bundled asset under ml/, and otherwise uses a
 * previously extracted file in the private import folder, which it test-loads on the IO
 * dispatcher. downloadAdditionalContent enqueues a signed request with the system DownloadManager,
 * and the base class then calls onDownloadComplete or onDownloadFailed. On completion the zip is
 * extracted on the IO dispatcher and either the model path or an empty string is posted.
 * downloadId and unpackingModel together drive isRunning, and createInstance must run before
 * getInstance.
 */
package com.evlevan.remixlive.controllers

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.evlevan.common.controllers.AbstractResourcesDownloadManager
import com.evlevan.common.controllers.DownloadWrapper
import com.evlevan.common.controllers.MobileServices
import com.evlevan.common.ml.AutoModel4stems16khz
import com.evlevan.common.utils.StorageUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.utils.ResourceServerUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.lingala.zip4j.ZipFile

class AIModelDownloadManager(applicationContext: Context) : AbstractResourcesDownloadManager(applicationContext) {
    companion object {
        private var instance: AIModelDownloadManager? = null

        /**
         * The non-null assertion throws if createInstance has not run yet; createInstance replaces
         * any earlier instance.
         */
        fun getInstance() = instance!!
        fun createInstance(applicationContext: Context) {
            instance = AIModelDownloadManager(applicationContext)
        }

        const val Host = "https://resources.evlevan.com"
        const val AiModelPath = "/remixlive/inapp/aimodels/4stems-16kHz.tflite.zip"
        const val AiLocalFolderPath = "AdditionalContent"

    }

    /**
     * -1 means nothing is enqueued; it holds the DownloadManager id from enqueue until a cancel,
     * completion or failure resets it.
     */
    private var downloadId: Long = -1L

    val aiModelPathData = MutableLiveData<String>()

    /**
     * Covers the time after downloadId is reset but before extraction has finished and its toast
     * has been shown on the main thread.
     */
    var unpackingModel : Boolean = false

    fun isRunning(): Boolean {
        return downloadId >= 0 || unpackingModel
    }

    init {
        // The first asset entry is stored as a bare name relative to ml/, not as a full path like
        // the extracted-file branch below.
        val modelAssets = applicationContext.assets.list("ml/")
        if (!modelAssets.isNullOrEmpty()) {
            aiModelPathData.value = modelAssets[0]
        } else {
            val privatexImportDir = StorageUtils.getPrivateImportDir(applicationContext)
            val modelDirectory = File(privatexImportDir, AiLocalFolderPath)
            val aimodelFile = File(modelDirectory, "4stems-16kHz.tflite")
            if (aimodelFile.exists()) {
                aiModelPathData.value = aimodelFile.path
                // Loads the model once to make sure the stored file is usable
                CoroutineScope(Job() + Dispatchers.IO).launch {
                    try {
                        val aiModel = AutoModel4stems16khz.newInstance(applicationContext, aimodelFile.path)
                        aiModel.close()
                    } catch (exception: java.lang.Exception) {
                        // Posting null clears the path, so observers see the stored model as
                        // unavailable.
                        aiModelPathData.postValue(null)
                    }
                }
            }
        }
    }

    fun downloadAdditionalContent(rootView: View) {

        val url = ResourceServerUtils.encodedAndSignedUrl(Host, AiModelPath)
        val downloadManager = applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val fileDownloadUri = Uri.parse(url)
        val privateImportFolderPath = StorageUtils.getPrivateImportDir(applicationContext)
        // A null request aborts without enqueueing and leaves downloadId unchanged.
        val request = prepareRequest(rootView, url) ?: return

        request.setTitle("Additional Content")
        // The last path segment of the URL names the zip, so it keeps the file name from
        // AiModelPath.
        val fileName = fileDownloadUri.lastPathSegment
        try {
            request.setDestinationInExternalFilesDir(applicationContext, privateImportFolderPath, fileName)
            downloadId = downloadManager.enqueue(request)
            putNewDownload(downloadId, "AI Remix", "com.evlevan.livepad.airemix", -1)
        } catch (exception: IllegalStateException) {
            Toast.makeText(applicationContext.applicationContext, R.string.issue_find_download_dir, Toast.LENGTH_LONG).show()
        }

    }

    fun cancelDownload() {
        if (downloadId >= 0)
            // Uses the same key that putNewDownload registered.
            removeDownload(downloadId, "com.evlevan.livepad.airemix")
        downloadId = -1
    }

    override fun onDownloadComplete(downloadWrapper: DownloadWrapper, fileDownloadedUrl: String) {
        // Set before downloadId is cleared, so isRunning stays true across the handoff.
        unpackingModel = true
        downloadId = -1
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val privateImportFolderPath = StorageUtils.getPrivateImportDir(applicationContext)
            privateImportFolderPath?.let { packageDataPath ->
                try {
                    // The download URL is parsed as a URI and its path is used as the local zip
                    // file.
                    val uriPath = Uri.parse(fileDownloadedUrl).path
                    val zipFile = File(uriPath)
                    val destFolder = File(packageDataPath, AiLocalFolderPath)
                    if (!destFolder.exists() && !destFolder.mkdirs()) {
                        throw FileNotFoundException("Failed to ensure directory: " + destFolder.absolutePath)
                    }
                    val zip4j = ZipFile(zipFile)
                    zip4j.setPassword("ZIP_PASSWORD_PLACEHOLDER".toCharArray())
                    zip4j.charset = Charset.forName("UTF-8")
                    zip4j.extractAll(destFolder.path)
                    // Runs only after a successful extraction; if an exception is thrown, the zip
                    // stays on disk.
                    zipFile.delete()
                    // Checks only that the folder exists, not that the model file was extracted.
                    if (destFolder.exists()) {
                        aiModelPathData.postValue(File(destFolder.path, "4stems-16kHz.tflite").path)
                        withContext(Dispatchers.Main) {
                            Toast.makeText(applicationContext, R.string.success_additional_content, Toast.LENGTH_SHORT).show()
                            unpackingModel = false
                        }
                        // Returning here skips the empty-string post at the end.
                        return@launch
                    } else
                        withContext(Dispatchers.Main) {
                            Toast.makeText(applicationContext, R.string.error_additional_content, Toast.LENGTH_LONG).show()
                            unpackingModel = false
                        }
                } catch (unsupportedEncodingException: IOException) {
                    MobileServices.Crash.logException(unsupportedEncodingException)
                    withContext(Dispatchers.Main) {
                        Toast.makeText(applicationContext, R.string.error_additional_content, Toast.LENGTH_LONG).show()
                        unpackingModel = false
                    }
                }
            } ?: run {
                withContext(Dispatchers.Main) {
                    Toast.makeText(applicationContext, R.string.error_downloading_additional_content, Toast.LENGTH_SHORT).show()
                    unpackingModel = false
                }
                return@launch
            }
            // Reached only after the else branch or the catch, so an empty string marks a failed
            // unpack; observers must handle both this and null.
            aiModelPathData.postValue("")
        }
    }

    override fun onDownloadFailed(errorCode: Int, downloadName: String) {
        downloadId = -1
        Toast.makeText(applicationContext, R.string.error_additional_content, Toast.LENGTH_LONG).show()
        // Failure posts the same empty-string marker as a failed unpack.
        aiModelPathData.postValue("")

    }


}
