/*
 * Supplies Glide with a loader that fetches every GlideUrl through OkHttp after rewriting it.
 * build hands each new OkHttpModelLoader the factory's call factory. buildLoadData sends the URL
 * through ImageUrlProcessor with the target width and height and adds a Referer header. The
 * rewritten URL then serves as both the cache key and the fetch target, so each resolved size is
 * cached separately. With no client passed in, all factories share one OkHttpClient that the
 * companion creates lazily.
 */
package com.telvaro.tribu.core.processing.image

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream
import okhttp3.OkHttpClient

class GlideOkHttpModelLoadFactory(
    private val client: okhttp3.Call.Factory = getInternalClient()
) : ModelLoaderFactory<GlideUrl, InputStream> {

  private class OkHttpModelLoader(
      private val client: okhttp3.Call.Factory
  ) : ModelLoader<GlideUrl, InputStream> {

    private val mImageUrlProcessor = ImageUrlProcessor()

    /**
     * Returning true claims every GlideUrl, so any GlideUrl request that reaches this loader is
     * fetched by it.
     */
    override fun handles(glideUrl: GlideUrl): Boolean {
      return true
    }

    /**
     * The original headers are copied into a new map before the Referer is added, so the incoming
     * GlideUrl is left unchanged.
     */
    fun processUrlModel(original: GlideUrl, width: Int, height: Int): GlideUrl {
      val modifiedHeaders =
          HashMap<String, String>(original.headers).apply {
            put("Referer", "https://api.example/")
          }
      val modifiedUrl = mImageUrlProcessor.processUrl(original.toStringUrl(), width, height)
      return GlideUrl(modifiedUrl, Headers { modifiedHeaders })
    }

    override fun buildLoadData(
        glideUrl: GlideUrl,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
      // The cache key is built from the rewritten URL, the same one the fetch uses.
      val processedUrl = processUrlModel(glideUrl, width, height)
      return ModelLoader.LoadData(
          ObjectKey(processedUrl),
          OkHttpStreamFetcher(client, processedUrl)
      )
    }
  }

  companion object {
    /**
     * The field is volatile so that once one thread assigns the client, other threads that see it
     * non-null also see it fully built.
     */
    @Volatile private var internalClient: okhttp3.Call.Factory? = null
    /**
     * Double-checked locking: the unsynchronized check skips the lock once the client exists, and
     * the second check inside the lock stops two racing threads from each creating a client.
     */
    private fun getInternalClient(): okhttp3.Call.Factory {
      if (internalClient == null) {
        synchronized(GlideOkHttpModelLoadFactory::class.java) {
          if (internalClient == null) {
            internalClient = OkHttpClient()
          }
        }
      }
      return internalClient!!
    }
  }

  override fun build(
      multiFactory: MultiModelLoaderFactory
  ): ModelLoader<GlideUrl, InputStream> {
    // Every loader built by this factory reuses the same call factory rather than creating its
    // own.
    return OkHttpModelLoader(client)
  }

  /**
   * Nothing is released here, so the shared client stays alive after teardown.
   */
  override fun teardown() {}
}
