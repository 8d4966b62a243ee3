/*
 * Generic contract that checks a value and returns a Result typed by its error kind.
 */
package com.telvaro.tribu.core.processing.text;

public interface IValidChecker<Type, Error> {
    Result<Error> check(Type value);
}
