/*
 * Shows a mutable list of MediaItem entries in a RecyclerView. Each cell has a rounded,
 * center-cropped Glide preview with a spinning placeholder, a video marker for anything that is
 * not an image file, and a remove button. The adapter edits the list it was given in place.
 * removeItem takes items out and reports each one to onItemRemovedListener, and the two update
 * overloads append or replace entries. getItems returns that same backing list, so callers see
 * every later edit.
 */
package com.telvaro.tribu.ui.fragment.post.media.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.telvaro.general.R as GeneralR
import com.telvaro.tribu.R
import com.telvaro.tribu.core.api.post.model.MediaItem
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.GlideRequest
import com.telvaro.tribu.core.util.FileUtils
import com.telvaro.tribu.core.util.convertDpToPixel

class PostMediaAdapter(private val mediaList: MutableList<MediaItem>) :
    RecyclerView.Adapter<PostMediaAdapter.ViewHolder>() {

    /**
     * Optional; while it is null, removals still happen but nobody is told.
     */
    var onItemRemovedListener: OnItemRemovedListener? = null

    fun getItems(): List<MediaItem> {
        return mediaList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(GeneralR.layout.create_edit_post_media_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mediaList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Reads the item through absoluteAdapterPosition rather than the position argument, as the
        // remove button below also does.
        val requestListener: GlideRequest<Drawable> = GlideApp.with(holder.itemView.context)
            .load(mediaList[holder.absoluteAdapterPosition].uri)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(convertDpToPixel(4f))))

        // The spinner is shown as the placeholder until Glide finishes loading the preview.
        val spinner = CircularProgressDrawable(holder.itemView.context)
        spinner.strokeWidth = 5f
        spinner.centerRadius = 64f

        spinner.setColorSchemeColors(
            ContextCompat.getColor(holder.itemView.context, GeneralR.color.progress_background),
            ContextCompat.getColor(holder.itemView.context, GeneralR.color.melon)
        )

        spinner.start()

        requestListener.placeholder(spinner)
            .into(holder.mediaPreview)

        // The index is read at click time, not bind time, because earlier removals shift later
        // rows. NO_POSITION means the holder is no longer tied to a row, so the click is ignored.
        holder.mediaRemove.setOnClickListener {
            val position = holder.absoluteAdapterPosition
            if (position != RecyclerView.NO_POSITION) removeItem(position)
        }

        // Any uri that FileUtils does not class as an image gets the video marker.
        if (FileUtils.isImageFile(mediaList[holder.absoluteAdapterPosition].uri)) {
            holder.mediaIsVideo.visibility = View.GONE
        } else holder.mediaIsVideo.visibility = View.VISIBLE

    }

    private fun removeItem(position: Int) {
        // removeAt returns the removed item, so the listener receives exactly what left the list.
        // The notify must use the same index.
        onItemRemovedListener?.itemRemoved(mediaList.removeAt(position))
        notifyItemRemoved(position)
    }

    fun update(mediaItems: List<MediaItem>) {
        mediaList.addAll(mediaItems)
        // Appends to the end and rebinds every row, not just the new ones.
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mediaPreview: AppCompatImageView = itemView.findViewById(R.id.post_media_item_preview)
        val mediaIsVideo: AppCompatImageView = itemView.findViewById(R.id.post_media_item_preview_video)
        val mediaRemove: View = itemView.findViewById<AppCompatImageButton>(R.id.post_media_item_remove)
    }

    /**
     * A selectionIndex of -1 appends the item as a new last row. Any other value must be a valid
     * index and replaces that row. For example, with three items and selectionIndex 1, the second
     * row is overwritten and only row 1 is rebound.
     */
    fun update(it: MediaItem){
        if (it.selectionIndex != -1) {
            mediaList[it.selectionIndex] = it
            notifyItemChanged(it.selectionIndex)
        } else {
            mediaList.add(it)
            notifyItemInserted(mediaList.size - 1)
        }
    }
    interface OnItemRemovedListener {
        fun itemRemoved(item: MediaItem)
    }
}
