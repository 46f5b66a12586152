/*
 * Drives a sync of the current project's leads that only runs while signed in: a timestamp check,
 * then a zip package download unpacked into the project's content directory, then one request per
 * pending drop-zone file carrying that file and its checksum. advance moves the private SyncState
 * one step and either issues that step's request or skips the step, and enterState queues the
 * downloads and file requests on model.pendingRequests. Answers arrive through answeredRequests
 * and go through onItemAdded into handleCompleted, which calls advance again, so each step waits
 * for the answer to the one before. A run starts only from None, on a login or onResume. Listeners
 * are registered in onStart and removed in onStop.
 */
package app.controller

import android.content.Context
import android.net.Uri
import app.database.DatabaseHelper
import app.database.StoreRegistry
import app.files.FileChecksum
import app.project.DropZoneProperty
import com.alsator.template.valueObjects.RequestBase
import com.alsator.template.valueObjects.RequestLeadsPackage
import com.alsator.template.valueObjects.RequestResource
import forms.ObservableList
import forms.ObservableModel
import support.AppDirectories
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class LeadsSyncController(
    model: StoreRegistry,
    database: DatabaseHelper,
    context: Context,
    dataSource: DataSource
) : BaseController(model, database, context, dataSource), ObservableList.ListListener {

    /**
     * The current step of the run. None means idle, and it is the only value from which a login or
     * onResume starts a new run.
     */
    private var state: SyncState = SyncState.None;

    /**
     * Sets the state and sends the request that state needs; Completed and Error fall straight
     * back to None so a later login or onResume can begin again.
     */
    private fun enterState(state: SyncState, context: Any? = null) {

        this.state = state

        when (this.state) {
            SyncState.None -> Unit
            SyncState.ContentCheck -> Unit
            SyncState.ContentDownload -> {

                val rlp = RequestLeadsPackage()
                rlp.file = File(AppDirectories.cacheDir, packageFileName())
                rlp.isFileRequest = true
                // The timestamp from the content check arrives as context and is kept on the
                // request, so handleCompleted records it only after the package unpacks. A context
                // that is not a Double gives null.
                rlp.setParameter("timestamp", context as? Double)
                model.pendingRequests.add(rlp)
            }
            SyncState.Files -> {

                // One RequestResource per pending file. handleCompleted removes each answered
                // property from this same list and advances once the list is empty.
                for (e in model.projectStore.files as List<DropZoneProperty>) {
                    val resource = RequestResource()
                    resource.property = e
                    resource.file = File(e.value)
                    // The hash is taken from the file's contents when it is queued. resource.file
                    // was set on the line above, so the !! holds here.
                    resource.setHashWithExtension(FileChecksum.calculate(resource.file!!))

                    model.pendingRequests.add(resource)
                }
            }
            SyncState.Completed -> this.state = SyncState.None
            SyncState.Error -> this.state = SyncState.None
        }
    }

    /**
     * Moves one step forward, then does the new step's work, or recurses to skip the step when
     * there is nothing to do. Without authentication the run ends at once through Completed, which
     * lands on None. context carries the check's timestamp into the ContentDownload step only.
     */
    private fun advance(context: Any? = null) {

        if (!model.authState.isAuthenticated()) {
            enterState(SyncState.Completed)
            return;
        }

        when (this.state) {
            SyncState.None -> this.state = SyncState.ContentCheck;
            SyncState.ContentCheck -> this.state = SyncState.ContentDownload;
            SyncState.ContentDownload -> this.state = SyncState.Files;
            SyncState.Files -> this.state = SyncState.Completed;
            SyncState.Completed -> Unit;
            SyncState.Error -> Unit;
        }

        when (this.state) {
            SyncState.None -> enterState(this.state, context)
            // The check is a RequestLeadsPackage without the file flag. Its answer comes back
            // through handleCompleted as a timestamp.
            SyncState.ContentCheck -> {
                val rlp = RequestLeadsPackage()
                model.pendingRequests.add(rlp)
            }
            SyncState.ContentDownload -> {
                // Downloads only when the server timestamp differs from the stored one. With
                // stored 5.0 and a check of 5.0, the run skips straight to Files; with a check of
                // 6.0, or nothing stored, a download tagged 6.0 is queued.
                val timestamp = context as? Double
                if (model.projectStore.timestamp == null || model.projectStore.timestamp != timestamp) {
                    enterState(this.state, context)
                } else {
                    advance();
                }
            }
            SyncState.Files -> {
                // With no pending files this step is skipped and the run goes to Completed and
                // then None.
                if (!model.projectStore.files.isEmpty()) {
                    enterState(this.state, context)
                } else {
                    advance()
                }
            }
            SyncState.Completed -> enterState(this.state, context)
            SyncState.Error -> enterState(this.state, context)
        }
    }

    /**
     * Chunk size in bytes for copying each zip entry to disk.
     */
    private val ZIP_BUFFER: Int = 1024

    // The current project's leads package is downloaded into the cache under this name.
    private fun packageFileName(): String = "leads_" + model.projectStore.projectId + ".zip"

    /**
     * Unpacks zipFile into targetDir, creating folders as needed and overwriting existing files.
     * Any IOException returns false with whatever was already written left in place, so the caller
     * deletes the data and template files itself.
     */
    private fun extractZip(zipFile: File, targetDir: File): Boolean {
        val buffer = ByteArray(ZIP_BUFFER)
        var zipInputStream: ZipInputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            val inputStream = context.contentResolver.openInputStream(Uri.fromFile(zipFile))
            val bufferedInputStream = BufferedInputStream(inputStream)
            zipInputStream = ZipInputStream(bufferedInputStream)

            var zipEntry: ZipEntry?
            while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
                val fileName = zipEntry!!.name
                val newFile = File(targetDir, fileName)

                // Vérification de sécurité pour éviter les path traversal
                if (!newFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) continue

                if (zipEntry!!.isDirectory) {
                    newFile.mkdirs()
                } else {
                    newFile.parentFile?.takeIf { !it.exists() }?.mkdirs()
                    outputStream = FileOutputStream(newFile)

                    var len: Int
                    // Copies the current entry in ZIP_BUFFER-sized chunks until read returns -1 at
                    // the end of that entry.
                    while (zipInputStream.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }

                    outputStream.close()
                    zipInputStream.closeEntry()
                }
            }

            zipInputStream.close()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            // Closes whatever an exception left open. Closing a stream that is already closed has
            // no effect.
            outputStream?.close()
            zipInputStream?.close()
        }
    }

    override fun onStart() {

        super.onStart();

        // authState starts a run on login, and answeredRequests delivers answers to
        // handleCompleted.
        this.model.authState.addListener(this);
        this.model.answeredRequests.addListener(this);
    }


    /**
     * Takes each answered request out of the list so it is handled once, then moves the run on or
     * ends it through Error.
     */
    fun handleCompleted(collection: ObservableList, element: RequestBase) {

        if (element is RequestLeadsPackage) {

            collection.remove(element)

            // A request without the file flag is the content check; a missing response or
            // timestamp ends the run through Error, so a later login or onResume checks again.
            if (element.isFileRequest == null || element.isFileRequest == false) {


                val response = element.response as? RequestLeadsPackage.ResponseLeadsPackage ?: return enterState(SyncState.Error)
                val number = response.timestamp ?: return enterState(SyncState.Error)
                advance(number.toDouble());
                return;
            }

            if (element.response.status != 0) {
                this.enterState(SyncState.Error);
                return;
            }

            // The old data and template files are deleted before unpacking so a stale copy cannot
            // remain beside the new package.
            this.model.projectStore.filePathData.delete();

            this.model.projectStore.filePathTemplate.delete();

            // A package that does not unpack is removed and not recorded, so the next check
            // downloads it again.
            if (!extractZip(element.file!!, this.model.projectStore.directoryContent)) {
                this.model.projectStore.filePathData.delete();
                this.model.projectStore.filePathTemplate.delete();
                this.enterState(SyncState.Error);
                return;
            }


            // Storing the timestamp only after a successful unpack is what lets the next check
            // skip the download.
            model.projectStore.timestamp = element.getParameter("timestamp");

            advance();

        } else if (element is RequestResource) {

            collection.remove(element)

            val property = element.property

            // Answers for properties no longer in the list, such as duplicates, are ignored, so
            // the final advance fires only once.
            if (!model.projectStore.files.contains(property)) return

            model.projectStore.files.remove(property)

            if (model.projectStore.files.isEmpty()) {
                advance();
            }
        }
    }

    fun handleRequest(collection: ObservableList, element: RequestBase) {
    }

    override fun onPropertyChanged(observable: ObservableModel, propertyName: String, oldValue: Any?, newValue: Any?) {
        super.onPropertyChanged(observable, propertyName, oldValue, newValue)

        if (observable === model.authState) {
            if (propertyName == "isAuthenticated") {
                // Only a change to signed-in while idle starts a run. A sign-in during a run does
                // not restart it.
                if (model.authState.isAuthenticated() && this.state == SyncState.None) {
                    advance();
                }
            }
        }
    }

    override fun onItemRemoved(collection: ObservableList, element: Any?) {
        handleRequest(collection, element as RequestBase)
    }

    /**
     * Every item added to answeredRequests is cast to RequestBase and routed to handleCompleted.
     */
    override fun onItemAdded(collection: ObservableList, element: Any?) {

        handleCompleted(collection, element as RequestBase)
    }

    override fun onResume() {
        super.onResume();
        if (this.state == SyncState.None) {
            advance();
        }
    }

    override fun onStop() {

        // Listeners are removed before the base stop, so answers and logins are no longer handled
        // once the controller stops.
        this.model.authState.removeListener(this);
        this.model.answeredRequests.removeListener(this);

        super.onStop();
    }


    /**
     * Steps in the order advance walks them. Completed and Error reset to None inside enterState.
     */
    private enum class SyncState {

        None,
        ContentCheck,
        ContentDownload,
        Files,
        Completed,
        Error;
    }
}
