/*
 * Text-only post holder: NewsPostViewHolder with an empty content layout and no extra behavior.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.view.View
import com.telvaro.general.R

class NewsTextPostViewHolder(
    view: View,
    listener: NewsPostViewHolder.INewsPostListener
) : NewsPostViewHolder(view, listener, R.layout.empty_layout)
