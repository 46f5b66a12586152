/*
 * Sends the queued requests in the store's pending list to one backend endpoint over HTTP POST and
 * moves each answered request to the answered list. Adding to the pending list starts a 250 ms
 * debounce, and sendPending then takes the next batch: consecutive plain requests go as one
 * RequestList, and a file request goes alone. The batch is stamped with device, user and project
 * data, serialized, and posted on the IO dispatcher. The reply is paired back to its requests on
 * the main thread. The sending flag keeps one batch in flight, and each reply triggers the next
 * send.
 */
package com.alsator.template.handlers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.controller.BaseController
import app.controller.DataSource
import app.database.DatabaseHelper
import app.database.StoreRegistry
import com.alsator.template.R
import com.alsator.template.valueObjects.RequestBase
import com.alsator.template.valueObjects.RequestBaseFile
import com.alsator.template.valueObjects.RequestLeads
import com.alsator.template.valueObjects.RequestLeadsPackage
import com.alsator.template.valueObjects.RequestLogin
import com.alsator.template.valueObjects.RequestProjects
import forms.ObservableList
import forms.ObservableList.ListListener
import ftcore.FTResponse
import com.github.kevinsawicki.http.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import serialization.ObjectFactory
import serialization.SerializableObject
import serialization.Serializer
import support.AppDirectories
import support.StringResolver
import java.io.File
import java.net.URLEncoder

/**
 * Listens to the pending list between onStart and onStop, and acts as the serializer's factory for
 * response types.
 */
class InterfaceHandler(
    model: StoreRegistry,
    database: DatabaseHelper,
    context: Context,
    dataSource: DataSource
) : BaseController(model, database, context, dataSource), ListListener, ObjectFactory {

    /**
     * True from the moment a batch is posted until forwardResponse handles its reply; while it is
     * set, sendPending returns at once.
     */
    private var sending: Boolean = false
    /**
     * Holds the one delayed sendPending call so that a later add or an actual send can cancel it.
     */
    private var pendingHandler: Handler? = null
    private val parser: Serializer = Serializer()
    private val identifierKey = "IdentifierDevice"
    /**
     * Reused from SharedPreferences across launches; a new identifier is made and stored only when
     * none is saved yet.
     */
    private var deviceId: String
    // The backend's address; the system property backend.url points the app at another one,
    // such as the stand-in on this machine.
    private val interfaceUrl: String = System.getProperty("backend.url") ?: "https://backend.example/Interface"

    init {
        val preferences = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        deviceId = preferences.getString(identifierKey, null) ?: run {
            val generated = createIdentifier()
            preferences.edit().putString(identifierKey, generated).apply()
            generated
        }
        // Deserialization then asks createResponse for the object that matches each type name in a
        // reply.
        parser.setFactory(this)
    }

    override fun onStart() {
        super.onStart()

        model.pendingRequests.addListener(this)

        // Picks up requests that were queued while the listener was not registered.
        sendPending()
    }

    override fun onStop() {
        model.pendingRequests.removeListener(this)

        super.onStop()
    }

    fun onElementAdded(collection: ObservableList, element: RequestBase) {
        // Debounce: wait briefly so several queued requests can go out together
        pendingHandler?.removeCallbacksAndMessages(null)
        val handler = Handler(Looper.getMainLooper()).also { pendingHandler = it }
        handler.postDelayed({ sendPending() }, 250)
    }

    fun onElementRemoved(collection: ObservableList, element: RequestBase) {
    }

    /**
     * Posts the request and writes the response body to the request's file. The reply status is 0
     * when the temporary file was received, and NotReachableOrError when the response was not OK
     * or the transfer failed.
     */
    private fun downloadFile(file: RequestBaseFile, request: String) {
        GlobalScope.launch (Dispatchers.IO) {
            val target = file.file!!
            // Download into a temporary file first so a failed transfer leaves the target untouched
            val tempFile = File(target.path + ".download")
            target.parentFile?.mkdirs()
            // A leftover of an earlier attempt is not taken for this one.
            tempFile.delete()
            try {
                val response = HttpRequest
                    .post(interfaceUrl)
                    .send("Request=" + URLEncoder.encode(request, "UTF-8"))
                if (response.ok()) {
                    response.receive(tempFile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A transfer that broke off leaves a partial file, which is no download.
                tempFile.delete()
            }
            val parsed: FTResponse = FTResponse()
            // A non-OK response never creates the temporary file, so it ends up in the error
            // branch just like an exception does.
            if (tempFile.exists()) {
                if (target.exists()) {
                    target.delete()
                }
                tempFile.renameTo(target)
                parsed.setStatus(0)
            } else {
                parsed.setStatus(RequestBase.SyncState.NotReachableOrError.value)
            }
            launch (Dispatchers.Main) {
                forwardResponse(file, parsed)
            }
        }
    }

    /**
     * Any non-200 code, exception or body that does not deserialize to an FTResponse becomes an
     * FTResponse with the NotReachableOrError status, so forwardResponse always gets a reply.
     */
    private fun sendRequest(base: RequestBase, request: String) {
        GlobalScope.launch (Dispatchers.IO) {
            var responseText: String? = null
            try {
                val response = HttpRequest
                    .post(interfaceUrl)
                    .send("Request=" + URLEncoder.encode(request, "UTF-8"))
                if (response.code() == 200) {
                    responseText = response.body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var parsed: FTResponse? = null
            if (responseText != null) {
                if (AppDirectories.INSTANCE.buildType == AppDirectories.BuildType.Debug) {
                    Log.d("Response", responseText)
                }
                parsed = parser.deserialize(responseText) as? FTResponse
            }
            if (parsed == null) {
                parsed = FTResponse()
                parsed!!.setStatus(RequestBase.SyncState.NotReachableOrError.value)
            }
            launch (Dispatchers.Main) {
                forwardResponse(base, parsed!!)
            }
        }
    }

    /**
     * Sends a multipart form that holds the serialized request in the "Request" part and the
     * request's preview file in the "File" part. Failures are handled the same way as in
     * sendRequest.
     */
    private fun uploadFile(file: RequestBaseFile, request: String) {
        GlobalScope.launch (Dispatchers.IO) {
            var responseText: String? = null
            try {
                val response = HttpRequest
                    .post(interfaceUrl)
                response.part("Request", request)
                val image = file.previewFile!!
                response.part("File", image.name, image)
                if (response.ok()) {
                    responseText = response.body()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var parsed: FTResponse? = null
            if (responseText != null) {
                if (AppDirectories.INSTANCE.buildType == AppDirectories.BuildType.Debug) {
                    Log.d("Response", responseText)
                }
                parsed = parser.deserialize(responseText) as? FTResponse
            }
            if (parsed == null) {
                parsed = FTResponse()
                parsed!!.setStatus(RequestBase.SyncState.NotReachableOrError.value)
            }
            launch (Dispatchers.Main) {
                forwardResponse(file, parsed!!)
            }
        }
    }

    private fun forwardResponse(base: RequestBase, parsed: FTResponse) {
        // A batched request gets a batched response; pair them up by index
        val requests = if (base is RequestList) base.requests!!.map { it as RequestBase } else listOf(base)
        for (i in requests.indices) {
            val request = requests[i]
            // If a batch gets back a single non-list reply, such as the error response, every
            // request in the batch receives that same object. Otherwise request i receives
            // responses[i], which assumes the server keeps the order and count.
            val response = if (parsed is ResponseList) parsed.responses!![i] as FTResponse else parsed
            request.setResponse(response)
            // A request that has left the pending requests in the meantime still gets its response
            // but is not moved to the answered requests.
            if (model.pendingRequests.contains(request)) {
                model.pendingRequests.remove(request)
                model.answeredRequests.add(request)
            }
        }
        // Clearing the flag before sendPending lets the next batch go out right away.
        sending = false
        sendPending()
    }

    private fun sendPending() {
        if (sending) {
            return
        }
        if (model.pendingRequests.size == 0) {
            return
        }
        pendingHandler?.removeCallbacksAndMessages(null)
        pendingHandler = null
        sending = true
        // File requests are always sent on their own; other requests are batched
        val batch: MutableList<RequestBase> = mutableListOf()
        val iterator = model.pendingRequests.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next() as RequestBase
            val isFile = entry is RequestBaseFile
            if (isFile && batch.size > 0) {
                break
            }
            batch.add(entry)
            if (isFile) {
                break
            }
        }
        // A single request is sent as itself and is not wrapped, so its reply is matched directly.
        val request = if (batch.size == 1) batch[0] else RequestList(batch)

        request.setAppId(1)
        request.setApplicationBuild(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        request.setDeviceType(RequestBase.AppKind.AndroidLead.value)
        request.setDeviceIdentifier(deviceId)
        request.setLanguageCode(StringResolver.INSTANCE.resolveString(context, R.string.language_identifier))
        // Values already set on a request are kept, and only missing ones fall back to the stores.
        request.setUserId(request.getUserId() ?: model.authState.userId)
        request.setProjectId(request.getProjectId() ?: model.projectStore.projectId)
        // The store's reset identifier is used only for the store's current project. Example: the
        // store has project 7; a request for project 7 gets the store's reset identifier, and a
        // request for project 5 gets null.
        request.setProjectResetIdentifier(request.getProjectResetIdentifier() ?:
            if (model.projectStore.projectId == request.getProjectId()) model.projectStore.resetIdentifier else null)

        val requestData = parser.serialize(request)
        if (AppDirectories.INSTANCE.buildType == AppDirectories.BuildType.Debug) {
            Log.d("Request", requestData)
        }
        // Only a lone request can be a RequestBaseFile here, because batches are never built
        // around file requests. A file target means download, and otherwise a preview file means
        // upload. A file request with neither goes through sendRequest.
        if (request is RequestBaseFile) {
            if (request.file != null) {
                downloadFile(request, requestData!!)
                return
            }
            if (request.previewFile != null) {
                uploadFile(request, requestData!!)
                return
            }
        }
        sendRequest(request, requestData!!)
    }

    /**
     * Null and unknown type names fall back to a plain FTResponse, so deserialization always has
     * an object to fill.
     */
    override fun createResponse(typeName: String?): SerializableObject {
        when(typeName) {
            "FTResponse" -> return FTResponse()
            "ResponseList" -> return ResponseList()
            "ResponseLead" -> return RequestLeads.ResponseLead()
            "ResponseLeads" -> return RequestLeads.ResponseLeads()
            "ResponseProject" -> return RequestProjects.ResponseProject()
            "ResponseProjects" -> return RequestProjects.ResponseProjects()
            "ResponseLeadsPackage" -> return RequestLeadsPackage.ResponseLeadsPackage()
            "ResponseLogin" -> return RequestLogin.ResponseLogin()
            else -> return FTResponse()
        }
    }

    /**
     * Adapts the untyped list callbacks; the cast throws if anything other than a RequestBase is
     * added to the pending list.
     */
    override fun onItemRemoved(collection: ObservableList, element: Any?) {
        onElementRemoved(collection, element as RequestBase)
    }

    override fun onItemAdded(collection: ObservableList, element: Any?) {
        onElementAdded(collection, element as RequestBase)
    }

    /**
     * Reads the "Responses" value as the batched replies; it is null when that value is missing or
     * is not a list.
     */
    class ResponseList : FTResponse() {
        val responses: List<*>?
            get() = getValue("Responses") as? List<*>
    }

    /**
     * Wraps several requests under the "Requests" value so that they serialize as one request.
     */
    class RequestList(requests: List<RequestBase>) : RequestBase() {
        var requests: List<*>?
            get() = getValue("Requests") as? List<*>
            set(value) = setValue("Requests", value)

        init {
            this.requests = requests
        }
    }
}
