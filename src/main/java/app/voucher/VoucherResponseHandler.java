/*
 * Volley listener that checks a session-style response. Both the response and error paths do
 * nothing once the activity is finishing.
 */
package app.voucher;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/*
 * Mengarahkan ke login bila respons tidak berhasil atau terjadi error.
 */
public final class VoucherResponseHandler implements Response.Listener<String>, Response.ErrorListener {

	public final AppCompatActivity context;

	public VoucherResponseHandler(AppCompatActivity activity) {
		this.context = activity;
	}

	@Override
	public void onResponse(String response) {
		if (context.isFinishing())
			return;

		try {
			JSONObject json = new JSONObject(response);

			// A missing success field counts as false and redirects, while true does nothing
			// further.
			if (!json.optBoolean("success", false))
				VoucherHelper.redirectToLogin(context);

		} catch (JSONException e) {
			// A body that is not valid JSON also redirects.
			VoucherHelper.redirectToLogin(context);
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (context.isFinishing())
			return;

		VoucherHelper.redirectToLogin(context);
	}
}
