package com.telvaro.tribu.core.processing.text;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The checkers the forms use. Each one reports the error it was given when a value fails; a null
 * value always fails.
 */
public final class Validators {

    private Validators() {
    }

    /**
     * A first or last name: minLength to maxLength characters once trimmed, made of letters (of any
     * alphabet), spaces, hyphens, apostrophes and quotes.
     */
    public static <Error> IValidChecker<CharSequence, Error> firstOrLastNameChecker(int minLength, int maxLength, Error error) {
        return value -> {
            if (value == null) return Result.invalid(error);
            String name = value.toString().trim();
            if (name.length() < minLength || name.length() > maxLength) return Result.invalid(error);
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (!Character.isLetter(c) && c != ' ' && c != '-' && c != '\'' && c != '"') {
                    return Result.invalid(error);
                }
            }
            return Result.valid();
        };
    }

    public static <Error> IValidChecker<CharSequence, Error> emailChecker(Error error) {
        return value -> value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches()
                ? Result.<Error>valid() : Result.invalid(error);
    }

    /**
     * The whole value must match the pattern.
     */
    public static <Error> IValidChecker<CharSequence, Error> patternMatchChecker(Pattern pattern, Error error) {
        return value -> value != null && pattern.matcher(value).matches()
                ? Result.<Error>valid() : Result.invalid(error);
    }

    /**
     * An Israeli ID number: up to 9 digits (shorter ones are padded with leading zeros) whose check
     * digit is right: the digits, weighted 1, 2, 1, 2... with the digits of each product added up,
     * sum to a multiple of 10.
     */
    public static <Error> IValidChecker<String, Error> israelIdChecker(Error error) {
        return value -> {
            if (value == null) return Result.invalid(error);
            String id = value.trim();
            if (id.isEmpty() || id.length() > 9 || !id.matches("[0-9]+")) return Result.invalid(error);
            while (id.length() < 9) id = "0" + id;
            int sum = 0;
            for (int i = 0; i < 9; i++) {
                int product = (id.charAt(i) - '0') * (i % 2 + 1);
                sum += product > 9 ? product - 9 : product;
            }
            return sum % 10 == 0 ? Result.<Error>valid() : Result.invalid(error);
        };
    }
}
