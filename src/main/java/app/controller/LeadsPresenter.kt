/*
 * Runs a leads feature made of a searchable list of saved leads, a form for one lead, a code
 * lookup and a mail export, all driven by which container is on top of model.screenStack. User
 * commands come in through handleCommand, which checks availability when check is true and acts
 * when it is false. Acting either queues a RequestLeads in model.pendingRequests or writes the
 * Leads, LeadsSyncs and LeadsValues tables. Answers appear in model.answeredRequests, which this
 * presenter listens to between onStart and onStop. handleResponse then updates the form, deletes
 * uploaded sync rows and queues the rest, or shows a dialog. onValueChanged rebuilds the list or
 * the form from the database and from stored lookup values.
 */
package app.controller

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.database.DatabaseHelper
import app.database.StoreRegistry
import binding.DataBinder
import com.alsator.template.R
import com.alsator.template.valueObjects.RequestBase
import com.alsator.template.valueObjects.RequestLeads
import forms.CheckboxField
import forms.EmptyField
import forms.ExtendedField
import forms.FormItem
import forms.LinkField
import forms.MetadataField
import forms.ObservableList
import forms.OptionsField
import forms.PairField
import forms.RangeField
import forms.ReferenceField
import forms.TextField
import support.ProfileField
import support.StringResolver
import support.StringUtils
import java.util.Date
import java.util.Locale

/**
 * Registered as a listener on model.answeredRequests in onStart and unregistered in onStop, so
 * answers are only processed while the screen is started.
 */
class LeadsPresenter(model: StoreRegistry, database: DatabaseHelper, context: Context, dataSource: DataSource) : BaseController(model, database, context, dataSource), ObservableList.ListListener {
    /**
     * Stores the code on the form on top of the stack and queues a lookup request carrying that
     * code and the form name. It returns silently when the top is not an ExtendedField. The
     * rebuild at the end runs while the request is queued, so the code field gets marked as
     * loading.
     */
    private fun queueLead(code: String?) {
        val leadsSource = model.screenStack.peek() as? ExtendedField
                ?: return

        leadsSource.code = code

        val request = RequestLeads()
        request.code = leadsSource.code
        request.identifierForm = leadsSource.name

        model.pendingRequests.add(request)
        onValueChanged(leadsSource, false)
    }

    private fun loadSyncedLeads() {
        // Only one upload batch is queued at a time: while any RequestLeads with a lead is still
        // pending, a second call would queue the same sync rows again.
        if (model.pendingRequests.any { obj -> obj is RequestLeads && obj.lead != null })
            return

        val insertSyncSelection = database.selectAll("LeadsSyncs")
        if (insertSyncSelection.isEmpty())
            return

        // Each LeadsSyncs row becomes one upload request built from its Leads row and that lead's
        // LeadsValues.
        for (insertSync in insertSyncSelection) {
            val leadSource = database.getRowWhere("Leads", DatabaseHelper.QueryOptions().whereEquals("identifier", insertSync["identifierLead"] as? String))
            if (leadSource == null) {
                // The lead no longer exists, so its pending sync entry is dropped
                database.deleteRows("LeadsSyncs", DatabaseHelper.QueryOptions().whereEquals("identifierSync", insertSync["identifierSync"] as? String))
                updateSyncState()
                continue
            }

            val lead = RequestLeads.ResponseLead()
            lead.identifier = leadSource["identifier"] as? String
            lead.identifierForm = leadSource["identifierForm"] as? String
            // Timestamps are stored as seconds in a double column.
            lead.setCreatedOn(leadSource["createdOn"] as? Double)
            lead.setModifiedOn(leadSource["modifiedOn"] as? Double)
            lead.code = leadSource["code"] as? String
            lead.userId = leadSource["userId"] as? Int

            // lead.values stays null when the lead has no stored field values; otherwise it maps
            // field id to value.
            val valueSelection = database.select("LeadsValues", DatabaseHelper.QueryOptions().whereEquals("identifierLead", lead.identifier).addColumns("identifierField", "value"))
            if (valueSelection.isNotEmpty())
                lead.values = LinkedHashMap<String, String>().apply {
                    valueSelection.forEach {
                        this[it["identifierField"] as String] = it["value"] as String
                    }
                }

            val request = RequestLeads()
            request.userId = leadSource["createdBy"] as? Int
            request.projectId = leadSource["projectId"] as? Int
            request.lead = lead
            // The request identifier is the sync row id, not the lead id; handleResponse deletes
            // the LeadsSyncs row by this value.
            request.identifier = insertSync["identifierSync"] as? String

            model.pendingRequests.add(request)
        }
    }

    /**
     * leadsSynced becomes true only when no LeadsSyncs rows remain. Nothing changes when the top
     * of the stack is not a FormItem.
     */
    private fun updateSyncState() {
        val leadSource = model.screenStack.peek() as? FormItem
        leadSource?.leadsSynced = database.countAll("LeadsSyncs") == 0
    }

    /**
     * Removals from the answered list, including those handleResponse makes itself, are passed on
     * to handleRequest.
     */
    override fun onItemRemoved(collection: ObservableList, item: Any?) {
        handleRequest(collection, item as RequestBase)
    }

    fun handleRequest(collection: ObservableList, item: RequestBase) {
    }

    /**
     * Every answered request passes through handleResponse as soon as it is added.
     */
    override fun onItemAdded(collection: ObservableList, item: Any?) {
        handleResponse(collection, item as RequestBase)
    }

    /**
     * The kind of leads request is read from which field is set: code for a lookup, lead for an
     * upload, sendMail for the mail export. Requests of other types stay in the list untouched.
     */
    fun handleResponse(collection: ObservableList, item: RequestBase) {
        if (item is RequestLeads)
            collection.remove(item)
        else return

        val leadCode = item.code
        if (leadCode != null) {
            val leadsSource = model.screenStack.peek() as? ExtendedField
                    ?: return

            val options = mutableMapOf<String, String>()
            // The options are reset to an empty map before the answer is checked, so a failed or
            // mismatched lookup clears values stored earlier.
            leadsSource.options = options

            val response = item.response as? RequestLeads.ResponseLeads
            val lead = response?.leads?.firstOrNull() as? RequestLeads.ResponseLead
            // The answer is applied only if its code and form name still equal the form's, so an
            // answer for a replaced code is dropped.
            if (lead != null && lead.code == leadsSource.code && lead.identifierForm == leadsSource.name) {
                // These values are picked up once by onValueChanged, which merges them into the
                // fields and then clears options.
                lead.values?.map { Pair(it.key as String, it.value as String) }?.toMap()?.let { options.putAll(it) }
                leadsSource.userId = lead.userId
            }

            // Rebuilds the form now that the request has left the queue, so the loading state is
            // recomputed.
            onValueChanged(leadsSource, false)
        } else if (item.lead != null) {
            // Only a typed ResponseLeads counts as a successful upload. Otherwise the sync row
            // stays and is sent again by the next loadSyncedLeads call.
            if (item.response !is RequestLeads.ResponseLeads)
                return

            database.deleteRows("LeadsSyncs", DatabaseHelper.QueryOptions().whereEquals("identifierSync", item.identifier))
            updateSyncState()
            // Queues the remaining sync rows. The guard at the start of loadSyncedLeads skips this
            // while another upload request is still pending.
            loadSyncedLeads()
        } else if (item.sendMail != null) {
            // A status of 0 shows the invalid-mail text with the response message filled in, or an
            // empty string when it is null. A missing or other status, for example 3, shows the
            // generic failure text.
            val status = item.response.status
            var leadsDialogBuilder = AlertDialog.Builder(context).setTitle(R.string.dialog_leads_fail_title)
            if (status == null || status != 0)
                leadsDialogBuilder = leadsDialogBuilder.setMessage(R.string.dialog_leads_fail_message)
            else {
                leadsDialogBuilder = leadsDialogBuilder.setMessage(String.format(Locale.getDefault(), StringResolver.INSTANCE.resolveString(context, R.string.dialog_leads_invalid_mail)!!, item.response?.message
                        ?: ""))
            }

            leadsDialogBuilder.setPositiveButton(R.string.button_ok, null).show()

            // Notifies the list's export binder once the mail answer has been handled.
            val leadsList = model.screenStack.peek() as? PairField
            leadsList?.first?.notifyListener()
        }
    }

    /**
     * The listener is attached before the sync flag is refreshed.
     */
    override fun onStart() {
        super.onStart()

        model.answeredRequests.addListener(this)
        updateSyncState()
    }

    /**
     * A form without an id is never handled here. For a form with an id, the result simply equals
     * check.
     */
    override fun shouldHandle(container: FormItem, result: Any?, check: Boolean): Boolean {
        if (container is ExtendedField) {
            if (container.id == null)
                return false

            return check
        }

        return super.shouldHandle(container, result, check)
    }

    /**
     * Attaches DataBinder commands by container type; onContainerRemoved releases each of them
     * again.
     */
    override fun onContainerAdded(container: FormItem, flag: Boolean) {
        super.onContainerAdded(container, flag)

        when (container) {
            is PairField -> {
                // second opens a new lead form and first starts the mail export (see
                // handleCommand).
                container.second = DataBinder(this, container)
                container.first = DataBinder(this, container)
                container.expanded = true
            }
            is ExtendedField -> {
                // An existing lead is titled with its first and last name joined by a space,
                // skipping blanks. The title is left as is when the row is missing.
                if (container.id != null) {
                    val leadsSource = database.getRowWhere("Leads", DatabaseHelper.QueryOptions().whereEquals("identifier", container.id).addColumns("firstName", "lastName"))
                            ?: return

                    container.title = StringUtils.INSTANCE.joinNonBlank(" ", leadsSource["firstName"] as? String, leadsSource["lastName"] as? String)
                } else container.title = StringResolver.INSTANCE.resolveString(context, R.string.title_leads_form)
            }
            is TextField -> {
                when (container.metadata) {
                    // Only the profile code text field gets an icon command, which triggers the
                    // lookup.
                    ProfileField.code -> container.icon = DataBinder(this, container)
                    else -> {}
                }
            }
            is LinkField -> container.link = DataBinder(this, container)
            is RangeField -> {
                // min saves the lead and max asks before leaving the form.
                container.min = DataBinder(this, container)
                container.max = DataBinder(this, container)
            }
        }
    }

    /**
     * Handler for the continue button of the unsynced-leads dialog.
     */
    private fun confirmLeave(leadsList: PairField, dialog: DialogInterface, which: Int) {
        leadsList.first?.invalidate(true)
    }

    /**
     * Pops screens until the leads list is on top, and pushes a fresh list if the stack ends up
     * empty.
     */
    private fun returnToLeads(presenter: LeadsPresenter, dialog: DialogInterface, which: Int) {
        while (presenter.model.screenStack.peek() !is PairField)
            presenter.model.screenStack.pop()

        if (presenter.model.screenStack.isEmpty())
            presenter.model.screenStack.push(presenter.dataSource.attachCommands(PairField()))
    }

    /**
     * Closes the form after the user confirms leaving.
     */
    private fun popContainer(presenter: LeadsPresenter, dialog: DialogInterface, which: Int) {
        presenter.model.screenStack.pop()
    }

    /**
     * Sync button of the unsynced-leads dialog: queues the stored leads for upload.
     */
    private fun syncLeads(presenter: LeadsPresenter, dialog: DialogInterface, which: Int) {
        presenter.loadSyncedLeads()
    }

    /**
     * A check of true only asks whether the command is available, while false runs it. Returning
     * false rejects the command before the base class sees it.
     */
    override fun handleCommand(command: DataBinder, result: Any?, check: Boolean): Boolean {
        val context = command.context
        // A link result that is not a String is rejected; a String is taken as a lead code and
        // looked up.
        if (context is LinkField)
            when (command) {
                context.link -> {
                    if (result !is String)
                        return false

                    if (!check)
                        queueLead(result)
                }
            }
        else if (context is PairField)
            when (command) {
                context.second -> {
                    // A new form opens only while the list itself is on top, so a form is never
                    // pushed over another form.
                    if (model.screenStack.peek() !== context)
                        return false

                    if (!check)
                        model.screenStack.push(dataSource.attachCommands(ExtendedField()))
                }
                context.first -> {
                    // A leads download is already running
                    if (model.pendingRequests.any { obj -> obj is RequestLeads && obj.sendMail == true })
                        return false

                    if (!check) {
                        // Unsynced leads exist and the command was not confirmed yet
                        if (database.countAll("LeadsSyncs") > 0 && result == null) {
                            // Offers sync, continue or cancel. It returns false, so no export
                            // request is queued until the user chooses.
                            val pendingDialogBuilder = AlertDialog.Builder(this.context).setTitle(R.string.dialog_leads_pending_title).setMessage(R.string.dialog_leads_pending_message)
                            pendingDialogBuilder.setPositiveButton(R.string.dialog_leads_pending_sync, { dialog, which -> syncLeads(this, dialog, which) })
                            pendingDialogBuilder.setNeutralButton(R.string.dialog_leads_pending_continue, { dialog, which -> confirmLeave(context, dialog, which) })
                            pendingDialogBuilder.setNegativeButton(R.string.dialog_leads_pending_cancel, null)
                            pendingDialogBuilder.show()
                            return false
                        }

                        // Queues the export request, which also blocks further exports through the
                        // check above until it is answered.
                        val request = RequestLeads()
                        request.sendMail = true
                        model.pendingRequests.add(request)
                        command.notifyListener()
                    }
                }
            }
        else if (context is TextField)
            when (command) {
                context.icon -> {
                    // The lookup is refused for a blank code or while a lookup for this field is
                    // still running.
                    if (StringUtils.INSTANCE.isBlank(context.text))
                        return false

                    if (context.loading)
                        return false

                    if (!check)
                        queueLead(context.text)
                }
            }
        else if (context is RangeField) {
            // Save and leave act only on a form that is on top of the stack.
            val leadsSource = model.screenStack.peek() as? ExtendedField
                    ?: return false

            when (command) {
                context.min -> {
                    if (!check) {
                        // values maps field id to entered text, requiredTitles maps required field
                        // ids to their titles, and profileValues maps profile metadata to text for
                        // the name columns.
                        val values = mutableMapOf<String, String>()
                        val requiredTitles = mutableMapOf<String, String>()
                        val profileValues = mutableMapOf<ProfileField, String>()
                        for (container in leadsSource.containers as List<FormItem>) {
                            val containerId = container.id
                                    ?: continue

                            // Children without an id or that are not MetadataField are skipped
                            // entirely.
                            val field = container as? MetadataField
                                    ?: continue

                            if (field.required)
                                requiredTitles[containerId] = container.title ?: ""

                            // Selected options are joined by id: with a and c checked the value is
                            // "a,c". Text fields use their text, and other field types give null.
                            val value = when (field) {
                                is OptionsField -> field.optionsSelected.map { (it as FormItem).id }.joinToString(",")
                                is TextField -> field.text
                                else -> null
                            }

                            // Blank values are dropped, so a required field holding only spaces
                            // counts as missing.
                            StringUtils.INSTANCE.firstNonBlank(value)?.let { text ->
                                values[containerId] = text
                                field.metadata?.let {
                                    profileValues[it] = text
                                }
                            }
                        }

                        // The first missing required field in map order shows a dialog and stops
                        // the save before any table is written.
                        for (required in requiredTitles) {
                            if (values[required.key] == null) {
                                AlertDialog.Builder(this.context).setTitle(R.string.dialog_leads_invalid_title).setMessage(String.format(Locale.getDefault(), StringResolver.INSTANCE.resolveString(this.context, R.string.dialog_leads_invalid_message)!!, required.value)).setPositiveButton(R.string.button_ok, null).show()
                                return false
                            }
                        }

                        // A new form gets a new identifier, while an edited lead keeps its own.
                        val identifier = leadsSource.id ?: createIdentifier()
                        // Times are written in seconds: a date of 1,500,000 ms is stored as
                        // 1500.0. createdOn keeps the form's date when one is set.
                        database.upsert("Leads", DatabaseHelper.QueryOptions()
                                .putValue("identifier", identifier)
                                .putValue("projectId", model.projectStore.projectId)
                                .putValue("createdBy", model.authState.userId)
                                .putValue("createdOn", (leadsSource.date ?: Date()).time.toDouble() / 1000)
                                .putValue("modifiedOn", Date().time.toDouble() / 1000)
                                .putValue("identifierForm", leadsSource.name)
                                .putValue("code", leadsSource.code)
                                .putValue("userId", leadsSource.userId)
                                .putValue("firstName", profileValues[ProfileField.firstName])
                                .putValue("lastName", profileValues[ProfileField.lastName])
                                .whereEquals("identifier", identifier))

                        // Keeps one sync row per lead, keyed by identifierLead, with a fresh sync
                        // identifier written on each save.
                        database.upsert("LeadsSyncs", DatabaseHelper.QueryOptions()
                                .putValue("identifierLead", identifier)
                                .putValue("identifierSync", createIdentifier())
                                .whereEquals("identifierLead", identifier))

                        // Old values are deleted before the current ones are inserted, so a field
                        // cleared in the form also disappears from the table.
                        database.deleteRows("LeadsValues", DatabaseHelper.QueryOptions().whereEquals("identifierLead", identifier))
                        for (pair in values)
                            database.upsert("LeadsValues", DatabaseHelper.QueryOptions()
                                    .putValue("identifierLead", identifier)
                                    .putValue("identifierField", pair.key)
                                    .putValue("value", pair.value))

                        // Refreshes the sync flag, queues the upload and shows a dialog whose OK
                        // returns to the list.
                        updateSyncState()
                        loadSyncedLeads()
                        AlertDialog.Builder(this.context).setTitle(R.string.dialog_leads_sync_title).setMessage(R.string.dialog_leads_sync_text).setPositiveButton(R.string.button_ok, { dialog, which -> returnToLeads(this, dialog, which) }).show()
                    }
                }
                context.max -> {
                    if (!check) {
                        // Cancel keeps the form open; OK pops it without saving.
                        AlertDialog.Builder(this.context).setTitle(R.string.dialog_leave_title).setMessage(R.string.message_leave_form).setPositiveButton(R.string.button_ok, { dialog, which -> popContainer(this, dialog, which) }).setNegativeButton(R.string.button_cancel, null).show()
                    }
                }
            }
        }
        // Commands that were not rejected above end here, so the base class gives the final
        // result.
        return super.handleCommand(command, result, check)
    }

    /**
     * For a form, flag true only refreshes its list-row title and date, while false builds the
     * full editable form. The list is rebuilt in both cases.
     */
    override fun onValueChanged(container: FormItem, flag: Boolean) {
        super.onValueChanged(container, flag)

        // The sync flag is refreshed only on full rebuilds.
        if (!flag) {
            updateSyncState()
        }

        when (container) {
            is PairField -> {
                val containers = ArrayList<FormItem>()

                // Lists only leads of the current project created by the current user, sorted by
                // last name, first name and creation time.
                val options = DatabaseHelper.QueryOptions()
                        .whereEquals("projectId", model.projectStore.projectId)
                        .whereEquals("createdBy", model.authState.userId)
                        .addColumns("identifier", "lastName")
                        .addOrderBy("lastName", true)
                        .addOrderBy("firstName", true)
                        .addOrderBy("createdOn", true)

                // Quotes are doubled so the search term stays inside the SQL string literal
                val searchTerm = container.header?.replace("'", "''")
                if (searchTerm != null)
                    // %% in the format becomes a literal %, so the header O'Neil produces
                    // (firstName LIKE '%O''Neil%' OR lastName LIKE '%O''Neil%').
                    options.whereRaw(String.format(Locale.getDefault(), "(firstName LIKE '%%%s%%' OR lastName LIKE '%%%s%%')", searchTerm, searchTerm))

                // A header row is inserted whenever the initial changes from the previous lead.
                // Adams, Allen, Baker gives A, Adams, Allen, B, Baker. A null last name gives the
                // header "", which still differs from the null title before the first header.
                var lastItem: EmptyField? = null
                val leadsSelection = database.select("Leads", options)
                for (lead in leadsSelection) {
                    // Leads are grouped under the first letter of their last name
                    val headerTitle = lead.getAsString("lastName")
                    val headerText = headerTitle?.first()?.toString() ?: ""

                    if (headerText != lastItem?.title) {
                        lastItem = EmptyField()
                        containers.add(lastItem)

                        lastItem.title = headerText
                    }

                    // List rows carry only the lead id; the flag-true branch below fills in their
                    // title and date.
                    val item = ExtendedField().withId(lead["identifier"] as? String)
                    containers.add(dataSource.attachCommands(item))
                }

                container.containers = containers
            }
            is ExtendedField -> {
                if (flag) {
                    container.title = null
                    container.date = null

                    val leadsSource = database.getRowWhere("Leads", DatabaseHelper.QueryOptions().whereEquals("identifier", container.id).addColumns("createdOn", "firstName", "lastName"))
                    if (leadsSource != null) {
                        container.title = StringUtils.INSTANCE.joinNonBlank(" ", leadsSource["firstName"] as? String, leadsSource["lastName"] as? String)
                        // Seconds are turned back into milliseconds: 1500.0 gives Date(1500000).
                        // Any fraction of a second is dropped by toLong before multiplying.
                        container.date = Date(leadsSource.getAsDouble("createdOn").toLong() * 1000)
                    }
                } else {
                    // A disabled form has not been loaded yet. Enabling it here makes later
                    // rebuilds skip the loading steps.
                    val loadCode = !container.isEnabled
                    container.isEnabled = true

                    val containers = ArrayList<FormItem>()
                    containers.addAll(container.containers as List<FormItem>)

                    if (loadCode) {
                        val loadSource = container.defaultValue
                        // The form's defaultValue binder must accept change(null, false) to
                        // populate the fields. Otherwise a retrieve-error dialog is shown and the
                        // rebuild stops.
                        if (loadSource == null || !loadSource.change(null, false)) {
                            AlertDialog.Builder(context).setTitle(R.string.dialog_leads_retrieve_title).setMessage(R.string.dialog_leads_retrieve_message).setPositiveButton(R.string.button_ok, null).show()
                            return
                        }

                        if (container.containers.isNotEmpty()) {
                            containers.addAll(container.containers as List<FormItem>)
                            // The reference field is placed first and the save/leave range field
                            // last.
                            containers.add(0, dataSource.attachCommands(ReferenceField()))
                            containers.add(dataSource.attachCommands(RangeField()))
                        }
                    }

                    // With no fields there is nothing to show, and the form's children are left
                    // unassigned.
                    if (containers.isEmpty())
                        return

                    // On the first load of a saved lead, its form name, code, user and creation
                    // date are restored from the Leads row.
                    if (container.id != null && loadCode) {
                        val leadsSource = database.getRowWhere("Leads", DatabaseHelper.QueryOptions().whereEquals("identifier", container.id))
                        if (leadsSource != null) {
                            container.name = leadsSource["identifierForm"] as? String
                            container.code = leadsSource["code"] as? String
                            container.userId = leadsSource["userId"] as? Int
                            container.date = Date(leadsSource.getAsDouble("createdOn").toLong() * 1000)
                        }
                    }

                    val optionCombinations = mutableMapOf<String, String>()
                    // Values from a lookup answer take priority and are consumed by setting
                    // options to null, so they are applied once. Otherwise the stored LeadsValues
                    // are used on the first load of a saved lead; in all other cases nothing is
                    // prefilled.
                    val storedOptions = container.options
                    if (storedOptions != null) {
                        optionCombinations.putAll(storedOptions as Map<String, String>)
                        container.options = null
                    } else if (container.id != null && loadCode) {
                        val selection = database.select("LeadsValues", DatabaseHelper.QueryOptions().whereEquals("identifierLead", container.id).addColumns("identifierField", "value"))
                        for (option in selection)
                            optionCombinations[option["identifierField"] as String] = option["value"] as String
                    }

                    // Fields stay locked while a request for this code and form is pending
                    val loading = container.code != null && model.pendingRequests.any { obj -> obj is RequestLeads && obj.code == container.code && obj.identifierForm == container.name }
                    for (item in containers) {
                        when (item) {
                            is ReferenceField -> {
                            }
                            is OptionsField -> {
                                val options = ArrayList<CheckboxField>()
                                for (option in item.children) {
                                    if (option !is CheckboxField)
                                        continue

                                    // A new form with no value for this field keeps its
                                    // default-selected checkboxes. Otherwise a checkbox is
                                    // selected when its id is in the comma list, so "a,c" selects
                                    // a and c but not b. A saved lead with no value for the field
                                    // selects none.
                                    if (container.id == null && optionCombinations[item.id] == null) {
                                        if (!option.selected)
                                            continue
                                    } else if (!(optionCombinations[item.id]
                                                    ?: continue).split(",").contains(option.id)) {
                                        continue
                                    }

                                    options.add(option)
                                }

                                // An empty selection leaves the previous optionsSelected in place.
                                if (options.size > 0)
                                    item.optionsSelected = options

                                // Options fields are never marked as loading.
                                continue
                            }
                            is TextField -> {
                                // The stored or looked-up value wins, and the current text is kept
                                // when that value is blank.
                                item.text = StringUtils.INSTANCE.firstNonBlank(optionCombinations[item.id], item.text)
                                // Only text fields with a lookup icon receive the loading flag.
                                if (item.icon == null)
                                    continue
                            }
                            else -> continue
                        }

                        item.loading = loading
                    }

                    container.containers = containers
                }
            }
        }
    }

    /**
     * Releases the binders created in onContainerAdded. Containers with two binders release one
     * inside the branch, and the when expression yields the other for the release call at the end.
     */
    override fun onContainerRemoved(container: FormItem, flag: Boolean) {
        super.onContainerRemoved(container, flag)

        when (container) {
            is LinkField -> container.link
            is PairField -> {
                container.second?.release()
                container.first
            }
            is TextField -> {
                when (container.metadata) {
                    ProfileField.code -> container.icon
                    else -> null
                }
            }
            is RangeField -> {
                container.min?.release()
                container.max
            }
            else -> null
        }?.release()
    }

    /**
     * Every resume retries queueing unsynced leads, subject to the one-batch guard.
     */
    override fun onResume() {
        super.onResume()
        loadSyncedLeads()
    }

    /**
     * The listener is removed before the base class stops, matching its registration after
     * super.onStart.
     */
    override fun onStop() {
        model.answeredRequests.removeListener(this)
        super.onStop()
    }
}
