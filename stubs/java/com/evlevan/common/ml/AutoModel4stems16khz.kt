// Stand-in for the generated wrapper of the stem-separation model (a TensorFlow Lite model, an
// engine that is not rebuilt here): newInstance opens the model file and checks that it holds
// a TFLite flat buffer (identifier "TFL3" at offset 4); close releases it. No inference.
package com.evlevan.common.ml

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class AutoModel4stems16khz private constructor(private val file: RandomAccessFile) {

    fun close() = file.close()

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun newInstance(context: Context, modelPath: String): AutoModel4stems16khz {
            val file = RandomAccessFile(File(modelPath), "r")
            val header = ByteArray(8)
            if (file.read(header) != 8 || String(header, 4, 4, Charsets.US_ASCII) != "TFL3") {
                file.close()
                throw IOException("Not a TFLite model: $modelPath")
            }
            return AutoModel4stems16khz(file)
        }
    }
}
