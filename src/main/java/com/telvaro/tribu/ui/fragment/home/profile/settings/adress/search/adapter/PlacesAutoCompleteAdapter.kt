/*
 * Shows Places autocomplete predictions in a RecyclerView and turns a tapped row into a full
 * Place. The Filter drives the list: performFiltering runs on the Filter's worker thread and calls
 * getPredictions, which blocks on the Places task and maps the predictions into PlaceAutocomplete
 * items. publishResults then replaces mResultList, reports the new size and redraws the list. A
 * row tap fetches the place details and hands the Place to clickListener. The owner sets the three
 * listener fields after construction. onLoading is called when filtering starts and onLoaded after
 * results are published.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.adress.search.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.telvaro.general.R
import com.telvaro.tribu.ui.view.ExtendedTextView
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PlacesAutoCompleteAdapter(private val mContext: Context) :
    RecyclerView.Adapter<PlacesAutoCompleteAdapter.PredictionHolder>(), Filterable {
    var clickListener: ClickListener? = null
    var sizeChangeListener: PlacesAdapterChangeListener? = null
    var loadingListener: PlacesAdapterLoadingListener? = null
    /**
     * Replaced wholesale in publishResults and set to an empty list when the results are not the
     * expected type; getItemCount and onBindViewHolder read it with !!.
     */
    var mResultList: ArrayList<PlaceAutocomplete>? = ArrayList()
    private val STYLE_BOLD: CharacterStyle = StyleSpan(Typeface.BOLD)
    private val STYLE_NORMAL: CharacterStyle = StyleSpan(Typeface.NORMAL)
    /**
     * Places.createClient throws unless Places was initialized first, so building this adapter
     * requires that setup.
     */
    private val placesClient: PlacesClient = Places.createClient(mContext)


    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                loadingListener?.onLoading()
                val filterResults = FilterResults()
                // The predictions are fetched here; the shown list is replaced in publishResults.
                val predictions = getPredictions(constraint)
                // Assign the data to the FilterResults
                filterResults.values = predictions
                // The count is the list size, so it is 0 after a failed or timed-out request, not
                // just for a query with no matches.
                filterResults.count = predictions.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                @Suppress("UNCHECKED_CAST")
                mResultList = (results.values as? ArrayList<PlaceAutocomplete>) ?: ArrayList()
                // A zero count empties the list the screen shows.
                if (results.count <= 0) {
                    mResultList?.clear()
                }
                sizeChangeListener?.onSizeChanged(itemCount = results.count)
                notifyDataSetChanged()
                loadingListener?.onLoaded()
            }
        }
    }

    private fun getPredictions(constraint: CharSequence): ArrayList<PlaceAutocomplete> {
        val resultList: ArrayList<PlaceAutocomplete> = ArrayList()
        // Each query gets a new session token.
        val token = AutocompleteSessionToken.newInstance()
        // Use the builder to create a FindAutocompletePredictionsRequest.
        val request = FindAutocompletePredictionsRequest.builder()
            .setSessionToken(token)
            .setQuery(constraint.toString())
            .build()
        val autocompletePredictions = placesClient.findAutocompletePredictions(request)
        try {
            // Blocks this worker thread for up to 60 seconds; the exceptions are only printed, and
            // isSuccessful below then decides, so any failure yields an empty list.
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
        if (autocompletePredictions.isSuccessful) {
            val findAutocompletePredictionsResponse = autocompletePredictions.result
            if (findAutocompletePredictionsResponse != null) {
                for (prediction in findAutocompletePredictionsResponse
                    .autocompletePredictions) {
                    // placeId keeps the id for the later fetch, the primary text becomes area,
                    // which toString returns, and the full text becomes address, which the row
                    // displays.
                    resultList.add(
                        PlaceAutocomplete(
                            prediction.placeId,
                            prediction.getPrimaryText(STYLE_NORMAL).toString(),
                            prediction.getFullText(STYLE_BOLD).toString()
                        )
                    )
                }
            }
        }
        return resultList
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): PredictionHolder {
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because RecyclerView attaches the row itself.
        val convertView = layoutInflater.inflate(R.layout.search_address_list_item, viewGroup, false)
        return PredictionHolder(convertView)
    }

    override fun onBindViewHolder(mPredictionHolder: PredictionHolder, i: Int) {
        mPredictionHolder.address.text = mResultList!![i].address
    }

    override fun getItemCount(): Int {
        return mResultList!!.size
    }

    interface ClickListener {
        fun click(place: Place)
    }

    inner class PredictionHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val address: ExtendedTextView = itemView.findViewById(R.id.address_title)
        private val mRow: View = itemView.findViewById(R.id.address_item_row)

        override fun onClick(view: View) {
            // adapterPosition is NO_POSITION (-1) when the row is no longer bound; getOrNull then
            // returns null and the tap is ignored.
            val item = mResultList?.getOrNull(adapterPosition) ?: return
            when (view.id) {
                // The listener is set on itemView, so this branch runs only when itemView's id
                // equals that of the address_item_row view.
                mRow.id -> {
                    val placeId = item.placeId.toString()
                    val placeFields = listOf(
                        Place.Field.ID,
                        Place.Field.NAME,
                        Place.Field.LAT_LNG,
                        Place.Field.ADDRESS
                    )
                    // Only these four fields are requested; the saving code reads the coordinates
                    // and address from them.
                    val request = FetchPlaceRequest.builder(placeId, placeFields).build()
                    val placeResponse = placesClient.fetchPlace(request)
                    // A successful fetch passes the Place to clickListener; failures show a toast
                    // only for ApiException, and any other failure is ignored.
                    placeResponse.addOnSuccessListener { response ->
                        val place = response.place
                        clickListener!!.click(place)
                    }.addOnFailureListener { exception ->
                        if (exception is ApiException) {
                            // Appending "" turns a null message into the text "null" rather than
                            // passing null to makeText.
                            Toast.makeText(mContext, exception.message + "", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    /**
     * toString returns the primary text only, while the full text stays in address.
     */
    inner class PlaceAutocomplete(val placeId: CharSequence, private val area: CharSequence, val address: CharSequence) {
        override fun toString(): String {
            return area.toString()
        }

    }

    /**
     * Receives the result count from publishResults.
     */
    interface PlacesAdapterChangeListener {
        fun onSizeChanged(itemCount: Int)
    }

    /**
     * onLoading is called when filtering starts and onLoaded once results are published.
     */
    interface PlacesAdapterLoadingListener {
        fun onLoading()
        fun onLoaded()
    }

    companion object
}
