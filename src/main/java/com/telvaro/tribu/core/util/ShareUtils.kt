/*
 * Shows styled tooltips anchored to views and produces share links for opportunities. Every View
 * extension builds its SimpleTooltip inside a post, so the anchor has been laid out before the
 * tooltip is positioned. They share one look: the same background and arrow color, white text, a
 * 12 dp arrow, 20 dp corners and a transparent overlay. They differ in text, gravity, arrow side,
 * width and whether a 2.5 second timed dismissal follows. The two network paths POST opportunity
 * fields as JSON with OkHttp, read the reply's url member and report back on OkHttp's callback
 * thread.
 */
package com.telvaro.tribu.core.util

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telvaro.general.R
import com.telvaro.tribu.core.model.VoShareData
import com.telvaro.tribu.core.model.VoShareModel
import com.telvaro.tribu.core.model.room.opportunity.BaseOpportunityModel
import com.telvaro.tribu.core.model.room.opportunity.SimpleOpportunity
import com.telvaro.tribu.core.preference.PersistencePreference

import io.github.douglasjunior.androidSimpleTooltip.ArrowDrawable
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import timber.log.Timber
import com.telvaro.tribu.core.serverUrl

/**
 * Shows the share tooltip only while the persisted showVoShareTooltip flag is true, and sets that
 * flag to false. When the flag is already false the function returns at once, and onDismiss is
 * never called.
 */
fun View.showShareToolTip(onDismiss: () -> Unit) {

    val pref = PersistencePreference

    if (!pref.showVoShareTooltip) return
    // The flag is cleared before the post is queued. So if the posted block never runs, for
    // example because the view is never attached, the tooltip is still not offered again.
    pref.showVoShareTooltip = false

    val context = this.context
    // Layout direction is read on the calling thread and captured by the posted block. It chooses
    // Gravity.END for right-to-left and Gravity.START otherwise.
    val isRtl = context.isRTL()

    val view = this

    post {

        // One Timer, with its own thread, is created per showing. It is stopped either by the tick
        // that finds the anchor detached or by the dismiss listener, whichever comes first.
        val timer = Timer()
        // Stays null until build() returns below. Ticks reach it only through view.post, and a
        // posted runnable cannot run before this main-thread block finishes, so every update sees
        // the built tooltip.
        var tooltip: SimpleTooltip? = null
        // Keeps the tooltip attached to the anchor while the layout moves
        timer.scheduleAtFixedRate(

            object : TimerTask() {
                override fun run() {
                    try {
                        // Once the anchor leaves the window, the timer cancels itself. This ends
                        // the updates even if the dismiss listener never fires.
                        if (!view.isAttachedToWindow) {
                            timer.cancel()
                            return
                        }
                        // Location updates touch views, so each tick hands the work to the UI
                        // thread. The first tick comes after 100 ms, then one every 10 ms, which
                        // is about 100 posted updates a second while the tooltip is up.
                        view.post {
                            tooltip?.updateLocation()
                        }
                    } catch (e: Exception) {
                        // The exception is logged and swallowed so the timer keeps ticking. An
                        // exception escaping TimerTask.run would end the Timer thread for good.
                        Timber.e(e)
                    }
                }
            }, 100L, 10
        )

        tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.opportunity_share_tooltip_title)
            .gravity(
                if (isRtl)
                    Gravity.END
                else
                    Gravity.START
            )
            .animated(true)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.RIGHT)
            .arrowDrawable(R.drawable.ic_trianglearrow_right)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .onDismissListener {
                // purge drops cancelled tasks and cancel stops the timer thread. Both run before
                // onDismiss, so no new ticks are scheduled once the caller's code starts; updates
                // already posted may still run.
                timer.purge()
                timer.cancel()
                onDismiss()
            }
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
        // Shown in the same main-thread block that built it, right after the timer was scheduled.
        tooltip?.show()
    }
}

/**
 * Shows the disabled-share text above the anchor, 8 dp away, with a downward arrow. It is not
 * animated.
 */
fun View.showShareSliderDisabledToolTip() {

    val view = this

    view.post {
        // Kept in a local value so that the delayed runnable below can dismiss this exact
        // instance.
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.opportunity_share_tooltip_disabled_title)
            .gravity(
                Gravity.TOP
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.BOTTOM)
            .arrowDrawable(R.drawable.ic_trianglearrow_down)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
        tooltip.show()

        view.postDelayed(
            {
                // Runs 2500 ms after showing, whether or not the tooltip was already dismissed by
                // then.
                tooltip.dismiss()
            }, 2500L
        )
    }
}

/**
 * Shows the outer-opportunity text above the anchor with a downward arrow. Layout and the 2.5
 * second auto-dismiss match showShareSliderDisabledToolTip.
 */
fun View.showOuterVOToolTip() {

    val view = this

    view.post {
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.outer_opportunity_tooltip_title)
            .gravity(
                Gravity.TOP
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.BOTTOM)
            .arrowDrawable(R.drawable.ic_trianglearrow_down)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
        tooltip.show()

        view.postDelayed(
            {
                tooltip.dismiss()
            }, 2500L
        )
    }
}

/**
 * Shows the admin help text below the anchor with an upward arrow. Its max width is 305 dp instead
 * of the 240 dp the others use.
 */
fun View.showChatAdminToolTip() {

    val view = this

    view.post {
        // The built tooltip is shown without being kept. Nothing in this function dismisses it
        // later, unlike the timed variants.
        SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.chat_info_admin_tooltip)
            .gravity(
                Gravity.BOTTOM
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.TOP)
            .arrowDrawable(R.drawable.ic_trianglearrow_up)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(305f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
            .show()
    }
}

/**
 * Uses the same disabled-share text as the slider variant but with side gravity chosen by RTL and
 * a right-pointing arrow. It is dismissed after 2500 ms.
 */
fun View.showShareDisabledToolTip() {

    val context = this.context
    val isRtl = context.isRTL()

    val view = this

    view.post {
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.opportunity_share_tooltip_disabled_title)
            .gravity(
                if (isRtl)
                    Gravity.END
                else
                    Gravity.START
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.RIGHT)
            .arrowDrawable(R.drawable.ic_trianglearrow_right)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
        tooltip.show()

        view.postDelayed(
            {
                tooltip.dismiss()
            }, 2500L
        )
    }
}

/**
 * Shows the joined-organization text beside the anchor, with gravity chosen by RTL and a
 * right-pointing arrow. There is no timed dismissal.
 */
fun View.showJoinedOrgToolTip() {

    val context = this.context
    val isRtl = context.isRTL()

    val view = this

    view.post {
        SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.opportunity_volunteer_tooltip_title)
            .gravity(
                if (isRtl)
                    Gravity.END
                else
                    Gravity.START
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.RIGHT)
            .arrowDrawable(R.drawable.ic_trianglearrow_right)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
            .show()
    }
}

/**
 * Same placement and styling as showJoinedOrgToolTip but with the empty-organization text. It is
 * not dismissed by this code.
 */
fun View.showEmptyOrgToolTip() {

    val context = this.context
    val isRtl = context.isRTL()

    val view = this

    view.post {
        SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.empty_organization_tooltip_title)
            .gravity(
                if (isRtl)
                    Gravity.END
                else
                    Gravity.START
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.RIGHT)
            .arrowDrawable(R.drawable.ic_trianglearrow_right)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
            .show()
    }
}

/**
 * Shows the pending-organization text beside the anchor and dismisses it after 2500 ms, the same
 * timing as showShareDisabledToolTip.
 */
fun View.showPendingOrgToolTip() {

    val context = this.context
    val isRtl = context.isRTL()

    val view = this

    view.post {
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.opportunity_pending_tooltip_title)
            .gravity(
                if (isRtl)
                    Gravity.END
                else
                    Gravity.START
            )
            .animated(false)
            .backgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .textColor(Color.WHITE)
            .arrowColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.disabled_tooltip_color
                )
            )
            .arrowDirection(ArrowDrawable.RIGHT)
            .arrowDrawable(R.drawable.ic_trianglearrow_right)
            .arrowHeight(convertDpToPixel(12f))
            .arrowWidth(convertDpToPixel(12f))
            .transparentOverlay(true)
            .maxWidth(convertDpToPixel(240f))
            .margin(convertDpToPixel(8f))
            .highlightShape(2)
            .cornerRadius(convertDpToPixel(20f))
            .build()
        tooltip.show()

        view.postDelayed(
            {
                tooltip.dismiss()
            }, 2500L
        )
    }
}

/**
 * Requests a share link and passes it to onComplete, which runs on OkHttp's callback thread and
 * not the main thread. An empty string stands for a network failure or a non-success status, so
 * callers must check for it before using the value.
 */
fun getOpportunityShareLink(
    context: Context,
    opportunity: SimpleOpportunity,
    onComplete: (url: String) -> Unit
) {

    val client = OkHttpClient()
    // The body is VoShareModel serialized by Gson. A null name or description becomes an empty
    // string, and both ids are sent as decimal text, so an id of 42 goes out as "42".
    val request = Request.Builder()
        .url(serverUrl("https://api2.branch.io/v1/url"))
        .post(
            Gson().toJson(
                VoShareModel(
                    branch_key = context.getString(R.string.branch_key),
                    data = VoShareData(
                        voId = opportunity.id.toString(),
                        og_title = opportunity.name ?: "",
                        og_description = opportunity.description ?: "",
                        og_image = opportunity.image,
                        orgId = opportunity.organization.id.toString()
                    )
                )
            ).toRequestBody()
        )
        .build()

    // enqueue returns at once. Exactly one of the two callbacks below runs later, and each calls
    // onComplete once.
    client.newCall(request).enqueue(
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                // Covers I/O failures such as no connection or a timeout. The caller gets the
                // empty string.
                onComplete("")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body once. It is kept in bodyString so the same text
                // can be both logged and parsed.
                val bodyString = response.body?.string()
                Timber.d(bodyString)
                if (!response.isSuccessful) {
                    // Any status outside the 2xx range is reported as an empty string, whatever
                    // the body says.
                    onComplete("")
                } else {
                    // On success the body must be a JSON object with a string url member. That
                    // value is passed on unchanged.
                    val json = Gson().fromJson(
                        bodyString,
                        JsonObject::class.java
                    )["url"].asString
                    onComplete(json)
                }
            }
        })
}

fun Context.showShareDialog(
    opportunity: SimpleOpportunity,
    onComplete: () -> Unit
) {
    // Only id, name, description, image and organization are carried over.
    showShareDialog(
        BaseOpportunityModel(
            id = opportunity.id,
            name = opportunity.name,
            description = opportunity.description,
            image = opportunity.image,
            organization = opportunity.organization
        ), onComplete
    )
}

/**
 * Requests a share link and then opens the system share chooser. onComplete carries no result and
 * is called once per request, on OkHttp's callback thread, whether or not the request succeeds.
 */
fun Context.showShareDialog(
    opportunity: BaseOpportunityModel,
    onComplete: () -> Unit
) {

    val context = this

    val client = OkHttpClient()
    val request = Request.Builder()
        .url(serverUrl("https://api2.branch.io/v1/url"))
        .post(
            Gson().toJson(
                VoShareModel(
                    branch_key = context.getString(R.string.branch_key),
                    data = VoShareData(
                        voId = opportunity.id.toString(),
                        og_title = opportunity.name ?: "",
                        og_description = opportunity.description ?: "",
                        og_image = opportunity.image,
                        orgId = opportunity.organization?.id.toString()
                    )
                )
            ).toRequestBody()
        )
        .build()

    client.newCall(request).enqueue(
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                // On an I/O failure only onComplete runs; no toast is shown on this path.
                onComplete()
            }

            override fun onResponse(call: Call, response: Response) {
                val bodyString = response.body?.string()
                Timber.d(bodyString)
                // Called before the outcome is handled. The caller's work therefore starts before
                // the error toast or the chooser appears.
                onComplete()
                if (!response.isSuccessful) {
                    // Callbacks run on a worker thread; toasts need the main looper
                    ContextCompat.getMainExecutor(context).execute {
                        // Only a non-success status shows this short generic error toast.
                        Toast.makeText(
                            context,
                            R.string.error_something_went_wrong,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else {

                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "text/plain"
                    // The shared text is the url, a newline, then the share-content string. For a
                    // returned url U the text is U followed by a line break and that string.
                    sendIntent.putExtra(
                        Intent.EXTRA_TEXT, Gson().fromJson(
                            bodyString,
                            JsonObject::class.java
                        )["url"].asString + "\n" +
                                context.getString(R.string.opportunity_share_dialog_content
                                )
                    )
                    // The chooser title comes from a string resource. The chooser is started with
                    // the Context this function was called on, directly from the callback thread.
                    ContextCompat.startActivity(
                        context,
                        Intent.createChooser(
                            sendIntent,
                            context.getString(R.string.opportunity_share_dialog_title)
                        ), null
                    )

                }
            }
        }
    )
}
