/*
 * Builds the settings screen each time its view is created. It makes the status bar transparent
 * and shows an error dialog when no connection is found. It binds the settings cards to
 * SettingCardClickListener codes, and builds the theme color picker at runtime from
 * VoucherHelper.themeColors, marking the stored theme as selected. It also wires the biometric
 * login switch only when the device supports weak biometrics. onResume re-checks the session
 * through VoucherHelper every time the fragment comes back to the foreground.
 */
package id.cytenor.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ui.ScreenClickListener;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DialogClickAction;
import app.ui.PayloadClickListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

import network.ConnectionDetector;

import androidx.core.content.ContextCompat;

import app.setting.BiometricState;
import app.setting.SettingCardClickListener;
import app.setting.SettingViewModel;

import app.voucher.VoucherHelper;

import id.cytenor.R;

public class SettingFragment extends Fragment {

	@Override
	public final void onResume() {
		super.onResume();
		// The session check is skipped when the fragment is detached and getActivity returns null,
		// so the cast never sees null.
		AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
		if (mainActivity != null) {
			VoucherHelper.verifySession(mainActivity);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * Both formats use the id-ID locale, so weekday and month names come out in Indonesian. Each
	 * fragment instance holds its own formatter objects.
	 */
	private SimpleDateFormat formatDateToday = new SimpleDateFormat("EEEE, dd-MMM-yyyy", new Locale("id", "ID"));
	private SimpleDateFormat formatTimeNow = new SimpleDateFormat("HH:mm:ss", new Locale("id", "ID"));

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ViewModel is scoped to this fragment, so the same instance is returned across
		// configuration changes.
		final SettingViewModel viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
		final Window window = getActivity().getWindow();
		// setStatusBarColor only takes effect while the window draws its own system bar
		// backgrounds, so this flag has to be set before the color.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);

		SharedPreferences sharedPref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		final String isLogin = sharedPref.getString("is_login", "");

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_setting, container, false);

		AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
		ConnectionDetector connectionDetector = new ConnectionDetector(mainActivity, (byte) 0);
		boolean isConnected = connectionDetector.isConnected();

		// Connectivity is checked once, at view creation. An offline result only adds a dialog,
		// and the rest of the screen is still built and wired below.
		if (!isConnected) {
			AlertDialog.Builder builderDialog = new AlertDialog.Builder(getContext());
			builderDialog.setMessage(R.string.error_no_connection);
			builderDialog.setTitle(R.string.title_dialog_error);
			// The int selects what the shared DialogClickAction does on close, with this fragment
			// passed as its target.
			builderDialog.setNegativeButton(R.string.button_close, new DialogClickAction(10, this));
			builderDialog.create().show();
		}

		// The int tells the shared SettingCardClickListener which card was tapped (0–5 across this method), so
		// each card's value must stay distinct. These cards are not null-checked, so removing one
		// from the layout throws here.
		root.findViewById(R.id.cardViewLogout).setOnClickListener(new SettingCardClickListener(this, 0));
		root.findViewById(R.id.cardViewAccountInfo).setOnClickListener(new SettingCardClickListener(this, 1));
		root.findViewById(R.id.cardViewChangePassword).setOnClickListener(new SettingCardClickListener(this, 2));
		View cardViewPayment = root.findViewById(R.id.cardViewPayment);
		// Unlike the cards around it, the payment card is optional: a layout without it simply
		// leaves code 3 unbound.
		if (cardViewPayment != null) cardViewPayment.setOnClickListener(new SettingCardClickListener(this, 3));
		root.findViewById(R.id.cardViewHelp).setOnClickListener(new SettingCardClickListener(this, 4));

		View cardViewChangelog = root.findViewById(R.id.cardViewChangelog);
		TextView textViewChangelogSubtitle = root.findViewById(R.id.textViewChangelogSubtitle);
		if (textViewChangelogSubtitle != null && getContext() != null) {
			try {
				// Version lookup failures, including NameNotFoundException, are swallowed, and a
				// null or empty versionName is ignored. In both cases the subtitle keeps its
				// layout text. With versionName "1.2.0", the subtitle becomes
				// changelog_subtitle_ver formatted with "1.2.0".
				String versionName = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
				if (versionName != null && !versionName.isEmpty()) {
					textViewChangelogSubtitle.setText(getResources().getString(R.string.changelog_subtitle_ver, versionName));
				}
			} catch (Exception e) {}
		}
		if (cardViewChangelog != null) {
			cardViewChangelog.setOnClickListener(new SettingCardClickListener(this, 5));
		}

		// ── Theme Color ─────────────────────────────────────────────────────────
		LinearLayout layoutThemeColors = root.findViewById(R.id.layoutThemeColors);
		if (layoutThemeColors != null && getContext() != null) {
			Context ctx = requireContext();
			String currentTheme = VoucherHelper.getThemeColor(ctx);
			float density = getResources().getDisplayMetrics().density;

			// Clears any children declared in the layout, so only the generated theme cards
			// remain.
			layoutThemeColors.removeAllViews();

			String[] themes = VoucherHelper.themeColors;
			// The loop count is fixed at 4. themeColors needs at least four entries or this throws
			// ArrayIndexOutOfBoundsException, and any entries past the fourth are not shown.
			for (int t = 0; t < 4; t++) {
				String themeKey = themes[t];
				// If the stored theme matches none of the four keys, no card is drawn as selected.
				boolean isSelected = themeKey.equals(currentTheme);

				// Resolve the swatch color from its color resource.
				int swatchResId;
				// Any key other than grey, green or red falls back to blue. This mapping, the
				// content description and the label each use the same key-to-resource switch.
				switch (themeKey) {
					case "grey":   swatchResId = R.color.theme_swatch_grey;  break;
					case "green":  swatchResId = R.color.theme_swatch_green; break;
					case "red":    swatchResId = R.color.theme_swatch_red;   break;
					default:       swatchResId = R.color.theme_swatch_blue;  break;
				}
				int swatchColor = ContextCompat.getColor(ctx, swatchResId);

				LinearLayout card = new LinearLayout(ctx);
				card.setOrientation(LinearLayout.VERTICAL);
				card.setGravity(Gravity.CENTER_HORIZONTAL);
				// A width of 0 with weight 1 makes the four cards split the row width equally.
				LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				card.setLayoutParams(cardParams);
				card.setClickable(true);
				card.setFocusable(true);
				int themeNameResId;
				switch (themeKey) {
					case "grey":   themeNameResId = R.string.theme_color_grey;  break;
					case "green":  themeNameResId = R.string.theme_color_green; break;
					case "red":    themeNameResId = R.string.theme_color_red;   break;
					default:       themeNameResId = R.string.theme_color_blue;  break;
				}
				card.setContentDescription(getString(themeNameResId));

				// Circle swatch (44dp diameter)
				FrameLayout swatch = new FrameLayout(ctx);
				// Converts 44dp to pixels, truncating. At density 2.0 this gives 88px; at 1.5 it
				// gives 66px.
				int size = (int)(44 * density);
				LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(size, size);
				swatch.setLayoutParams(swatchParams);

				GradientDrawable circle = new GradientDrawable();
				circle.setShape(GradientDrawable.OVAL);
				circle.setColor(swatchColor);
				// Only the selected circle gets a 3dp white stroke, which separates it from the
				// outer ring.
				if (isSelected) circle.setStroke((int)(3 * density), ContextCompat.getColor(ctx, R.color.white));

				// The selected case stacks a transparent ring stroked in the swatch color under
				// the filled circle. The ring is an anonymous GradientDrawable configured in an
				// instance initializer. The unselected case uses the plain circle.
				Drawable bg = isSelected
					? new LayerDrawable(new Drawable[]{
						// outer ring
						new GradientDrawable() {{
							setShape(GradientDrawable.OVAL);
							setColor(Color.TRANSPARENT);
							setStroke((int)(2 * density), swatchColor);
						}},
						circle
					})
					: circle;

				swatch.setBackground(bg);

				// Checkmark for selected
				if (isSelected) {
					// The cast holds because bg was built as a LayerDrawable whenever isSelected
					// is true. Layer 1 is the filled circle, inset by 3dp on every side so the
					// outer ring shows around it. At density 2.0 that is 6px per side, leaving a
					// 76px circle inside the 88px swatch.
					LayerDrawable layers = (LayerDrawable) swatch.getBackground();
					int inset = (int)(3 * density);
					layers.setLayerInset(1, inset, inset, inset, inset);

					android.widget.ImageView check = new android.widget.ImageView(ctx);
					check.setImageResource(R.drawable.ic_check_white_18);
					FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER);
					// The checkmark is centered on top of the swatch background.
					swatch.addView(check, checkParams);
				}

				card.addView(swatch);

				// Label
				TextView label = new TextView(ctx);
				int labelTextResId;
				switch (themeKey) {
					case "grey":  labelTextResId = R.string.theme_color_grey;  break;
					case "green": labelTextResId = R.string.theme_color_green; break;
					case "red":   labelTextResId = R.string.theme_color_red;   break;
					default:      labelTextResId = R.string.theme_color_blue;  break;
				}
				label.setText(labelTextResId);
				// getDimension already returns pixels, so the size is applied in PX to avoid
				// scaling it a second time.
				label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.small));
				// The selected label uses the primary text color and bold type, and the others use
				// the secondary color.
				label.setTextColor(ContextCompat.getColor(ctx,
					isSelected ? R.color.black_text : R.color.text_secondary));
				if (isSelected) label.setTypeface(label.getTypeface(), android.graphics.Typeface.BOLD);
				LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				labelParams.topMargin = (int)(6 * density);
				card.addView(label, labelParams);

				// Click handler
				card.setOnClickListener(new PayloadClickListener(this, 9, themeKey));

				layoutThemeColors.addView(card);
			}
		}

		// ── Biometric Login ───────────────────────────────────────────────────────
		Switch switchBiometricLogin = root.findViewById(R.id.switchBiometricLogin);
		View cardBiometric = root.findViewById(R.id.cardViewBiometricLogin);

		if (switchBiometricLogin != null && cardBiometric != null) {
			AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
			if (hostActivity != null) {
				// The biometric flag lives in the "settings" preferences file, which is separate
				// from the "pref" file that holds the login state.
				final SharedPreferences prefs = hostActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);

				// The switch starts unchecked when no value has been stored yet.
				switchBiometricLogin.setChecked(prefs.getBoolean("biometric_login", false));

				BiometricManager biometricManager = BiometricManager.from(hostActivity);
				int canAuth = biometricManager
					.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);

				// Only BIOMETRIC_SUCCESS lets the switch be toggled. Any other value disables it and
				// gives the card a different handler.
				if (canAuth == BiometricManager.BIOMETRIC_SUCCESS) {
					// The main-thread executor and the prefs are handed to BiometricState, which
					// takes over the switch's checked changes.
					final java.util.concurrent.Executor exec = ContextCompat.getMainExecutor(hostActivity);

					switchBiometricLogin.setOnCheckedChangeListener(new BiometricState(this, switchBiometricLogin, hostActivity, exec, prefs));
					// Code 14 gives tapping the card its action on the switch.
					cardBiometric.setOnClickListener(new ScreenClickListener(14, switchBiometricLogin));

				} else {
					// Any result other than BIOMETRIC_SUCCESS disables the switch, and the card
					// gets code 10 with the activity as its payload.
					switchBiometricLogin.setEnabled(false);
					cardBiometric.setOnClickListener(new PayloadClickListener(this, 10, hostActivity));
				}
			}
		}

        return root;
    }

}
