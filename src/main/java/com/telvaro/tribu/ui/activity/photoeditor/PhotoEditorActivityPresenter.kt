/*
 * Runs a photo editing screen. On creation it reads a media item from the launching intent, builds
 * a PhotoEditor on the view's editor view, shows the item's image, and connects each toolbar click
 * stream to an editor action or a dialog. Editor events and dialog results come back through the
 * listener and presenter methods below, and each one acts on the shared photoEditor. Saving writes
 * a JPEG into the app's external files directory and passes the updated mediaItem back to the
 * view. onCreate must run first, because both lateinit fields are set there.
 */
package com.telvaro.tribu.ui.activity.photoeditor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telvaro.general.R
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.ui.activity.photoeditor.fragment.TextEditorDialogFragment
import com.telvaro.tribu.ui.base.presenter.BasePresenter
import io.reactivex.disposables.CompositeDisposable
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.TextStyleBuilder
import ja.burhanrashid52.photoeditor.ViewType
import java.io.File
import org.joda.time.DateTime

class PhotoEditorActivityPresenter(disposable: CompositeDisposable, private val context: Context) : BasePresenter<PhotoEditorActivityView, Any>(disposable), IPhotoEditorActivityPresenter, OnPhotoEditorListener {

    private lateinit var photoEditor: PhotoEditor
    internal lateinit var mediaItem: MediaItem

    override fun onCreate() {
        super.onCreate()
        // The !! makes onCreate throw if the intent has no "media_item" extra.
        mediaItem = intent.getParcelableExtra<MediaItem>("media_item")!!


        // The view has to be attached at this point. If it is not, the builder gets null instead
        // of an editor view.
        photoEditor = PhotoEditor.Builder(context, view?.editorView)
            .setPinchTextScalable(true)
            .setDefaultTextTypeface(Typeface.createFromAsset(context.assets, "typefaces/OpenSansHebrew-Regular.ttf"))
            .build()
        // This registration sends add, remove and text-edit events from the editor to the
        // overrides below.
        photoEditor.setOnPhotoEditorListener(this)


        // The same source-setting method used for crop results also displays the original image
        // when the screen opens.
        onImageCropped(mediaItem.uri)

        // ----------------------------------------------------------------
        view?.let { view ->
            addSubscription(view.onUndoClick().subscribe {
                photoEditor.undo()
                // After an undo there is always something to redo, so the redo control is shown
                // without checking.
                view.showRedo(true)
            })
            addSubscription(view.onRedoClick().subscribe {
                val canRedo = photoEditor.redo()

                // The Boolean returned by redo decides whether the redo control stays visible, so
                // it hides once nothing is left to redo.
                view.showRedo(canRedo)

            })
            addSubscription(view.onTextClick().subscribe {
                this.view?.showTextEditor()
            })
            addSubscription(view.onStickerClick().subscribe {
                this.view?.showStickerDialog()
            })
            addSubscription(view.onBrushClick().subscribe {
                this.view?.showBrushDialog()
            })

            addSubscription(view.onSaveClick().subscribe {
                // Saving only goes ahead when the write permission is already granted. Otherwise
                // the click does nothing.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {

                    view.showLoading()

                    // The name comes from the current epoch milliseconds, so saves made in
                    // different milliseconds get different names.
                    val file =
                        "${context.getExternalFilesDir("/editor/")}" + "${DateTime.now().millis}.jpg"

                    photoEditor.saveAsFile(file, object : PhotoEditor.OnSaveListener {
                        override fun onSuccess(imagePath: String) {
                            // mediaItem is changed in place, so the object handed to the view
                            // points to the edited file for both uri and preview.
                            mediaItem.uri = Uri.fromFile(File(imagePath))
                            mediaItem.preview = imagePath
                            view.hideLoading()
                            view.saveImageAndClose(mediaItem)
                        }

                        // On failure mediaItem is left as it was and the screen stays open,
                        // showing only a toast.
                        override fun onFailure(exception: Exception) {
                            view.hideLoading()
                            Toast.makeText(context, R.string.error_something_went_wrong, Toast.LENGTH_SHORT).show()
                        }
                    })

                }

            })
            addSubscription(view.onCloseClick().subscribe { finish() })


            // single Actions ----------------------------------------------------------------

            addSubscription(view.onBrushClick().subscribe {
                this.view?.showBrushDialog()
            })

            addSubscription(view.onCropClick().subscribe {
                // The crop result comes back through onImageCropped and replaces the editor source.
                this.view?.openCropActivity(mediaItem.uri)
            })
        }

        //-----------------------------------------------------------------------------------------

    }


    override fun onAddViewListener(type: ViewType?, numberOfAddedViews: Int) {
        // Besides the count, the editor's isCacheEmpty state is passed so the view can update its
        // controls.
        view?.onEditorViewsChanged(numberOfAddedViews, photoEditor.isCacheEmpty)
    }

    override fun onRemoveViewListener(type: ViewType?, numberOfRemovedViews: Int) {
        view?.onEditorViewsChanged(numberOfRemovedViews, photoEditor.isCacheEmpty)

    }

    override fun onStartViewChangeListener(type: ViewType?) {

    }

    override fun onStopViewChangeListener(type: ViewType?) {
    }


    override fun addEditorText(text: String?, styleBuilder: TextStyleBuilder) {
        photoEditor.addText(text, styleBuilder)

    }

    override fun onImageCropped(result: Uri) {
        view?.setEditorSource(result)
    }

    override fun onEmojiClick(emoji: String?) {
        photoEditor.addEmoji(emoji)
    }

    override fun onColorChanged(value: Int) {
        photoEditor.setBrushColor(value)
    }

    override fun onOpacityChanged(value: Int) {
        photoEditor.setOpacity(value)
    }

    override fun onBrushSizeChanged(value: Int) {
        // The editor takes a Float, so a slider value such as 12 becomes 12.0f.
        photoEditor.brushSize = value.toFloat()
    }

    override fun onEditTextChangeListener(view: View?, initText: String?, initColor: Int) {

        // This cast throws if the view is not an AppCompatActivity, and initText!! throws if the
        // tapped text is null.
        val textFragment = TextEditorDialogFragment.show(
            this.view as AppCompatActivity,
            initText!!,
            initColor
        )

        textFragment.setOnTextEditorListener(object : TextEditorDialogFragment.TextEditor {
            override fun onDone(inputText: String?, colorCode: Int) {
                val styleBuilder = TextStyleBuilder()
                styleBuilder.withTextColor(colorCode)
                // Here view is the tapped text view from the callback parameter, not the
                // presenter's view. Only the chosen colour goes into the new style.
                photoEditor.editText(view!!, inputText, styleBuilder)

            }
        })

    }


}
