package com.telvaro.tribu.core.processing.rx;

/**
 * Adds a third value. The inherited getters still return the first two.
 */
public class RxCombine$Combine3<C1, C2, C3> extends RxCombine$Combine2<C1, C2> {
    private final C3 c3;

    public RxCombine$Combine3(C1 c1, C2 c2, C3 c3) {
        super(c1, c2);
        this.c3 = c3;
    }

    public final C3 getC3() {
        return this.c3;
    }
}
