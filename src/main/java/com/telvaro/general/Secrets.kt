/*
 * Loads the native "secrets" library once, when the class is first initialized. Each of the six
 * external functions below takes one String and returns one String computed in that library.
 */
package com.telvaro.general

class Secrets {
    companion object {
        init {
            System.loadLibrary("secrets")
        }
    }

    external fun getClientSecretKeyDev(value: String): String
    external fun getdeviceIdDev(value: String): String
    external fun getdeviceIdRc(value: String): String
    external fun getdeviceId(value: String): String
    external fun getClientSecretKeyRc(value: String): String
    external fun getClientSecretKey(value: String): String

}
