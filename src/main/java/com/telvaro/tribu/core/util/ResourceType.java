/*
 * Lower-case constants that match Android resource type names such as string and drawable.
 */
package com.telvaro.tribu.core.util;

public enum ResourceType {
    string, drawable, integer, dimen, bool, array
}
