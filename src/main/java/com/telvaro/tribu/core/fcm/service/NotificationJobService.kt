/*
 * Turns incoming push payloads into system notifications from a background job queue. Callers use
 * one of the enqueueWork overloads to pack a Message, a PushMessage or plain text into an Intent,
 * along with a show flag and a chat room id. onHandleWork unpacks these extras and publishes the
 * first non-null payload it finds. Message and PushMessage payloads may carry an image URL, which
 * is loaded through Glide on the main thread before the notification is built; if the load fails,
 * the notification is built without that image. Message payloads also trigger data refreshes and
 * RxBus events keyed by message type.
 */
package com.telvaro.tribu.core.fcm.service

import android.annotation.SuppressLint
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.core.api.opportunity.IOpportunityInteractor
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.api.profile.IProfileInteractor
import com.telvaro.tribu.core.fcm.buildDefault
import com.telvaro.tribu.core.fcm.model.Message
import com.telvaro.tribu.core.fcm.model.PushMessage
import com.telvaro.tribu.core.fcm.notifyWithChannel
import com.telvaro.tribu.core.model.event.ChatsCountChangedEvent
import com.telvaro.tribu.core.model.event.OpportunityStatusChangedEvent
import com.telvaro.tribu.core.model.event.OrganizationStatusChangedEvent
import com.telvaro.tribu.core.model.event.ReportStateChangedEvent
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.ui.activity.main.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Both constructor parameters default to null. onHandleWork overwrites notificationManager and
 * imageSize on every job before any publish method reads notificationManager, so the publish paths
 * depend on that order.
 */
class NotificationJobService(var notificationManager : NotificationManagerCompat? = null, private var imageSize : Int? = null) : JobIntentService() {

    companion object {
        /**
         * The three overloads share the extras "show_notification" and
         * "notification_chat_room_id". They differ only in which payload key they fill, and that
         * key decides which branch onHandleWork takes.
         */
        fun enqueueWork(context: Context, message: Message, showNotification : Boolean, chatRoomId: Int?) {
            val intent = Intent(context, JobService::class.java)
            intent.putExtra("message", message)
            intent.putExtra("show_notification", showNotification)
            // When chatRoomId is null, the later getIntExtra read in onHandleWork yields its -1
            // default.
            intent.putExtra("notification_chat_room_id", chatRoomId)
            // JobIntentService expects one service to keep a single job id, which is why all three
            // overloads use 666 for this class.
            JobIntentService.enqueueWork(context, NotificationJobService::class.java, 666, intent)
        }

        fun enqueueWork(context: Context, message: PushMessage, showNotification : Boolean, chatRoomId: Int?) {
            val intent = Intent(context, JobService::class.java)
            intent.putExtra("push", message)
            intent.putExtra("show_notification", showNotification)
            intent.putExtra("notification_chat_room_id", chatRoomId)
            JobIntentService.enqueueWork(context, NotificationJobService::class.java, 666, intent)
        }

        fun enqueueWork(context: Context, text : String?, showNotification : Boolean, chatRoomId: Int?) {
            val intent = Intent(context, JobService::class.java)
            intent.putExtra("text", text)
            intent.putExtra("show_notification", showNotification)
            intent.putExtra("notification_chat_room_id", chatRoomId)
            JobIntentService.enqueueWork(context, NotificationJobService::class.java, 666, intent)
        }
    }

    val iOrganizationInteractor: IOrganizationInteractor by inject()

    val iOpportunityInteractor: IOpportunityInteractor by inject()

    private val iProfileInteractor: IProfileInteractor by inject()

    /**
     * Runs on JobIntentService's background thread, once for each queued Intent.
     */
    override fun onHandleWork(intent: Intent) {
        // Posted before any extra is read, so chat counts refresh even when the Intent carries no
        // usable payload.
        RxBus.get().post(ChatsCountChangedEvent())
        var message: Message? = null
        var chatMessage: ChatMessage? = null
        var pushMessage: PushMessage? = null
        var textMessage: String? = null
        var showNotification = true
        var chatNotificationId = -1
        // A failure while reading extras is logged and the job continues. Values read before the
        // failure are kept, and the flags stay at their defaults of true and -1.
        try {
            message = intent.getParcelableExtra("message")
            chatMessage = intent.getParcelableExtra("chat_message")
            pushMessage = intent.getParcelableExtra("push")
            val text = intent.getStringExtra("text")
            showNotification = intent.getBooleanExtra("show_notification", true)
            chatNotificationId = intent.getIntExtra("notification_chat_room_id", -1)
            textMessage = text
        } catch (e: Exception) {
            Timber.e(e)
        }
        imageSize = resources.getDimensionPixelSize(R.dimen.notifications_large_image_size)
        notificationManager = NotificationManagerCompat.from(this)
        // Only the first non-null payload is published, in this order: message, chat_message,
        // push, text. Every call passes a null context, so the helpers fall back to the service
        // itself.
        if (message != null) {
            publishMessage(message, null, showNotification, chatNotificationId)
            // Runs right after publishMessage returns. When the message has an image URL, its
            // notification may still be waiting on the main-thread image load at this point.
            checkOrganizationsStatus(message)
        } else if (chatMessage != null) {
            publishChatMessage(chatMessage, null, showNotification, chatNotificationId)
        } else if (pushMessage != null) {
            publishPush(pushMessage, null, showNotification, chatNotificationId)
        } else if (textMessage != null) {
            publishPush(textMessage, null, showNotification, chatNotificationId)
        }
    }

    /**
     * Maps the message type code to background refreshes and RxBus events; types not listed do
     * nothing. CheckResult is suppressed because the returned Disposables are dropped, so nothing
     * cancels these requests.
     */
    @SuppressLint("CheckResult")
    private fun checkOrganizationsStatus(message: Message) {
        val messageType = message.type
        when (messageType) {
            //case referal pending
            4 -> {
                // OrganizationStatusChangedEvent is posted only after the organization fetch
                // succeeds. The error handler is empty, so a failed fetch posts nothing.
                iOrganizationInteractor.getOwnOrganizations().subscribe({
                    RxBus.get().post(OrganizationStatusChangedEvent(null))
                }, {

                })

                // Runs without waiting for the fetch above, so the referral notification can
                // appear before organizations are refreshed.
                val organizationId = message.data?.organizationId
                checkForReferalPendingOpportunity(organizationId)
            }
            // refresh the user's opportunities
            16, 34, 35, 8, 9, 10, 11 -> {
                // OpportunityStatusChangedEvent is posted only when this fetch succeeds.
                iOpportunityInteractor.getUserOpportunities(null, null, 1, 0).subscribe({
                    RxBus.get().post(OpportunityStatusChangedEvent())
                }, {

                })
            }

            //report resolving
            12, 13 -> {
                RxBus.get().post(ReportStateChangedEvent())
            }

            // refresh own organizations
            3, 7, 26, 27, 28 -> {
                // Here the request is started and no event follows, whether it succeeds or fails.
                iOrganizationInteractor.getOwnOrganizations().subscribe({
                }, {

                })
                // Type 27 also posts an opportunity event immediately, without waiting for the
                // refresh.
                if (message.type == 27) {
                    RxBus.get().post(OpportunityStatusChangedEvent())
                }
            }


        }
    }

    /**
     * Posts a one-time notification when the incoming organization id equals the one saved in
     * awaitReferalOrgJoinPush. A null saved value, a null id or a mismatch does nothing. Example:
     * with saved organizationId 12 and incoming 12, the preference is cleared and a notification
     * is posted, so a second push for 12 is ignored.
     */
    private fun checkForReferalPendingOpportunity(integer: Int?) {
        val awaitingProfileAction = ApplicationPreferences.awaitReferalOrgJoinPush
        if (awaitingProfileAction != null) {
            if (integer != null) {
                if (awaitingProfileAction.organizationId == integer) {
                    // Cleared before the notification is built, so a saved entry can match at most
                    // once.
                    ApplicationPreferences.awaitReferalOrgJoinPush = null
                    val notificationTitle = getString(R.string.link_private_vo_notification_title)
                    val notificationContent = getString(R.string.link_private_vo_notification_subtitle)
                    val builder = NotificationCompat().buildDefault(this)
                    builder.setContentTitle(notificationTitle)
                    builder.setContentText(notificationContent)

                    // Text longer than 50 characters switches to BigTextStyle so the whole string
                    // shows when expanded. At exactly 50 characters the default style stays.
                    if (notificationContent.length > 50) {
                        builder.setStyle(NotificationCompat.BigTextStyle().bigText(notificationContent))
                    }

                    builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    builder.setContentIntent(MainActivity.getOpenOpportunityScreenIntent(this, awaitingProfileAction.opportunityId))
                    // Passes true here, not the job's showNotification flag.
                    notifyWithChannel(notificationManager, this, builder.build(), true)
                }
            }
        }
    }

    /**
     * Wraps a Glide load in an Observable that emits one bitmap and then completes. Because an
     * error drawable is configured, a failed load emits that drawable's bitmap rather than an
     * error. onError is reached only when Glide supplies no error drawable. The isDisposed checks
     * drop any result that arrives after the subscriber is gone.
     */
    private fun loadImage(uri : String, context: Context?) : Observable<Bitmap> {
        return Observable.create<Bitmap> { subscriber ->

            GlideApp.with(context ?: this).asBitmap()
                .placeholder(R.mipmap.ic_launcher).error(R.drawable.ic_user_image_placeholder)
                .load(uri).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (!subscriber.isDisposed) {
                            subscriber.onNext(resource)
                            subscriber.onComplete()
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        if (!subscriber.isDisposed) {
                            if (errorDrawable != null) {
                                subscriber.onNext(errorDrawable.toBitmap())
                                subscriber.onComplete()
                            } else {
                                subscriber.onError(Exception())
                            }
                        }
                    }
                })
        }
    }

    /**
     * With an image URL, the load is subscribed on the main thread because Glide's into() must be
     * called there, and the notification is built in the callback. A load error still publishes,
     * without a large icon. Without an image, finishPublish runs at once on the job thread.
     */
    private fun publishMessage(message: Message, context: Context?, showNotification: Boolean, chatRoomId: Int) {
        message.data.image?.let {
            loadImage(it, context)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        finishPublish(message, it, context, showNotification, chatRoomId)
                    }, {
                        Timber.e(it, "Failed to fetch image on start publish")
                        finishPublish(message, null, context, showNotification, chatRoomId)
                    })
        } ?: finishPublish(message, null, context, showNotification, chatRoomId)
    }

    /**
     * Follows the same image-then-publish flow as publishMessage, for PushMessage payloads.
     */
    private fun publishPush(message : PushMessage, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
        message.image?.let {
            loadImage(it, context)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    finishPublish(message, it, context, showNotification, chatRoomId)
                }, {
                    Timber.e(it, "Failed to fetch image on start publish")
                    finishPublish(message, null, context, showNotification, chatRoomId)
                })
        } ?: finishPublish(message, null, context, showNotification, chatRoomId)
    }

    /**
     * Builds a notification titled with the app name. Unlike the other builders, it posts even
     * when text is null or empty; for example, text "" yields a title-only notification. Tapping
     * opens the chat screen for chatRoomId, which is -1 when none was enqueued.
     */
    private fun publishPush(text : String?, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
        val appName = (context ?: this).resources.getString(R.string.app_name)
        val title = appName
        val messageText = text
        val builder = NotificationCompat().buildDefault(context ?: this)
        builder.setContentTitle(title)
        messageText?.let {
            if (messageText.isNotEmpty()) {
                builder.setContentText(messageText)

                if (messageText.length > 50) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
                }
            }
        }
        builder.setLargeIcon(BitmapFactory.decodeResource((context ?: this).resources, R.mipmap.ic_launcher))
        builder.setContentIntent(MainActivity.getChatScreenIntent(context ?: this, chatRoomId))
        notifyWithChannel(notificationManager, context ?: this, builder.build(), showNotification)
    }

    /**
     * Both finishPublish overloads only forward to the matching publishNotification.
     */
    private fun finishPublish(message : Message, bitmap: Bitmap?, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
        publishNotification(message, bitmap, context, showNotification, chatRoomId)
    }

    private fun finishPublish(message: PushMessage, bitmap: Bitmap?, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
        publishNotification(message, bitmap, context, showNotification, chatRoomId)
    }

    /**
     * The title falls back to the app name when data or its title is null. Nothing is posted when
     * the message text is null or empty, even if an image was loaded.
     */
    private fun publishNotification(message: Message, bitmap: Bitmap?, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
            val title = message.data?.title ?: getString(R.string.app_name)
            val messageText = message.data?.message
            val builder = NotificationCompat().buildDefault(context ?: this)
            builder.setContentTitle(title)
            if (messageText != null && messageText.isNotEmpty()) {
                builder.setContentText(messageText)

                if (messageText.length > 50) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
                }
                bitmap?.let {
                    builder.setLargeIcon(bitmap)
                }
                builder.setContentIntent(MainActivity.getChatScreenIntent(context ?: this, chatRoomId))
                notifyWithChannel(notificationManager, context ?: this, builder.build(), showNotification)
            }
    }

    /**
     * Title and text are used as they are, and an empty text means no notification is posted. The
     * tap intent takes message.id as the chat room, not the chatRoomId argument.
     */
    private fun publishNotification(message: PushMessage, bitmap: Bitmap?, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
        val title = message.title
        val messageText = message.message
        val builder = NotificationCompat().buildDefault(context ?: this)
        builder.setContentTitle(title)
        if (messageText.isNotEmpty()) {
            builder.setContentText(messageText)

            if (messageText.length > 50) {
                builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
            }
            bitmap?.let {
                builder.setLargeIcon(bitmap)
            }
            builder.setContentIntent(MainActivity.getChatScreenIntent(context ?: this, message.id))
            notifyWithChannel(notificationManager, context ?: this, builder.build(), showNotification)
        }
    }

    /**
     * The title joins the sender's first and last names with a space. A notification is posted
     * only for non-empty text. This path sets no large icon or content intent of its own.
     */
    private fun publishChatMessage(message: ChatMessage, context: Context?, showNotification: Boolean, chatRoomId: Int?) {
        val title = message.user?.first_name + " " + message.user?.last_name
        val messageText = message.text
        val builder = NotificationCompat().buildDefault(context ?: this)
        builder.setContentTitle(title)
        messageText?.let {
            if (messageText.isNotEmpty()) {
                builder.setContentText(messageText)

                if (messageText.length > 50) {
                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
                }
                notifyWithChannel(notificationManager, context ?: this, builder.build(), showNotification)
            }
        }
    }
}
