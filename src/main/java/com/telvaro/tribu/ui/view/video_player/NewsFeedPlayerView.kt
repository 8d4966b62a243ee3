package com.telvaro.tribu.ui.view.video_player

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.telvaro.general.R
import java.lang.ref.WeakReference

/**
 * Shows a feed video on the app's single shared ExoPlayer. Until the first frame is drawn, and
 * again after release, the preview image covers the video; a progress bar shows while buffering.
 * Only one view plays at a time: the player renders into the view that attached it last.
 */
class NewsFeedPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.view_news_feed_player, this)
    }

    private val surfaceView: TextureView = findViewById(R.id.news_feed_video_surface_view)
    private val previewView: ImageView = findViewById(R.id.news_feed_video_preview)
    private val progressView: ProgressBar = findViewById(R.id.news_feed_video_progress)

    private var player: ExoPlayer? = null

    private val playerListener = object : Player.Listener {
        override fun onRenderedFirstFrame() {
            previewView.visibility = View.GONE
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            progressView.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        }

        override fun onPlayerError(error: PlaybackException) {
            progressView.visibility = View.GONE
            previewView.visibility = View.VISIBLE
        }
    }

    fun setPreviewImage(url: String?) {
        previewView.visibility = View.VISIBLE
        Glide.with(this).load(url).centerCrop().into(previewView)
    }

    /**
     * Takes the shared player over and starts playing uri in this view.
     */
    fun setVideoUri(uri: Uri, player: ExoPlayer) {
        releasePlayer()
        activeView?.get()?.releasePlayer()
        this.player = player
        activeView = WeakReference(this)
        previewView.visibility = View.VISIBLE
        player.addListener(playerListener)
        player.setVideoTextureView(surfaceView)
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * Stops playback if this view still owns the shared player and lets it go; the preview shows
     * again.
     */
    fun releasePlayer() {
        val current = player ?: return
        current.removeListener(playerListener)
        // Clears the output only when it is still this view's surface.
        current.clearVideoTextureView(surfaceView)
        if (activeView?.get() === this) {
            current.stop()
            activeView = null
        }
        player = null
        progressView.visibility = View.GONE
        previewView.visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        releasePlayer()
        super.onDetachedFromWindow()
    }

    companion object {
        private var activeView: WeakReference<NewsFeedPlayerView>? = null
    }
}
