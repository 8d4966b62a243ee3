package com.telvaro.tribu.ui.activity.photoeditor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.ui.activity.photoeditor.crop.CropActivity
import com.telvaro.tribu.ui.activity.photoeditor.fragment.EmojiBSFragment
import com.telvaro.tribu.ui.activity.photoeditor.fragment.PropertiesBSFragment
import com.telvaro.tribu.ui.activity.photoeditor.fragment.TextEditorDialogFragment
import com.telvaro.tribu.ui.base.presenter.BasePresenter
import com.telvaro.tribu.ui.base.view.BaseActivity
import com.telvaro.tribu.ui.base.view.BaseView
import io.reactivex.Observable
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.TextStyleBuilder
import org.koin.android.ext.android.inject

/**
 * Edits one picked photo (crop, brush, text, emoji, undo/redo) and returns it to the calling
 * fragment as the "media_item" extra of a RESULT_OK result.
 */
class PhotoEditorActivity : BaseActivity(), PhotoEditorActivityView {

    private val mPresenter: IPhotoEditorActivityPresenter by inject()

    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BasePresenter<BaseView, Any> = mPresenter as BasePresenter<BaseView, Any>

    override fun getActivityLayout(): Int = R.layout.photo_editor_activity_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter saves only with this permission, so it is asked for up front.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
        }
    }

    override fun getEditorView(): PhotoEditorView = findViewById(R.id.editor)

    override fun setEditorSource(imageUri: Uri) {
        // Glide decodes off the main thread and scales to the view, so large camera photos fit.
        Glide.with(this).load(imageUri).into(getEditorView().source)
    }

    override fun showBrushDialog() {
        val fragment = PropertiesBSFragment()
        fragment.propertiesListener = mPresenter
        fragment.show(supportFragmentManager, fragment.javaClass.simpleName)
    }

    override fun showStickerDialog() {
        val fragment = EmojiBSFragment()
        fragment.emojiListener = mPresenter
        fragment.show(supportFragmentManager, fragment.javaClass.simpleName)
    }

    override fun showTextEditor() {
        TextEditorDialogFragment.show(this).setOnTextEditorListener(object : TextEditorDialogFragment.TextEditor {
            override fun onDone(inputText: String?, colorCode: Int) {
                val styleBuilder = TextStyleBuilder()
                styleBuilder.withTextColor(colorCode)
                mPresenter.addEditorText(inputText, styleBuilder)
            }
        })
    }

    override fun showRedo(isVisible: Boolean) {
        findViewById<View>(R.id.editor_redo).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun onEditorViewsChanged(viewsCount: Int, isUndoEnabled: Boolean) {
        // viewsCount is the number of edits still on the photo, which is what undo can take back.
        findViewById<View>(R.id.editor_undo).visibility = if (viewsCount > 0) View.VISIBLE else View.INVISIBLE
    }

    override fun openCropActivity(imageUri: Uri) {
        startActivityForResult(CropActivity.getIntent(this, imageUri), REQUEST_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            data?.data?.let { mPresenter.onImageCropped(it) }
        }
    }

    override fun saveImageAndClose(editedPhoto: MediaItem) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_MEDIA_ITEM, editedPhoto))
        finish()
    }

    override fun onSaveClick(): Observable<Unit> = findViewById<View>(R.id.editor_save).clicks()

    override fun onCloseClick(): Observable<Unit> = findViewById<View>(R.id.editor_close).clicks()

    override fun onUndoClick(): Observable<Unit> = findViewById<View>(R.id.editor_undo).clicks()

    override fun onCropClick(): Observable<Unit> = findViewById<View>(R.id.editor_crop).clicks()

    override fun onRedoClick(): Observable<Unit> = findViewById<View>(R.id.editor_redo).clicks()

    override fun onTextClick(): Observable<Unit> = findViewById<View>(R.id.editor_text).clicks()

    override fun onBrushClick(): Observable<Unit> = findViewById<View>(R.id.editor_paint).clicks()

    override fun onStickerClick(): Observable<Unit> = findViewById<View>(R.id.editor_sticker).clicks()

    companion object {
        // The presenter reads the item under this key, and the post screens read the result from it.
        private const val EXTRA_MEDIA_ITEM = "media_item"
        private const val REQUEST_CROP = 203
        private const val REQUEST_STORAGE = 204

        /**
         * Opens the editor for an image item; the fragment gets the edited item back in
         * onActivityResult with requestCode.
         */
        fun startForResult(fragment: Fragment, mediaItem: MediaItem, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), PhotoEditorActivity::class.java)
                .putExtra(EXTRA_MEDIA_ITEM, mediaItem)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
