/*
 * Image view for round avatars. On creation it sets FIT_XY scaling, a circular bordered background
 * and a 1 dp inset. setUrl then loads a circle-cropped image through Glide, falling back to an
 * admin or organisation drawable.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.Target
import com.telvaro.general.R
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.convertDpToPixel

class AvatarImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ImageView.ScaleType.FIT_XY
        setBackgroundResource(R.drawable.circle_white_bg_grey_border)
        // Pads by 1 dp on every side, so the cropped image sits inside the background's border.
        convertDpToPixel(1f).run {
            setPadding(this, this, this, this)
        }
    }

    fun setUrl(url: String?, isAdmin: Boolean) {
        // A non-null url is loaded at its original size, with the isAdmin drawable shown on error.
        // A null url skips the network and loads that drawable directly.
        url?.run {
            GlideApp.with(this@AvatarImageView)
                .load(this)
                .error(if (isAdmin) R.drawable.ic_chat_admin_image else R.drawable.ic_chat_org_image)
                .circleCrop()
                .override(Target.SIZE_ORIGINAL)
                .into(this@AvatarImageView)
        } ?: GlideApp.with(this)
            .load(if (isAdmin) R.drawable.ic_chat_admin_image else R.drawable.ic_chat_org_image)
            .circleCrop()
            .into(this)
    }
}
