package com.telvaro.tribu.core.util

import android.content.Context
import android.text.Spanned
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

/** Reads HTML markup (links, bold, underline...) into styled text. */
fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

@JvmName("fromHtmlText")
fun fromHtml(text: String): Spanned = text.fromHtml()

@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

@ColorInt
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, @ColorRes colorRes: Int): Int = context.getColorCompat(colorRes)

/** The id of the app resource of [type] named [name], or 0 when there is none. */
fun getResourceId(context: Context, type: ResourceType, name: String): Int =
    context.resources.getIdentifier(name, type.name, context.packageName)

/** SQLite keeps booleans as integers: 1 for true, 0 for false. */
val Boolean.int: Int get() = if (this) 1 else 0
