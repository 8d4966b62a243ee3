package com.telvaro.tribu.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.ListView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvaro.general.R
import com.telvaro.tribu.R.id
import com.telvaro.tribu.core.api.organization.IOrganizationInteractor
import com.telvaro.tribu.core.preference.ApplicationPreferences
import com.telvaro.tribu.ui.base.view.BaseActivity
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateAdapter
import com.telvaro.tribu.ui.fragment.home.newsfeed.adapter.inapproritate.InappropriateModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Shows the block-user and report-user dialogs, sends the chosen action through the organization
 * interactor, and uses the hosting BaseActivity for loading and error display.
 */
class UserBlockHelper(private val context: Context) : KoinComponent {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access to this property must not race
     * across threads.
     */
    private val iOrganizationInteractor by lazy(LazyThreadSafetyMode.NONE) { get<IOrganizationInteractor>() }
    /**
     * Each request this class starts is added here.
     */
    private val compositeDisposable by lazy(LazyThreadSafetyMode.NONE) { get<CompositeDisposable>() }
    /**
     * This is null when the context is not a BaseActivity. Dialogs still appear, but the loading
     * indicator and all error messages are skipped.
     */
    private val baseActivity = context as? BaseActivity

    /**
     * On confirm, the confirm dialog closes, blockUser runs, and on 200 the userId is stored
     * locally, onUserBlocked is called and the success dialog opens. On 400 the server message is
     * shown. Other codes only hide the loading indicator.
     */
    fun showBlockUserDialog(userId: Int, onUserBlocked: (userId: Int) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.block_user_confirm_dialog_layout, null)
        val dialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams(this)
        }

        view.findViewById<ExtendedButton>(id.block_user_dialog_confirm_btn).setOnClickListener {
            // The confirm dialog closes before the request starts, and the loading indicator takes
            // its place until a response or error arrives.
            dialog.cancel()
            baseActivity?.showLoading()
            compositeDisposable.add(
                iOrganizationInteractor.blockUser(userId).subscribe({
                    baseActivity?.hideLoading()
                    when (it.code()) {
                        200 -> {
                            // Remember the blocked user locally
                            ApplicationPreferences.apply {
                                // The stored list is copied, the ID is appended and the copy is
                                // assigned back as a whole. Duplicates are not filtered, so
                                // blocking the same user twice stores the ID twice.
                                blockedUsers.toMutableList().also { blockedUsers ->
                                    blockedUsers.add(userId)
                                }.let { list ->
                                    blockedUsers = list
                                }
                            }
                            // The caller's callback runs only after the local list has been
                            // updated.
                            onUserBlocked.invoke(userId)
                            showSuccessDialog(true)
                        }
                        400 -> handle400error(it.errorBody()?.string())
                    }
                }, { error -> baseActivity?.run { hideLoading(); showError(error.toString()) } })
            )
        }

        view.findViewById<ExtendedButton>(id.block_user_dialog_cancel_btn).setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
    }

    /**
     * This expects a body shaped like {"error": ["message", ...]} and shows the first entry.
     * Nothing is parsed when baseActivity is null.
     */
    private fun handle400error(errorBody: String?) {
        baseActivity?.run {
            val response = Gson().fromJson(errorBody, JsonObject::class.java)
            val msg = response.get("error").asJsonArray[0].asString
            showError(msg)
        }
    }

    /**
     * One layout serves both flows: true selects the blocking subtitle and false selects the
     * report subtitle.
     */
    private fun showSuccessDialog(isBlocking: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.inappropriate_post_dialog_success_layout, null)
        view.findViewById<ExtendedTextView>(id.inappropriate_post_success_subtitle)
            .setText(if (isBlocking) R.string.blocking_request_success_subtitle else R.string.report_request_success_subtitle)
        val dialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams(this)
        }
        view.findViewById<ExtendedButton>(id.inappropriate_post_success_close_btn).setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * The dialog is built at once but shown only after the report reasons load. If loading them
     * fails, the user sees only the error and never the dialog.
     */
    fun showReportUserDialog(userId: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.inappropriate_post_dialog_layout, null)
        val dialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle).apply {
            setContentView(view)
            create()
            applyCustomParams(this)
        }

        view.findViewById<ExtendedTextView>(id.inappropriate_post_title).setText(R.string.report_user_dialog_title)
        view.findViewById<ExtendedTextView>(id.inappropriate_post_subtitle)
            .setText(R.string.report_user_dialog_subtitle)
        view.findViewById<ExtendedButton>(id.inappropriate_post_confirm_btn).apply {
            setText(R.string.report_user_dialog_button)
            // Inside apply, this context resolves to the button's own View context, not to the
            // helper's property.
            val context = context
            setTextColor(ContextCompat.getColor(context, R.color.melon))
        }
        view.findViewById<ExtendedButton>(id.inappropriate_post_confirm_btn).setOnClickListener {
            val adapter: InappropriateAdapter? =
                dialog.getDialogAdapter(R.id.inappropriate_post_reason_list) as InappropriateAdapter?
            if (adapter?.anySelected() == true) {
                dialog.cancel()
                baseActivity?.showLoading()
                compositeDisposable.add(
                    iOrganizationInteractor.reportUser(userId, adapter.getAllSelected().firstOrNull()?.id)
                        .subscribe({
                            baseActivity?.hideLoading()
                            when (it.code()) {
                                200 -> showSuccessDialog(false)
                                400 -> handle400error(it.errorBody()?.string())
                            }
                        }, { error -> baseActivity?.run { hideLoading(); showError(error.toString()) } })
                )
            }
        }

        view.findViewById<ExtendedButton>(id.inappropriate_post_cancel_btn).setOnClickListener {
            dialog.cancel()
        }

        // Showing the dialog inside this callback ensures the list already has its reasons when it
        // appears. A null body becomes an empty list.
        getInappropriateReason {
            dialog.findViewById<ListView>(R.id.inappropriate_post_reason_list)?.apply {
                adapter = InappropriateAdapter(context, 0, it ?: listOf(), true)
                // Each tap passes the position to the adapter's update, which tracks the selection
                // that the confirm button reads.
                setOnItemClickListener { parent, _, position, _ ->
                    (parent.adapter as InappropriateAdapter).update(position)
                }
                dialog.show()
            }
        }
    }

    /**
     * Errors are shown to the user here, so `function1` runs only on success, and its argument
     * may be null.
     */
    private fun getInappropriateReason(function1: (List<InappropriateModel>?) -> Unit) {
        // The status code is not checked here; whatever body() returns is passed on.
        compositeDisposable.add(
            iOrganizationInteractor.getReportUserActions().subscribe({
                function1.invoke(it.body())
            }, { error -> baseActivity?.showError(error.toString()) })
        )
    }
}
