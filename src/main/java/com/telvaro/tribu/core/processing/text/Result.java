package com.telvaro.tribu.core.processing.text;

/**
 * The outcome of a check: valid, or invalid with an error of type Error.
 */
public final class Result<Error> {

    private final boolean valid;
    private final Error error;

    private Result(boolean valid, Error error) {
        this.valid = valid;
        this.error = error;
    }

    public static <Error> Result<Error> valid() {
        return new Result<>(true, null);
    }

    public static <Error> Result<Error> invalid(Error error) {
        return new Result<>(false, error);
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Null for a valid result.
     */
    public Error getError() {
        return error;
    }
}
