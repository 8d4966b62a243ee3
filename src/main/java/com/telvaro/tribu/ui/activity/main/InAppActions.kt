/*
 * Maps the action strings of in-app links to navigation targets; findByType searches linearly and
 * returns null for unknown strings.
 */
package com.telvaro.tribu.ui.activity.main

enum class InAppActions(var action: String) {
    HOME("home"),
    PROFILE("profile"),
    LANGUAGE("language"),
    REPORTED_HOURS("reports"),
    REPORT_HOURS("report"),
    JOIN_ORG("joinorg");


    companion object {
        fun findByType(action: String): InAppActions? {
            for (value in values()) {
                if (value.action == action)
                    return value
            }

            return null
        }
    }
}
