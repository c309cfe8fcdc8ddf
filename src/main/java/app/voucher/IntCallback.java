/*
 * Callback that receives a single int progress value.
 */
package app.voucher;

public interface IntCallback {

    void onProgress(int progress);
}
