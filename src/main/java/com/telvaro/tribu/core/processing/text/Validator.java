package com.telvaro.tribu.core.processing.text;

/**
 * Runs its checkers in order and returns the first invalid result, or a valid result when every
 * checker passes.
 */
public final class Validator<Type, Error> {

    private final IValidChecker<Type, Error>[] checkers;

    @SafeVarargs
    public Validator(IValidChecker<Type, Error>... checkers) {
        this.checkers = Preconditions.INSTANCE.checkNotNull(checkers, "checkers");
    }

    public Result<Error> validate(Type value) {
        for (IValidChecker<Type, Error> checker : checkers) {
            Result<Error> result = checker.check(value);
            if (!result.isValid()) {
                return result;
            }
        }
        return Result.valid();
    }
}
