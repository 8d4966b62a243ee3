// Stand-in for EmptyResultSetException of room-rxjava2 (androidx.room): the error a Room Single
// fails with when its query found no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
