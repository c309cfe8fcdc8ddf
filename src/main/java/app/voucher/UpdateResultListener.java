package app.voucher;

import auth.AuthSession;

public interface UpdateResultListener {

	/**
	 * Implementations must accept null. UpdateCheckCallback then only clears and reschedules.
	 */
	void onResult(AuthSession result);
}
