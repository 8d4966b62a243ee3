/*
 * Single-method contract: implementers expose a no-argument clear() call.
 */
package com.telvaro.tribu.core.util;

public interface IClearable {
    void clear();
}
