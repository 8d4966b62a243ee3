/*
 * Fragment for an organization's profile screen. It shows the title, a subtitle with tappable
 * links that can collapse behind a read-more toggle, contact fields, a map, an admin list and one
 * action button whose text changes between join, leave and cancel. The methods from
 * OrganizationInfoFragmentView fill in these views. The back, join and read-more click streams are
 * returned as Observables, and the leave and cancel dialogs call the injected presenter directly.
 * The router object turns screen requests into navigation actions, and the saved instance state
 * kept from onCreateView is handed to the map view when showMap runs.
 */
package com.telvaro.tribu.ui.fragment.organization.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.AdminProfileModel
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.util.openWebUrl
import com.telvaro.tribu.core.util.spanAllLinks
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.join.JoinOrganizationFragment
import com.telvaro.tribu.ui.fragment.organization.success.JoinOrganizationSuccessFragment
import com.telvaro.tribu.ui.view.AdminProfilesListingAdapter
import com.telvaro.tribu.ui.view.applyCustomParams
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.MapInfoView
import io.reactivex.Observable
import io.reactivex.Single
import org.koin.android.ext.android.inject

class OrganizationInfoFragment: BaseFragment(), OrganizationInfoFragmentView {

    companion object {
        /**
         * Puts the whole organization in the bundle as a Parcelable under "organization". The
         * overload below stores only an id under "organization_id", so a bundle built here carries
         * one key or the other, never both.
         */
        fun createExtras(organization: Organization): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("organization", organization)
            return bundle
        }

        fun createExtras(organizationId: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt("organization_id", organizationId)
            return bundle
        }
    }

    /**
     * Set in onCreateView and passed to the map view's onCreate in showMap. It is null when the
     * fragment is created for the first time.
     */
    private var savedState: Bundle? = null

    /**
     * Koin resolves this lazily, on first access, and returns the same instance for the rest of
     * the fragment's life.
     */
    val mPresenter : IOrganizationInfoFragmentPresenter by inject()

    /**
     * Generic arguments are erased at runtime, so this cast checks only the raw
     * BaseFragmentPresenter type; the suppression covers the unchecked generic part.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> =
        mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>

    /**
     * Each route navigates from this fragment by a navigation graph action. The join and success
     * routes build their arguments with the target fragment's own createExtras, so the argument
     * keys stay defined in one place.
     */
    override fun createRouter(): OrganizationInfoFragmentRouter = object: OrganizationInfoFragmentRouter {
        override fun showJoinOrganizationPage(
            organization: Organization,
            isReferral: Boolean
        ) {
            findNavController().navigate(R.id.action_organizationInfoFragment_to_joinOrganizationFragment, JoinOrganizationFragment.createExtras(organization, isReferral))
        }

        override fun showLeaveScreen() {
            findNavController().navigate(R.id.action_organizationInfoFragment_to_leaveOrganizationFragment)
        }

        override fun showSuccessScreen(isPending: Boolean) {
            findNavController().navigate(R.id.action_organizationInfoFragment_to_joinOrganizationSuccessFragment, JoinOrganizationSuccessFragment.createExtras(isPending))
        }

        override fun showPendingScreen() {
            findNavController().navigate(R.id.action_organizationInfoFragment_to_joinOrganizationPendingFragment)
        }

        override fun showReferalPendingScreen() {
            findNavController().navigate(R.id.action_organizationInfoFragment_to_joinOrganizationPrivateOpportunityFragment)
        }


    }

    override fun layoutId(): Int = R.layout.organization_info_layout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored before the base class inflates the layout, so the state is ready whenever showMap
        // later creates the map.
        savedState = savedInstanceState
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Each call makes the managed-by section visible and installs a new layout manager and
     * adapter, replacing any earlier list. toMutableList copies the data, so the adapter does not
     * share the caller's list. Both click listeners do nothing, so tapping a row has no effect.
     */
    override fun setAdmins(data: List<AdminProfileModel>) {
        requireView().findViewById<FrameLayout>(R.id.organization_info_managed_by_layout).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.managed_by_list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.managed_by_list).setAdapter(
            AdminProfilesListingAdapter(
                (data.toMutableList()),
                showAdminLabel = true,
                showChatLabel = false,
                profileClickListener = {  },
                chatClickListener = {}
            )
        )
    }

    /**
     * RxBinding emits Unit for each click. A new Observable is made on every call, and requireView
     * throws if the fragment has no view yet.
     */
    override fun onBackClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    }

    override fun onJoinClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedButton>(R.id.organization_info_fragment_join).clicks()
    }

    override fun onReadMoreClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_read_more).clicks()
    }

    /**
     * An empty title hides the view. A non-empty title does not set it visible again, so a title
     * hidden earlier stays hidden.
     */
    override fun setTitle(title: String) {
        if(title.isEmpty()) {
            requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_title).visibility = View.GONE
        }
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_title).text = title
    }

    /**
     * lineCount stays 0 until the TextView has been laid out. Posting to the view's queue delays
     * the read until after the pending layout pass, and the Single then emits that count once.
     */
    override fun onLinesCount(): Single<Int> {
        return Single.create {
            requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).post {
                it.onSuccess(requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).lineCount)
            }
        }
    }

    /**
     * The returned lineCount is read right after the text is set, before layout, so it can be 0.
     * onLinesCount gives the count after layout.
     */
    override fun setSubtitle(subTitle: String): Int {
        if(subTitle.isEmpty()) {
            requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).visibility = View.GONE
        }
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).text = subTitle

        // Colors every link in the subtitle and opens the tapped URL in a browser through
        // openWebUrl.
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).spanAllLinks(
            ContextCompat.getColor(requireContext(), R.color.colorPrimary2)){
            requireContext().openWebUrl(it)
        }
        return requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).lineCount
    }

    override fun getImageView(): AppCompatImageView {
        return requireView().findViewById(R.id.organization_info_fragment_image)
    }

    /**
     * The phone, email and location setters share one divider. It becomes visible as soon as any
     * one of them is set, and none of them hides it again.
     */
    override fun setPhone(phone: String) {
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_phone).text = phone
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_phone).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.organization_info_fragment_divider).visibility = View.VISIBLE
    }

    override fun setEmail(email: String) {
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_email).text = email
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_email).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.organization_info_fragment_divider).visibility = View.VISIBLE
    }

    override fun setLocation(location: String) {
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_location).text = location
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_location).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.organization_info_fragment_divider).visibility = View.VISIBLE
    }


    /**
     * Collapses the subtitle to two lines and shows the read-more control. expandSubtitle undoes
     * this by lifting the limit to Int.MAX_VALUE and hiding the control.
     */
    override fun showReadMoreButton() {
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).maxLines = 2
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_read_more).visibility = View.VISIBLE
    }

    override fun expandSubtitle() {
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_subtitle).maxLines = Int.MAX_VALUE
        requireView().findViewById<ExtendedTextView>(R.id.organization_info_fragment_read_more).visibility = View.GONE
    }

    /**
     * Uses the nullable view instead of requireView, so this call does nothing if the fragment has
     * no view. The map must run onCreate with the saved state before loadMap draws the location.
     */
    override fun showMap(latLng: LatLng) {
        val mMapView =
            view?.findViewById<MapInfoView>(R.id.organization_info_fragment_map)
        mMapView?.apply {
            visibility = View.VISIBLE
            onCreate(savedState)
            loadMap(latLng)
        }
    }

    override fun showJoinButton() {
        requireView().findViewById<AppCompatImageView>(R.id.organization_info_fragment_join_shadow).visibility = View.VISIBLE
        requireView().findViewById<ExtendedButton>(R.id.organization_info_fragment_join).visibility = View.VISIBLE
    }

    /**
     * Reuses the join button: shows it, then changes its text and background. Taps still arrive
     * through onJoinClick, so the subscriber has to know which mode the button is in.
     */
    override fun showLeaveButton() {
        showJoinButton()
        requireView().findViewById<ExtendedButton>(R.id.organization_info_fragment_join)
            .setText(R.string.organization_leave_button_title)
        requireView().findViewById<ExtendedButton>(R.id.organization_info_fragment_join).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.melon_button_bg)
    }

    /**
     * Same reuse as showLeaveButton, with the cancel-request text and the same background.
     */
    override fun showCancelButton() {
        showJoinButton()
        requireView().findViewById<ExtendedButton>(R.id.organization_info_fragment_join)
            .setText(R.string.organization_cancel_request_button_title)
        requireView().findViewById<ExtendedButton>(R.id.organization_info_fragment_join).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.melon_button_bg)
    }

    /**
     * create() builds the dialog's content before applyCustomParams is applied to it. Confirm
     * closes the dialog and then calls leaveOrganization. Cancel logs the discard first and then
     * closes the dialog.
     */
    override fun showLeaveDialog(name: String) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.leave_organization_dialog_layout, null)
        val alertDialog = AppCompatDialog(
            requireContext(),
            R.style.DefaultAlertDialogStyle
        )
        alertDialog.setContentView(dialogView)
        alertDialog.create()
        alertDialog.applyCustomParams()
        dialogView.findViewById<ExtendedTextView>(R.id.leave_organization_org_name).text = getString(R.string.organization_action_dialog_org_name, name)
        dialogView.findViewById<ExtendedButton>(R.id.leave_organization_confirm_btn).setOnClickListener {
            alertDialog.cancel()
            mPresenter.leaveOrganization()
        }
        dialogView.findViewById<ExtendedButton>(R.id.leave_organization_cancel_btn).setOnClickListener {
            mPresenter.logLeaveDiscard()
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    /**
     * Withdrawing a pending request uses the same presenter leaveOrganization call as leaving.
     * Only the layout, the ids and the discard logging differ from showLeaveDialog.
     */
    override fun showCancelDialog(name: String) {
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.organization_cancel_request_dialog_layout, null)
        val alertDialog = AppCompatDialog(
            requireContext(),
            R.style.DefaultAlertDialogStyle
        )
        alertDialog.setContentView(dialogView)
        alertDialog.create()
        alertDialog.applyCustomParams()
        dialogView.findViewById<ExtendedTextView>(R.id.organization_cancel_request_org_name).text = getString(R.string.organization_action_dialog_org_name, name)
        dialogView.findViewById<ExtendedButton>(R.id.organization_cancel_request_confirm_btn).setOnClickListener {
            alertDialog.cancel()
            mPresenter.leaveOrganization()
        }
        dialogView.findViewById<ExtendedButton>(R.id.organization_cancel_request_cancel_btn).setOnClickListener {
            mPresenter.logCancelDiscard()
            alertDialog.cancel()
        }
        alertDialog.show()
    }

    /**
     * Only delegates to the base class. No view is cached in a field here, because every method
     * looks its views up again through requireView or view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
