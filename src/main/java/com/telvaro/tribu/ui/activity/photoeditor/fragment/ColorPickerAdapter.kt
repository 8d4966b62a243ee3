package com.telvaro.tribu.ui.activity.photoeditor.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvaro.tribu.core.util.convertDpToPixel

/**
 * A horizontal row of round colour swatches for the brush and text colour pickers. A tap hands the
 * colour to onPick.
 */
class ColorPickerAdapter(private val onPick: (Int) -> Unit) : RecyclerView.Adapter<ColorPickerAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = COLORS.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = convertDpToPixel(32f)
        val view = View(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(size, size).apply {
            val margin = convertDpToPixel(6f)
            setMargins(margin, margin, margin, margin)
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val color = COLORS[position]
        holder.itemView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(convertDpToPixel(1f), Color.LTGRAY)
        }
        holder.itemView.setOnClickListener { onPick(color) }
    }

    companion object {
        val COLORS = intArrayOf(
            Color.BLACK, Color.WHITE, Color.parseColor("#EB4D3D"), Color.parseColor("#FF7A6B"),
            Color.parseColor("#F2C94C"), Color.parseColor("#27AE60"), Color.parseColor("#2D7FF9"),
            Color.parseColor("#0A3D62"), Color.parseColor("#9B51E0"), Color.parseColor("#8C8C8C")
        )

        fun attach(list: RecyclerView, onPick: (Int) -> Unit) {
            list.layoutManager = LinearLayoutManager(list.context, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = ColorPickerAdapter(onPick)
        }
    }
}
