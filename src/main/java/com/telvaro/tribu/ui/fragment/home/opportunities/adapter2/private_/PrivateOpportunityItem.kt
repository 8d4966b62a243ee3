/*
 * Binds one opportunity search result into a card in a Groupie list, as the map bottom sheet view.
 * Groupie calls createViewHolder for a new view and bind for each display, and bind hands the
 * model and listener to setData. setData loads the images, fills the title, spots and distance
 * texts, sets every badge's visibility and wires the click handlers. Card taps and enabled share
 * taps go to OpportunityInteractListener. Share taps on an opportunity whose publicType is false
 * instead post an analytics event through RxBus and show a tooltip. The optional title translation
 * runs through the item's Koin-injected translator and CompositeDisposable.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.private_

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.showOuterVOToolTip
import com.telvaro.tribu.core.util.showShareSliderDisabledToolTip
import com.telvaro.tribu.core.util.showShareToolTip
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.OpportunityInteractListener
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Holds one search result and its listener. A recycled view can carry state from an earlier
 * opportunity, so setData sets both the shown and the hidden state of every view it touches.
 */
class PrivateOpportunityItem(
    private val opportunity: OpportunitySearchModel,
    private val listener: OpportunityInteractListener
): Item<PrivateOpportunityItem.PrivateOpportunityItemViewHolder>(), KoinComponent {

    /**
     * Declared inner so it can read iTranslateInteractor and disposable from the item that created
     * it.
     */
    inner class PrivateOpportunityItemViewHolder(private val view: View) :
        GroupieViewHolder(view) {

        /**
         * Latest translation request for this view holder. It is disposed at the start of the next
         * setData, so a late response for an earlier opportunity cannot overwrite the new title.
         */
        private var translationSubscription: Disposable? = null

        fun setData(opportunity: OpportunitySearchModel, listener: OpportunityInteractListener) {
            // Center crop first, then 4 dp rounded corners. The default background shows while the
            // image loads.
            GlideApp.with(view.findViewById<AppCompatImageView>(id.map_bottom_sheet_image))
                .load(opportunity.image)
                .transform(CenterCrop(), RoundedCorners(convertDpToPixel(4f)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_vo_background)
                .into(view.findViewById<AppCompatImageView>(id.map_bottom_sheet_image))
            // The organization image may be null. It is passed through addTypeToUrl with type 0,
            // and the second argument to setUrl is false.
            view.findViewById<AvatarImageView>(id.map_bottom_sheet_org_image).setUrl(
                ImageUrlProcessor.addTypeToUrl(
                    opportunity.organization?.image,
                    0
                ),
                false
            )
            view.findViewById<ExtendedTextView>(id.map_bottom_sheet_title).text =
                opportunity.name

            translationSubscription?.dispose()
            // The preference is nullable, so null counts as disabled and no request is made.
            if (ApplicationPreferences.voTranslationEnabled == true) {
                // The untranslated name is already shown. It is replaced when the translation
                // arrives, and falls back to the name when the response has no body, data or
                // translations. The subscription is kept in the injected disposable and is
                // disposed when this card is bound again.
                disposable.add(
                    iTranslateInteractor.translateText(opportunity.name, opportunity.nameLanguage).subscribe({
                        view.findViewById<ExtendedTextView>(id.map_bottom_sheet_title).text =
                            it.body()?.data?.translations?.firstOrNull()?.translatedText ?: opportunity.name
                    }, {
                        // on failure the original title stays
                    }).also { translationSubscription = it }
                )
            }
            view.findViewById<LinearLayoutCompat>(id.opportunity_pending).visibility =
                if (opportunity.userPending) View.VISIBLE else View.GONE

            val shareIcon = view.findViewById<AppCompatImageView>(id.map_bottom_sheet_share)
            // Only an explicit true gets the enabled drawable. Both false and null get the
            // disabled one.
            shareIcon.setImageResource(
                if (opportunity.publicType == true) R.drawable.ic_baseline_share_24_enabled
                else R.drawable.ic_baseline_share_24_dissabled
            )
            // The outer marker appears only when isPublished is true. Its tap handler shows an
            // explanatory tooltip.
            view.findViewById<AppCompatImageView>(id.map_bottom_sheet_outer_vo).visibility =
                if (opportunity.isPublished == true) View.VISIBLE else View.GONE

            view.findViewById<AppCompatImageView>(id.map_bottom_sheet_outer_vo).setOnClickListener {
                it.showOuterVOToolTip()
            }

            // For public opportunities the share tooltip is shown during binding, not on tap, with
            // an empty callback.
            if (opportunity.publicType == true) {
                view.findViewById<AppCompatImageView>(id.map_bottom_sheet_share).showShareToolTip {

                }
            }
            view.findViewById<AppCompatImageView>(id.map_bottom_sheet_share).setOnClickListener {
                // Only an explicit false takes the inactive path. True and null both post
                // share_icon_mapview and call onOpportunityShareClick.
                if (opportunity.publicType == false) {
                    RxBus.get().post(
                        AnalyticsEvent(
                            eventName = "share_inactiveicon_mapview",
                            userId = ApplicationPreferences.currentProfileId,
                            opportunityId = opportunity.id
                        )
                    )
                    view.findViewById<AppCompatImageView>(id.map_bottom_sheet_share).showShareSliderDisabledToolTip()
                } else {
                    RxBus.get().post(
                        AnalyticsEvent(
                            eventName = "share_icon_mapview",
                            userId = ApplicationPreferences.currentProfileId,
                            opportunityId = opportunity.id
                        )
                    )
                    listener.onOpportunityShareClick(opportunity)
                }

            }

            // Both null and -1 hide the spots line. For example, 3 is formatted into the
            // spots-left message as 3.
            if (opportunity.availablePositions != null && opportunity.availablePositions != -1) {
                view.findViewById<ExtendedTextView>(id.map_bottom_sheet_spots).visibility = View.VISIBLE
                view.findViewById<ExtendedTextView>(id.map_bottom_sheet_spots).text =
                    itemView.resources.getString(R.string.opportunity_seach_spots_left_message, opportunity.availablePositions)
            } else {
                view.findViewById<ExtendedTextView>(id.map_bottom_sheet_spots).visibility = View.GONE
            }

            // Distance is treated as kilometres. Zero or negative hides the line. For example,
            // 0.25 becomes 0.25 * 1000 = 250 in the metres string, 12.5 uses the km string, and
            // 150 (100 or more) uses the over-100 string.
            if (opportunity.distance > 0) {
                view.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).visibility = View.VISIBLE
                view.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).text = if (opportunity.distance < 1) {
                    itemView.resources.getString(R.string.opportunities_distance_m, opportunity.distance * 1000)
                } else if (opportunity.distance >= 100) {
                    view.context.getString(R.string.opportunities_distance_km_over_100, opportunity.distance)
                } else {
                    view.context.getString(R.string.opportunities_distance_km, opportunity.distance)
                }
            } else {
                view.findViewById<ExtendedTextView>(id.map_bottom_sheet_distance).visibility = View.GONE
            }

            // A tap anywhere on the card opens the opportunity through the listener.
            view.findViewById<ConstraintLayout>(id.map_bottom_sheet_view).setOnClickListener {
                listener.onOpportunityClick(opportunity)
            }
            view.findViewById<AppCompatImageView>(id.opportunity_pin).visibility =
                if (opportunity.isPinned == true) View.VISIBLE else View.GONE

            // Uses a plain View lookup, so any view type with this id works.
            view.findViewById<View>(id.opportunity_virtual).visibility =
                if (opportunity.isVirtual) View.VISIBLE else View.GONE

            // The pin icon is only visible for pinned opportunities, so in practice only those can
            // open the info dialog.
            view.findViewById<AppCompatImageView>(id.opportunity_pin).setOnClickListener {
                showPinInfoDialog(view.context)
            }
        }

        /**
         * Builds a new dialog on each tap. The layout is inflated with no parent, so its root
         * layout params come from setContentView, not from a container.
         */
        private fun showPinInfoDialog(context: Context) {
            val dialogView = LayoutInflater.from(context)
                .inflate(R.layout.pinned_opportunity_dialog_layout, null)
            val dialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle)
            dialog.setContentView(dialogView)
            // create() runs before applyCustomParams, so the dialog is already built when those
            // params are applied.
            dialog.create()
            dialog.applyCustomParams()
            // The confirm button is the shown way to close the dialog. It cancels it rather than
            // dismissing.
            dialogView.findViewById<ExtendedButton>(R.id.pinned_opportunity_info_confirm_btn).setOnClickListener {
                dialog.cancel()
            }

            dialog.show()
        }
    }

    /**
     * Groupie uses this layout id both to inflate the view and as the item's view type for
     * recycling.
     */
    override fun getLayout(): Int = R.layout.private_opportunity_item_view

    override fun bind(viewHolder: PrivateOpportunityItemViewHolder, position: Int) {
        // Passes the item's stored model and listener on every bind, so rebinding the same item
        // gives the same content.
        viewHolder.setData(opportunity, listener)
    }

    override fun createViewHolder(itemView: View): PrivateOpportunityItemViewHolder {
        return PrivateOpportunityItemViewHolder(itemView)
    }

    /**
     * Resolved from Koin the first time setData reads it.
     */
    private val iTranslateInteractor: ITranslateInteractor by inject()
    /**
     * Resolved lazily like the translator. Translation subscriptions from all of this item's
     * bindings are added to it.
     */
    private val disposable: CompositeDisposable by inject()

}
