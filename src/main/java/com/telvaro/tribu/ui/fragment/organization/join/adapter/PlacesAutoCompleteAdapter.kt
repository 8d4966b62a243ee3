/*
 * Suggests place addresses as the user types by asking the Places SDK for autocomplete predictions
 * and showing them in a dropdown list. The filter's background step calls getPredictions, which
 * blocks until the SDK replies and turns each prediction's full text into a PlaceAutocomplete.
 * publishResults then swaps that list into mResultList, which getCount and getItem read, and
 * refreshes the list. The adapter's text view shows each item's toString.
 */
package com.telvaro.tribu.ui.fragment.organization.join.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.widget.ArrayAdapter
import android.widget.Filter
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.telvaro.general.R
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PlacesAutoCompleteAdapter(mContext: Context) :
    ArrayAdapter<PlacesAutoCompleteAdapter.PlaceAutocomplete>(
        mContext, R.layout.popup_list_item, R.id.popup_list_item_title
    ) {
    /**
     * One client is created per adapter and reused for every query.
     */
    private val placesClient: PlacesClient = Places.createClient(mContext)
    val sizeChangeListener: PlacesAdapterChangeListener? = null
    /**
     * Replaced as a whole on each publish rather than edited in place; getCount treats null as
     * empty, but getItem would throw on null.
     */
    var mResultList: ArrayList<PlaceAutocomplete>? = ArrayList()
    private val STYLE_BOLD: CharacterStyle = StyleSpan(Typeface.BOLD)
    private val STYLE_NORMAL: CharacterStyle = StyleSpan(Typeface.NORMAL)
    override fun getCount(): Int {
        return mResultList?.size ?: 0
    }

    override fun getItem(position: Int): PlaceAutocomplete {
        // The position must be below getCount, or the list lookup throws.
        return mResultList!![position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread, so the blocking SDK wait in getPredictions
             * stays off the UI thread; a null constraint is sent as an empty query.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val predictions = getPredictions(constraint ?: "")
                filterResults.values = predictions
                filterResults.count = predictions.size
                return filterResults
            }

            /**
             * Runs on the UI thread after performFiltering, so the list is only swapped here,
             * where the adapter reads it.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                @Suppress("UNCHECKED_CAST")
                mResultList = (results?.values as? ArrayList<PlaceAutocomplete>) ?: ArrayList()
                // With a zero count the list is emptied, so the dropdown shows nothing.
                if ((results?.count ?: 0) <= 0) {
                    mResultList?.clear()
                }
                sizeChangeListener?.onSizeChanged(results?.count ?: 0)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Submits an autocomplete query to the Places SDK. Returns a list of predictions that are
     * associated with the provided query.
     */
    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceAutocomplete> {
        val resultList = ArrayList<PlaceAutocomplete>()
        // Create a new token for the autocomplete session and pass it to FindAutocompletePredictionsRequest.
        val token = AutocompleteSessionToken.newInstance()
        val request =
            FindAutocompletePredictionsRequest.builder().setSessionToken(token)
                .setQuery(constraint.toString())
                .build()
        val autocompletePredictions = placesClient.findAutocompletePredictions(request)
        // Any failure here is only logged, and the code goes on to read the task's state.
        try {
            // This method should be called off the main UI thread. Block and wait up to 60s
            // for a result from the API.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
        // After a timeout, interruption or error the task has not succeeded, so an empty list is
        // returned.
        if (autocompletePredictions.isSuccessful) {
            // Success
            val findAutocompletePredictionsResponse = autocompletePredictions.result
            if (findAutocompletePredictionsResponse != null) {
                for (prediction in findAutocompletePredictionsResponse.autocompletePredictions) {
                    // The bold span is lost when the text is turned into a plain string.
                    val address = prediction.getFullText(STYLE_BOLD).toString()
                    resultList.add(PlaceAutocomplete(address))
                }
            }
        }
        return resultList
    }

    /**
     * ArrayAdapter fills the row's text view from toString, so the address is what appears in the
     * list.
     */
    inner class PlaceAutocomplete(private val address: CharSequence) {
        override fun toString(): String {
            return address.toString()
        }

    }

    /**
     * Receives the new result count on every publish, including zero.
     */
    interface PlacesAdapterChangeListener {
        fun onSizeChanged(size: Int)
    }

}
