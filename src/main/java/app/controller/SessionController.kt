/*
 * Keeps the signed-in user and selected project in the StoreRegistry in step with the single
 * stored "Users" row, and chooses which one form sits on the screen stack. User actions (login
 * submit, log-out, picking a project, opening the project list) queue RequestLogin, RequestProject
 * or RequestProjects objects in pendingRequests. Items added to answeredRequests are routed to
 * handleResponse, which writes results into the "Users" table and then always calls
 * restoreUserState before updateScreenStack, so the stack is rebuilt from freshly reloaded state.
 * The constructor loads state first, onStart registers the listener and onDestroy removes it.
 */
package app.controller

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import app.R
import binding.DataBinder
import com.alsator.template.valueObjects.RequestBase
import com.alsator.template.valueObjects.RequestLogin
import com.alsator.template.valueObjects.RequestProject
import com.alsator.template.valueObjects.RequestProjects
import app.database.DatabaseHelper
import app.database.StoreRegistry
import forms.EmptyContainer
import forms.FileField
import forms.FormItem
import forms.LabeledField
import forms.ObservableList
import forms.PairField
import ftcore.FTResponse
import java.io.File
import theme.Theme
import support.AppDirectories
import support.StringResolver
import support.StringUtils

/**
 * Keeps the user screen stack in line with the stored user and project state, and listens to the
 * answered requests.
 */
class SessionController :
    BaseController,
    ObservableList.ListListener {

    /**
     * Loading the stored state here means the model is filled before onStart first calls
     * updateScreenStack.
     */
    constructor(
        model: StoreRegistry,
        database: DatabaseHelper,
        context: Context,
        dataSource: DataSource
    ) :
        super(model, database, context, dataSource) {

        restoreUserState()
    }

    // private methods
    //------------------

    private fun updateScreenStack() {
        val authenticated: Boolean = (model.authState.userId != null)
        val isFirstStack: Boolean = (model.screenStack.size < 1)
        val isLoginTop: Boolean = (model.screenStack.peek() is LabeledField)
        val isSettingsTop: Boolean = (model.screenStack.peek() is EmptyContainer)
        val hasProject = (model.projectStore.projectId != null)

        // Decides the single form to show. Not signed in gives a LabeledField, unless one is
        // already on top. Signed in without a project gives a titled EmptyContainer, unless one is
        // already on top. With a project, a PairField is shown only when the stack is empty or
        // still shows the login or project list. Any other case gives null and leaves the stack
        // alone. For example, right after login with no project, the top is a LabeledField, so an
        // EmptyContainer replaces it.
        val containerToPush: FormItem? = if (!authenticated) {
            if (!isLoginTop) LabeledField() else null
        }
        else if (!hasProject) {
            if (!isSettingsTop) {
                EmptyContainer().withTitle(
                    StringResolver.INSTANCE.resolveString(context, app.R.string.action_manage_projects)
                )
            }
            else {
                null
            }
        }
        else if (isFirstStack || isLoginTop || isSettingsTop) {
            PairField()
        }
        else {
            null
        }

        // The whole stack is emptied before the push, so after any change it holds exactly one
        // form, wrapped by attachCommands.
        if (containerToPush != null) {
            while (model.screenStack.size > 0) {
                model.screenStack.pop()
            }
            model.screenStack.push(dataSource.attachCommands(containerToPush))
        }
    }

    // The stored colour as Color.parseColor reads it ("#RRGGBB"), or null when none is stored or it
    // does not parse.
    private fun parseColor(value: String?): Int? =
        value?.let { try { Color.parseColor(it) } catch (e: IllegalArgumentException) { null } }

    private fun restoreUserState() {
        // Fields are cleared first, so a missing row or a missing column leaves them null rather
        // than stale.
        model.authState.userId = null
        model.projectStore.projectId = null
        model.projectStore.title = null
        model.projectStore.resetIdentifier = null

        val row = database.getRow("Users")
        if (row != null) {
            val color = parseColor(row.get("color") as? String)
            // An absent or unparsable colour falls back to the theme default.
            Theme.setColor(color ?: Theme.getDefaultColor())

            // The as? casts turn a value of another type into null, which then reads as signed out
            // or no project.
            model.authState.userId = row.get("id") as? Int
            model.projectStore.projectId = row.get("projectId") as? Int
            model.projectStore.title = row.get("projectName") as? String
            model.projectStore.resetIdentifier = row.get("projectResetIdentifier") as? String
        }

        // Here authenticated needs both a user and a project, while updateScreenStack treats a
        // userId alone as signed in.
        val updatedAuthenticated: Boolean =
            (model.authState.userId != null && model.projectStore.projectId != null)

        if (updatedAuthenticated) {
            // Paths are projectsDir/<projectId>/data.xml and system.xml; projectId 42 gives
            // projectsDir/42/data.xml. When not authenticated these three fields keep their
            // earlier values.
            model.projectStore.directoryContent = File(
                AppDirectories.projectsDir,
                model.projectStore.projectId.toString()
            )
            model.projectStore.filePathData = File(
                model.projectStore.directoryContent,
                "data.xml"
            )
            model.projectStore.filePathTemplate = File(
                model.projectStore.directoryContent,
                "system.xml"
            )
        }

        // isAuthenticated is written only when the value actually differs.
        if (updatedAuthenticated != model.authState.isAuthenticated) {
            model.authState.isAuthenticated = updatedAuthenticated
        }
    }

    /**
     * Passing true wipes the whole database, as on a Reset response. Passing false clears only the
     * "Users" row, as on LoginChanged or log-out. The reload then finds no row, so the stack falls
     * back to the login form.
     */
    private fun resetSession(resetDatabase: Boolean) {

        // Every pending request gets a NotReachableOrError response and moves to the answered
        // requests instead of being dropped.
        while (model.pendingRequests.size > 0) {

            val oldRequest = model.pendingRequests.first() as RequestBase
            model.pendingRequests.remove(oldRequest)

            val responseDefault = FTResponse()
            oldRequest.setResponse(responseDefault)
            responseDefault.setStatus(RequestBase.SyncState.NotReachableOrError.value)
            // Each pending request ends up answered with status NotReachableOrError rather than
            // being lost.
            model.answeredRequests.add(oldRequest)
        }

        if (resetDatabase) {
            database.resetDatabase()
        }
        else {
            database.clearTable("Users")
        }

        restoreUserState()
        updateScreenStack()
    }

    private fun ensureProjectRequest() {

        // Without a selected project there is nothing to refresh.
        if (model.projectStore.projectId == null) {
            return
        }

        val alreadyQueued: Boolean =
            model.pendingRequests.any{ it is RequestProject }

        // This keeps at most one RequestProject pending, since onResume calls this on every
        // resume.
        if (!alreadyQueued) {
            model.pendingRequests.add(RequestProject())
        }
    }

    // handle life cycle
    //--------------------


    override fun onStart() {
        super.onStart()
        updateScreenStack()
        // The listener is registered only after the stack is built, so answers arriving from here
        // on see a current stack.
        model.answeredRequests.addListener(this)
    }

    override fun onResume() {
        super.onResume()
        ensureProjectRequest()
    }

    override fun onDestroy() {
        // Unregistering before the base teardown stops answers from reaching a destroyed
        // controller.
        model.answeredRequests.removeListener(this)
        super.onDestroy()
    }

    // interact with dialog
    //-----------------------

    private fun onLoginDialogCancel(controller: SessionController, which: DialogInterface, id: Int) {
        // Runs from the log-out confirmation. Only the "Users" row is cleared; the rest of the
        // database stays.
        controller.resetSession(resetDatabase = false)
    }

    // dispatch and handle requests, responses, and events
    //-----------------------------------------------------

    fun handleRequest(collection: ObservableList, element: RequestBase) {

    }

    fun handleResponse(collection: ObservableList, element: RequestBase) {

        // Status is checked before the type-specific handling, and that handling still runs after
        // a reset.
        when (element.getResponse().getStatus()) {
            RequestBase.SyncState.Reset.value -> {
                resetSession(resetDatabase = true)
            }
            RequestBase.SyncState.LoginChanged.value -> {
                resetSession(resetDatabase = false)
            }
            else -> { }
        }

        when (element) {

            is RequestLogin -> {
                // The answer is consumed, so it is handled only once.
                collection.remove(element)
                val container = element.getContainer() as LabeledField
                // If the login form that sent this request is no longer on top, for example after
                // a reset replaced the stack, the answer is ignored.
                if (container != model.screenStack.peek()) {
                    return
                }
                container.loading = false

                val payload: RequestLogin.ResponseLogin? =
                    element.getResponse() as? RequestLogin.ResponseLogin

                if (payload != null && payload.userId != null) {
                    // The new row holds only the id, so the project stays null after reloading and
                    // the project list is shown next.
                    database.clearTable("Users")
                    database.upsert(
                        "Users",
                        DatabaseHelper.QueryOptions().putValue("id", payload.userId)
                    )
                    restoreUserState()
                    updateScreenStack()
                }

                // The sign-in still failed. The server message is shown, or a generic error when
                // it is null.
                if (model.authState.userId == null) {
                    val errorMessage = element.getResponse().getMessage() ?:
                            StringResolver.INSTANCE.resolveString(context, R.string.error_unknown_error)
                    AlertDialog.Builder(context)
                        .setTitle(R.string.action_sign_in_short)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.yes, null)
                        .show()
                }
            }

            is RequestProjects -> {
                collection.remove(element)
                // Project lists are applied only while the project list form is on top.
                val container = model.screenStack.peek() as? EmptyContainer ?: return
                container.loading = false

                val payload: RequestProjects.ResponseProjects =
                    element.getResponse() as? RequestProjects.ResponseProjects ?: return
                // Entries of other types are dropped. A null projects list returns early with
                // loading already off and the old entries kept.
                val containers: List<FormItem> = payload.projects?.mapNotNull {
                    when (it) {
                        is RequestProjects.ResponseProject -> {
                            FileField().also { project ->
                                project.projectId = it.id
                                project.title = it.name
                                project.resetIdentifier = it.resetIdentifier
                            }
                        }
                        else -> null
                    }
                } ?: return

                container.containers = containers
            }

            is RequestProject -> {
                collection.remove(element)
                // Any form on top stops its loading indicator, whatever the payload turns out to
                // be.
                val container = model.screenStack.peek() as? FormItem
                container?.loading = false
                val payload: RequestProjects.ResponseProject =
                    element.getResponse() as? RequestProjects.ResponseProject ?: return

                // The project columns are merged into the existing row, so the user id is kept.
                // With no row stored, nothing is written, but the state is still reloaded.
                val lastContent = database.getRow("Users")
                if (lastContent != null) {
                    database.clearTable("Users")
                    database.upsert(
                        "Users",
                        DatabaseHelper.QueryOptions()
                            .putValues(lastContent)
                            .putValue("projectId", payload.id)
                            .putValue("projectName", payload.name)
                            .putValue("projectResetIdentifier", payload.resetIdentifier)
                    )
                }

                restoreUserState()
                updateScreenStack()
            }

            else -> { }
        }
    }

    override fun onItemRemoved(t: ObservableList, item: Any?) {
        // Removals go to handleRequest, which does nothing; additions to answeredRequests are
        // treated as responses.
        handleRequest(t, item as RequestBase)
    }

    override fun onItemAdded(t: ObservableList, item: Any?) {
        handleResponse(t, item as RequestBase)
    }

    // dispatch events from the view hierarchy
    //------------------------------------------

    override fun onContainerAdded(container: FormItem, flag: Boolean) {
        super.onContainerAdded(container, flag)

        // The tooltip binder is made only when flag is false, and every LabeledField also gets a
        // submit binder; onContainerRemoved releases them under the same conditions.
        if (!flag) {
            container.tooltip = DataBinder(this, container)
        }

        if (container is LabeledField) {
            container.submit = DataBinder(this, container)
        }
    }

    override fun onValueChanged(container: FormItem, flag: Boolean) {
        super.onValueChanged(container, flag)

        if (container is EmptyContainer) {
            // Showing the project list starts a fetch unless one is already pending. The list is
            // emptied and marked loading until the RequestProjects answer arrives.
            val hasListRequest: Boolean = model.pendingRequests.any{ it is RequestProjects}

            if (!hasListRequest) {
                container.containers = emptyList<FormItem>()
                container.loading = true
                model.pendingRequests.add(RequestProjects())
            }
        }
    }

    /**
     * When check is true, only availability is reported; actions run only when check is false.
     * Commands without a FormItem context go straight to the base class.
     */
    override fun handleCommand(command: DataBinder, argument: Any?, check: Boolean): Boolean {

        val container = command.context as? FormItem ?: return super.handleCommand(command, argument, check)
        // The tooltip binder acts as the sign-out command for the project list and the project
        // form.
        val isSupplementary = command == container.tooltip

        if (isSupplementary) {

            if (container is LabeledField) {
                return false
            }

            if (container !is EmptyContainer && container !is PairField) {
                return false
            }

            if (!check) {

                // On the project list the session resets at once; on the project form a
                // confirmation dialog comes first. Either way control falls through to the base
                // handler.
                if (model.screenStack.peek() is EmptyContainer) {
                    resetSession(resetDatabase = false)
                }

                else {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_log_out_title)
                        .setMessage(R.string.dialog_log_out_description)
                        .setPositiveButton(R.string.action_log_out) { dialog, id ->
                            onLoginDialogCancel(this, dialog, id)
                        }
                        .setNegativeButton(R.string.no, null)
                        .show()
                }
            }
        }

        val fromSubmit = container is LabeledField && command == container.submit

        if (fromSubmit) {

            val loginField: LabeledField = container as LabeledField
            // Submission needs no request in flight and neither field blank. An empty password
            // returns false, so the command is reported unavailable.
            val validSubmission: Boolean =
                !loginField.loading
                        && !StringUtils.INSTANCE.anyBlank(loginField.id, loginField.password)

            if (!validSubmission) {
                return false
            }

            if (!check) {
                // Setting loading makes later checks fail until the answer clears it, which blocks
                // double submission.
                loginField.loading = true
                RequestLogin().also {
                    it.setIdentifier(loginField.id)
                    it.setPassword(loginField.password)
                    // The form is stored so handleResponse can tell whether it is still on top.
                    it.setContainer(loginField)
                }.also {
                    model.pendingRequests.add(it)
                }
            }
        }

        return super.handleCommand(command, argument, check)
    }

    override fun onContainerRemoved(container: FormItem, flag: Boolean) {
        super.onContainerRemoved(container, flag)

        // The tooltip binder is released only when flag is false.
        if (!flag) {
            // This mirrors onContainerAdded, releasing only the binders that were created there.
            container.tooltip?.release()
        }

        if (container is LabeledField) {
            container.submit?.release()
        }
    }

    override fun shouldHandle(container: FormItem, argument: Any?, check: Boolean): Boolean {

        if (container is FileField) {

            // The request is queued only on the pass that is not a check. Both passes return
            // true, so the base action never runs for a project entry.
            if (!check) {

                val inputContainer: FormItem? = model.screenStack.peek() as? FormItem

                if (inputContainer != null) {
                    // The form on top shows loading until handleResponse clears it when the
                    // RequestProject answer arrives.
                    inputContainer.loading = true
                }

                val request = RequestProject().also {
                    // The chosen entry's id and reset identifier travel with the request; the
                    // answer then stores them in the "Users" row.
                    it.projectId = container.projectId
                    it.projectResetIdentifier = container.resetIdentifier
                }

                model.pendingRequests.add(request)
            }

            return true
        }

        return super.shouldHandle(container, argument, check)
    }
}
