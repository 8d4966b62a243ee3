/*
 * Runs a chat room screen. It reads the room from the fragment arguments, sends typed text through
 * the chat interactor, and opens a websocket whose events add, delete or resync messages.
 * Attachments come from the single-file picker or a media batch. Each one is copied and checked,
 * and the batch is then uploaded to S3 under a local placeholder message with a random
 * non-positive id. After the upload, the files are posted as a chat message, and the server id is
 * paired with the placeholder id in dumbMessageId. Downloads and file opens wait for the storage
 * permission, then resume from the temp fields. onViewCreated must run first, because it sets
 * chatRoom and the lateinit helpers.
 */
package com.telvaro.tribu.ui.fragment.chat.messages

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.amazonaws.services.s3.AmazonS3
import com.anggrayudi.storage.SimpleStorageHelper
import com.telvaro.tribu.core.util.FileUtils
import com.google.modernstorage.storage.AndroidFileSystem
import com.hwangjr.rxbus.RxBus
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.telvaro.general.R
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.api.auth.IAuthInteractor
import com.telvaro.tribu.core.api.chat.IChatInteractor
import com.telvaro.tribu.core.api.chat.IMessagesProvider
import com.telvaro.tribu.core.api.chat.MultiUploaderS3
import com.telvaro.tribu.core.api.chat.model.ChatEvent
import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.model.ScheduleType
import com.telvaro.tribu.core.model.event.PostUploadedEvent
import com.telvaro.tribu.core.model.event.UpdateChatHistoryEvent
import com.telvaro.tribu.core.model.room.chat.model.ChatFile
import com.telvaro.tribu.core.model.room.chat.model.ChatFileState
import com.telvaro.tribu.core.model.room.chat.model.ChatMessage
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.chat.model.ChatType
import com.telvaro.tribu.core.model.room.chat.model.PermissionMessageDelete
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.util.ChatFileUtils
import com.telvaro.tribu.core.util.addSingleEventToCalendar
import com.telvaro.tribu.core.util.copyFileSecure
import com.telvaro.tribu.core.util.copyTextToClipboard
import com.telvaro.tribu.core.util.getOpportunityShareLink
import com.telvaro.tribu.ui.base.presenter.fragment.nested.NestedFragmentPresenter
import com.telvaro.tribu.ui.view.adapter.interfaces.IDataEndlessAdapterDataProvider
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import timber.log.Timber

/**
 * Also acts as the message list's paged data source through getData. The CompositeDisposable given
 * here goes to the base presenter and is also shared with ChatFileUtils.
 */
class ChatFragmentPresenter(
    private val disposable: CompositeDisposable,
    private val iAuthInteractor: IAuthInteractor,
    private val iChatInteractor: IChatInteractor,
    private val iMessageProvider: IMessagesProvider,
    private val iAnalyticsInteractor: IAnalyticsInteractor,
    private val iOpportunityInteractor: IOpportunityInteractor,
    private val applicationContext: Context,
    private val fileSystem: AndroidFileSystem
) : NestedFragmentPresenter<ChatFragmentView, ChatFragmentRouter>(disposable),
    IChatFragmentPresenter, IDataEndlessAdapterDataProvider<ChatMessage> {

    private lateinit var chatFileUtils: ChatFileUtils
    private lateinit var chatRoom: ChatRoom
    /**
     * Passed to every page request, but nothing in this class changes it, so every request sends
     * 0.
     */
    private var lastMessageId = 0
    /**
     * Read from preferences on each access rather than stored once.
     */
    private val profileId get() = ApplicationPreferences.currentProfileId
    private val isPersonalChat get() = chatRoom.type == ChatType.PERSONAL
    /**
     * The number of files expected in the current batch. onFilePicked lowers it for each file that
     * fails, and the upload starts when localFilesList.size reaches it.
     */
    private var uploadFilesCount = 0
    private lateinit var storageHelper: SimpleStorageHelper
    private lateinit var uploaderS3: MultiUploaderS3
    /**
     * Maps each local file to a pair of (generated S3 object name, random file id). It is replaced
     * for each batch, and entries are removed when an upload is cancelled.
     */
    private var filesToUpload: MutableMap<File, Pair<String, Int>> = mutableMapOf()
    private lateinit var fetchConfiguration: FetchConfiguration
    private lateinit var rxFetch: Fetch
    /**
     * Absolute paths of the files accepted into the current batch.
     */
    private val localFilesList = ArrayList<String?>()
    // Pairs of (server message id, local placeholder message id)
    private val dumbMessageId = mutableListOf<Pair<Int, Int>>()
    /**
     * Held apart from addSubscription so that closeChatWebSocket can dispose the socket stream on
     * its own.
     */
    private var socketSubscription: Disposable? = null
    /**
     * Read once when the presenter is built. onDestroy compares it with the current preference
     * value.
     */
    private val blockedList = ApplicationPreferences.blockedUsers
    /**
     * tempChatFile, tempPath and tempChatMessageId hold the arguments of a download or open call
     * until the permission result arrives, and are reset after a granted result.
     */
    private var tempChatFile: ChatFile? = null
    private var tempPath: String? = null
    private var tempChatMessageId: Int? = null
    private lateinit var s3Client: AmazonS3


    companion object {

    }

    /**
     * The picker allows only one file, so the count is set to 1. Once that file is accepted, the
     * list size equals the count and the upload starts at once.
     */
    override fun setStorageHelper(storageHelper: SimpleStorageHelper) {
        this.storageHelper = storageHelper
        storageHelper.onFileSelected = { _, files ->
            files.firstOrNull()?.let {
                uploadFilesCount = 1
                val copyFile = context.copyFileSecure(it, fileSystem)
                onFilePicked(copyFile, copyFile?.path)
            }
        }
    }

    /**
     * The S3 client and chatFileUtils are built before anything that uses them. chatRoom comes
     * from the "chat" argument and must be present, because every later handler reads it.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        uploaderS3 = MultiUploaderS3()

        s3Client = uploaderS3.s3ClientInitialization(
            ApplicationPreferences.awsAccessKeyId,
            ApplicationPreferences.awsSecretAccessKey
        )

        chatFileUtils = ChatFileUtils(context, disposable)

        arguments?.getParcelable<ChatRoom>("chat")?.let {
            chatRoom = it
        }

        // Called after chatRoom is set, since the socket handlers compare room ids against it.
        openChatWebSocket()
        view?.run {
            // Only group chats get a user count and the admins icon, and the icon shows only when
            // adminsCount is non-zero (a null count is treated as 0).
            showFilePickerIcon(isPersonalChat)
            if (!isPersonalChat) {
                setUserCount(chatRoom.volunteersCount)
                showAdminsIcon((chatRoom.adminsCount ?: 0) != 0)
            }
            addSubscription(onBackClick().subscribe { doBackPress() })
            // Blank input is dropped and text is trimmed before sending. A failed send is logged
            // and replaced by an empty stream, so one error does not end the click subscription.
            addSubscription(
                onSendMessageClick()
                    .filter { it.isNotBlank() }
                    .flatMap { message ->
                        iChatInteractor.sendChatMessage(
                            chatRoom.id,
                            message.trim()
                        )
                            .doOnError { error -> Timber.e(error, "Error sending chat message") }
                            .onErrorResumeNext(Observable.empty())
                    }
                    .subscribe({ }, { })
            )
            addSubscription(onFileClick().subscribe { view?.showFilePicker() })
            addSubscription(onChatUsersClick().subscribe { router?.showChatAdmins(chatRoom) })
        }

        fetchConfiguration = FetchConfiguration.Builder(context).build()
        rxFetch = Fetch.Impl.getInstance(fetchConfiguration)
    }

    /**
     * Posts the uploaded files as one chat message. On success, every saved file state of this
     * placeholder is moved to SAVED, and UpdateChatHistoryEvent is posted. On failure, the
     * placeholder bubble is removed and an error is shown.
     */
    private fun sendFileMessage(map: Map<File, Pair<String, Int>>, localMessageId: Int) {
         // The random id and the generated object name come from filesToUpload; the rest comes
         // from the local file. A missing MIME type becomes an empty string.
         val chatFiles = map.map { file ->
            ChatFile(
                file.value.second,
                file.value.first,
                FileUtils.getMimeType(file.key) ?: "",
                file.key.length(),
                file.key.nameWithoutExtension,
                file.key.extension
            )
        }
        addSubscription(iChatInteractor.sendChatFiles(chatRoom.id, chatFiles)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                dumbMessageId.add(message.id to localMessageId)
                val chatFilesStates = ApplicationPreferences.chatFilesState

                message.attachments
                    .map { file ->
                       file to chatFilesStates.filter {
                            it.localMessageId == localMessageId
                        }.findLast {
                           // An attachment is matched to the last stored state of this placeholder
                           // whose path contains its title, ignoring case. For example, title
                           // "Report" matches ".../report.pdf".
                           it.filePath.contains(file.title, true)
                       }
                    }
                    .filter { it.second != null }
                    .forEach {
                        ApplicationPreferences.updateChatFileState(
                            ChatFileStateModel(
                                it.second!!.filePath,
                                0,
                                ChatFileState.SAVED,
                                localMessageId,
                                message.id
                            )
                        )
                    }
                RxBus.get().post(UpdateChatHistoryEvent())
            }, { error ->
                Timber.e(error, "Error sending chat files")
                view?.deleteMessage(localMessageId)
                view?.showError(context.getString(R.string.error_something_went_wrong))
            }))
    }

    /**
     * Called once per picked file; a null copy just lowers the expected count. Example: three
     * files are picked and one is rejected, so the count drops to 2 and the upload starts when the
     * second accepted path arrives. If all are rejected, both values are 0, so loading is hidden
     * and nothing is uploaded.
     */
    private fun onFilePicked(file: File?, absolutePath: String?) {
        if(file != null) {
            localFilesList.add(absolutePath)
           // A rejected path is taken back out of the list and reported to analytics with its
           // name, extension and size.
           if(!chatFileUtils.checkFile(absolutePath)) {
               localFilesList.remove(absolutePath)
               uploadFilesCount --
               iAnalyticsInteractor.sendChatEvent("message_attachment_error", file.nameWithoutExtension, file.extension, file.length())
           }
        } else {
            uploadFilesCount --
        }
            if (localFilesList.size == uploadFilesCount) {
                view?.hideLoading()
                if (uploadFilesCount != 0)
                    uploadChatFiles()
            }
    }

    /**
     * The socket lives only as long as the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        closeChatWebSocket()
    }

    /**
     * Each page asks for the room's messages from lastMessageId, with the adapter's page and size.
     */
    override fun getData(page: Int, pageSize: Int): Observable<out IPaginatedData<ChatMessage>> {
        return iChatInteractor.getChatMessages(chatRoom.id, lastMessageId, page, pageSize)
    }

    private fun openChatWebSocket() {
        // Kept with the subscriptions, so a screen left before the token comes opens no socket.
        addSubscription(iAuthInteractor.load(iAuthInteractor.webSocketToken, { response ->
            val observable = iMessageProvider.openChatWebSocket(response?.key ?: "")
                .observeOn(AndroidSchedulers.mainThread())
            // Events are observed on the main thread, so the view calls and dumbMessageId reads
            // below run there.
            socketSubscription = observable.subscribe {
                when (it.type) {
                    // New message
                    1 -> {
                        // The check runs 200 ms after the event, so a pair recorded by
                        // sendFileMessage within that window also suppresses the echo.
                        Handler().postDelayed({
                            val message = (it as ChatEvent.Message).message
                            if (dumbMessageId.any { pair -> pair.first == message.id }) return@postDelayed
                            // The chat is marked read even when the message is then hidden because
                            // its sender is blocked or it belongs to another room.
                            markChatAsRead()
                            if (!ApplicationPreferences.blockedUsers.contains(message.user?.id)) {
                                if (message.roomId == chatRoom.id) {
                                    view?.newMessage(message)
                                }
                            }
                        }, 200)
                    }
                    // Socket closed by server
                    3 -> closeChatWebSocket()
                    // Message deleted
                    8 -> {
                        (it as ChatEvent.DeleteMessage).run {
                            if (roomId == chatRoom.id) {
                                // If the deleted server id belongs to one of this screen's
                                // uploads, the bubble is removed under its placeholder id.
                                val dumbId = dumbMessageId.find { pairs -> pairs.first == msgId }
                                if (dumbId != null)
                                    view?.deleteMessage(dumbId.second)
                                else
                                    view?.deleteMessage(msgId)
                            }
                        }
                    }
                    // Reload chat admin and resync
                    4 -> {
                        // A missing header user id falls back to 0. After the admin loads, the
                        // adapter is rebuilt, the chat is marked read and the socket is resynced,
                        // in that order.
                        addSubscription(iChatInteractor.getChatAdmin(chatRoom.chatHeader?.headerUserId ?: 0).subscribe({
                            view?.setupChatMessagesAdapter(profileId, isPersonalChat, it.body())
                            markChatAsRead()
                            syncSocket()
                        }, { error -> Timber.e(error, "Error reloading chat admin") }))
                    }
                }
            }
        }, { error ->
            Timber.e(error, "Error connecting to socket")
        }))
    }

    private fun syncSocket() {
        addSubscription(iMessageProvider.syncChatSocket(chatRoom.id).subscribe())
    }

    private fun markChatAsRead() {
        addSubscription(iChatInteractor.markChatAsRead(chatRoom.id))
    }

    /**
     * Nulling the field means a later call, for example onDestroyView after a server close, has
     * nothing left to dispose.
     */
    private fun closeChatWebSocket() {
        iMessageProvider.closeChatWebSocket()
        socketSubscription?.dispose()
        socketSubscription = null
    }

    /**
     * Delete is allowed when the room permits deleting any message, or only own messages and the
     * sender is the current profile. Copy is offered only for non-empty text.
     */
    override fun onMessageClick(message: ChatMessage) {
        val isMe = message.user?.id == profileId
        val isAllowDelete =
            chatRoom.getDeletePermission() == PermissionMessageDelete.ALL || (chatRoom.getDeletePermission() == PermissionMessageDelete.OWN && isMe)

        view?.showMessageMenu(
            message, isMe, isAllowDelete,
            !message.text.isNullOrEmpty(),
            {
                context.copyTextToClipboard(message.text ?: "")
            },
            {
                // A placeholder that has since been posted is removed locally by its placeholder
                // id but deleted on the server by its server id. Any other message uses message.id
                // for both.
                val dumbId = dumbMessageId.find { it.second == message.id }
                view?.deleteMessage(dumbId?.second ?: message.id)
                iMessageProvider.deleteMessage(chatRoom.id, dumbId?.first ?: message.id)
            }
        )
    }

    /**
     * The analytics event is sent before the permission check, so a call replayed after a grant
     * sends it again. A download needs both the file and the message id.
     */
    override fun onFileDownloadClick(chatFile: ChatFile?, messageId: Int?) {
        if (chatFile != null) {
            iAnalyticsInteractor.sendChatEvent("message_attachment_download_mobile", chatFile.title, chatFile.type, chatFile.size)
        }
        tempChatFile = chatFile
        tempChatMessageId = messageId
        if (checkFilesPermission(8886)) {
            if (chatFile != null && messageId != null) {
                chatFileUtils.downloadFile(chatFile, messageId, chatRoom.id)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked. On denial, the temp fields are kept and nothing runs.
        // On a grant, the stored call is replayed and now passes checkFilesPermission.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                8886 -> {
                    onFileDownloadClick(tempChatFile, tempChatMessageId)
                }
                8887 -> {
                    openFile(tempChatFile, tempPath, tempChatMessageId)
                }
            }
            tempChatMessageId = null
            tempChatFile = null
            tempPath = null
        }
    }

    /**
     * Returns true when write access is already held. Otherwise it requests write and read access
     * with the given code and returns false, and the answer comes back through
     * onRequestPermissionsResult. The view must be a Fragment for the request.
     */
    private fun checkFilesPermission(permissionRequestCode: Int) =
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            (view as Fragment).requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                permissionRequestCode
            )
            false
        } else {
            true
        }

    /**
     * The chosen file comes back through the onFileSelected callback set in setStorageHelper.
     */
    override fun pickFilesForUpload() {
        storageHelper.openFilePicker(allowMultiple = false, filterMimeTypes = *ChatFileUtils.ALLOWED_MIME_TYPES)
    }

    private fun uploadChatFiles() {
        // With any AWS setting empty the batch is abandoned before anything is queued.
        // localFilesList is cleared.
        if (ApplicationPreferences.awsAccessKeyId.isEmpty() ||
            ApplicationPreferences.awsBucket.isEmpty() ||
            ApplicationPreferences.awsSecretAccessKey.isEmpty()
        ) {
            Toast.makeText(context, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show()
            localFilesList.clear()
            return
        }

        // A fresh map for this batch; the previous one is dropped.
        filesToUpload = mutableMapOf()
        val uploadedFiles = ArrayList<ChatFile>()
        // One id for the placeholder message, drawn from Int.MIN_VALUE..0. The same id keys every
        // file state of the batch.
        val randomMessageId = (Int.MIN_VALUE..0).random()
        localFilesList.filterNotNull().map { File(it) }.forEach { file ->
            val randomFileName = (Int.MIN_VALUE..0).random()
            filesToUpload[file] = Pair(
                UUID.randomUUID().toString() + "." + file.name.substringAfterLast("."),
                randomFileName
            )
            // The placeholder attachment shows the name up to the first dot, so "a.b.pdf" shows as
            // "a" with extension "pdf".
            uploadedFiles.add(
                ChatFile(
                    randomFileName, null,
                    file.name.substringAfterLast("."),
                    file.length(),
                    file.name.substringBefore(".")
                        .replace("com.telvaro.general", ""),
                    file.name.substringAfterLast(
                        "."
                    )
                )
            )
            // Each file is stored as UPLOADING under its path and the placeholder id;
            // sendFileMessage later finds these states by that id.
            ApplicationPreferences.updateChatFileState(
                ChatFileStateModel(
                    file.path, -1, ChatFileState.UPLOADING, randomMessageId
                )
            )
        }
        // The placeholder carries the current profile as sender and a UTC creation time formatted
        // without a zone suffix.
        val localMessage = ChatMessage().apply {
            attachments = uploadedFiles
            id = randomMessageId
            text = ""
            isAdmin = false
            this.user = User().apply { id = profileId }
            roomId = chatRoom.id
            dateCreated = DateTime.now().withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss")
        }

        view?.newMessage(localMessage)

        // sendFileMessage receives filesToUpload as it stands when the upload emits, so files
        // cancelled in the meantime are left out of the posted message.
        uploaderS3.uploadMultiple(
            filesToUpload,
            localMessage.id,
            context, s3Client
        )
            .subscribe({
            // localFilesList is cleared only after the upload emits or fails. Picks made before
            // then join the same list.
            sendFileMessage(filesToUpload, randomMessageId)
                localFilesList.clear()
        }, { error ->
            Timber.e(error, "Error uploading chat files")
            localFilesList.clear()
        })
    }

    /**
     * At most the first 10 items are used; for example, 12 selected items give a count of 10. The
     * count is set before the loop, so onFilePicked waits for the whole batch.
     */
    override fun onMediaSelected(filesList: ArrayList<MediaItem>) {
        val itemsList = if(filesList.size > 10) {
           filesList.subList(0, 10)
        } else {
            filesList
        }
        uploadFilesCount = itemsList.size
        itemsList.forEach {
            val temp = context.copyFileSecure(it, fileSystem)
            onFilePicked(temp, temp?.path)
        }
    }

    /**
     * The arguments are stored before the permission check so that a grant for code 8887 can
     * replay this call. When permission is held, all three arguments must be non-null.
     */
    override fun openFile(chatFile: ChatFile?, path: String?, messageId: Int?) {
        tempChatFile = chatFile
        tempPath = path
        tempChatMessageId = messageId
        if (checkFilesPermission(8887)) {
            chatFileUtils.openFile(chatFile!!, path!!, messageId!!, chatRoom.id)
        }
    }

    /**
     * Three paths: a FLEXIBLE all-days opportunity shows an error; FLEXIBLE or MULTIPLE with
     * allDays false opens the calendar screen; anything else builds a share link and adds a single
     * event. A FLEXIBLE opportunity with allDays null matches neither of the first two, so it
     * takes the share-link path.
     */
    override fun openAddToCalendar(opportunityId: Int) {
        view?.hideKeyboard()
        view?.showLoading()
        iOpportunityInteractor.load(
            iOpportunityInteractor.getOpportunity(opportunityId),
            success = { opportunity ->
                view?.hideLoading()
                if (opportunity != null) {
                    if (opportunity.scheduleType == ScheduleType.FLEXIBLE && opportunity.allDays == true) {
                        view?.showError(context.getString(R.string.opportunity_schedule_changed_error))
                    } else if ((opportunity.scheduleType == ScheduleType.FLEXIBLE || opportunity.scheduleType == ScheduleType.MULTIPLE) && opportunity.allDays == false) {
                        router?.showAddToCalendar(opportunity)
                    } else {
                        getOpportunityShareLink(
                            context,
                            SimpleOpportunity(
                                opportunity.id,
                                opportunity.name,
                                opportunity.description ?: "",
                                opportunity.image
                            )
                        ) {
                            view?.hideLoading()
                            addSingleEventToCalendar(context, opportunity, it)
                        }
                    }
                }
            },
            error = {
                view?.showError(it?.toString() ?: "")
                view?.hideLoading()
            })
    }

    override fun cancelDownload(id: Long) {
        chatFileUtils.cancelDownload(id)
    }

    /**
     * Dropping the file from filesToUpload keeps it out of the posted message. The placeholder
     * bubble is removed only when hasHeader is 0, and the S3 transfer is cancelled only when the
     * state carries an upload id other than -1.
     */
    override fun onCancelUploadFile(chatFile: ChatFileStateModel, messageId: Int, hasHeader: Int) {
        filesToUpload.remove(File(chatFile.filePath))
        if (hasHeader == 0) {
            view?.deleteMessage(messageId)
        }
        if (chatFile.uploadId != -1) {
            uploaderS3.cancelUpload(chatFile.uploadId)
        }
    }

    /**
     * If the blocked-users list changed while the screen was open, PostUploadedEvent is posted
     * after 1100 ms. Unsaved chat files are cleared unless the activity is only being recreated
     * for a configuration change.
     */
    override fun onDestroy() {
        if (blockedList != ApplicationPreferences.blockedUsers) {
            Handler().postDelayed({
                RxBus.get().post(PostUploadedEvent())
            }, 1100L)
        }
        activity?.let {
            if (!it.isChangingConfigurations)
                chatFileUtils.clearNotSaved()
        }
        super.onDestroy()
    }
}
