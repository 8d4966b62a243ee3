package com.telvaro.tribu.ui.activity.photoeditor.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import com.telvaro.general.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

/**
 * Crops the image given as the intent data. Done writes the cropped part as a JPEG in the cache
 * and returns its file Uri as the result data; Cancel returns RESULT_CANCELED.
 */
class CropActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()
    private lateinit var cropView: CropImageView
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        cropView = findViewById(R.id.crop_image_view)
        val done = findViewById<View>(R.id.crop_done)

        findViewById<View>(R.id.crop_cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        done.setOnClickListener {
            done.isEnabled = false
            crop()
        }

        val uri = intent.data ?: return finish()
        disposables.add(Single.fromCallable { decode(uri) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                bitmap = it
                cropView.setImageBitmap(it)
                done.isEnabled = true
            }, {
                Timber.e(it, "Cannot open the image to crop")
                finish()
            }))
    }

    private fun crop() {
        val source = bitmap ?: return
        val rect = cropView.getCropRect() ?: return
        disposables.add(Single.fromCallable {
            val cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height())
            val file = File(File(cacheDir, "crop").apply { mkdirs() }, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            Uri.fromFile(file)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setResult(Activity.RESULT_OK, Intent().setData(it))
                finish()
            }, {
                Timber.e(it, "Cannot save the cropped image")
                findViewById<View>(R.id.crop_done).isEnabled = true
            }))
    }

    /**
     * Decodes the image scaled down to at most MAX_SIDE pixels a side and turned upright as its
     * EXIF orientation says.
     */
    private fun decode(uri: Uri): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sampleSize = 1
        while (bounds.outWidth / sampleSize > MAX_SIDE || bounds.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IllegalArgumentException("Not an image: $uri")

        val orientation = contentResolver.openInputStream(uri)!!.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return decoded
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val MAX_SIDE = 2048

        fun getIntent(context: Context, imageUri: Uri): Intent =
            Intent(context, CropActivity::class.java).setData(imageUri)
    }
}
