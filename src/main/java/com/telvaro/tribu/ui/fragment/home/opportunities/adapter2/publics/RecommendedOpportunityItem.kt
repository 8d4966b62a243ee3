/*
 * Renders one opportunity search result as a Groupie row. bind passes the model and listener to
 * the view holder, whose setData fills the name, organization, images, spots, distance, pin,
 * virtual, pending and share views. Row and enabled-share taps go back through
 * OpportunityInteractListener, while pin and tooltip taps are handled locally. When translation is
 * enabled in ApplicationPreferences, the raw name is shown first and may be replaced by an async
 * translation. The holder remembers its bound model so that results arriving after the view is
 * rebound are ignored.
 */
package com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.publics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hwangjr.rxbus.RxBus
import com.telvaro.general.R
import com.telvaro.tribu.R as TribuR
import com.telvaro.tribu.core.api.analytics.model.AnalyticsEvent
import com.telvaro.tribu.core.api.translate.ITranslateInteractor
import com.telvaro.tribu.core.model.room.opportunity.OpportunitySearchModel
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.processing.image.ImageUrlProcessor
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.showShareDisabledToolTip
import com.telvaro.tribu.core.util.showShareToolTip
import com.telvaro.tribu.core.util.showOuterVOToolTip
import com.telvaro.tribu.ui.fragment.home.opportunities.adapter2.OpportunityInteractListener
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.CircleView
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.applyCustomParams
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber
import java.util.IllegalFormatPrecisionException

class RecommendedOpportunityItem(
    private val opportunity: OpportunitySearchModel,
    private val listener: OpportunityInteractListener,
    private val isPrivate: Boolean
) : Item<RecommendedOpportunityItem.RecommendedOpportunityViewHolder>(), KoinComponent {
    /**
     * Both dependencies are resolved lazily by Koin on first access, which is the first bind with
     * translation enabled.
     */
    private val iTranslateInteractor: ITranslateInteractor by inject()
    private val disposable: CompositeDisposable by inject()

    override fun createViewHolder(itemView: View): RecommendedOpportunityViewHolder {
        return RecommendedOpportunityViewHolder(itemView)
    }
    /**
     * The position argument is not used. Everything comes from the opportunity and listener this
     * item was built with.
     */
    override fun bind(viewHolder: RecommendedOpportunityViewHolder, position: Int) {
        viewHolder.setData(opportunity, listener)
    }

    override fun getLayout() = R.layout.opportunities_list_item

    /**
     * As an inner class, it reads isPrivate, the translator and the disposable from the item
     * instance that created it.
     */
    inner class RecommendedOpportunityViewHolder(private val view: View) :
        GroupieViewHolder(view) {
        private val image = view.findViewById<AppCompatImageView>(TribuR.id.opportunity_image)
        private val oppName = view.findViewById<ExtendedTextView>(TribuR.id.opportunity_name)
        private val orgName = view.findViewById<ExtendedTextView>(TribuR.id.opportunity_org_name)
        private val distance = view.findViewById<ExtendedTextView>(TribuR.id.opportunity_distance)
        private val spots = view.findViewById<ExtendedTextView>(TribuR.id.opportunity_spots)
        private val pin = view.findViewById<AppCompatImageView>(TribuR.id.opportunity_pin)
        private val virtual = view.findViewById<View>(TribuR.id.opportunity_virtual)
        private val share = view.findViewById<AppCompatImageView>(TribuR.id.opportunity_share)
        private val outerVo = view.findViewById<AppCompatImageView>(TribuR.id.opportunity_outer_vo)
        private val orgImage =
            view.findViewById<AvatarImageView>(TribuR.id.opportunity_org_image)
        private val opportunityPending =
            view.findViewById<LinearLayoutCompat>(TribuR.id.opportunity_pending)
        /**
         * Holds the model from the latest setData call. The translation callback compares against
         * it by identity to drop results meant for an earlier bind.
         */
        private var boundOpportunity: OpportunitySearchModel? = null

        fun setData(
            opportunity: OpportunitySearchModel,
            listener: OpportunityInteractListener
        ) {
            boundOpportunity = opportunity
            // The share background circle is hidden on every bind, whatever the opportunity.
            itemView.findViewById<CircleView>(TribuR.id.opportunity_share_background).visibility =
                View.GONE
            itemView.setOnClickListener { listener.onOpportunityClick(opportunity) }
            oppName.text = opportunity.name
            // A null organization or organization name leaves the label empty, so text from a
            // previous row does not carry over.
            orgName.text = opportunity.organization?.name ?: ""
            // The raw name set above stays visible until the translation returns.
            if (ApplicationPreferences.voTranslationEnabled) {
                disposable.add(
                    iTranslateInteractor.translateText(
                        opportunity.name,
                        opportunity.nameLanguage
                    )
                        .subscribe({ translateResult ->
                            if (boundOpportunity !== opportunity) return@subscribe
                            // The first translation's text is used. A null body, an empty
                            // translations list or a null text falls back to the original name.
                            oppName.text =
                                translateResult.body()?.data?.translations?.firstOrNull()?.translatedText
                                    ?: opportunity.name
                        }, {
                            // on failure the untranslated name stays
                        })
                )
            }
            opportunityPending.visibility =
                if (opportunity.userPending) View.VISIBLE else View.GONE
            // Both branches set visibility and the listener, so a recycled view does not keep a
            // stale tooltip handler.
            if (opportunity.isPublished) {
                outerVo.visibility = View.VISIBLE
                outerVo.setOnClickListener { v ->
                    v.showOuterVOToolTip()
                }
            } else {
                outerVo.visibility = View.GONE
                outerVo.setOnClickListener(null)
            }
            orgImage.setUrl(
                ImageUrlProcessor.addTypeToUrl(
                    opportunity.organization?.image, 0
                ), false
            )

            val context = itemView.context
            // Corners are rounded by 4dp after the center crop. DiskCacheStrategy.ALL caches both
            // the source and the transformed image, and the placeholder shows while loading.
            GlideApp.with(context)
                .load(opportunity.image)
                .transform(
                    CenterCrop(),
                    RoundedCorners(convertDpToPixel(4f))
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_vo_background)
                .into(image)
            // With a value of -1, the spots label is hidden. Any other value is shown through the
            // spots-left format string, for example 3 fills it with 3.
            opportunity.availablePositions?.let {
                if (it == -1) {
                    spots.visibility = View.GONE
                } else {
                    spots.visibility = View.VISIBLE
                    spots.text =
                        itemView.resources.getString(
                            R.string.opportunity_seach_spots_left_message,
                            opportunity.availablePositions
                        )
                }
            }
            // A null availablePositions also hides the spots label, so the label shows only for
            // non-null values other than -1.
            opportunity.availablePositions ?: run {
                spots.visibility = View.GONE
            }
            virtual.visibility = if (opportunity.isVirtual) View.VISIBLE else View.GONE
            // isPinned is nullable, so only an explicit true on a private list shows the pin.
            pin.visibility = if (opportunity.isPinned == true && isPrivate) View.VISIBLE else View.GONE
            // The listener is attached even when the pin is hidden.
            pin.setOnClickListener { showPinInfoDialog(context) }
            // Only publicType == true gets the enabled icon. Both false and null show the disabled
            // one.
            share.setImageResource(
                if (opportunity.publicType == true) R.drawable.ic_baseline_share_24_enabled
                else R.drawable.ic_baseline_share_24_dissabled
            )
            if (opportunity.publicType == true) {
                // The share tooltip is requested on every bind of a public row, with an empty
                // callback.
                share.showShareToolTip() { }
            }
            share.setOnClickListener {
                // Only an explicit false takes the disabled branch. A null publicType falls
                // through to the enabled branch, posting share_icon_volist and calling
                // onOpportunityShareClick.
                if (opportunity.publicType == false) {
                    RxBus.get().post(
                        AnalyticsEvent(
                            eventName = "share_inactiveicon_volist",
                            userId = ApplicationPreferences.currentProfileId,
                            opportunityId = opportunity.id
                        )
                    )
                    showShareDisabledToolTip()
                } else {
                    RxBus.get().post(
                        AnalyticsEvent(
                            eventName = "share_icon_volist",
                            userId = ApplicationPreferences.currentProfileId,
                            opportunityId = opportunity.id
                        )
                    )
                    listener.onOpportunityShareClick(opportunity)
                }
            }
            // Distance is the last step, so a format exception caught here leaves every earlier
            // binding in place and is only logged.
            try {
                // A zero or negative distance hides the label.
                if (opportunity.distance <= 0f) {
                    distance.visibility = View.GONE
                } else {
                    distance.visibility = View.VISIBLE
                    // Under 1 the value is multiplied by 1000 for the _m string, for example 0.45
                    // becomes 450.0. From 100 up, the over-100 string is used, for example 150.
                    // Between 1 and 100, the plain km string is used, for example 12.3.
                    if (opportunity.distance < 1f) {
                        distance.text = context.getString(
                            R.string.opportunities_distance_m,
                            opportunity.distance * 1000
                        )
                    } else if (opportunity.distance >= 100f) {
                        distance.text =
                            context.getString(
                                R.string.opportunities_distance_km_over_100,
                                opportunity.distance
                            )
                    } else {
                        distance.text =
                            context.getString(R.string.opportunities_distance_km, opportunity.distance)
                    }
                }
            } catch (e: IllegalFormatPrecisionException) {
                Timber.e(e)
            }
        }

        /**
         * The dialog layout is inflated with no parent. create() runs before applyCustomParams and
         * show(), and the confirm button closes the dialog with cancel().
         */
        private fun showPinInfoDialog(context: Context) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.pinned_opportunity_dialog_layout, null)
            AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
                setContentView(view)
                create()
                applyCustomParams(this)
                view.findViewById<ExtendedButton>(R.id.pinned_opportunity_info_confirm_btn)
                    .setOnClickListener { cancel() }
                show()
            }
        }

        /**
         * Wraps the extension call on the share view so the click handler can call it by a short
         * name.
         */
        private fun showShareDisabledToolTip() {
            share.showShareDisabledToolTip()
        }
    }
}
