/*
 * A form field that holds one attached file. Clicking the button either opens the storage picker
 * with a fresh random request code, or, when a file is already held, deletes it and resets the
 * field. Picker results arrive as FileSelectedEvent over RxBus on the main thread. onFileSelected
 * drops events whose request code does not match, copies the first picked document with
 * copyFileSecure, checks it, then stores it and switches the UI. The view registers with RxBus in
 * init and unregisters in onDetachedFromWindow. isValid rejects a missing required file, and any
 * held file whose ChatFileUtils.getFileSize is 10 or more.
 */
package com.telvaro.tribu.ui.fragment.organization.join.extraview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.anggrayudi.storage.SimpleStorageHelper
import com.google.modernstorage.storage.AndroidFileSystem
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.api.analytics.IAnalyticsInteractor
import com.telvaro.tribu.core.model.event.FileSelectedEvent
import com.telvaro.tribu.core.util.ChatFileUtils
import com.telvaro.tribu.core.util.copyFileSecure
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.AdditionalFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.view.ExtendedTextView
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.File

@SuppressLint("ViewConstructor")
class ExtraFileView(
    fieldLabel: String?,
    fieldIsRequired: Boolean,
    val disposable: CompositeDisposable,
    val fragment: Fragment,
    val organizationId: Int?,
    val storageHelper: SimpleStorageHelper,
    context: Context
) : BaseExtraView<File>(fieldLabel, fieldIsRequired, context = context), KoinComponent {

    /**
     * The attached copy, where null means nothing is attached; the click handler reads it to
     * choose between picking and removing.
     */
    private var file: File? = null
    private val iAnalyticsInteractor: IAnalyticsInteractor by inject()
    private val fileSystem: AndroidFileSystem by inject()

    // Request code used to match picker results to this view
    private var randomViewIdRequestCode = -1

    /**
     * Registers this view so onFileSelected receives bus events; onDetachedFromWindow undoes it.
     */
    init {
        RxBus.get().register(this)
    }

    private var fileUtils = ChatFileUtils(context, disposable)

    init {
        findViewById<ExtendedTextView>(R.id.extra_file_hint).text = getRequiredHint()
        findViewById<LinearLayoutCompat>(R.id.extra_file_button).setOnClickListener {
            (context as AppCompatActivity).hideSoftKeyboard()

            if (file == null) {
                // Each pick gets a new code in 0..65535, so onFileSelected ignores picker results
                // meant for other views or for earlier picks.
                randomViewIdRequestCode = (0..65535).random()

                openFilePicker(randomViewIdRequestCode)

            } else {
                clearError()

                hideFileSizeError()

                // The local copy is deleted from disk before the reference is dropped; the -45
                // rotation and the upload text bring back the empty look.
                file?.delete()

                file = null
                findViewById<ExtendedTextView>(R.id.extra_file_text).setText(R.string.additional_fields_file_title)
                findViewById<AppCompatImageView>(R.id.extra_file_button_image).rotation = -45f
                findViewById<ExtendedTextView>(R.id.extra_file_button_text).setText(R.string.additional_fields_file_upload)

                // Reported only after the state is reset, so getValue already returns null.
                onValueChanged()
            }
        }
    }

    private fun openFilePicker(requestCode: Int) {
        storageHelper.openFilePicker(
            requestCode = requestCode,
            allowMultiple = false,
            filterMimeTypes = *ChatFileUtils.ALLOWED_MIME_TYPES
        )
    }

    private fun showFileSizeError() {
        findViewById<ExtendedTextView>(R.id.extra_file_error).visibility = View.VISIBLE
    }

    private fun hideFileSizeError() {
        findViewById<ExtendedTextView>(R.id.extra_file_error).visibility = View.GONE
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun onFileSelected(event: FileSelectedEvent) {
        if (event.requestCode != randomViewIdRequestCode)
            return

        clearError()

        hideFileSizeError()

        // Only the first picked document is used, matching allowMultiple = false.
        val file = context.copyFileSecure(
            documentFile = event.files.firstOrNull(),
            fileSystem = fileSystem
        )

        // A rejected or missing copy is deleted and logged under the same analytics event as an
        // oversized file; the method returns before this.file is assigned, so the field keeps its
        // old value.
        if (!fileUtils.checkFile(filePath = file?.path, checkSize = false) || file?.path == null) {
            file?.delete()
            iAnalyticsInteractor.sendEvent(
                event = "dynamic_fields_file_size_error",
                organizationId = organizationId
            )
            onValueChanged()
            return
        }

        // A file at or over the limit is still kept and shown, so it can be removed; the error label and
        // isValid mark it as unacceptable.
        if (ChatFileUtils.getFileSize(File(file.path)) >= 10) {
            showFileSizeError()
            iAnalyticsInteractor.sendEvent(
                event = "dynamic_fields_file_size_error",
                organizationId = organizationId
            )

        } else {
            iAnalyticsInteractor.sendEvent(
                event = "dynamic_fields_adding_file",
                organizationId = organizationId
            )
        }

        // The local val shadows the field here, so this. is needed to store it.
        this.file = file

        // Attached state: the file name is shown, the icon is rotated to 0 and the button text
        // switches to delete.
        findViewById<ExtendedTextView>(R.id.extra_file_text).text = this.file!!.name
        findViewById<AppCompatImageView>(R.id.extra_file_button_image).rotation = 0f
        findViewById<ExtendedTextView>(R.id.extra_file_button_text).setText(R.string.additional_fields_file_delete)

        onValueChanged()
    }

    override val contentView: Int
        get() = R.layout.extra_file_view_layout

    override fun getFieldType(): AdditionalFieldType = AdditionalFieldType.FILE

    override fun getValue(): File? {
        return file
    }

    /**
     * A required field needs a file with size under 10. An optional field passes with no file, but
     * a held file of size 12 still fails.
     */
    override fun isValid(): Boolean {
        if (isRequired()) {
            if (this.file == null)
                return false

            if (ChatFileUtils.getFileSize(file!!) >= 10)
                return false

        } else {
            file?.let {
                if (ChatFileUtils.getFileSize(file!!) >= 10)
                    return false
            }
        }

        return true
    }

    override fun showError() {
        findViewById<ConstraintLayout>(R.id.extra_file_view_container).setBackgroundResource(R.drawable.extra_file_view_bg_with_error)
    }

    fun clearError() {
        findViewById<ConstraintLayout>(R.id.extra_file_view_container).setBackgroundResource(R.drawable.extra_file_view_bg)
    }

    override fun onDetachedFromWindow() {
        // Unregisters before super so the bus stops delivering to a detached view.
        RxBus.get().unregister(this)
        super.onDetachedFromWindow()
    }
}
