package com.telvaro.tribu.core

import java.util.Locale

class Config
{
    object Credentials {
        val ADMIN_NAME_PATTERN      = String.format(Locale.US,"^(?![ ]+)(([^\\x00-\\x7F]|[a-zA-Z \\'\\\"])(?![ ]{2,})){%s,}+",2)
        /**
         * Locale.US keeps the counts as ASCII digits; {8,} needs a letter or underscore and a
         * digit.
         */
        private val PASSWORD_PATTERN        = String.format(Locale.US,"^(?=.*[^\\W\\d])(?=.*\\d)[.\\S]{%s,}$",8)
        private val ADMIN_PASSWORD_PATTERN  = String.format(Locale.US,"[0-9]{%s,%s}",8,9)
    }
}
