// Stand-in for lv.chi.photopicker.ChiliPhotoPicker (ChiliPhotoPicker, com.github.ChiliLabs, not served by any registry).
package lv.chi.photopicker

import lv.chi.photopicker.loader.ImageLoader

/** Holds what MediaPickerFragment needs app-wide: how to load thumbnails and the FileProvider authority. */
object ChiliPhotoPicker {

    internal lateinit var loader: ImageLoader
        private set
    internal lateinit var authority: String
        private set

    fun init(loader: ImageLoader, authority: String) {
        this.loader = loader
        this.authority = authority
    }
}
