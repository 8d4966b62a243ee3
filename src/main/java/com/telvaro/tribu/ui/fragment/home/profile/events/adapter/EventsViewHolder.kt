/*
 * Binds one attendance report to an event row in a list and builds the action popups that row can
 * open. setData fills in the icon, the title, a start-to-end time line shifted by the user's
 * time-zone offset, a status icon, an actions button and a count of hours. The actions button
 * opens one of two popup menus, depending on the report's status. Their choices are passed to the
 * listener that setData received, or they open a dialog with the rejection reason. The time
 * pattern is worked out once, when the holder is constructed, and every bind reuses it.
 */
package com.telvaro.tribu.ui.fragment.home.profile.events.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.format.DateFormat
import android.text.style.ForegroundColorSpan
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telvaro.general.R
import com.telvaro.tribu.core.api.report.model.AttendanceReport
import com.telvaro.tribu.core.api.report.model.EventStatus
import com.telvaro.tribu.core.processing.image.GlideApp
import com.telvaro.tribu.core.util.DateTimeHelper
import com.telvaro.tribu.core.util.convertDpToPixel
import com.telvaro.tribu.core.util.durationHM
import com.telvaro.tribu.core.util.getTimeZoneOffsetForUser
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView
import com.telvaro.tribu.ui.view.applyCustomParams

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class EventsViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun newInstance(parent: ViewGroup): EventsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_event, parent, false)
            return EventsViewHolder(view)
        }
    }

    /**
     * The 12/24-hour setting is read only when the holder is created. A holder that already exists
     * keeps its pattern if the system setting changes. The result is "hh:mm a" in 12-hour mode and
     * "HH:mm" in 24-hour mode.
     */
    private val formatAmPm = if (!DateFormat.is24HourFormat(view.context)) " a" else ""
    private val hourFormat = if (!DateFormat.is24HourFormat(view.context)) "hh" else "HH"
    private val timeFormat = "$hourFormat:mm${formatAmPm}"


    fun setData(report: AttendanceReport?, eventsListener: EventsAdapter.EventsListener) {
        // A null report returns at once, so a recycled row keeps whatever the last report bound
        // into it.
        if (report == null) return
        itemView.findViewById<AvatarImageView>(R.id.vo_icon).setUrl(report.opportunity?.image, false)
        itemView.findViewById<ExtendedTextView>(R.id.vo_title).text =
            report.opportunity?.name

        // An empty zone name falls back to UTC. Joda's forID throws IllegalArgumentException for
        // an unknown ID.
        val timeZone =
            if (report.timeZoneName.isEmpty()) DateTimeZone.UTC
            else DateTimeZone.forID(report.timeZoneName)

        // start_time must hold two-digit hours and minutes at positions 0–1 and 3–4. For example,
        // "09:30" gives hour 9 and minute 30. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        val eventStartDateTemp = DateTimeFormat.forPattern("yyyy-MM-dd")
            .parseDateTime(report.date).withHourOfDay(
                report.start_time.substring(0, 2).toInt()
            ).withMinuteOfHour(
                report.start_time.substring(3, 5).toInt()
            )
        // The first value of the pair is added as hours and the second as minutes, so both parts
        // of the offset move the wall-clock time.
        val startTimeOffset = timeZone.getTimeZoneOffsetForUser(eventStartDateTemp)
        val startDate = eventStartDateTemp.plusHours(startTimeOffset.first)
            .plusMinutes(startTimeOffset.second)

        val eventEndDateTemp = DateTimeFormat.forPattern("yyyy-MM-dd")
            .parseDateTime(report.date).withHourOfDay(
                report.end_time.substring(0, 2).toInt()
            ).withMinuteOfHour(
                report.end_time.substring(3, 5).toInt()
            )
        // The offset is evaluated at the shifted start instant, not at the end instant, so both
        // ends of the range move by the same amount.
        val endTimeOffset = timeZone.getTimeZoneOffsetForUser(startDate)
        val endDate = eventEndDateTemp.plusHours(endTimeOffset.first)
            .plusMinutes(endTimeOffset.second)

        // U+202A is the Unicode left-to-right embedding mark. It keeps the time range in
        // left-to-right order when the layout is right-to-left. The text reads the date, a bar,
        // then "start-end", for example "… | 09:30-11:00".
        itemView.findViewById<ExtendedTextView>(R.id.event_date).text = startDate.toString(
            DateTimeHelper.DATE_FORMAT + " | \u202a" + timeFormat
        ) + "-" + endDate.toString(timeFormat)


        // This when covers every EventStatus with no else branch, so adding a status to the enum
        // will not compile until an icon is chosen here.
        val eventStatusIconRes = when (report.status) {
            EventStatus.APPROVED -> R.drawable.ic_event_approved
            EventStatus.PREPARATORY -> R.drawable.ic_event_pending
            EventStatus.REJECTED -> R.drawable.rejected_report_stauts
            EventStatus.NOT_APPROVED -> R.drawable.ic_event_pending
        }

        GlideApp.with(itemView.findViewById<AppCompatImageView>(R.id.icon_event_status))
            .load(eventStatusIconRes)
            .into(itemView.findViewById<AppCompatImageView>(R.id.icon_event_status))

        // The actions button is shown only for NOT_APPROVED and REJECTED reports, so only those
        // two statuses can reach the click handler below.
        itemView.findViewById<AppCompatImageView>(R.id.icon_event_actions).visibility =
            if (report.status != EventStatus.NOT_APPROVED && report.status != EventStatus.REJECTED) View.GONE
            else View.VISIBLE

        // The listener is replaced on every bind, so a recycled row acts on the report it
        // currently shows. REJECTED opens the reason menu, and the other visible status opens the
        // edit/delete/approve menu.
        itemView.findViewById<AppCompatImageView>(R.id.icon_event_actions).setOnClickListener {
            if (report.status != EventStatus.REJECTED) {
                openMenu(eventsListener, report)
            } else {
                openRejectedMenu(report)
            }
        }

        // The first value of the pair is whole hours, and it drives both the plural choice and the
        // displayed number.
        val stayingHoursPair = durationHM(startDate, endDate)

        var stayedHours = stayingHoursPair.first * 1.0f
        // Events shorter than an hour are shown as half an hour
        if (stayingHoursPair.first <= 0L) stayedHours = 0.5f

        // Here is a traced example. A 40-minute event has first = 0, so stayedHours becomes 0.5
        // and floatingPart becomes 1. The text shows "0.5" and picks the plural form for quantity
        // 0. A 3-hour event gives floatingPart 0 and shows "3" with quantity 3.
        val floatingPart = if (stayedHours == 0.5f) 1 else 0

        itemView.findViewById<ExtendedTextView>(R.id.vo_report_hours).text =
            itemView.resources.getQuantityString(
                R.plurals.add_event_schedule_hours, stayingHoursPair.first.toInt(),
                if (floatingPart != 0) stayedHours.toString() else stayingHoursPair.first.toString()
            )

    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted AppCompat APIs, hence the lint suppression.
     * They are used so the popup can be forced to show item icons.
     */
    @SuppressLint("RestrictedApi")
    private fun openRejectedMenu(report: AttendanceReport) {
        // Wrapping the button's context in PopupMenuStyle themes the inflated menu and the popup
        // it is shown in.
        val ctw: Context =
            ContextThemeWrapper(
                itemView.findViewById<AppCompatImageView>(
                    R.id.icon_event_actions
                ).context, R.style.PopupMenuStyle
            )
        val menuBuilder: MenuBuilder =
            MenuBuilder(ctw)
        val menuInflater: MenuInflater =
            MenuInflater(ctw)
        menuInflater.inflate(R.menu.rejected_event_actions_menu, menuBuilder)
        menuBuilder.setCallback(object :
            MenuBuilder.Callback {
            override fun onMenuItemSelected(
                menu: MenuBuilder,
                item: MenuItem
            ): Boolean {
                val id: Int = item.itemId
                // Only the rejection-reason item is handled. Returning false for any other item
                // leaves it to default menu handling.
                val isActionHandled =
                    when (id) {
                        R.id.rejected_reason_item -> {
                            showRejectedReasonDialog(itemView.context, report)
                            true
                        }
                        else -> false
                    }
                return isActionHandled
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        val optionsMenu: MenuPopupHelper =
            MenuPopupHelper(
                ctw, menuBuilder,
                itemView.findViewById<AppCompatImageView>(R.id.icon_event_actions)
            )
        // Gravity.END aligns the popup with the end edge of the actions button, which serves as
        // the anchor.
        optionsMenu.gravity = Gravity.END
        optionsMenu.setForceShowIcon(true)
        optionsMenu.show()

        // The list is styled after show(), because the popup's list view is built when the popup
        // is shown.
        val listView = optionsMenu.listView
        listView.background = ContextCompat.getDrawable(
            itemView.findViewById<AppCompatImageView>(
                R.id.icon_event_actions
            ).context, R.drawable.white_round_4dp_bg
        )
        listView.divider = ColorDrawable(
            ContextCompat.getColor(
                ctw,
                R.color.divider_light
            )
        )
        listView.dividerHeight = convertDpToPixel(1f)
        // Clipping to the outline keeps item backgrounds inside the rounded corners of the white
        // background.
        listView.clipToOutline = true
    }

    /**
     * The dialog reuses the account-info dialog layout. Its title, subtitle and button text are
     * all overwritten here, so only its structure is shared.
     */
    private fun showRejectedReasonDialog(context: Context, report: AttendanceReport) {
        val containerLayout: View =
            LayoutInflater.from(context).inflate(R.layout.delete_account_info_dialog, null)
        val dialog = AppCompatDialog(context, R.style.DefaultAlertDialogStyle)
        dialog.setContentView(containerLayout)
        dialog.create()
        dialog.applyCustomParams()

        // The cancel button is the only control wired up, and it closes the dialog. The same view
        // is relabeled further down.
        containerLayout.findViewById<View>(R.id.delete_account_info_dialog_cancel_btn)
            .setOnClickListener { dialog.cancel() }

        containerLayout.findViewById<ExtendedTextView>(R.id.delete_account_info_dialog_title)
            .setText(R.string.rejected_reason_alert_title)
        // The report's decline reason is shown as the subtitle text, as it stands.
        containerLayout.findViewById<ExtendedTextView>(R.id.delete_account_info_dialog_subtitle).text =
            report.declineReason
        containerLayout.findViewById<ExtendedButton>(R.id.delete_account_info_dialog_cancel_btn)
            .setText(R.string.alert_action_cancel)

        dialog.show()
    }

    /**
     * This popup has the same construction and styling as openRejectedMenu, but it inflates the
     * full actions menu and forwards each choice to the listener with the report captured at bind
     * time.
     */
    @SuppressLint("RestrictedApi")
    private fun openMenu(listener: EventsAdapter.EventsListener, report: AttendanceReport) {
        val ctw: Context =
            ContextThemeWrapper(
                itemView.findViewById<AppCompatImageView>(
                    R.id.icon_event_actions
                ).context, R.style.PopupMenuStyle
            )
        val menuBuilder: MenuBuilder =
            MenuBuilder(ctw)
        val menuInflater: MenuInflater =
            MenuInflater(ctw)

        menuInflater.inflate(R.menu.event_actions_menu, menuBuilder)
        val menuItem: MenuItem = menuBuilder.findItem(R.id.event_action_delete)
        // The delete item is forced visible whatever the menu resource declares, then recolored
        // below.
        menuItem.isVisible = true

        val color = ContextCompat.getColor(itemView.context, R.color.melon)
        val spanTxt =
            SpannableString(
                menuItem.title.toString()
            )

        // The span covers the whole title and replaces the title, so only the delete entry is
        // drawn in the melon color.
        spanTxt.setSpan(
            ForegroundColorSpan(color), 0, spanTxt.length, 0
        )
        menuItem.title = spanTxt

        menuBuilder.setCallback(object :
            MenuBuilder.Callback {
            override fun onMenuItemSelected(
                menu: MenuBuilder,
                item: MenuItem
            ): Boolean {
                val id: Int = item.itemId

                // Edit, delete and approve each call the matching listener method and report the
                // event as handled. Unknown items return false.
                val isActionHandled =
                    when (id) {
                        R.id.event_action_edit -> {
                            listener.onEditClick(report)
                            true
                        }
                        R.id.event_action_delete -> {
                            listener.onDeleteClick(report)
                            true
                        }
                        R.id.event_action_approve -> {
                            listener.onApproveClick(report)
                            true
                        }

                        else -> {
                            false
                        }
                    }
                return isActionHandled
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })

        val optionsMenu: MenuPopupHelper =
            MenuPopupHelper(
                ctw, menuBuilder,
                itemView.findViewById<AppCompatImageView>(R.id.icon_event_actions)
            )
        optionsMenu.gravity = Gravity.END
        optionsMenu.setForceShowIcon(true)
        optionsMenu.show()

        val listView = optionsMenu.listView
        listView.background = ContextCompat.getDrawable(
            itemView.findViewById<AppCompatImageView>(
                R.id.icon_event_actions
            ).context, R.drawable.white_round_4dp_bg
        )
        listView.divider = ColorDrawable(
            ContextCompat.getColor(
                ctw,
                R.color.divider_light
            )
        )
        listView.dividerHeight = convertDpToPixel(1f)
        listView.clipToOutline = true
    }

    /**
     * The text is set even when the header is hidden with GONE. A null headerText clears the
     * header.
     */
    fun showHeader(showHeader: Boolean, headerText: String?) {
        itemView.findViewById<ExtendedTextView>(R.id.vo_header)
            .visibility = if (showHeader) View.VISIBLE else View.GONE
        itemView.findViewById<ExtendedTextView>(R.id.vo_header).text = headerText
    }
}
