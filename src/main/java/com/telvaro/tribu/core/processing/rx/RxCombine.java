/*
 * Pair and triple holders whose values are set once in the constructor; Combine3 extends Combine2,
 * so a triple also serves wherever a pair of its first two values is expected.
 */
package com.telvaro.tribu.core.processing.rx;

/**
 * Holders for the values that Rx combine operators (combineLatest, zip) pair up.
 */
public final class RxCombine {

    /**
     * Private, so the outer class only groups the holders and is not instantiated elsewhere.
     */
    private RxCombine() {
    }

    public static class Combine2<C1, C2> {
        private final C1 c1;
        private final C2 c2;

        public Combine2(C1 c1, C2 c2) {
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

    public static class Combine3<C1, C2, C3> extends Combine2<C1, C2> {
        private final C3 c3;

        public Combine3(C1 c1, C2 c2, C3 c3) {
            super(c1, c2);
            this.c3 = c3;
        }

        public final C3 getC3() {
            return this.c3;
        }
    }
}
