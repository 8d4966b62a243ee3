package com.telvaro.tribu.ui.fragment.login.phone.countrypicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.telvaro.general.R

/**
 * Rows of the country picker: the country name with its dialling code. The list is held, not
 * copied, so the dialog refilling it and calling notifyDataSetChanged updates the rows.
 */
class CountryCodeArrayAdapter(context: Context, countries: List<Country>) :
    ArrayAdapter<Country>(context, R.layout.item_country, countries) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_country, parent, false)
        val country = getItem(position)!!
        view.findViewById<TextView>(R.id.country_name_tv).text = "${country.name} (+${country.phoneCode})"
        return view
    }
}
