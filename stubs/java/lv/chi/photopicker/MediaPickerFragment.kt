// Stand-in for lv.chi.photopicker.MediaPickerFragment (ChiliPhotoPicker, com.github.ChiliLabs, not served by any
// registry), in the customised form the app calls.
package lv.chi.photopicker

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Outline
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * Bottom sheet listing the device's photos (and videos where allowed), newest first. A tap toggles
 * an item up to the selection limit; "select" hands the picked content Uris to the parent fragment
 * or activity implementing [Callback] and closes. With closeOnComplete the pick is handed over as
 * soon as the limit is reached (a single pick at once). The camera button returns the Uri of a new
 * photo. When the user cancels the sheet, a parent implementing [DismissInterceptor] is told.
 */
class MediaPickerFragment : BottomSheetDialogFragment() {

    enum class PickerType { ANY, PHOTO, VIDEO }

    interface Callback {
        fun onMediaPicked(mediaItems: ArrayList<Uri>)
    }

    interface DismissInterceptor {
        fun interceptMediaPickerDismiss()
    }

    private class Media(val uri: Uri, val isVideo: Boolean, val duration: Long, val dateAdded: Long)

    private val multiple get() = requireArguments().getBoolean(KEY_MULTIPLE)
    private val maxCount get() = if (multiple) requireArguments().getInt(KEY_MAX_SELECTION) else 1
    private val videoAllowed get() = requireArguments().getBoolean(KEY_VIDEO)
    private val galleryAllowed get() = requireArguments().getBoolean(KEY_GALLERY)
    private val closeOnComplete get() = requireArguments().getBoolean(KEY_CLOSE_ON_COMPLETE)

    private val selected = ArrayList<Uri>()
    private var media: List<Media> = emptyList()
    private var shownType = PickerType.PHOTO
    private var cameraUri: Uri? = null
    private var cornerRadius = 0f
    private var snackbar: View? = null
    private val adapter = MediaAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val defaultTab = PickerType.valueOf(requireArguments().getString(KEY_DEFAULT_TAB)!!)
        shownType = if (videoAllowed) defaultTab else PickerType.PHOTO
        if (savedInstanceState != null) {
            savedInstanceState.getParcelableArrayList<Uri>(KEY_SELECTED)?.let { selected.addAll(it) }
            cameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI)
            shownType = PickerType.valueOf(savedInstanceState.getString(KEY_SHOWN_TYPE, shownType.name))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_SELECTED, selected)
        outState.putParcelable(KEY_CAMERA_URI, cameraUri)
        outState.putString(KEY_SHOWN_TYPE, shownType.name)
    }

    /** The picker theme is laid over the host's; its bottomSheetDialogTheme (if any) styles the sheet. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themed = ContextThemeWrapper(requireContext(), requireArguments().getInt(KEY_THEME))
        val value = TypedValue()
        val dialogTheme =
            if (themed.theme.resolveAttribute(com.google.android.material.R.attr.bottomSheetDialogTheme, value, true) && value.resourceId != 0) {
                value.resourceId
            } else {
                `R$style`.Theme_Design_Light_BottomSheetDialog
            }
        return BottomSheetDialog(themed, dialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(`R$layout`.fragment_media_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        val attrs = context.obtainStyledAttributes(intArrayOf(com.telvaro.general.R.attr.pickerCornerRadius))
        cornerRadius = attrs.getDimension(0, 0f)
        attrs.recycle()

        val spacing = resources.getDimensionPixelSize(`R$dimen`.margin_2dp)
        view.findViewById<RecyclerView>(`R$id`.mediaItems).apply {
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.set(spacing, spacing, spacing, spacing)
                }
            })
            adapter = this@MediaPickerFragment.adapter
            visibility = if (galleryAllowed) View.VISIBLE else View.GONE
        }

        view.findViewById<TextView>(`R$id`.gallery_container).apply {
            setText(`R$string`.picker_select_photo)
            visibility = if (galleryAllowed && videoAllowed) View.VISIBLE else View.GONE
            setOnClickListener { showType(PickerType.PHOTO) }
        }
        view.findViewById<TextView>(`R$id`.video_container).apply {
            setText(`R$string`.picker_select_video)
            visibility = if (galleryAllowed && videoAllowed) View.VISIBLE else View.GONE
            setOnClickListener { showType(PickerType.VIDEO) }
        }
        view.findViewById<View>(`R$id`.camera_container).apply {
            val hasCamera = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
            visibility = if (requireArguments().getBoolean(KEY_CAMERA) && hasCamera) View.VISIBLE else View.GONE
            setOnClickListener { launchCamera() }
        }
        view.findViewById<View>(`R$id`.grant).setOnClickListener {
            requestPermissions(readPermissions(), REQUEST_READ_PERMISSION)
        }

        val coordinator = view.findViewById<CoordinatorLayout>(`R$id`.coordinator)
        val snackbar = layoutInflater.inflate(`R$layout`.view_snackbar, coordinator, false)
        (snackbar.layoutParams as CoordinatorLayout.LayoutParams).gravity = Gravity.BOTTOM
        coordinator.addView(snackbar)
        this.snackbar = snackbar
        snackbar.findViewById<View>(`R$id`.cancel).setOnClickListener {
            selected.clear()
            onSelectionChanged()
        }
        snackbar.findViewById<View>(`R$id`.select).setOnClickListener { complete(ArrayList(selected)) }

        onSelectionChanged()
        if (galleryAllowed) loadMediaIfPermitted()
    }

    override fun onDestroyView() {
        snackbar = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.findViewById<View>(`R$id`.design_bottom_sheet)?.let { sheet ->
            sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            BottomSheetBehavior.from(sheet).apply {
                skipCollapsed = true
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        ((parentFragment as? DismissInterceptor) ?: (activity as? DismissInterceptor))?.interceptMediaPickerDismiss()
    }

    private fun readPermissions(): Array<String> = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        videoAllowed -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    }

    private fun loadMediaIfPermitted() {
        val root = view ?: return
        val granted = readPermissions().all {
            ContextCompat.checkSelfPermission(root.context, it) == PackageManager.PERMISSION_GRANTED
        }
        val askVisibility = if (granted) View.GONE else View.VISIBLE
        root.findViewById<View>(`R$id`.permission_text).visibility = askVisibility
        root.findViewById<View>(`R$id`.grant).visibility = askVisibility
        if (granted) loadMedia(root)
    }

    private fun loadMedia(root: View) {
        val progress = root.findViewById<View>(`R$id`.progressbar)
        progress.visibility = View.VISIBLE
        val resolver = root.context.applicationContext.contentResolver
        val withVideo = videoAllowed
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val found = ArrayList<Media>()
            try {
                query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, found)
                if (withVideo) query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, found)
            } catch (e: SecurityException) {
                found.clear()
            }
            found.sortByDescending { it.dateAdded }
            mainHandler.post {
                if (view === root) {
                    progress.visibility = View.GONE
                    media = found
                    showType(shownType)
                }
            }
        }.start()
    }

    private fun query(resolver: ContentResolver, contentUri: Uri, isVideo: Boolean, into: MutableList<Media>) {
        val projection = if (isVideo) {
            arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION)
        } else {
            arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_ADDED)
        }
        resolver.query(contentUri, projection, null, null, "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val uri = ContentUris.withAppendedId(contentUri, cursor.getLong(0))
                into.add(Media(uri, isVideo, if (isVideo) cursor.getLong(2) else 0L, cursor.getLong(1)))
            }
        }
    }

    private fun showType(type: PickerType) {
        shownType = type
        val root = view ?: return
        root.findViewById<View>(`R$id`.gallery_container).alpha = if (type == PickerType.VIDEO) 0.5f else 1f
        root.findViewById<View>(`R$id`.video_container).alpha = if (type == PickerType.PHOTO) 0.5f else 1f
        adapter.items = media.filter {
            when (type) {
                PickerType.ANY -> true
                PickerType.PHOTO -> !it.isVideo
                PickerType.VIDEO -> it.isVideo
            }
        }
        root.findViewById<View>(`R$id`.empty_text).visibility =
            if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun toggle(item: Media) {
        when {
            selected.remove(item.uri) -> Unit
            !multiple -> {
                selected.clear()
                selected.add(item.uri)
            }
            selected.size >= maxCount -> {
                showError(resources.getQuantityString(`R$plurals`.picker_max_selection_reached, maxCount, maxCount))
                return
            }
            else -> selected.add(item.uri)
        }
        onSelectionChanged()
        if (closeOnComplete && selected.size >= maxCount) complete(ArrayList(selected))
    }

    private fun onSelectionChanged() {
        adapter.notifyDataSetChanged()
        val root = view ?: return
        val snackbar = snackbar ?: return
        val shown = selected.isNotEmpty() && (multiple || !closeOnComplete)
        snackbar.visibility = if (shown) View.VISIBLE else View.GONE
        root.findViewById<TextView>(`R$id`.count).text =
            resources.getQuantityString(`R$plurals`.picker_selected_count, selected.size, selected.size)
        val grid = root.findViewById<RecyclerView>(`R$id`.mediaItems)
        snackbar.post {
            grid.setPadding(grid.paddingLeft, grid.paddingTop, grid.paddingRight, if (shown) snackbar.height else 0)
        }
    }

    private fun showError(message: String) {
        val layout = LayoutInflater.from(requireContext()).inflate(`R$layout`.error_toast_view, null)
        layout.findViewById<TextView>(`R$id`.error_toast_message).text = message
        val toast = Toast(requireContext())
        toast.duration = Toast.LENGTH_SHORT
        @Suppress("DEPRECATION")
        toast.view = layout
        toast.show()
    }

    private fun complete(uris: ArrayList<Uri>) {
        if (uris.isEmpty()) return
        ((parentFragment as? Callback) ?: (activity as? Callback))?.onMediaPicked(uris)
        dismissAllowingStateLoss()
    }

    /** Asks a camera app for a photo written to a FileProvider Uri under the app's external Pictures dir. */
    private fun launchCamera() {
        val context = requireContext()
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
        dir.mkdirs()
        val uri = FileProvider.getUriForFile(
            context,
            ChiliPhotoPicker.authority,
            File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        )
        cameraUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: SecurityException) {
            // The app declares the camera permission, so the camera app may only be started once it is granted.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        } catch (e: ActivityNotFoundException) {
            cameraUri = null
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        val uri = cameraUri
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && uri != null) {
            complete(arrayListOf(uri))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            REQUEST_READ_PERMISSION -> loadMediaIfPermitted()
            REQUEST_CAMERA_PERMISSION -> if (granted) launchCamera()
        }
    }

    private inner class MediaAdapter : RecyclerView.Adapter<MediaAdapter.Holder>() {

        var items: List<Media> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(`R$id`.media_item)
            val checkbox: CompoundButton = view.findViewById(`R$id`.checkbox)
            val invalid: View = view.findViewById(`R$id`.invalid_item)
            val duration: TextView? = view.findViewById(`R$id`.duration)
        }

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = if (items[position].isVideo) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val layout = if (viewType == 1) `R$layout`.view_pickable_item_video else `R$layout`.view_pickable_item_photo
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            // Square cells: the grid's width split into the columns, less the spacing around each cell.
            val spacing = parent.resources.getDimensionPixelSize(`R$dimen`.margin_2dp)
            view.layoutParams.height = parent.width / SPAN_COUNT - 2 * spacing
            if (cornerRadius > 0f) {
                view.outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                    }
                }
                view.clipToOutline = true
            }
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            ChiliPhotoPicker.loader.loadImage(holder.itemView.context, holder.image, item.uri)
            val isSelected = item.uri in selected
            holder.checkbox.isChecked = isSelected
            // Once the limit is reached the items that can no longer be added are dimmed.
            holder.invalid.visibility = if (!isSelected && multiple && selected.size >= maxCount) View.VISIBLE else View.GONE
            holder.duration?.text = formatDuration(item.duration)
            holder.itemView.setOnClickListener { toggle(item) }
        }

        private fun formatDuration(millis: Long): String {
            val seconds = millis / 1000
            return if (seconds >= 3600) {
                "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
            } else {
                "%d:%02d".format(seconds / 60, seconds % 60)
            }
        }
    }

    companion object {
        private const val SPAN_COUNT = 3
        private const val REQUEST_READ_PERMISSION = 4101
        private const val REQUEST_CAMERA_PERMISSION = 4102
        private const val REQUEST_CAMERA = 4103
        private const val KEY_MULTIPLE = "multiple"
        private const val KEY_CAMERA = "camera"
        private const val KEY_MAX_SELECTION = "max_selection"
        private const val KEY_DEFAULT_TAB = "default_tab"
        private const val KEY_THEME = "theme"
        private const val KEY_VIDEO = "video"
        private const val KEY_CLOSE_ON_COMPLETE = "close_on_complete"
        private const val KEY_GALLERY = "gallery"
        private const val KEY_SELECTED = "selected"
        private const val KEY_CAMERA_URI = "camera_uri"
        private const val KEY_SHOWN_TYPE = "shown_type"

        /**
         * The callers name the same choices in different words, so the later names default to the
         * earlier ones: isMultiSelect = multiple, isImagesOnly = !allowVideo, hasCapture = allowCamera.
         * hasAdd offers the device's media (the grid). maxSelection only limits a multiple pick.
         * closeOnComplete hands the pick over as soon as the limit is reached.
         */
        @JvmStatic
        fun newInstance(
            multiple: Boolean = false,
            allowCamera: Boolean = false,
            maxSelection: Int = Int.MAX_VALUE,
            defaultTab: PickerType = PickerType.PHOTO,
            @StyleRes theme: Int = `R$style`.ChiliPhotoPicker_Light,
            allowVideo: Boolean = true,
            closeOnComplete: Boolean = true,
            isMultiSelect: Boolean = multiple,
            isImagesOnly: Boolean = !allowVideo,
            hasCapture: Boolean = allowCamera,
            hasAdd: Boolean = true
        ): MediaPickerFragment = MediaPickerFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_MULTIPLE, isMultiSelect)
                putBoolean(KEY_CAMERA, hasCapture)
                putInt(KEY_MAX_SELECTION, maxSelection)
                putString(KEY_DEFAULT_TAB, defaultTab.name)
                putInt(KEY_THEME, theme)
                putBoolean(KEY_VIDEO, !isImagesOnly)
                putBoolean(KEY_CLOSE_ON_COMPLETE, closeOnComplete)
                putBoolean(KEY_GALLERY, hasAdd)
            }
        }
    }
}
