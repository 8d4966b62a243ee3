/*
 * Builds the feed's "+" menu rows from a list of actions and routes each row's click into a
 * per-action subject created up front. Because the subjects outlive the rows, subscribers keep
 * working across every rebuild of availableAction.
 */
package com.telvaro.tribu.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The content of the feed's "+" menu: one row per available action inside containerView. Clicks
 * arrive through btnClicks, one stream per action, which can be subscribed to before the actions
 * are known.
 */
class NewsFeedPopupMenu(private val context: Context, val containerView: ViewGroup) {

    enum class FabAction(@DrawableRes val icon: Int, @StringRes val label: Int) {
        CREATE_REPORT(android.R.drawable.ic_menu_recent_history, R.string.ui_view_feed_menu_create_report),
        CREATE_VO(android.R.drawable.ic_menu_add, R.string.ui_view_feed_menu_create_vo),
        SUGGEST_A_NEED(android.R.drawable.ic_menu_edit, R.string.ui_view_feed_menu_suggest_need),
        JOIN_ORGANIZATION(android.R.drawable.ic_menu_search, R.string.ui_view_feed_menu_join_organization),
        CREATE_POST(android.R.drawable.ic_menu_edit, R.string.ui_view_feed_menu_create_post),
        JOIN_OPPORTUNITY(android.R.drawable.ic_menu_add, R.string.ui_view_feed_menu_join_opportunity)
    }

    /**
     * PublishSubject reaches only current subscribers, so a click made before anyone subscribes is
     * dropped.
     */
    private val clicks = FabAction.values().associateWith { PublishSubject.create<Unit>() }

    /**
     * Exposed as Observable so callers can listen but not emit.
     */
    val btnClicks: Map<FabAction, Observable<Unit>> = clicks

    private val itemsLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // itemsLayout is the only view this class adds to containerView, and every rebuild happens
        // inside it.
        containerView.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * The rows shown, in this order; setting it rebuilds the menu.
     */
    var availableAction: List<FabAction> = emptyList()
        set(value) {
            field = value
            // Clears the old rows first, so setting the list again replaces the rows instead of
            // appending to them.
            itemsLayout.removeAllViews()
            value.forEach { action ->
                val row = LayoutInflater.from(context).inflate(R.layout.view_news_feed_popup_menu_item, itemsLayout, false)
                row.findViewById<AppCompatImageView>(id.menu_item_view_image).setImageResource(action.icon)
                row.findViewById<ExtendedTextView>(id.menu_item_view_label).setText(action.label)
                // getValue cannot fail because clicks holds every FabAction. A duplicated action
                // gets two rows feeding the same stream.
                row.setOnClickListener { clicks.getValue(action).onNext(Unit) }
                itemsLayout.addView(row)
            }
        }
}
