// Stand-in for AndroidAsync's FutureCallback (Maven serves that library only as an AAR).
package com.koushikdutta.async.future;

public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}
