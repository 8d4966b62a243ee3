package com.telvaro.tribu.core.processing.rx;

/**
 * Immutable holder of two values. The getters are final and cannot be overridden.
 */
public class RxCombine$Combine2<C1, C2> {
    private final C1 c1;
    private final C2 c2;

    public RxCombine$Combine2(C1 c1, C2 c2) {
        this.c1 = c1;
        this.c2 = c2;
    }

    public final C1 getC1() {
        return this.c1;
    }

    public final C2 getC2() {
        return this.c2;
    }
}
