/*
 * Shows a searchable list of countries in a dialog and passes the tapped country to the listener.
 * onCreate inflates the layout, binds the views, loads every country through getAllCountries,
 * shows them all, and attaches a text watcher. Each keystroke refilters the master list and
 * refreshes the adapter. A tap calls the listener, hides the keyboard and dismisses the dialog.
 * Every filter result is written into the single shared list mTempCountries.
 */
package com.telvaro.tribu.ui.fragment.login.phone.countrypicker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telvaro.general.R
import java.util.Locale

class CountryCodeDialog(
    context: Context,
    val listener: (Country) -> Unit
) :
    Dialog(context) {
    /**
     * The full, unfiltered country list; it stays null until setupData runs, and filtering
     * dereferences it with !!.
     */
    private var masterCountries: List<Country>? = null
    /**
     * Every filter call clears and refills this one instance, so each result list is this same
     * object.
     */
    private val mTempCountries: MutableList<Country> = ArrayList()

    private var mRlyDialog: RelativeLayout? = null
    private var mLvCountryDialog: ListView? = null
    private var mTvTitle: TextView? = null
    private var mEdtSearch: EditText? = null
    private var mTvNoResult: TextView? = null

    private var mArrayAdapter: CountryCodeArrayAdapter? = null

    private var mFilteredCountries: MutableList<Country> = ArrayList()

    private var mInputMethodManager: InputMethodManager? = null

    /**
     * The empty query matches every country, so this getter yields the full list.
     */
    private val filteredCountries: MutableList<Country>
        get() = getFilteredCountries("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.country_picker_dialog)

        setupUI()
        // setupUI must run first, since setupData reads the views it binds, such as the list view
        // and the search field.
        setupData()
    }

    private fun setupUI() {
        mRlyDialog = findViewById<View>(R.id.dialog_rly) as RelativeLayout?
        mLvCountryDialog =
            findViewById<View>(R.id.country_dialog_lv) as ListView?
        mTvTitle = findViewById<View>(R.id.title_tv) as TextView?
        mEdtSearch = findViewById<View>(R.id.search_edt) as EditText?
        mTvNoResult = findViewById<View>(R.id.no_result_tv) as TextView?
    }

    private fun setupData() {
        masterCountries = getAllCountries(context)
        // masterCountries must be assigned just before this, or getFilteredCountries throws on its
        // !!.
        mFilteredCountries = filteredCountries
        setupListView(mLvCountryDialog)
        mInputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        setSearchBar()
    }

    private fun setupListView(lv: ListView?) {
        mArrayAdapter =
            CountryCodeArrayAdapter(context, mFilteredCountries)
        lv!!.onItemClickListener = ItemRecyclerViewClickListener()
        lv.adapter = mArrayAdapter
    }

    private fun setSearchBar() {
        setTextWatcher()
    }

    private fun setTextWatcher() {
        if (mEdtSearch == null) return
        mEdtSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                applyQuery(s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // The keyboard is forced open with focus on the search field only if the input service was
        // obtained.
        if (mInputMethodManager != null) {
            mEdtSearch!!.requestFocus()
            mInputMethodManager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
        }
    }

    /**
     * Lowercases the text and drops a leading '+', so "+44" searches for "44". It hides the
     * no-result label, refilters, shows the label again when nothing matches, and refreshes the
     * list.
     */
    private fun applyQuery(newText: String) {
        mTvNoResult!!.visibility = View.GONE
        var newText1 = newText
        newText1 = newText1.lowercase(Locale.getDefault())
        if (newText1.isNotEmpty() && newText1[0] == '+') {
            newText1 = newText1.substring(1) // Remove + symbol for easier search
        }
        // The same shared list is refilled here, so the adapter's data changes in place before
        // notifyDataSetChanged.
        mFilteredCountries = getFilteredCountries(newText1)
        if (mFilteredCountries.isEmpty()) {
            mTvNoResult!!.visibility = View.VISIBLE
        }
        mArrayAdapter!!.notifyDataSetChanged()
    }

    /**
     * Filters in master-list order, so matches keep their original relative order.
     */
    private fun getFilteredCountries(query: String): MutableList<Country> {
        mTempCountries.clear()
        for (c in masterCountries!!) {
            if (c.isEligibleForQuery(query)) {
                mTempCountries.add(c)
            }
        }
        return mTempCountries
    }

    inner class ItemRecyclerViewClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (mFilteredCountries.size < position) {
                Log.e(
                    TAG,
                    "Something wrong with the ListView. Please report this!"
                )
                return
            }
            // position indexes the current filtered list, which is the list the adapter displays.
            listener(mFilteredCountries[position])
            mInputMethodManager!!.hideSoftInputFromWindow(mEdtSearch!!.windowToken, 0)
            dismiss()
        }
    }


    companion object {
        private const val TAG = "CountryCodeDialog"
    }
}
