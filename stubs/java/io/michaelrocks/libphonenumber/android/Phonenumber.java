// Stand-in for Phonenumber of libphonenumber-android (io.michaelrocks.libphonenumber.android): the
// parsed phone number is the served libphonenumber's (com.google.i18n.phonenumbers) under this name.
package io.michaelrocks.libphonenumber.android;

public final class Phonenumber {

    private Phonenumber() {
    }

    public static class PhoneNumber extends com.google.i18n.phonenumbers.Phonenumber.PhoneNumber {
    }
}
