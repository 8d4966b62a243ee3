// Stand-in for RxRoom of room-rxjava2 (androidx.room): wraps a generated DAO query in an RxJava 2
// Single. The query runs on subscribe, on the subscriber's scheduler; a thrown exception (such as
// EmptyResultSetException) becomes the Single's error.
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class RxRoom {

    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
