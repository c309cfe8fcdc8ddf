/*
 * Receives the outcome of a version check; UpdateCheckCallback treats null as nothing to show.
 */
package app.voucher;


public interface UpdateResultListener {

	void onResult(UpdateInfo result);
}
