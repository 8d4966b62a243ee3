/*
 * Holds an element with an integer type; it defines no behavior.
 */
package com.telvaro.tribu.core.processing.post

import com.telvaro.tribu.core.api.post.model.IElement

class InfoSpan(private val type: Int, private var element: IElement) {
    companion object
}
