package com.telvaro.tribu.ui.activity.photoeditor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telvaro.general.R

/**
 * Bottom sheet for the brush: colour swatches, opacity (0 to 100 percent) and brush size. Every
 * change goes straight to the listener; a colour tap also closes the sheet.
 */
class PropertiesBSFragment : BottomSheetDialogFragment() {

    interface Properties {
        fun onColorChanged(colorCode: Int)

        fun onOpacityChanged(opacity: Int)

        fun onBrushSizeChanged(brushSize: Int)
    }

    var propertiesListener: Properties? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bottom_sheet_properties, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ColorPickerAdapter.attach(view.findViewById<RecyclerView>(R.id.properties_colors)) { color ->
            propertiesListener?.onColorChanged(color)
            dismiss()
        }
        view.findViewById<SeekBar>(R.id.properties_opacity).setOnSeekBarChangeListener(object : SeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) propertiesListener?.onOpacityChanged(progress)
            }
        })
        view.findViewById<SeekBar>(R.id.properties_brush_size).setOnSeekBarChangeListener(object : SeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // A zero-width brush would draw nothing, so the smallest size is 1.
                if (fromUser) propertiesListener?.onBrushSizeChanged(maxOf(progress, 1))
            }
        })
    }

    private abstract class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
