/*
 * Uploads posts in the background and reports each one's progress through a notification and RxBus
 * events. A task arrives by Intent in onStartCommand, gets a notification id, and starts one Rx
 * chain: publishNewPost for a new post, editPost when postId is set. The chain's Disposable is
 * kept in tasks, keyed by the Task, so a cancel Intent from the notification can find and dispose
 * it. notifyProgress builds every notification state and embeds the Task in the cancel or retry
 * PendingIntent, which sends it back to onStartCommand. When a successful chain leaves tasks
 * empty, the service stops itself.
 */
package com.telvaro.tribu.core.api.post

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toFile
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.fcm.buildDefault
import com.telvaro.tribu.core.fcm.notifyWithChannel
import com.telvaro.tribu.core.model.event.PostUploadedEvent
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.ContentProviderHelper
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.ui.fragment.post.event.PostUploadEvent
import com.telvaro.tribu.ui.fragment.post.event.PostUploadEventType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * Post sending service, which publish tasks in background and notify result or current progress
 * or provide way for canceling current publishing
 *
 * ***/

class PostBackgroundService : Service() {

    /**
     * Resolved lazily by Koin on first use, which happens inside an upload chain.
     */
    val iPostInteractor: IPostInteractor by inject()

    /**
     * Set in onCreate, which runs before any onStartCommand, so notifyProgress and
     * cancelNotification can use it.
     */
    private lateinit var notificationManager: NotificationManagerCompat
    /**
     * Every upload Disposable is also added here through addDisposable, as well as being stored in
     * tasks.
     */
    val compositeDisposable: CompositeDisposable by inject()
    /**
     * Maps each running task to its Rx chain. Lookups use Task.equals, so a Task that was parceled
     * into a PendingIntent and read back still matches the stored key.
     */
    private val tasks = HashMap<Task, Disposable>()

    /**
     * The source of task ids, which serve as both notification ids and PendingIntent request
     * codes. The first task gets 1 because the counter is pre-incremented.
     */
    private var counter = 0

    companion object {

        /**
         * The entry point for callers. No request code is set, so onStartCommand reads -1 and
         * treats the task as new.
         */
        fun createPost(context: Context, task: Task) {
            Intent(context, PostBackgroundService::class.java).apply {
                putExtra(KEY_TASK, task)
                context.startService(this)
            }
        }

        private const val KEY_TASK = "KEY_TASK"
        private const val KEY_REQUEST_CODE = "KEY_REQUEST_CODE"


        private const val REQ_CODE_CANCEL_UPLOAD = 15
        private const val REQ_CODE_TRY_AGAIN = 14
    }

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        notificationManager = NotificationManagerCompat.from(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Under START_STICKY the system may restart the service with a null intent. In that case
        // task is null and nothing happens.
        val task = intent?.getParcelableExtra<Task>(KEY_TASK)
        if (task != null) {

            val requestCode = intent.getIntExtra(KEY_REQUEST_CODE, -1)

            when (requestCode) {
                REQ_CODE_CANCEL_UPLOAD -> {
                    // This finds the disposable only if the parceled copy equals the stored key,
                    // and equals ignores largeIcon. Disposing triggers doOnDispose, which already
                    // cancels the notification.
                    val disposable = tasks[task]
                    disposable?.dispose()
                    tasks.remove(task)

                    // Cancels again in case the task had no live disposable, for example after its
                    // chain had already failed.
                    cancelNotification(task)
                }

                else -> {
                    // A retry keeps the old id. It therefore updates the same notification and
                    // replaces the same tasks entry, because id is part of equals.
                    if (requestCode != REQ_CODE_TRY_AGAIN)
                        task.id = ++counter

                    // Storing the new chain under an equal key overwrites any disposable left from
                    // an earlier failed run of the same task.
                    tasks[task] = (if (task.postId == null)
                        publishNewPost(task)
                    else
                        editPost(task)).apply { addDisposable(this) }

                }
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }


    /**
     * Handler() binds to the calling thread's Looper. Here that is the main thread, because the
     * success callbacks run after observeOn(mainThread). The PostUploadedEvent is posted 2000 ms
     * later.
     */
    private fun successfulUpload() = Handler().postDelayed({
        RxBus.get().post(PostUploadedEvent())
    }, 2000)

    /**
     * If postId is not null so this post is also editing process otherwise it is a new post to publish
     *
     * ***/
    private fun editPost(task: Task): Disposable {
        // step counts finished uploads. stepCount adds one step for the final edit call. With 2
        // attachments, stepCount is 3 and progress reads 0, 33, 66, then 100 on success.
        var step = 0
        val stepCount = task.attachments.size + 1

        // postId is non-null here, because onStartCommand only calls editPost when it is set.
        return iPostInteractor
                .getPostsAttachments(listOf(task.postId!!))
                .map { it.body()?.attachments }
                .flatMap {
                    // Every attachment the server currently holds for the post is deleted before
                    // the new list is uploaded, so kept images are sent again.
                    Observable.fromIterable(it).map { it.id }
                            .flatMap { iPostInteractor.deletePostAttachment(task.postId, it) }
                            .toList()
                            .toObservable()
                }
                .flatMap {
                    if (task.attachments.isEmpty())
                        // A one-item stream lets the chain reach editPost even when there is
                        // nothing to upload.
                        Observable.just(Unit)
                    else
                        Observable.fromIterable(task.attachments).doOnNext {
                            // This is a blocking Glide load. It runs on an io thread because of
                            // subscribeOn(Schedulers.io()) below. The result becomes the
                            // notification's large icon.
                            task.largeIcon = GlideApp
                                    .with(this@PostBackgroundService)
                                    .asBitmap()
                                    .load(if (!it.preview.isNullOrEmpty()) it.preview else it.uri)
                                    .submit(100, 100)
                                    .get()
                            // Reports progress before the upload starts, using the count of
                            // uploads finished so far. For example, 1 * 100 / 3f = 33.3, which
                            // truncates to 33.
                            notifyProgress(task, (step * 100 / stepCount.toFloat()).toInt())
                        }
                                .flatMap {
                                    // An attachmentId of -1 marks new media, which is uploaded
                                    // from a temp copy of its uri. Any other value means existing
                                    // media: the full-size bitmap is loaded, saved through
                                    // ContentProviderHelper, and that file is uploaded.
                                    if (it.attachmentId == -1)
                                        iPostInteractor
                                                .postAttachment(task.postId!!,
                                                        FileUtils.createTempFileFromUri(this@PostBackgroundService, it.uri!!)!!)
                                                .map { it.body()!!.id }
                                    else {
                                        iPostInteractor
                                                .postAttachment(task.postId!!,
                                                        ContentProviderHelper
                                                                .saveEditedImage(
                                                                        this@PostBackgroundService,
                                                                        GlideApp
                                                                                .with(this@PostBackgroundService)
                                                                                .asBitmap()
                                                                                .load(it.uri)
                                                                                .submit()
                                                                                .get()
                                                                )!!.toFile())
                                                .map { it.body()!!.id }
                                    }
                                }
                                .doOnNext {
                                    // Pre-increment counts the upload just finished, so the bar
                                    // advances before the next item's pre-upload report.
                                    notifyProgress(task, (++step * 100 / stepCount.toFloat()).toInt())
                                }
                                .toList()
                                .flatMapObservable { Observable.just(Unit) }
                }
                .flatMap { iPostInteractor.editPost(task.orgId, task.postId, task.message) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { notifyProgress(task, 0) }
                .doOnDispose { cancelNotification(task) }
                .doOnError { notifyProgress(task, 100, error = true) }
                .subscribe({
                    tasks.remove(task)
                    successfulUpload()
                    notifyProgress(task, 100)
                    if (tasks.isEmpty())
                        stopSelf()
                }, {})

    }


    /**
     * Uploads each attachment first, then creates the post with the returned ids in one call. This
     * runs only when postId is null.
     */
    private fun publishNewPost(task: Task): Disposable {

        var step = 0
        val stepCount = task.attachments.size + 1

        // With no attachments, toList emits an empty list, so createPost still runs once.
        return Observable
                .fromIterable(task.attachments)
                .doOnNext {
                    // Blocks on Glide while running on an io thread, and prefers preview over uri
                    // when a preview exists.
                    task.largeIcon = GlideApp
                            .with(this)
                            .asBitmap()
                            .load(if (!it.preview.isNullOrEmpty()) it.preview else it.uri)
                            .submit(100, 100)
                            .get()
                    notifyProgress(task, (step * 100 / stepCount.toFloat()).toInt())
                }
                .flatMap {
                    // A null post id means the upload belongs to no post yet. The numeric type
                    // code is chosen from the MediaItem's type.
                    iPostInteractor
                            .postAttachment(null,
                                    if (it.type == MediaItem.Type.IMAGE) 1 else 2,
                                    FileUtils.createTempFileFromUri(this, it.uri!!)!!)
                }
                .map { it.body()!!.id }
                .doOnNext {
                    notifyProgress(task, (++step * 100 / stepCount.toFloat()).toInt())
                }
                .toList()
                .flatMapObservable { iPostInteractor.createPost(task.orgId, task.message, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { notifyProgress(task, 0) }
                .doOnDispose { cancelNotification(task) }
                .doOnError { notifyProgress(task, 100, error = true) }
                .subscribe({
                    tasks.remove(task)
                    notifyProgress(task, 100)
                    successfulUpload()
                    // The service stops only when no other task is left in the map. A failed task
                    // keeps its entry, so the service stays alive for a retry.
                    if (tasks.isEmpty()) stopSelf()
                }, {})
    }

    /**
     * Every call rebuilds the notification for task.id. It also posts a PostUploadEvent: ERROR
     * when error is true, UPLOADING below 100, and UPLOADED at 100. setOnlyAlertOnce keeps
     * repeated progress updates from alerting again.
     */
    private fun notifyProgress(task: Task, progress: Int, error: Boolean = false) {
        val builder = NotificationCompat().buildDefault(this).setOnlyAlertOnce(true)

        if (task.largeIcon != null)
            builder.setLargeIcon(task.largeIcon)

        // Built only when an action needs it
        val actionPendingIntent by lazy {
            // On error this builds the retry intent, else the cancel intent. task.id as request code
            // keeps one PendingIntent per task, and FLAG_UPDATE_CURRENT replaces its extras with
            // the current task. FLAG_IMMUTABLE exists only from API 23.
            if (error)
                PendingIntent.getService(this,
                        task.id!!,
                        Intent(this, PostBackgroundService::class.java)
                                .putExtra(KEY_TASK, task)
                                .putExtra(KEY_REQUEST_CODE, REQ_CODE_TRY_AGAIN),
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            PendingIntent.FLAG_UPDATE_CURRENT
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            else
                PendingIntent.getService(this,
                        task.id!!,
                        Intent(this, PostBackgroundService::class.java)
                                .putExtra(KEY_TASK, task)
                                .putExtra(KEY_REQUEST_CODE, REQ_CODE_CANCEL_UPLOAD),
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            PendingIntent.FLAG_UPDATE_CURRENT
                        else
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        // An error shows a retry action. It builds the retry PendingIntent, which carries the task
        // with REQ_CODE_TRY_AGAIN.
        if (error) {
            RxBus.get().post(
                    PostUploadEvent(PostUploadEventType.ERROR)
            )

            builder
                    .setContentTitle(getString(R.string.error_sending_post))
                    .addAction(R.drawable.ic_close,
                            getString(R.string.places_try_again),
                            actionPendingIntent)

            if (task.largeIcon != null) {

                // The cached largeIcon is overwritten in place: filled with the text colour, with
                // the info icon drawn centered on top. Any later notification for this task reuses
                // this altered bitmap.
                val infoBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_info)
                val output = Canvas(task.largeIcon!!)

                output.drawColor(ResourcesCompat.getColor(resources, R.color.app_text_color, null))
                val finalMatrix = Matrix()

                // Centres the info image. For example, on a 100 by 100 icon with a 40 by 40 image,
                // the offset is 30, 30.
                finalMatrix.setTranslate(
                        (task.largeIcon!!.width - infoBitmap.width) / 2F,
                        (task.largeIcon!!.height - infoBitmap.height) / 2F
                )

                output.drawBitmap(infoBitmap, finalMatrix, null)
                builder.setLargeIcon(task.largeIcon)

            }
        } else {
            // Below 100, the notification shows a determinate bar and a cancel action. Its
            // PendingIntent sends the task back with REQ_CODE_CANCEL_UPLOAD.
            if (progress < 100) {

                RxBus.get().post(
                        PostUploadEvent(PostUploadEventType.UPLOADING)
                )

                builder
                        .setProgress(100, progress, false)
                        .setContentTitle(getString(R.string.item_upload_post_text))
                        .addAction(R.drawable.ic_close,
                                getString(R.string.alert_action_cancel),
                                actionPendingIntent)
            } else {

                RxBus.get().post(
                        PostUploadEvent(PostUploadEventType.UPLOADED)
                )

                // At 100 there is no action, since nothing is left to cancel.
                builder.setContentTitle(getString(R.string.upload_post_complete))
            }
        }

        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        // The same task.id is used for every state, so each call replaces the task's previous
        // notification instead of adding a new one.
        notificationManager.notifyWithChannel(this, task.id!!, builder.build(), notifyWhenOpeningApp = true)
    }

    private fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    private fun cancelNotification(task: Task) {
        // The id must already be set. onStartCommand assigns it before any chain starts, so this
        // holds for every started task.
        notificationManager.cancel(task.id!!)
    }

    /**
     * A parcelable upload request. id and largeIcon are mutable: the service sets id, and the
     * upload chain replaces largeIcon as each attachment loads.
     */
    data class Task(
            val orgId: Int,
            val message: String?,
            val attachments: List<MediaItem>,
            val postId: Int? = null,
            var id: Int? = null,
            var largeIcon: Bitmap? = null
    ) : Parcelable {

        companion object CREATOR : Parcelable.Creator<Task> {
            override fun createFromParcel(parcel: Parcel): Task {
                return Task(parcel)
            }

            override fun newArray(size: Int): Array<Task?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Each nullable Int is read
         * as a flag, where 0 means null, followed by the value only when the flag is not 0.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString(),
                ArrayList<MediaItem>().apply {
                    // The count written before the items tells the loop how many MediaItems to
                    // read back.
                    val count = parcel.readInt()

                    for (i in 0 until count)
                        add(MediaItem.createFromParcel(parcel))

                },
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readParcelable(Task::class.java.classLoader)) {
        }

        /**
         * Changing the order or the format here requires the same change in the Parcel
         * constructor. Otherwise every later field is read from the wrong position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(orgId)
            parcel.writeString(message)

            parcel.writeInt(attachments.size)
            attachments.forEach { it.writeToParcel(parcel, flags) }

            // Writes 0 for null. Otherwise it writes 1 followed by the value, so the reader knows
            // whether a second int follows.
            if (postId == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                parcel.writeInt(postId)
            }

            if (id == null) parcel.writeInt(0) else {
                parcel.writeInt(1)
                // The !! is needed because id is a var, so Kotlin cannot smart-cast it after the
                // null check.
                parcel.writeInt(id!!)
            }

            // The bitmap travels with the task inside notification PendingIntents, so it is
            // restored on cancel or retry.
            parcel.writeParcelable(largeIcon, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Compares every constructor field except largeIcon. This lets a task read back from a
         * PendingIntent match its key in tasks even though its icon may differ.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Task

            if (orgId != other.orgId) return false
            if (message != other.message) return false
            if (attachments != other.attachments) return false
            if (postId != other.postId) return false
            if (id != other.id) return false

            return true
        }

        /**
         * hashCode and equals both leave out largeIcon. Equal tasks still hash alike,
         * and swapping largeIcon on a stored key keeps it in its bucket.
         */
        override fun hashCode(): Int {
            // Uses the usual 31-multiplier combination, with 0 standing in for a null message,
            // postId or id.
            var result = orgId
            result = 31 * result + (message?.hashCode() ?: 0)
            result = 31 * result + attachments.hashCode()
            result = 31 * result + (postId ?: 0)
            result = 31 * result + (id ?: 0)
            return result
        }
    }
}
