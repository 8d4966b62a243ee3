/*
 * Fills the shared news feed post layout with a post's author, organization, caption, time, like
 * and comment counts, and a report or delete menu. Subclasses supply a content layout, which is
 * inflated into a view stub when the holder is built. bind first calls clear to detach from the
 * previously shown post. It then stores the new post and registers a property callback, so later
 * changes to the comments count, inappropriate mark, liked state and likes count are redrawn on
 * the main thread. User actions go to the INewsPostListener with the holder's absolute adapter
 * position, except report user and block user, which open UserBlockHelper dialogs. The companion
 * factories inflate the same generic layout for every post kind and differ only in the subclass
 * they build.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder

import android.annotation.SuppressLint
import android.net.Uri
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.databinding.Observable
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.material.card.MaterialCardView
import com.telvaro.tribu.R
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.model.room.post.model.Post
import com.telvaro.tribu.core.model.room.post.model.PostData
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.processing.post.EmojiHandler
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.IClearable
import com.telvaro.tribu.core.util.openWebUrl
import com.telvaro.tribu.core.util.spanAllLinks
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.NewsFeedAdapter
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.ReadablePostHandler
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.UserBlockHelper

import io.reactivex.android.schedulers.AndroidSchedulers

import me.relex.circleindicator.CircleIndicator2

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Base holder for news feed posts.
 * The post specific content layout is inflated into a view stub.
 */
abstract class NewsPostViewHolder(
    view: View,
    protected val mListener: INewsPostListener,
    contentLayoutId: Int
) :
    RecyclerView.ViewHolder(view), IClearable, KoinComponent {
    /**
     * All views are looked up once, when the holder is built, from the generic post layout; the
     * protected ones are there for subclasses to use.
     */
    protected val name: ExtendedTextView =
        view.findViewById(R.id.item_news_post_user_name)
    protected val organization: ExtendedTextView =
        view.findViewById(R.id.item_news_post_org)

    private val time: ExtendedTextView =
        view.findViewById(R.id.item_news_post_time)
    protected val avatar: AvatarImageView =
        view.findViewById(R.id.item_news_post_user_avatar)
    protected val likeButton: AppCompatCheckBox =
        view.findViewById(R.id.item_news_post_like_button)

    private val commentsButton: AppCompatImageView =
        view.findViewById(R.id.item_news_post_comments_button)

    private val likesCount: ExtendedTextView =
        view.findViewById(R.id.item_news_post_likes_count)

    private val postCommentsCount: ExtendedTextView =
        view.findViewById(R.id.item_news_post_comments_count)

    protected val menuButton: AppCompatImageView =
        view.findViewById(R.id.item_news_post_menu_button)

    /**
     * For a marked post only one of these two cards is shown, chosen in setInappropriateMark by
     * whether the post has attachments.
     */
    private val inappropriateViewForPostWithMedia: MaterialCardView =
        view.findViewById(R.id.item_news_post_inappropriate_view_media)

    private val inappropriateViewForPostWithoutMedia: MaterialCardView =
        view.findViewById(R.id.item_news_post_inappropriate_view_no_media)

    /**
     * Shows either the caption or the text that mPostHandler installs; bind hides it when that
     * leaves it empty.
     */
    protected val postText: ExtendedTextView =
        view.findViewById(R.id.item_news_text_post_text)
    protected val galleryIndicator: CircleIndicator2 =
        view.findViewById(R.id.item_news_post_gallery_indicator)
    private val postActionsGroup: Group =
        view.findViewById(R.id.item_group_post_actions)
    /**
     * Resolved from Koin on first access, which the KoinComponent supertype makes possible.
     */
    private val iOrganizationInteractor: IOrganizationInteractor by inject()

    /**
     * The post currently bound, or null before the first bind; the property callback, the menu and
     * setInappropriateMark all read it.
     */
    private var mPost: Post? = null

    /**
     * Built on first use, so it wraps postText only after that field has been initialized; bind
     * installs a post into it and clear clears it.
     */
    private val mPostHandler by lazy {
        ReadablePostHandler(postText, EmojiHandler.instance)
    }


    /**
     * Every callback receives absoluteAdapterPosition rather than the Post, so the receiver looks
     * the post up by its position in the adapter.
     */
    interface INewsPostListener {
        fun onLike(position: Int)
        fun onComments(position: Int)
        fun editPost(position: Int)

        fun inappropriatePostClick(position: Int)

        fun deletePost(position: Int)
    }


    /**
     * Redraws only the part of the holder that matches the changed property id and ignores any
     * other id; the work is scheduled on a main-thread worker so view updates run on the main
     * thread whichever thread notified.
     */
    @SuppressLint("CheckResult")
    private val mPropertyChangedCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            AndroidSchedulers.mainThread().createWorker().schedule {
                when (propertyId) {
                    // comments count
                    1 -> {
                        // postOrCommentsCount caps what is shown, for example 150 comments become
                        // 99+.
                        setCommentsCount(postOrCommentsCount(mPost!!.commentsCount))
                    }
                    // inappropriate mark
                    2 -> {
                        setInappropriateMark(mPost!!.inappropriateMark)
                    }
                    // liked
                    3 -> {
                        likeButton.isChecked = mPost!!.isLiked
                    }
                    // likes count
                    4 -> {
                        setLikesCount(postOrCommentsCount(mPost!!.likesCount))
                    }
                }

            }
        }
    }

    /**
     * Resets state through clear before binding, so a recycled holder does not keep the old post's
     * callback or avatar load attached.
     */
    @SuppressLint("RestrictedApi")
    open fun bind(post: Post) {
        clear()

        mPost = post

        // Registered only after mPost is assigned, so a change that arrives at once reads the new
        // post.
        post.addOnPropertyChangedCallback(mPropertyChangedCallback)

        // Reset on every bind so a recycled holder does not keep a previous post's indicator.
        galleryIndicator.visibility = View.GONE
        name.text = post.user?.getName()
        organization.visibility = if (post.simpleOrganization != null) View.VISIBLE else View.GONE
        organization.text = post.simpleOrganization?.name
        // Runs after mPost is assigned because setInappropriateMark reads mPost's attachment
        // count.
        setInappropriateMark(mPost?.inappropriateMark ?: false)
        // With no caption, the readable post handler fills postText from the post itself, using
        // empty PostData; otherwise the caption is shown as it is.
        if (post.caption.isNullOrEmpty()) {
            mPostHandler.install(post, PostData(null))
        } else {
            postText.text = post.caption
        }

        // Checked after the text is set, so a post that yields no text takes no space; links are
        // coloured melon and opened through openWebUrl.
        postText.apply {
            if (text.isNullOrEmpty())
                visibility = View.GONE
            else {
                visibility = View.VISIBLE
                spanAllLinks(
                    ContextCompat.getColor(context, com.telvaro.general.R.color.melon),
                    true
                ) {
                    context.openWebUrl(Uri.parse(it).toString())
                }
            }
        }

        // An admin author is shown with the organization image instead of their own avatar, and
        // the two branches pass different second arguments to setUrl.
        if (post.user?.isAdmin == true) {
            avatar.setUrl(
                ImageUrlProcessor.addTypeToUrl(
                    post.simpleOrganization?.image,
                    0
                ),
                false
            )
        } else {
            avatar.setUrl(post.user?.image, true)
        }
        // DateTimeHelper turns the published date into the displayed stamp, using the item's
        // context.
        val publishedDate = post.publishedDate
        time.text = DateTimeHelper.getPostTimeStamp(itemView.context, publishedDate)

        // When mPost is null the count falls back to 0, which is shown as 0.
        setLikesCount(postOrCommentsCount(mPost?.likesCount ?: 0))

        setCommentsCount(postOrCommentsCount(mPost?.commentsCount ?: 0))

        // The click listeners read the position when the click happens, not when the post is
        // bound, so they follow moves in the list.
        likeButton.apply {
            isChecked = post.isLiked
            setOnClickListener { mListener.onLike(absoluteAdapterPosition) }
        }
        commentsButton.setOnClickListener { mListener.onComments(absoluteAdapterPosition) }

        // Reporting is offered for posts of others, unless a non-admin looks at an admin's post
        val canReportPost =
            (ApplicationPreferences.isUserAdmin || post.user?.isAdmin == false) &&
                post.user?.id != ApplicationPreferences.currentProfileId
        // Admins can delete any post, others only their own. For example, a non-admin viewing
        // another non-admin's post gets report but not delete, viewing their own post gets delete
        // only, and an admin viewing someone else's post gets both.
        val canDeletePost =
            ApplicationPreferences.isUserAdmin || post.user?.id == ApplicationPreferences.currentProfileId

        // The menu is built once per bind and reused on every click; the edit item is hidden for
        // every post.
        if (canReportPost || canDeletePost) {
            menuButton.visibility = View.VISIBLE
            val builder = MenuBuilder(menuButton.context)
            MenuInflater(menuButton.context).inflate(
                com.telvaro.general.R.menu.news_feed_post_actions_menu,
                builder
            )
            builder.findItem(com.telvaro.general.R.id.news_feed_post_action_edit).isVisible = false
            builder.findItem(com.telvaro.general.R.id.news_feed_post_action_report)
                .isVisible = canReportPost
            builder.findItem(com.telvaro.general.R.id.news_feed_post_action_block_user)
                .isVisible = canReportPost
            builder.findItem(com.telvaro.general.R.id.news_feed_post_action_report_user)
                .isVisible = canReportPost
            builder.findItem(com.telvaro.general.R.id.news_feed_post_action_delete)
                .isVisible = canDeletePost

            // The titles depend on the mark at the moment of the click, read from mPost, so a mark
            // toggled after binding shows the matching wording.
            menuButton.setOnClickListener {
                if (canReportPost) {
                    val reportMenu =
                        builder.findItem(com.telvaro.general.R.id.news_feed_post_action_report)
                    reportMenu.title = itemView.resources.getString(
                        if (mPost?.inappropriateMark == true)
                            com.telvaro.general.R.string.news_feed_post_action_report_unmark
                        else
                            com.telvaro.general.R.string.news_feed_post_action_report
                    )
                } else if (canDeletePost) {
                    // Reached only when reporting is not offered. For a marked post, both the
                    // delete item's title and its icon are tinted melon.
                    val deleteMenu =
                        builder.findItem(com.telvaro.general.R.id.news_feed_post_action_delete)
                    if (mPost?.inappropriateMark == true) {
                        val color =
                            ContextCompat.getColor(
                                itemView.context,
                                com.telvaro.general.R.color.melon
                            )
                        // The span runs from 0 to the title's length, so it covers the whole
                        // title.
                        val spanString = SpannableString(deleteMenu.title.toString())
                        spanString.setSpan(
                            ForegroundColorSpan(color),
                            0,
                            spanString.length,
                            0
                        )
                        deleteMenu.title = spanString
                        val drawable = deleteMenu.icon

                        // SRC_ATOP keeps the icon's shape and replaces its colours with melon.
                        drawable?.colorFilter =
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                color,
                                BlendModeCompat.SRC_ATOP
                            )
                        deleteMenu.icon = drawable
                    }
                }
                // Wraps the button's context in PopupMenuStyle so the popup takes that theme.
                val wrapper = ContextThemeWrapper(
                    menuButton.context,
                    com.telvaro.general.R.style.PopupMenuStyle
                )

                // Each item is routed to the listener or to a dialog and returns true to mark it
                // handled; any other id returns false.
                builder.setCallback(object : MenuBuilder.Callback {
                    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                        when (item.itemId) {
                            com.telvaro.general.R.id.news_feed_post_action_edit -> {
                                mListener.editPost(absoluteAdapterPosition)
                                return true
                            }

                            com.telvaro.general.R.id.news_feed_post_action_delete -> {
                                mListener.deletePost(absoluteAdapterPosition)
                                return true
                            }

                            com.telvaro.general.R.id.news_feed_post_action_report -> {
                                mListener.inappropriatePostClick(absoluteAdapterPosition)
                                return true
                            }

                            com.telvaro.general.R.id.news_feed_post_action_report_user -> {
                                // Uses the post passed to this bind call, which the closure
                                // captures.
                                reportUser(post)
                                return true
                            }

                            com.telvaro.general.R.id.news_feed_post_action_block_user -> {
                                blockUser(post)
                                return true
                            }
                        }
                        return false
                    }

                    override fun onMenuModeChange(menu: MenuBuilder) {
                    }
                })
                // Anchors the popup to the menu button, aligns it to the end and forces the item
                // icons to show.
                val helper = MenuPopupHelper(wrapper, builder, menuButton)
                helper.gravity = Gravity.END
                helper.setForceShowIcon(true)
                helper.show()
                // listView is read after show, once the popup's list exists; it then gets a
                // rounded background clipped to its outline and no dividers.
                val menuPopup = helper.listView
                menuPopup.let { listView ->
                    listView.background =
                        ContextCompat.getDrawable(
                            menuButton.context,
                            com.telvaro.general.R.drawable.white_round_4dp_bg
                        )
                    listView.divider = null
                    listView.clipToOutline = true
                }
            }

        } else {
            menuButton.visibility = View.GONE
            menuButton.setOnClickListener(null)
        }
    }

    /**
     * Each factory inflates the same generic layout without attaching it to the parent, as
     * RecyclerView expects, and the subclass chooses the content layout for the stub.
     */
    companion object {
        private val layoutId =
            com.telvaro.general.R.layout.item_news_post_generic

        fun onePicturePost(viewParent: ViewGroup, listener: INewsPostListener): NewsPostViewHolder {
            val view: View =
                LayoutInflater.from(viewParent.context).inflate(layoutId, viewParent, false)
            return NewsPostOnePictureViewHolder(view, listener)
        }

        fun oneVideoPost(
            viewParent: ViewGroup,
            listener: INewsPostListener,
            player: ExoPlayer
        ): NewsPostViewHolder {
            val view: View =
                LayoutInflater.from(viewParent.context).inflate(layoutId, viewParent, false)
            return NewsPostOneVideoViewHolder(view, listener, player)
        }

        fun textPost(
            viewParent: ViewGroup,
            listener: INewsPostListener
        ): NewsPostViewHolder {
            val view: View =
                LayoutInflater.from(viewParent.context).inflate(layoutId, viewParent, false)
            return NewsTextPostViewHolder(view, listener)
        }

        fun galleryPost(
            viewParent: ViewGroup,
            listener: INewsPostListener,
            player: ExoPlayer
        ): NewsPostViewHolder {
            val view: View =
                LayoutInflater.from(viewParent.context).inflate(layoutId, viewParent, false)
            return NewsPostGalleryViewHolder(view, listener, player)
        }

        fun linkPost(
            viewParent: ViewGroup,
            listener: INewsPostListener
        ): NewsPostViewHolder {
            val view: View =
                LayoutInflater.from(viewParent.context).inflate(layoutId, viewParent, false)
            return com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder.NewsLinkPostViewHolder(
                view,
                listener
            )
        }

        fun blockedPost(
            viewParent: ViewGroup,
            listener: INewsPostListener
        ): NewsPostViewHolder {
            val view: View =
                LayoutInflater.from(viewParent.context).inflate(layoutId, viewParent, false)
            return com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.posts.holder.NewsBlockedPostViewHolder(
                view,
                listener
            )
        }

        /**
         * The layout is set before inflate because a ViewStub can inflate only once. A subclass
         * that passes empty_layout leaves the stub hidden, so it gets no content area.
         */
        private fun inflateStub(stub: ViewStub, layoutResId: Int) {
            stub.layoutResource = layoutResId
            stub.inflate()
            if (layoutResId == com.telvaro.general.R.layout.empty_layout)
                stub.visibility = View.GONE
            else
                stub.visibility = View.VISIBLE
        }
    }


    /**
     * Runs while the base class is being constructed, so the content layout is already inflated
     * when subclass initializers look up views inside it.
     */
    init {
        val stub = itemView.findViewById<ViewStub>(R.id.item_news_post_content)
        inflateStub(stub, contentLayoutId)
    }

    /**
     * Does nothing for a post without a user; otherwise opens the report dialog for that user's
     * id.
     */
    fun reportUser(post: Post) {
        post.user?.let {
            UserBlockHelper(itemView.context).showReportUserDialog(it.id)
        }
    }

    /**
     * The lambda given to showBlockUserDialog reloads the whole feed; the cast requires that the
     * holder is bound by a NewsFeedAdapter.
     */
    fun blockUser(post: Post) {
        post.user?.let {
            UserBlockHelper(itemView.context).showBlockUserDialog(it.id){

                val adapter = bindingAdapter as NewsFeedAdapter
                adapter.reload()
            }
        }
    }

    /**
     * Counts up to 99 are shown as digits and 100 or more read 99+, for example 99 gives 99 and
     * 100 gives 99+; negative values also come out as digits.
     */
    private fun postOrCommentsCount(count: Int): String = if (count<100) count.toString() else "99+"

    /**
     * Requires mPost to be set. Posts with attachments use the media card and others use the
     * no-media card, so each call changes only one card.
     */
    private fun setInappropriateMark(hasInappropriateMark: Boolean) {
        if (mPost!!.attachmentsCount > 0)
            inappropriateViewForPostWithMedia.visibility =
                if (hasInappropriateMark) View.VISIBLE else View.GONE
        else
            inappropriateViewForPostWithoutMedia.visibility =
                if (hasInappropriateMark) View.VISIBLE else View.GONE
    }

    private fun setLikesCount(count: String) {
        likesCount.text = count
    }

    private fun setCommentsCount(count: String) {
        postCommentsCount.text = count
    }

    /**
     * Does nothing when no post is bound.
     */
    private fun unregister(post: Post?) = post?.removeOnPropertyChangedCallback(mPropertyChangedCallback)

    /**
     * Detaches the callback from the current post, resets the text handler and cancels any Glide
     * load into the avatar. Exceptions from the Glide step are swallowed, so a failure there does
     * not stop clear.
     */
    override fun clear() {
        unregister(mPost)
        mPostHandler.clear()
        try {
            val context = avatar.context
            GlideApp.with(context).clear(avatar)
        } catch (ignored: Exception) {
        }
    }
}
