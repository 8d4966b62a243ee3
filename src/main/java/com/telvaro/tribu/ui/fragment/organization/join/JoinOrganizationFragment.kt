/*
 * Drives the join-organization screen as the passive view of an injected presenter, which calls in
 * to fill the form, read its fields and show validation state. Personal and additional info blocks
 * are built from field models through getAdditionalViewForType, and each field's value change
 * sends the presenter back to validation. Groups are a cascade of radio lists in one container,
 * where a list's position is its nesting level and each presenter selection can append or trim
 * levels. Most methods call requireView(), so they must run only while the view exists, and
 * addGroups also needs onCreate to have set the inflater. A router object turns presenter
 * decisions into navigation, and file picks from the storage helper are broadcast on RxBus.
 */
package com.telvaro.tribu.ui.fragment.organization.join

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.children
import androidx.core.view.get
import androidx.navigation.fragment.findNavController
import com.anggrayudi.storage.SimpleStorageHelper
import com.google.android.libraries.places.api.Places
import com.hwangjr.rxbus.RxBus
import com.jakewharton.rxbinding3.view.clicks
import com.telvaro.general.R
import com.telvaro.tribu.core.model.event.FileSelectedEvent
import com.telvaro.tribu.core.model.room.organization.model.Group
import com.telvaro.tribu.core.model.room.organization.model.Organization
import com.telvaro.tribu.core.model.room.organization.model.dynamicfields.AdditionalFieldModel
import com.telvaro.tribu.core.util.hideSoftKeyboard
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentPresenter
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentView
import com.telvaro.tribu.ui.base.view.BaseFragment
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.BaseExtraView
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.DefaultFieldType
import com.telvaro.tribu.ui.fragment.organization.join.extraview.base.getAdditionalViewForType
import com.telvaro.tribu.ui.fragment.organization.success.JoinOrganizationSuccessFragment
import com.telvaro.tribu.ui.view.ExpandableLayout
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.UncheckableRadioButton
import com.telvaro.tribu.ui.view.WindowBehavior
import com.telvaro.tribu.ui.view.setMotionListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject

class JoinOrganizationFragment : BaseFragment(), JoinOrganizationFragmentView {


    /**
     * The unchecked cast hands the injected presenter to the base class under its generic type;
     * because of erasure it is not checked at this point.
     */
    override fun getPresenter(): BaseFragmentPresenter<BaseFragmentView, Any> {
        return mPresenter as BaseFragmentPresenter<BaseFragmentView, Any>
    }

    /**
     * Koin resolves the presenter lazily, on first access of this property.
     */
    val mPresenter: IJoinOrganizationFragmentPresenter by inject()


    /**
     * Resize mode shrinks the layout when the soft keyboard opens, so lower form fields can still
     * be reached.
     */
    override fun onSetupWindowBehavior(): WindowBehavior {
        return WindowBehavior.Builder().adjustSoftInput(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).build()
    }

    /**
     * Each presenter outcome maps to one navigation action, and only the success screen receives
     * arguments (the followRef flag).
     */
    override fun createRouter(): JoinOrganizationFragmentRouter {
        return object: JoinOrganizationFragmentRouter {

            override fun showSuccessScreen(followRef: Boolean) {
                findNavController().navigate(R.id.action_joinOrganizationFragment_to_joinOrganizationSuccessFragment,
                    JoinOrganizationSuccessFragment.createExtras(followRef))
            }

            override fun showPendingScreen() {
                findNavController().navigate(R.id.action_joinOrganizationFragment_to_joinOrganizationPendingFragment)
            }

            override fun showReferalPendingScreen() {
                findNavController().navigate(R.id.action_joinOrganizationFragment_to_joinOrganizationPrivateOpportunityFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Places is initialized on every creation, before any field view can be built.
        Places.initialize(requireContext(), getString(R.string.google_maps_key))

        // Kept for addGroups, which inflates group lists and radio buttons with it; it is
        // lateinit, so addGroups fails if called before onCreate.
        inflater = LayoutInflater.from(context)

        // A picked file is reposted on RxBus together with its request code, so a subscriber can
        // tell which pick the files belong to.
        storageHelper.onFileSelected = { requestCode, files ->
            RxBus.get().post(FileSelectedEvent(requestCode, files))
        }

    }

    /**
     * Shows the additional block only when at least one field is visible or required, then adds a
     * view for each such field in list order. Example: fields [A visible, B hidden and optional, C
     * required] give views A and C. A null result from getAdditionalViewForType adds nothing, and
     * this method does not check for existing children, so every call appends.
     */
    override fun setAdditionInfo(
        additionalInfo: List<AdditionalFieldModel>,
        disposable: CompositeDisposable,
        organizationId: Int
    ) {
        (additionalInfo.firstOrNull{it.isVisible || it.isRequired} != null).let {
            if (it) {
                requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_additional_info).visibility = View.VISIBLE
            }
        }

        additionalInfo.filter {
            it.isVisible || it.isRequired
        }.forEach {
            it.getAdditionalViewForType(requireContext(), disposable, null, false, this, organizationId, storageHelper)?.let {view ->
                requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_additional_info_container).addView(view)
                // Any change in an additional field makes the presenter revalidate that block and
                // show its error state.
                view.setOnValueChangeListener { mPresenter.validateAdditionalInfoWithError() }
            }
        }
    }

    /**
     * Works like setAdditionInfo but passes default values and the true flag and no organization
     * id; the block is shown before the guard below, even when its views already exist.
     */
    override fun setPersonalInfo(
        personalInfo: List<AdditionalFieldModel>,
        disposable: CompositeDisposable,
        defaultValuesMap: Map<DefaultFieldType, List<String>>
    ) {

        (personalInfo.firstOrNull{it.isVisible || it.isRequired} != null).let {
            if (it) {
                requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).visibility = View.VISIBLE
            }
        }

        // If the personal views were built by an earlier call, they are kept and nothing is added
        // a second time.
        if (requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_personal_info_container).childCount > 0) return

        personalInfo.filter {
            it.isVisible || it.isRequired
        }.forEach{
            it.getAdditionalViewForType(requireContext(), disposable, defaultValuesMap, true, this, null, storageHelper)?.let{
                requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_personal_info_container).addView(it)
                // Any change in a personal field makes the presenter revalidate the personal block
                // and show its error state.
                it.setOnValueChangeListener { mPresenter.validatePersonalInfoWithError() }
            }
        }

    }

    /**
     * Expanding or collapsing either block asks the presenter to validate it, through the call
     * without the error variant.
     */
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).setStateChangeListener{ mPresenter.validatePersonalInfo() }
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_additional_info).setStateChangeListener{ mPresenter.validateAdditionalInfo() }

    }

    override fun setTitle(title: String) {
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_title).text = title
    }

    /**
     * Each call returns a new RxBinding click stream on the back button, and its subscriber owns
     * the disposal.
     */
    override fun onBackClick(): Observable<Unit> {
        return requireView().findViewById<AppCompatImageView>(R.id.back_btn).clicks()
    }

    override fun onJoinClick(): Observable<Unit> {
        return requireView().findViewById<ExtendedButton>(R.id.join_organization_fragment_join).clicks()
    }

    /**
     * Hides the whole personal block when none of its field views is VISIBLE, which includes an
     * empty container. Example: children with GONE and INVISIBLE only, so firstOrNull is null and
     * run hides the block.
     */
    override fun checkIfEmptyPersonalInfo() {
        (0 until requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_personal_info_container).childCount)
            .firstOrNull {
                requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_personal_info_container).getChildAt(it).visibility == View.VISIBLE
            } ?: run {
                requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).visibility = View.GONE
            }
    }

    /**
     * Appends one level to the group cascade. The title is "choose group" when the container is
     * empty and "choose subgroup" after that.
     */
    @SuppressLint("MissingInflatedId")
    override fun addGroups(groupsList: List<Group>?) {
        val groupListView: View =
            inflater.inflate(R.layout.join_organization_fragment_group_view, null, false)
        groupListView.findViewById<ExpandableLayout>(R.id.organization_fragment_group_list_expandable_view).setTitle(
            if(requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount == 0){
                resources.getString(R.string.join_org_screen_choose_group)
            } else {
                resources.getString(R.string.join_org_screen_choose_subgroup)
            }, "")

        groupListView.setMotionListener(view, requireActivity())
        groupListView.findViewById<View>(R.id.organization_fragment_group_list_expandable_view).setMotionListener(view, requireActivity())
        val groupRadioGroup =
            groupListView.findViewById<RadioGroup>(R.id.organization_fragment_groups_list)

        // The tag keeps the nesting level of this group list
        groupRadioGroup.tag = requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount
        groupRadioGroup.setMotionListener(view, requireActivity())
        // A null or empty list still appends a level, but that level has no buttons.
        groupsList?.takeIf { it.isNotEmpty() }?.forEach {
            val rbView: View = inflater.inflate(
                R.layout.join_organization_fragment_group_list_radio_button,
                null,
                false
            )
            // The group id is both the button's tag and its view id, so the change listener can
            // find the button by checkedId and read the id back.
            val radioButton = rbView as UncheckableRadioButton
            radioButton.text = it.name
            radioButton.tag = it.id
            radioButton.id = it.id
            radioButton.setMotionListener(view, requireActivity())
            // A single option can't be unchecked, while a list of two or more allows clearing a
            // choice.
            radioButton.uncheckable = groupsList.size > 1
            groupRadioGroup.addView(radioButton)
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).addView(groupListView)


        // A one-group level is hidden, because it is selected automatically further down.
        if(groupsList?.size == 1){
            groupListView.visibility = View.GONE
        }

        // When no button is checked, checkedId is -1, no view is found, and -1 reaches the
        // presenter as the group id along with this list's level.
        groupRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            val groupId = (group.findViewById<View>(checkedId)?.tag
                ?: -1) as Int
            mPresenter.onGroupSelected(groupId, group.tag  as Int)
            (requireActivity() as AppCompatActivity).hideSoftKeyboard()
        }

        // The listener is attached first, so this automatic check reaches onGroupSelected like a
        // user choice would.
        if(groupsList?.size == 1){
            (groupRadioGroup[0] as UncheckableRadioButton).isChecked = true
        }
    }

    /**
     * Marks the deepest level as chosen and shows the group name in its title. A null name throws
     * through !!, and nothing happens when no level exists.
     */
    override fun setGroupExpandableViewTitle(groupName: String?) {
        getLastGroupListView()?.let {
            // With exactly one level, the "group" header is used; deeper cascades use the
            // "subgroup" header.
            it.setTitle(getString(when (requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount) {
                1 -> R.string.join_org_screen_group_header
                else -> R.string.join_org_screen_subgroup_header
            }, ""),
                groupName!!
            )
            it.showLayoutCorrect()
            requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_group_error).visibility = View.GONE
        }
    }

    /**
     * Keeps levels 0..index and removes the deepest ones first. Example: 4 levels with index 1
     * removes positions 3 and 2 and leaves 2 levels. The remaining last level then goes back to an
     * unselected title and state.
     */
    override fun dropAllLowerGroups(index: Int) {
        while (requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount - 1 > index) requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).removeViewAt(
            requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount - 1
        )

        getLastGroupListView()?.let {
            it.setTitle(if(requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount == 1){
                resources.getString(R.string.join_org_screen_choose_group)
            } else {
                resources.getString(R.string.join_org_screen_choose_subgroup)
            }, "")
            it.clearState()
            requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_group_error).visibility =
                View.GONE
        }

    }

    /**
     * A selection counts only when the deepest level is marked correct; with no levels the answer
     * is false.
     */
    override fun isGroupSelected(): Boolean {
        return getLastGroupListView()?.isCorrect() ?: false
    }

    override fun showGroupChooseError() {
        getLastGroupListView()?.showLayoutIncorrect()
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_group_error).visibility = View.VISIBLE
    }

    /**
     * The update is posted to run after work already queued on the UI thread, and the personal
     * block is then shown as incorrect with the given message.
     */
    override fun showPersonalBlockError(errorTextRes: Int) {
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).post {
            requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).showLayoutIncorrect()
            requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_personal_error).visibility = View.VISIBLE
            requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_personal_error).setText(errorTextRes)
        }

    }

    /**
     * Same as showPersonalBlockError, applied to the additional block.
     */
    override fun showAdditionalBlockError(errorTextRes: Int) {
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_additional_info).post {
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_additional_info).showLayoutIncorrect()
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_additional_error).visibility = View.VISIBLE
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_additional_error).setText(errorTextRes)
        }
    }

    override fun clearPersonalBlockError() {
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).clearState()
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_personal_error).visibility = View.GONE
    }

    override fun clearAdditionalBlockError() {
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_additional_info).clearState()
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_additional_error).visibility = View.GONE
    }

    /**
     * Every child is cast, so the container must hold only views produced by
     * getAdditionalViewForType.
     */
    override fun getAdditionalBlockViews(): List<BaseExtraView<*>> {
        return requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_additional_info_container).children.map{it as BaseExtraView<*>}.toList()
    }

    override fun getPersonalBlockViews(): List<BaseExtraView<*>>{
        return requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_personal_info_container).children.map{it as BaseExtraView<*>}.toList()
    }

    /**
     * The old error text is cleared before the block is shown as correct, so the two states never
     * appear together.
     */
    override fun showPersonalBlockCorrect() {
        clearPersonalBlockState()
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).showLayoutCorrect()
    }

    override fun showAdditionalBlockCorrect() {
        clearAdditionalBlockError()
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_additional_info).showLayoutCorrect()
    }

    /**
     * Does the same as clearPersonalBlockError.
     */
    private fun clearPersonalBlockState(){
        requireView().findViewById<ExpandableLayout>(R.id.join_organization_fragment_personal_info).clearState()
        requireView().findViewById<ExtendedTextView>(R.id.join_organization_fragment_personal_error).visibility = View.GONE
    }

    /**
     * Returns the expandable header inside the deepest group list, or null when no group level has
     * been added yet.
     */
    private fun getLastGroupListView(): ExpandableLayout? {
        return if (requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount > 0) {
            requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container)[requireView().findViewById<LinearLayoutCompat>(R.id.join_organization_fragment_groups_list_container).childCount - 1]
                .findViewById(R.id.organization_fragment_group_list_expandable_view)
        } else null
    }


    /**
     * The presenter calls this to switch the join button on or off.
     */
    override fun enableJoinButton(isEnabled: Boolean) {
        requireView().findViewById<ExtendedButton>(R.id.join_organization_fragment_join).isEnabled = isEnabled
    }

    companion object {

        /**
         * The keys "organization" and "referal_join" must match those used by whatever reads this
         * fragment's arguments.
         */
        fun createExtras(organization: Organization, followRef: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putParcelable("organization", organization)
            bundle.putBoolean("referal_join", followRef)
            return bundle
        }
    }

    override fun layoutId(): Int {
        return R.layout.join_organization_fragment_layout
    }

    /**
     * The helper is created when the fragment is constructed, so it exists before onCreate sets
     * its onFileSelected callback and before field views receive it.
     */
    private val storageHelper = SimpleStorageHelper(this)
    private lateinit var inflater: LayoutInflater


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
