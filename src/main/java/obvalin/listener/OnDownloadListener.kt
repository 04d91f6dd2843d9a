package obvalin.listener

import java.io.File

/**
 * Callbacks for the progress of a file download
 */
interface OnDownloadListener {
    fun onDownloadStartListener()
    /**
     * Receives the output file. Failures arrive through onDownloadFailed instead.
     */
    fun onDownloadComplete(outputfile: File)
    fun onDownloadFailed()
}
