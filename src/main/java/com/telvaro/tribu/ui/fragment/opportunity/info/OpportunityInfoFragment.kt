/*
 * Shows one opportunity's details and acts as the passive view for an injected presenter. The
 * presenter is obtained lazily through Koin and handed to BaseFragment, and user input leaves as
 * rxbinding click Observables. Data comes back in through the setter and show methods, and the
 * router sends navigation through NavController actions from this screen. Every method looks its
 * views up again through requireView(), so all of them work only while the fragment's view exists.
 * createExtras builds the argument Bundle, and onCreateView keeps the saved state for the embedded
 * map.
 */
package com.telvaro.tribu.ui.fragment.opportunity.info

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.UserStatus
import com.telvaro.tribu.core.model.room.chat.model.ChatRoom
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.OpportunityConsent
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.openWebUrl
import com.telvaro.tribu.core.util.showShareDisabledToolTip
import com.telvaro.tribu.core.util.spanAllLinks
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.chat.adminprofile.ChatAdminProfileFragment
import com.telvaro.tribu.ui.fragment.chat.messages.ChatFragment
import com.telvaro.tribu.ui.fragment.opportunity.calendar.AddToCalendarOpportunityFragment
import com.telvaro.tribu.ui.fragment.opportunity.consents.OpportunityConsentsFragment
import com.telvaro.tribu.ui.fragment.opportunity.info.OpportunityInfoFragmentPresenter.OpportunityInfoAction
import com.telvaro.tribu.ui.fragment.opportunity.joined.OpportunityJoinedFragment
import com.telvaro.tribu.ui.fragment.organization.info.OrganizationInfoFragment
import com.telvaro.tribu.ui.view.AdminProfilesListingAdapter
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.MapInfoView
import com.telvaro.tribu.ui.view.NonScrollingTextView
import com.telvaro.tribu.ui.view.OpportunityScheduleItemView

import io.reactivex.Observable
import io.reactivex.Single

import org.koin.android.ext.android.inject

class OpportunityInfoFragment :  BaseFragment(), OpportunityInfoFragmentView {

	/**
	 * Holds the Bundle passed to onCreateView so that setMap can later hand it to the map view's
	 * onCreate; it is null on a first creation.
	 */
	private var savedState: Bundle? = null
	/**
	 * Koin resolves this on first access, which here happens no earlier than when BaseFragment
	 * asks for the presenter or a click listener fires.
	 */
	val mPresenter : IOpportunityInfoFragmentPresenter by inject()

	/**
	 * Only the raw BaseFragmentPresenter type is checked by this cast; its type arguments are
	 * erased at runtime and not verified.
	 */
	override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
		return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
	}

	/**
	 * Each route navigates by a nav graph action that starts from this screen, with a Bundle built
	 * by the target fragment's own createExtras.
	 */
	override fun createRouter(): Any {
		return object : OpportunityInfoFragmentRouter {
			override fun showUserJoined(opportunity: BaseOpportunityModel, status : UserStatus) {
				findNavController().navigate(R.id.action_opportunityInfo_to_opportunityJoined, OpportunityJoinedFragment.createExtras(opportunity, status))
			}

			override fun openOrganization(orgId: Int) {
				findNavController().navigate(R.id.action_opportunityInfo_to_organizationInfoFragment, OrganizationInfoFragment.createExtras(orgId))
			}

			override fun openChatWithAdmin(room: ChatRoom) {
				findNavController().navigate(R.id.action_opportunityInfo_to_chatFragment, ChatFragment.createExtras(room))
			}

			override fun openAdminProfile(it: AdminProfileModel) {
				findNavController().navigate(R.id.action_opportunityInfo_to_chatAdminProfile, ChatAdminProfileFragment.createExtras(it, null))
			}

			override fun openAddToCalendar(it: BaseOpportunityModel) {
				findNavController().navigate(R.id.action_opportunityInfo_to_addToCalendarOpportunityFragment, AddToCalendarOpportunityFragment.createExtras(it))
			}

			override fun showConsentScreen(opportunity: BaseOpportunityModel, consentList: List<OpportunityConsent>) {
				findNavController().navigate(R.id.action_opportunityInfo_to_opportunityConsentsFragment, OpportunityConsentsFragment.createExtras(opportunity, consentList))
			}
		}
	}

	override fun layoutId(): Int {
		return R.layout.opportunity_info_layout
	}

	/**
	 * Each click source looks its view up when called, so it throws if the view is not yet created
	 * or is already destroyed. clicks() emits Unit per tap while subscribed and occupies the
	 * view's single click listener.
	 */
	override fun onBackClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.back_btn).clicks()
	}

	override fun onJoinClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_join_button).clicks()
	}

	override fun onLeaveClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_leave_button).clicks()
	}

	override fun onPhoneClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_phone).clicks()
	}

	override fun onEmailClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_email).clicks()
	}

	override fun onReadMoreClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_read_more).clicks()
	}

	override fun onLocationClick(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_location).clicks()
	}

	override fun onOrgNameClicks(): Observable<Unit> {
		return requireView().findViewById<View>(R.id.opportunity_info_fragment_organization).clicks()
	}

	override fun onAddToCalendarClicks(): Observable<Unit> = requireView().findViewById<View>(R.id.opportunity_info_fragment_calendar_button).clicks()

	override fun onExpandScheduleClicks(): Observable<Unit> = requireView().findViewById<View>(R.id.opportunity_info_show_expanded_view).clicks()

	override fun onTranslateClicks(): Observable<Unit> = requireView().findViewById<View>(R.id.opportunity_info_fragment_translate).clicks()

	/**
	 * Builds a bold label followed by a space and the plain timezone. For a label "Zone:" and
	 * timezone "UTC" the text reads "Zone: UTC", with only "Zone:" in bold.
	 */
	override fun setTimezone(timezone: String) {
		val part = getString(R.string.opportunity_schedule_timezone)
		val ssb = SpannableStringBuilder(part)
		// EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended at its end, so the
		// timezone stays regular weight.
		ssb.setSpan(StyleSpan(Typeface.BOLD), 0, part.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		ssb.append(" $timezone")
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_timezone).text = ssb
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_timezone).visibility = View.VISIBLE
	}

	override fun showAddToCalendar() {
		requireView().findViewById<ExtendedButton>(R.id.opportunity_info_fragment_calendar_button).visibility = View.VISIBLE
	}

	/**
	 * When isCollapsable is true, the toggle offers "show more" with a plural built from size, and
	 * the arrow sits at 90 degrees. Otherwise it offers "show less" and the arrow turns to 270
	 * degrees. For example, size 3 selects the quantity-3 plural form and formats 3 into it.
	 */
	override fun showExpanded(isCollapsable: Boolean, size: Int) {
		requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_info_show_expanded_view).visibility = View.VISIBLE
		if (isCollapsable) {
			val view = requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_show_expanded_title)
			view.text = view.resources.getQuantityString(R.plurals.schedule_show_more_title, size, size)
			view.paintFlags = Paint.UNDERLINE_TEXT_FLAG
			requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_show_expanded_arrow).rotation = 90F
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_show_expanded_title).apply {
				paintFlags = Paint.UNDERLINE_TEXT_FLAG
				setText(R.string.schedule_show_less_title)
			}
			requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_show_expanded_arrow).rotation = 270F
		}
	}

	/**
	 * addScheduleView only appends, so a rebuilt schedule needs this removal first, or the old
	 * rows stay above the new ones.
	 */
	override fun clearScheduleView() = requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_info_fragment_calendar_container).removeAllViews()

	/**
	 * After appending, every row's title is re-measured and all titles get the widest width, so
	 * the columns line up. For measured widths 80, 120 and 95 px, each title becomes 120 px wide.
	 * Each call walks all rows, so adding n rows does about n²/2 measurements.
	 */
	override fun addScheduleView(view: OpportunityScheduleItemView) {
		requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_info_fragment_calendar_container).addView(view)
		// Give all schedule item titles the width of the widest one
		val widthItems = mutableListOf<View>()
		var maxWidth = 0
		val children = requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_info_fragment_calendar_container).children
		for (child in children) {
			widthItems.add(child.findViewById(R.id.opportunity_schedule_item_title))
			// Measuring here gives a width before any layout pass has run, because the new row has
			// not been laid out yet.
			widthItems.last().measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			val textViewMeasureWidth = widthItems.last().measuredWidth
			if (maxWidth < textViewMeasureWidth) maxWidth = textViewMeasureWidth
		}
		// Writing into the existing layoutParams takes effect on the next layout pass, which the
		// addView above has already requested.
		for (item in widthItems) item.layoutParams.width = maxWidth
	}

	/**
	 * The view is found twice; the safe call on the first lookup does not protect the second.
	 */
	override fun setSchedule(dateString: SpannableStringBuilder) {
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_calendar)?.text = dateString
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_calendar).visibility = View.VISIBLE
	}

	override fun showExpirationDate(expirationSpannable: SpannableStringBuilder) {
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_expiration_date).visibility = View.VISIBLE
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_expiration_date).text = expirationSpannable
	}

	/**
	 * Each call reveals the managed-by section and installs a fresh layout manager and adapter
	 * over a mutable copy of the list. Profile taps and chat taps go to separate presenter
	 * callbacks.
	 */
	override fun setAdmins(data: List<AdminProfileModel>) {
		requireView().findViewById<FrameLayout>(R.id.opportunity_managed_by_layout).visibility = View.VISIBLE
		requireView().findViewById<RecyclerView>(R.id.managed_by_list).layoutManager = LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.managed_by_list).adapter = AdminProfilesListingAdapter(
				data.toMutableList(), showAdminLabel = true, showChatLabel = true,
				profileClickListener = { mPresenter.onAdminProfileClick(it) },
				chatClickListener = { mPresenter.onChatWithAdminClick(it) }
		)
	}

	/**
	 * The leave button takes its label from the action, and the join-report link is hidden first,
	 * so only JOIN shows it again. CANCEL hides the pin and the join button and reveals the
	 * pending label. LEAVE only hides the join button. Any other value changes nothing beyond the
	 * first two steps. Nothing here re-shows views hidden by an earlier call.
	 */
	override fun setAction(action: OpportunityInfoAction) {

		requireView().findViewById<ExtendedButton>(R.id.opportunity_info_fragment_leave_button).setText(action.text)
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_report_button_join).visibility = View.GONE

		when(action) {
			OpportunityInfoAction.CANCEL -> {
				requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_fragment_pin).visibility = View.GONE
				requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_pending).visibility = View.VISIBLE
				requireView().findViewById<ExtendedButton>(R.id.opportunity_info_fragment_join_button).visibility = View.GONE
			}
			OpportunityInfoAction.LEAVE -> {
				requireView().findViewById<ExtendedButton>(R.id.opportunity_info_fragment_join_button).visibility = View.GONE
			}
			OpportunityInfoAction.JOIN -> {
				// Show the join report link
				requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_report_button_join).visibility = View.VISIBLE
				// Hide the joined actions
				requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_joined_action_layout).visibility = View.GONE
				// Hide the report button but keep its space
				requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_report_button).apply {
					visibility = View.INVISIBLE
					// INVISIBLE still takes part in layout, so this 80 dp top padding (converted
					// to pixels) reserves vertical room even though nothing is drawn.
					setPadding(0, convertDpToPixel(80F), 0, 0)
				}
			}
			else -> {}
		}
	}


	/**
	 * With canHide true all three contact lines disappear. With false, each line shows only if it
	 * already holds text, so this works from what setContact, setEmail and setPhone put there and
	 * must run after them.
	 */
	override fun hideContactInfo(canHide: Boolean) {
		for (view in listOf<ExtendedTextView>(
				requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_contact),
				requireView().findViewById(R.id.opportunity_info_fragment_email),
				requireView().findViewById(R.id.opportunity_info_fragment_phone)))
			view.visibility = if (canHide) View.GONE else {
				if (view.text.isNullOrEmpty()) View.GONE
				else View.VISIBLE
			}
	}

	override fun setTitle(title: String?) {
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_title).text = title
	}

	/**
	 * Returns lineCount straight after setting the text. Before a layout pass TextView reports 0
	 * lines, which is why onLinesCount exists for the measured value. spanAllLinks colours links
	 * in colorPrimary2 and hands a tapped link to openWebUrl.
	 */
	override fun setSubtitle(subtitle: String?): Int = requireView().findViewById<NonScrollingTextView>(R.id.opportunity_info_fragment_subtitle).let { view ->
		view.text = subtitle
		if (subtitle.isNullOrEmpty()) {
			view.visibility = View.GONE
		} else {
			view.visibility = View.VISIBLE
			view.text = subtitle
		}
		view.spanAllLinks(ContextCompat.getColor(requireContext(), R.color.colorPrimary2)) {
			requireContext().openWebUrl(it)
		}
		requireView().findViewById<NonScrollingTextView>(R.id.opportunity_info_fragment_subtitle).lineCount
	}

	/**
	 * The subtitle is clamped to two lines while the read-more control is visible; expandSubtitle
	 * lifts the limit to Int.MAX_VALUE and hides the control again.
	 */
	override fun showReadMoreButton() {
		requireView().findViewById<NonScrollingTextView>(R.id.opportunity_info_fragment_subtitle).maxLines = 2
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_read_more).visibility = View.VISIBLE
	}

	override fun expandSubtitle() {
		requireView().findViewById<NonScrollingTextView>(R.id.opportunity_info_fragment_subtitle).maxLines = Int.MAX_VALUE
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_read_more).visibility = View.GONE
	}

	/**
	 * The layout is inflated with no parent, and create() runs before applyCustomParams so the
	 * dialog's window and content exist when it is adjusted. Confirming closes the dialog and then
	 * calls leaveOpportunity; the other button only closes it.
	 */
	override fun showCancelDialog() {
		val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.cancel_vo_request_dialog_layout, null)
		val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
		dialog.setContentView(dialogView)
		dialog.create()
		applyCustomParams(dialog)
		dialogView.findViewById<ExtendedButton>(R.id.cancel_vo_request_confirm_btn).setOnClickListener {
			dialog.cancel()
			mPresenter.leaveOpportunity()
		}
		dialogView.findViewById<ExtendedButton>(R.id.cancel_vo_request_cancel_btn).setOnClickListener {
			dialog.cancel()
		}
		dialog.show()
	}

	/**
	 * Follows the same flow as showCancelDialog with the leave layout, and its confirm button also
	 * ends in leaveOpportunity.
	 */
	override fun showLeaveDialog() {
		val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.leave_vo_request_dialog_layout, null)
		val dialog = AppCompatDialog(requireContext(), R.style.DefaultAlertDialogStyle)
		dialog.setContentView(dialogView)
		dialog.create()
		applyCustomParams(dialog)
		dialogView.findViewById<ExtendedButton>(R.id.leave_vo_confirm_btn).setOnClickListener {
			dialog.cancel()
			mPresenter.leaveOpportunity()
		}
		dialogView.findViewById<ExtendedButton>(R.id.leave_vo_cancel_btn).setOnClickListener {
			dialog.cancel()
		}
		dialog.show()
	}

	override fun setOrgImage(image: String?) {
		requireView().findViewById<AvatarImageView>(R.id.opportunity_info_org_image).setUrl( image, isAdmin = false)
	}

	/**
	 * The click listener is attached even when the pin is hidden; a GONE view receives no taps, so
	 * the pin info dialog opens only when the pin is shown.
	 */
	override fun showPinned(pin: Boolean) {
		requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_fragment_pin).visibility = if (pin) View.VISIBLE else View.GONE
		requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_fragment_pin).setOnClickListener {
			mPresenter.showPinInfoDialog()
		}
	}

	/**
	 * Setting paintFlags to UNDERLINE_TEXT_FLAG replaces all other paint flags rather than adding
	 * to them.
	 */
	override fun setOrgName(name: String?) = requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_organization).let {
		it.paintFlags = Paint.UNDERLINE_TEXT_FLAG
		it.text = name
	}

	/**
	 * Glide ties the request to this fragment's lifecycle and shows the placeholder until the
	 * image loads.
	 */
	override fun setImage(url: String?) {
		GlideApp.with(this)
				.load(url)
				.placeholder(R.drawable.org_screen_placeholder)
				.into(requireView().findViewById(R.id.opportunity_info_fragment_image))
	}

	/**
	 * Both null and -1 hide the count; any other value, including 0, is shown through the
	 * spots-left plural. For example, 4 picks the quantity-4 form with 4 formatted in.
	 */
	override fun setSpotsLeft(spots: Int?) {
		if (spots == null || spots == -1) {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_spots).visibility = View.GONE
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_spots).visibility = View.VISIBLE
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_spots).text = resources.getQuantityString(R.plurals.opportunity_spots_left, spots, spots)
		}
	}

	/**
	 * The distance is treated as kilometres. Below 1 it is shown in metres, so 0.45 becomes 450 in
	 * the metre string. From 100 upward the over-100 format is used, and between those the plain
	 * km format is used. Zero or negative values hide the label.
	 */
	override fun setDistance(dist: Float) {
		if (dist > 0) {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_distance).visibility = View.VISIBLE
			when {
				dist < 1 -> {
					requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_distance).text = getString(R.string.opportunities_distance_m, dist * 1000)
				}
				dist >= 100 -> {
					requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_distance).text = getString(R.string.opportunities_distance_km_over_100, dist)
				}
				else -> {
					requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_distance).text = getString(R.string.opportunities_distance_km, dist)
				}
			}
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_distance).visibility = View.GONE
		}
	}

	/**
	 * The literal text "null" counts as missing too, so a phone that arrives as that string stays
	 * hidden.
	 */
	override fun setPhone(phone: String?) {
		if (!phone.isNullOrEmpty() && phone != "null") {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_phone).visibility = View.VISIBLE
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_phone).text = phone
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_phone).visibility = View.GONE
		}
	}

	/**
	 * Blank text such as "   " also counts as missing, since isNullOrBlank is true for empty and
	 * whitespace-only strings.
	 */
	override fun setContact(contact: String) {
		if (!contact.isNullOrEmpty() && !contact.isNullOrBlank()) {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_contact).visibility = View.VISIBLE
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_contact).text = contact
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_contact).visibility = View.GONE
		}
	}

	override fun setEmail(email: String?) {
		if (!email.isNullOrEmpty()) {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_email).visibility = View.VISIBLE
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_email).text = email
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_email).visibility = View.GONE
		}
	}

	/**
	 * A present location reveals both the map and the address text. An empty one hides only the
	 * text and leaves the map's visibility as setMap or an earlier call left it.
	 */
	override fun setLocation(location: String?) {
		if (!location.isNullOrEmpty()) {
			requireView().findViewById<MapInfoView>(R.id.opportunity_info_fragment_map).visibility = View.VISIBLE
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_location).visibility = View.VISIBLE
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_location).text = location
		} else {
			requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_location).visibility = View.GONE
		}
	}

	/**
	 * Keeps the state Bundle for the map view before the base class inflates the layout.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		savedState = savedInstanceState
		return super.onCreateView(inflater, container, savedInstanceState)
	}

	/**
	 * The map view must get the lifecycle onCreate with the saved state before loadMap. Any
	 * exception from onCreate is swallowed, so loadMap still runs.
	 */
	override fun setMap(latLng: LatLng) {
		requireView().findViewById<MapInfoView>(R.id.opportunity_info_fragment_map)?.let {  map ->
			map.visibility = View.VISIBLE
				try{
					map.onCreate(savedState)
				} catch (e: Exception) { }
				map.loadMap(latLng)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}


	/**
	 * Posting to the subtitle's queue runs after the pending layout pass, so the emitted lineCount
	 * reflects the laid-out text. A single value is emitted once the post runs.
	 */
	override fun onLinesCount(): Single<Int> {
		return Single.create<Int> { emitter ->
			requireView().findViewById<NonScrollingTextView>(R.id.opportunity_info_fragment_subtitle).post {
				emitter.onSuccess(requireView().findViewById<NonScrollingTextView>(R.id.opportunity_info_fragment_subtitle).lineCount)
			}
		}
	}

	/**
	 * Offers the given map apps in a chooser, each shown with its label and application icon.
	 * Picking one opens the uri with ACTION_VIEW, limited by setPackage to that app's package.
	 */
	override fun showListDialog(mapsList: List<ResolveInfo>, uri: Uri) {

		val selectMapsList = mapsList.map {
			Item(
					it.loadLabel(requireContext().packageManager).toString(),
					it.activityInfo.iconResource,
					it.activityInfo.packageName)
		}

		// The item text view id is passed so ArrayAdapter can bind text by itself; getView then
		// sets the icon and text explicitly.
		val adapter = object : ArrayAdapter<Item>(requireContext(), R.layout.select_map_intent_layout, R.id.select_map_intent_layout_text, selectMapsList) {
			override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
				val view = super.getView(position, convertView, parent)
				val textView = view.findViewById<TextView>(R.id.select_map_intent_layout_text)
				val iconView = view.findViewById<ImageView>(R.id.select_map_intent_layout_icon)
				val drawable: Drawable? = try {
					// The icon comes from the installed app by package name. If that package is
					// not found, the row shows no icon and does not fail.
					context.packageManager.getApplicationIcon(getItem(position)!!.packageName)
				} catch (e: PackageManager.NameNotFoundException) {
					null
				}
				iconView.setImageDrawable(drawable)
				textView.text = getItem(position)?.text
				return view
			}
		}

		AlertDialog.Builder(requireContext())
				.setTitle(R.string.select_map_alert_title)
				.setAdapter(adapter) { _, which: Int ->
					val intent = Intent(Intent.ACTION_VIEW, uri).apply {
						// The index given by the dialog matches selectMapsList because the adapter
						// was built from that same list in the same order.
						this.setPackage(selectMapsList[which].packageName)
					}
					startActivity(intent)
				}
				.show()
	}


	override fun showVirtualLabel() {
		requireView().findViewById<View>(R.id.opportunity_info_fragment_is_virtual).visibility = View.VISIBLE
	}

	/**
	 * An expired opportunity shows its label and hides share, join and both report links. The list
	 * holds nullable views, so any id missing from the layout is skipped.
	 */
	override fun showExpiredLabel() {
		requireView().findViewById<View>(R.id.opportunity_info_fragment_is_expired).visibility = View.VISIBLE
		listOf<View?>(
				requireView().findViewById(R.id.opportunity_share),
				requireView().findViewById(R.id.opportunity_info_fragment_join_button),
				requireView().findViewById(R.id.opportunity_info_fragment_report_button_join),
				requireView().findViewById(R.id.opportunity_info_fragment_report_button)
		).forEach {
			it?.visibility = View.GONE
		}
	}

	/**
	 * The icon reflects whether sharing is allowed. A tap on a non-public opportunity shows the
	 * disabled tooltip and informs the presenter instead of sharing.
	 */
	override fun showShareButton(isPublic: Boolean) {
		requireView().findViewById<AppCompatImageView>(R.id.opportunity_share).apply {
			setImageResource(if (isPublic) R.drawable.ic_baseline_share_24_enabled else R.drawable.ic_baseline_share_24_dissabled)
			setOnClickListener {
				if (!isPublic) {
					requireView().findViewById<AppCompatImageView>(R.id.opportunity_share).showShareDisabledToolTip()
					mPresenter.onOpportunityShareDisabledClicked()
				}
				else mPresenter.onOpportunityShareClicked()
			}
		}
	}

	/**
	 * Both report links receive the same spannable. LinkMovementMethod makes its clickable spans
	 * respond to taps, and the transparent highlight hides the tap flash.
	 */
	override fun setReportLink(spannable: SpannableStringBuilder) {
		listOf<ExtendedTextView?>(
				requireView().findViewById(R.id.opportunity_info_fragment_report_button_join),
				requireView().findViewById(R.id.opportunity_info_fragment_report_button)
		).forEach {
			it?.apply {
				movementMethod = LinkMovementMethod.getInstance()
				text = spannable
				highlightColor = Color.TRANSPARENT
			}
		}
	}

	override fun showTranslateButton(canTranslate: Boolean) {
		requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_info_fragment_translate).visibility = if (canTranslate) View.VISIBLE else View.GONE
	}

	/**
	 * A false isRepostAble shows the back-to-original text; a true value shows the translate
	 * label.
	 */
	override fun setTranslateButtonText(isRepostAble: Boolean) {
		requireView().findViewById<ExtendedTextView>(R.id.opportunity_info_fragment_translate_text).setText(if (!isRepostAble) R.string.translate_to_original_text else R.string.translate_label_text)
	}

	/**
	 * While loading, the translate control is disabled and the loader spins. It turns from 0 to
	 * 36000 degrees, which is 100 turns, over 50 seconds, so one turn takes 0.5 seconds at
	 * constant speed about its centre. clearAnimation stops it when loading ends.
	 */
	override fun setTranslationLoading(show: Boolean) {
		requireView().findViewById<LinearLayoutCompat>(R.id.opportunity_info_fragment_translate).isEnabled = !show
		if (show) {
			val rotateAnimation = RotateAnimation(
					0f, 360f * 100,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f)

			rotateAnimation.duration = DateUtils.SECOND_IN_MILLIS * 50
			rotateAnimation.interpolator = LinearInterpolator()
			requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_fragment_translate_loader).startAnimation(rotateAnimation)
		} else requireView().findViewById<AppCompatImageView>(R.id.opportunity_info_fragment_translate_loader).clearAnimation()
	}

	companion object {

		/**
		 * Row model for the map app chooser; the adapter reads text and packageName from it.
		 */
		class Item(val text: String, private val icon: Int, val packageName: String)

		/**
		 * Packs the opportunity as a Parcelable under "OPPORTUNITY" and the action enum as a
		 * Serializable under "VO_STATE".
		 */
		fun createExtras(opportunity: BaseOpportunityModel, voState: OpportunityInfoAction): Bundle {
			val bundle = Bundle()
			bundle.putParcelable("OPPORTUNITY", opportunity)
			bundle.putSerializable("VO_STATE", voState)
			return bundle
		}
	}
}
