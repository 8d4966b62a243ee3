package com.telvaro.tribu.core.api.base

import android.net.Uri
import com.google.gson.annotations.SerializedName
import com.telvaro.tribu.ui.view.adapter.interfaces.IPaginatedData

/**
 * One page of a list endpoint, as the backend sends it:
 * {"count": total, "next": url or null, "previous": url or null, "results": [...]}.
 * The page's offset is read back from the next link (its offset minus its limit); the last page
 * ends at count. All fields have defaults, so Gson leaves results empty rather than null.
 */
class ApiPaginatedData<D>(
    @SerializedName("count")
    private val count: Int = 0,
    @SerializedName("next")
    val next: String? = null,
    @SerializedName("previous")
    val previous: String? = null,
    @SerializedName("results")
    private val results: List<D>? = null,
    /** Sent with the organizations' stats: the user's reported hours over all of them. */
    @SerializedName("reported_hours")
    val reportedHours: Float = 0f
) : IPaginatedData<D> {

    override fun getData(): List<D> = results ?: emptyList()

    override fun getTotalAmount(): Int = count

    override fun size(): Int = getData().size

    fun isEmpty(): Boolean = getData().isEmpty()

    override fun getOffset(): Int {
        val nextLink = next ?: return maxOf(count - size(), 0)
        val uri = Uri.parse(nextLink)
        val nextOffset = uri.getQueryParameter("offset")?.toIntOrNull() ?: return 0
        val limit = uri.getQueryParameter("limit")?.toIntOrNull() ?: size()
        return maxOf(nextOffset - limit, 0)
    }

    override fun hasAfter(): Boolean = next != null

    override fun nextOffset(): Int = getOffset() + size()

    override fun toString(): String =
        "ApiPaginatedData(count=$count, next=$next, previous=$previous, results=$results)"
}
