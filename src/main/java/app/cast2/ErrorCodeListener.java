/*
 * Callback that receives an integer error code through onError.
 */
package app.cast2;

public interface  ErrorCodeListener{
    void onError(int errorCode);
}
