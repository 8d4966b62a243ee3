/*
 * Uploads a set of local files to S3 as one RxJava Completable and records each file's progress
 * and final state in ApplicationPreferences against a local message id. s3ClientInitialization
 * builds the client; transferUtility wraps it in one TransferUtility kept in a field;
 * uploadMultiple starts uploadSingle for every map entry at once; cancelUpload deletes a transfer
 * record through that same kept utility. The utility is built only once, from the first client and
 * context passed in, and later calls reuse it.
 */
package com.telvaro.tribu.core.api.chat

import android.annotation.SuppressLint
import android.content.Context
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.telvaro.tribu.core.api.chat.model.ChatFileStateModel
import com.telvaro.tribu.core.model.room.chat.model.ChatFileState
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.serverUrl
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import timber.log.Timber
import java.io.File

class MultiUploaderS3 {

    /**
     * Shared by transferUtility and cancelUpload. It is set on the first upload and never
     * replaced, so cancelUpload before any upload throws UninitializedPropertyAccessException.
     */
    private lateinit var transferUtilityVar: TransferUtility

    fun s3ClientInitialization(key: String, secret: String): AmazonS3 {
        val credential = BasicAWSCredentials(key, secret)
        val client = AmazonS3Client(credential, Region.getRegion(Regions.EU_CENTRAL_1))
        // With the "tribu.server" setting, S3 is that server's /s3, addressed path-style.
        if (System.getProperty("tribu.server") != null) client.apply { setEndpoint(serverUrl("https://s3.eu-central-1.amazonaws.com/s3")); setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build()) }
        return client
    }

    private fun transferUtility(
        context: Context,
        presetS3: AmazonS3
    ): Single<TransferUtility> {
        // Called before the utility is built so that transfers can pause and resume when the
        // network is lost.
        TransferNetworkLossHandler.getInstance(context)
        // Any later presetS3 or context is ignored once the field is set.
        if (!::transferUtilityVar.isInitialized) {
            transferUtilityVar = TransferUtility.builder()
                .s3Client(presetS3)
                .context(context)
                .build()
        }
        // Building happens at call time, not on subscribe; the Single only hands back the stored
        // instance.
        return Single.create(SingleOnSubscribe {
            it.onSuccess(transferUtilityVar)
        })
    }

    @SuppressLint("CheckResult")
    fun uploadMultiple(
        fileToKeyUploads: Map<File, Pair<String, Int>>,
        messageId: Int?,
        context: Context,
        s3: AmazonS3
    ): Completable {
        // Each map value holds the S3 key first and the remote file id second. The result
        // completes when every upload completes or is cancelled, and an empty map completes at
        // once. The first failure errors the whole result and disposes the other uploads, which
        // cancels their transfers through setCancellable.
        return transferUtility(context, s3)
            .flatMapCompletable { transferUtility ->
                Observable.fromIterable(fileToKeyUploads.entries)
                    .flatMapCompletable { uploadSingle(transferUtility, messageId, it.key, it.value.first, it.value.second) }
            }
    }

    @SuppressLint("CheckResult")
    private fun uploadSingle(
        utility: TransferUtility,
        messageId: Int?,
        file: File?,
        key: String?,
        fileId: Int?
    ): Completable {

        // The transfer starts on subscribe, into the preference bucket with "/prod" appended.
        return Completable.create(CompletableOnSubscribe { emitter ->
            val observer = utility.upload(
                "${ApplicationPreferences.awsBucket}/prod",
                key,
                file
            )
            observer.setTransferListener(object : TransferListener {
                override fun onStateChanged(id: Int, state: TransferState) {

                    when {
                        TransferState.FAILED == state -> {
                            // The isDisposed check stops a late callback from signalling after the
                            // subscriber has gone.
                            if (!emitter.isDisposed){
                                emitter.onError(Exception("Transfer state was FAILED."))
                            }
                        }
                        TransferState.COMPLETED == state -> {
                            // The file is marked SAVED at 100 before completing, so readers of the
                            // state never see a completed upload still shown as uploading.
                            file?.let { f ->
                                if (messageId != null) {
                                    ApplicationPreferences.updateChatFileState(
                                        ChatFileStateModel(
                                            f.path,
                                            100,
                                            ChatFileState.SAVED,
                                            messageId,
                                            remoteFileID = fileId,
                                            uploadId = id
                                        )
                                    )
                                }
                            }
                            emitter.onComplete()
                        }
                        // A cancelled transfer counts as success, so it does not fail the other
                        // uploads in uploadMultiple.
                        TransferState.CANCELED == state -> {
                            emitter.onComplete()
                        }
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                    file?.let { f ->
                        if (messageId != null) {
                            ApplicationPreferences.updateChatFileState(
                                ChatFileStateModel(
                                    f.path,
                                    ((bytesCurrent.toFloat() / bytesTotal.toFloat()) * 100).toInt(),
                                    ChatFileState.UPLOADING,
                                    messageId,
                                    remoteFileID = fileId,
                                    uploadId = id
                                )
                            )
                        }
                    }
                }

                override fun onError(id: Int, exception: Exception) {
                    Timber.e(exception)
                    if (!emitter.isDisposed) {
                        emitter.onError(exception)
                    }
                }
            })
            // Runs on disposal. The listener is detached first so that no further state writes or
            // emitter calls arrive, and then the transfer is cancelled by its id.
            emitter.setCancellable {
                observer.cleanTransferListener()
                utility.cancel(observer.id)
            }
            // Record the started upload with its transfer id so it can be tracked and cancelled
            file?.let { f ->
                if (messageId != null) {
                    ApplicationPreferences.updateChatFileState(
                        ChatFileStateModel(
                            f.path,
                            0,
                            ChatFileState.UPLOADING,
                            messageId,
                            remoteFileID = fileId,
                            uploadId = observer.id
                        )
                    )
                }
            }
        })
    }

    /**
     * Takes the uploadId stored in ChatFileStateModel and returns the utility's result for
     * deleting that record.
     */
    fun cancelUpload(id: Int): Boolean {
        return transferUtilityVar.deleteTransferRecord(id)
    }
}
