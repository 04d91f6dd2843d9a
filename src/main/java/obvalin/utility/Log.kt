@file:JvmName("Log")
@file:JvmMultifileClass

package obvalin.utility

import android.util.Log
import obvalin.agent.sdk.BuildConfig
import java.io.File
import java.io.FileWriter

/**
 * While PRINT is false, every log function below does nothing, including the file writes.
 */
val PRINT = false

/**
 * This get the obvalin directory for the logs
 * @return The file containing the obvalin directory of logs
 */
var appDirectory: File? = null
    private set

/**
 * This method prints the verbose level log
 * @param tag - TAG name of the log
 * @param message - log text to be printed
 */
fun v(tag: String, message: String) {
    if (PRINT) {
        // Only verbose logs add a timestamp, and only they skip the BuildConfig.DEBUG check.
        val strLogtemp = message + " Saving TimeStamp" + Utils.getCurrentTimeStamp()
        Log.v(tag, strLogtemp)
        if (PRINT) {
            if (PRINT) {
                // Each message is written on its own new thread, so lines in the file may not
                // follow call order.
                Thread { saveLog(strLogtemp) }.start()
            }
        }
    }
}

/**
 * Appends one line per call, and any write error is printed and dropped.
 */
private fun saveLog(strLog: String) {

    var output: FileWriter? = null
    try {
        // A null file means there is nowhere to write, so the message is skipped.
        val logFile = getPathLogFile("") ?: return
        output = FileWriter(logFile, true)
        output.appendLine(strLog)

    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            // Closing is guarded separately so a close error cannot mask the write outcome.
            if (output != null) output.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * This method prints the debug level log
 * @param tag - TAG name of the log
 * @param message - log text to be printed
 */

fun d(tag: String, message: String) {
    if (PRINT  && BuildConfig.DEBUG) {
        Log.d(tag, message)
        if (PRINT) {
            if (PRINT ) {
                Thread { saveLog(message) }.start()
            }
        }
    }
}

/**
 * This method prints error level log
 * @param tag - TAG name of the log
 * @param message - log text to be printed
 */
fun e(tag: String, message: String) {
    if (PRINT  && BuildConfig.DEBUG) {
        Log.e(tag, message)
        if (PRINT ) {
            if (PRINT ) {
                Thread { saveLog(message) }.start()
            }
        }
    }
}

/**
 * This method prints the warning level log
 * @param tag - TAG name of the log
 * @param message - log text to be printed
 */
fun w(tag: String, message: String) {
    if (PRINT  &&  BuildConfig.DEBUG) {
        Log.w(tag, message)
        if (PRINT ) {
            if (PRINT ) {
                Thread { saveLog(message) }.start()
            }
        }
    }
}

/**
 * This method prints the  Information level log (short-name)
 * @param tag - TAG name of the log
 * @param message - log text to be printed
 */
fun i(tag: String, message: String) {
    if (PRINT  && BuildConfig.DEBUG) {
        Log.i(tag, message)
        if (PRINT ) {
            if (PRINT ) {
                Thread { saveLog(message) }.start()
            }
        }
    }
}

/**
 * This method returns the log file which stores the logs
 * @param filePrefix - name of the file to be created
 *
 * @return the log file of analysing purpose
 */
fun getPathLogFile(filePrefix: String): File? {
    try {
        // An empty prefix selects log.txt. Any other prefix is used as the whole file name.
        val file = File(appDirectory,
                "/" + (if ("" == filePrefix) "log.txt" else filePrefix))
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    } catch (e: Exception) {
        // Any creation failure yields null, which saveLog treats as a skip.
        return null
    }
}
