// Stand-in for NumberParseException of libphonenumber-android (io.michaelrocks.libphonenumber.android):
// thrown by PhoneNumberUtil.parse; carries the served libphonenumber's exception as its cause.
package io.michaelrocks.libphonenumber.android;

public class NumberParseException extends Exception {

    public NumberParseException(com.google.i18n.phonenumbers.NumberParseException cause) {
        super(cause.getMessage(), cause);
    }
}
