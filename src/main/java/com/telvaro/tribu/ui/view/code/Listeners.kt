package com.telvaro.tribu.ui.view.code

/**
 * Callbacks of PinCodeView.
 */
object Listeners {

    interface PinEnteredListener {
        /**
         * Called once every box holds a digit, with the whole code.
         */
        fun onCodeEntered(code: String)
    }
}
