/*
 * Shows and edits a router's voucher settings: whether voucher sales are on, and the character
 * mode and length of voucher codes, with a locally generated sample code previewing the choice. On
 * creation it binds the views, draws the UI from built-in defaults, then, if a connection is
 * reported, GETs the settings. applyServerConfig copies the JSON reply into the activity's fields,
 * clamping the lengths, and refreshModeUi redraws every control from those fields. Clicks change
 * charMode or codeLength and call refreshModeUi, while saveVoucherCode posts both values and
 * applies the reply the same way. Every request carries one tag, so onDestroy can cancel them
 * together.
 */
package id.cytenor;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.JsonPostRequest;
import app.ui.CallbackAdapter;
import app.ui.RouterSettingsClickListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

import network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

import app.voucher.VoucherHelper;
import com.android.volley.Request;

import com.android.volley.toolbox.StringRequest;

public class RouterSettingsActivity extends AppCompatActivity {
    /**
     * Tag set on every request built here, and the key onDestroy cancels by.
     */
    private static final String TAG = "router_settings";
    private static final String URL = "https://voucher-api.example/api/v1/router_settings";

    /** Character set for "default" mode: lowercase letters and digits without look-alikes (i, l, o, 0, 1). */
    private static final String DEFAULT_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
    /**
     * The lower and upper sets drop the same look-alike letters as the default set and hold no
     * digits; the mixed set joins both with the digits 2 to 9.
     */
    private static final String LOWER_CHARS   = "abcdefghjkmnpqrstuvwxyz";
    private static final String UPPER_CHARS   = "ABCDEFGHJKMNPQRSTUVWXYZ";
    private static final String MIXED_CHARS   = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ23456789";

    /**
     * One generator serves all random picks and the shuffle in the sample code.
     */
    public final SecureRandom random = new SecureRandom();

    public SwipeRefreshLayout refreshLayout;
    public ProgressBar loadingProgress;

    public TextView salesStatusPill;
    public SwitchCompat voucherSalesSwitch;
    public TextView routerBadge;
    public TextView sampleCodeView;
    public View shuffleSampleButton;

    public View       defaultModeOption;
    public View       lowerModeOption;
    public View       upperModeOption;
    public View       mixedModeOption;
    public RadioButton defaultModeRadio;
    public RadioButton lowerModeRadio;
    public RadioButton upperModeRadio;
    public RadioButton mixedModeRadio;
    public TextView    modeDefaultDesc;

    public TextView  lengthBadge;
    public TextView  lengthMinusButton;
    public TextView  lengthPlusButton;
    public SeekBar   codeLengthSeekBar;
    public TextView  lengthChip4;
    public TextView  lengthChip6;
    public TextView  lengthChip8;
    public TextView  lengthChip10;
    public TextView  lengthChip12;
    public TextView  lengthHint;

    public Button resetDefaultButton;
    public Button saveVoucherButton;

    /**
     * Built-in bounds used until a server reply replaces them; after applyServerConfig, minLength
     * is at least 4 and minLength <= defaultLength, codeLength <= maxLength.
     */
    public int    minLength = 4;
    public int    maxLength = 16;
    public int    defaultLength = 6;
    /**
     * One of "default", "lower", "upper" or "mixed"; applyServerConfig maps any other server value
     * to "default".
     */
    public String charMode  = "default";
    public int    codeLength = 6;

    public boolean voucherSalesEnabled = true;
    /**
     * Mirrors the loading state set by setLoading.
     */
    public boolean busy = false;
    /**
     * Set while refreshModeUi moves the seek bar, because setProgress fires onProgressChanged,
     * which would call setCodeLengthClamped and so refreshModeUi again.
     */
    public boolean updatingSeekBar = false;
    /** True while we programmatically toggle the SwitchCompat so its listener is ignored. */
    public boolean updatingSwitch = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.swipeRouterSettings);
        loadingProgress = findViewById(R.id.progressBar);

        // Sales state
        salesStatusPill    = findViewById(R.id.textViewSalesStatusPill);
        voucherSalesSwitch = findViewById(R.id.switchVoucherSales);

        // Sample
        routerBadge        = findViewById(R.id.textViewRsRouterBadge);
        sampleCodeView     = findViewById(R.id.textViewSampleCode);
        shuffleSampleButton= findViewById(R.id.buttonShuffleSample);

        // Mode tile cards + radios
        defaultModeOption = findViewById(R.id.optionModeDefault);
        lowerModeOption   = findViewById(R.id.optionModeLower);
        upperModeOption   = findViewById(R.id.optionModeUpper);
        mixedModeOption   = findViewById(R.id.optionModeMixed);
        defaultModeRadio  = findViewById(R.id.radioModeDefault);
        lowerModeRadio    = findViewById(R.id.radioModeLower);
        upperModeRadio    = findViewById(R.id.radioModeUpper);
        mixedModeRadio    = findViewById(R.id.radioModeMixed);
        modeDefaultDesc   = findViewById(R.id.textViewModeDefaultDesc);

        // Length
        lengthBadge       = findViewById(R.id.textViewLengthBadge);
        lengthMinusButton = findViewById(R.id.buttonLengthMinus);
        lengthPlusButton  = findViewById(R.id.buttonLengthPlus);
        codeLengthSeekBar = findViewById(R.id.seekBarCodeLength);
        lengthChip4       = findViewById(R.id.chipLen4);
        lengthChip6       = findViewById(R.id.chipLen6);
        lengthChip8       = findViewById(R.id.chipLen8);
        lengthChip10      = findViewById(R.id.chipLen10);
        lengthChip12      = findViewById(R.id.chipLen12);
        lengthHint        = findViewById(R.id.textViewLengthHint);

        resetDefaultButton = findViewById(R.id.buttonResetDefault);
        saveVoucherButton  = findViewById(R.id.buttonSaveVoucherCode);

        // A pull to refresh passes false, since the swipe indicator already shows progress; the
        // response handlers stop that indicator.
        if (refreshLayout != null) refreshLayout.setOnRefreshListener(() -> fetchRouterSettings(false));

        if (voucherSalesSwitch != null) {
            voucherSalesSwitch.setOnClickListener(new RouterSettingsClickListener(this, 2));
        }

        // Mode option tile clicks
        defaultModeOption.setOnClickListener(v -> { charMode = "default"; refreshModeUi(true); });
        lowerModeOption.setOnClickListener(v   -> { charMode = "lower";   refreshModeUi(true); });
        upperModeOption.setOnClickListener(v   -> { charMode = "upper";   refreshModeUi(true); });
        mixedModeOption.setOnClickListener(v   -> { charMode = "mixed";   refreshModeUi(true); });
        if (shuffleSampleButton != null) shuffleSampleButton.setOnClickListener(v -> generateSample());

        // Length controls
        lengthMinusButton.setOnClickListener(v -> setCodeLengthClamped(this, codeLength - 1));
        lengthPlusButton.setOnClickListener(v  -> setCodeLengthClamped(this, codeLength + 1));
        codeLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The seek bar runs from 0 to maxLength - minLength, so progress is an offset: with
            // minLength 4, progress 2 means length 6.
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (updatingSeekBar) return;
                setCodeLengthClamped(RouterSettingsActivity.this, minLength + progress);
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });
        // Only these five lengths have chips; a length such as 7 leaves every chip inactive.
        bindChip(lengthChip4, 4);
        bindChip(lengthChip6, 6);
        bindChip(lengthChip8, 8);
        bindChip(lengthChip10, 10);
        bindChip(lengthChip12, 12);

        // Resets only the length; the character mode stays as chosen.
        resetDefaultButton.setOnClickListener(v -> { codeLength = defaultLength; refreshModeUi(true); });
        saveVoucherButton.setOnClickListener(v  -> saveVoucherCode(this));

        // Draws the controls and a sample from the built-in defaults before any reply arrives.
        refreshModeUi(true);

        // Without a reported connection only a toast is shown and no fetch starts, so the defaults
        // stay on screen.
        if (!new ConnectionDetector(this, (byte) 0).isConnected()) {
            Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
        } else {
            fetchRouterSettings(true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged TAG so no response handler runs after the activity
        // is gone.
        CallbackAdapter.getInstance(this).getRequestQueue().cancelAll(TAG);
    }

    public final void bindChip(TextView chip, int value) {
        if (chip == null) return;
        chip.setOnClickListener(v -> setCodeLengthClamped(this, value));
    }

    /**
     * Clamps into [minLength, maxLength] and redraws; with bounds 4 to 16, a plus click at 16 asks
     * for 17 and stays at 16, a minus click at 4 stays at 4.
     */
    public static void setCodeLengthClamped(RouterSettingsActivity activity, int value) {
        activity.codeLength = Math.max(activity.minLength, Math.min(activity.maxLength, value));
        activity.refreshModeUi(true);
    }

    public final void fetchRouterSettings(boolean showProgress) {
        // Disables save, reset and the sales switch until either handler calls setLoading(false,
        // false).
        setLoading(true, showProgress);
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                response -> {
                    setLoading(false, false);
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    // A body that is not valid JSON is dropped silently and leaves the current
                    // settings in place.
                    try { applyServerConfig(this, new JSONObject(response)); } catch (JSONException ignored) {}
                },
                error -> {
                    setLoading(false, false);
                    if (refreshLayout != null) refreshLayout.setRefreshing(false);
                    Toast.makeText(this,
                            R.string.rs_vc_load_error_toast,
                            Toast.LENGTH_LONG).show();
                });
        request.setTag(TAG);
        VoucherHelper.addToRequestQueue(this, request, VoucherHelper.DEFAULT_OPTIONS);
    }

    /**
     * Applies each section only when present: a missing "voucher_sales" or "voucher_code" object
     * leaves those fields untouched, while the router badge is always updated.
     */
    public static void applyServerConfig(RouterSettingsActivity activity, JSONObject response) {
        if (response == null) return;

        JSONObject voucherSales = response.optJSONObject("voucher_sales");
        if (voucherSales != null) {
            // A present object without "enabled" counts as enabled.
            activity.voucherSalesEnabled = voucherSales.optBoolean("enabled", true);
            activity.updateSalesStatus();
        }

        String identity = optNonBlankString(response, "identity");
        // Falls back to "device_id" when "identity" is absent, null or blank; if both are empty
        // the badge is hidden.
        if (identity.isEmpty()) identity = optNonBlankString(response, "device_id");
        if (activity.routerBadge != null) {
            if (!identity.isEmpty()) {
                activity.routerBadge.setText(identity);
                activity.routerBadge.setVisibility(View.VISIBLE);
            } else {
                activity.routerBadge.setVisibility(View.GONE);
            }
        }

        JSONObject voucherCode = response.optJSONObject("voucher_code");
        if (voucherCode != null) {
            // The order matters, as each bound is clamped against the one before: min_length 2
            // gives 4, max_length 3 then rises to 4, and default_length 20 drops to that max.
            activity.minLength = Math.max(4, voucherCode.optInt("min_length", 4));
            activity.maxLength = Math.max(activity.minLength, voucherCode.optInt("max_length", 16));
            activity.defaultLength = Math.max(activity.minLength,
                    Math.min(activity.maxLength, voucherCode.optInt("default_length", 6)));
            // Lowercasing lets "MIXED" match; a blank or unknown mode becomes "default".
            String mode = optNonBlankString(voucherCode, "char_mode").toLowerCase();
            switch (mode) {
                case "lower":
                case "upper":
                case "mixed":
                    activity.charMode = mode; break;
                default:
                    activity.charMode = "default"; break;
            }
            // Without "code_length" the just-clamped defaultLength is used, and the result is
            // clamped again.
            activity.codeLength = Math.max(activity.minLength, Math.min(activity.maxLength,
                    voucherCode.optInt("code_length", activity.defaultLength)));

            String sample = optNonBlankString(voucherCode, "sample");
            // A server sample replaces the locally generated one; only when none is given is a new
            // sample drawn.
            activity.refreshModeUi(sample.isEmpty());
            if (!sample.isEmpty() && activity.sampleCodeView != null) activity.sampleCodeView.setText(sample);
        }
    }

    public final void updateSalesStatus() {
        if (voucherSalesSwitch != null) {
            // The flag brackets setChecked so the programmatic change can be told apart from a
            // user toggle.
            updatingSwitch = true;
            voucherSalesSwitch.setChecked(voucherSalesEnabled);
            updatingSwitch = false;
        }
        if (salesStatusPill == null) return;
        if (voucherSalesEnabled) {
            salesStatusPill.setText(R.string.rs_vs_status_on);
            salesStatusPill.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pill_success));
            salesStatusPill.setTextColor(ContextCompat.getColor(this, R.color.success));
        } else {
            salesStatusPill.setText(R.string.rs_vs_status_off);
            salesStatusPill.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_pill_danger));
            salesStatusPill.setTextColor(ContextCompat.getColor(this, R.color.danger));
        }
    }

    public static void saveVoucherCode(RouterSettingsActivity activity) {
        // Unlike the fetch, the save always shows the progress bar.
        activity.setLoading(true, true);
        JSONObject json = new JSONObject();
        try {
            // put with a String or int value does not fail here, so the ignored exception leaves a
            // complete body.
            json.put("char_mode", activity.charMode);
            json.put("code_length", activity.codeLength);
        } catch (JSONException ignored) {}
        JsonPostRequest request = new JsonPostRequest(
                response -> {
                    activity.setLoading(false, false);
                    // The reply is applied like a fetch, so server-side clamping or a server
                    // sample replaces the local values; the success toast shows even if the body
                    // is not valid JSON.
                    try { applyServerConfig(activity, new JSONObject(response)); } catch (JSONException ignored) {}
                    Toast.makeText(activity,
                            R.string.rs_vc_save_success_toast,
                            Toast.LENGTH_SHORT).show();
                },
                error -> {
                    activity.setLoading(false, false);
                    Toast.makeText(activity,
                            R.string.rs_vc_save_error_toast,
                            Toast.LENGTH_LONG).show();
                },
                json);
        request.setTag(TAG);
        VoucherHelper.addToRequestQueue(activity, request, VoucherHelper.DEFAULT_OPTIONS);
    }

    public final void setLoading(boolean loading, boolean showLoadingBar) {
        // The progress bar shows only when both loading and showLoadingBar are true; ending a load
        // always hides it.
        busy = loading;
        if (loadingProgress != null)
            loadingProgress.setVisibility(loading && showLoadingBar ? View.VISIBLE : View.GONE);
        if (saveVoucherButton != null) {
            saveVoucherButton.setEnabled(!loading);
            saveVoucherButton.setAlpha(loading ? 0.55f : 1f);
        }
        if (resetDefaultButton != null) {
            resetDefaultButton.setEnabled(!loading);
            resetDefaultButton.setAlpha(loading ? 0.55f : 1f);
        }
        if (voucherSalesSwitch != null) voucherSalesSwitch.setEnabled(!loading);
    }

    public final void setChipActive(TextView chip, boolean active) {
        if (chip == null) return;
        chip.setBackground(ContextCompat.getDrawable(this,
                active ? R.drawable.bg_chip_period_active : R.drawable.bg_chip_period_inactive));
        chip.setTextColor(ContextCompat.getColor(this, active ? R.color.white : R.color.black_text));
    }

    public final void setOptionActive(View option, boolean active) {
        if (option == null) return;
        option.setBackground(ContextCompat.getDrawable(this,
                active ? R.drawable.bg_pill_accent : R.drawable.bg_rounded_grey_light));
    }

    public final void refreshModeUi(boolean refreshSample) {
        // Both texts are redrawn each time, since a server reply can change defaultLength and the
        // bounds.
        if (modeDefaultDesc != null)
            modeDefaultDesc.setText(getString(R.string.rs_vc_mode_default_desc, defaultLength));
        if (lengthHint != null)
            lengthHint.setText(getString(R.string.rs_vc_length_hint, minLength, maxLength));

        // Exactly one radio and one tile are marked, because charMode holds only one of the four
        // values.
        defaultModeRadio.setChecked("default".equals(charMode));
        lowerModeRadio.setChecked("lower".equals(charMode));
        upperModeRadio.setChecked("upper".equals(charMode));
        mixedModeRadio.setChecked("mixed".equals(charMode));
        setOptionActive(defaultModeOption, "default".equals(charMode));
        setOptionActive(lowerModeOption,   "lower".equals(charMode));
        setOptionActive(upperModeOption,   "upper".equals(charMode));
        setOptionActive(mixedModeOption,   "mixed".equals(charMode));

        if (lengthBadge != null)
            lengthBadge.setText(getString(R.string.rs_vc_length_badge, codeLength));

        if (codeLengthSeekBar != null) {
            updatingSeekBar = true;
            // setMax runs before setProgress, because a SeekBar caps progress at its current max;
            // with bounds 4 to 16 the max is 12 and length 6 sets progress 2. The max of 1 covers
            // equal bounds.
            codeLengthSeekBar.setMax(Math.max(1, maxLength - minLength));
            codeLengthSeekBar.setProgress(Math.max(0, codeLength - minLength));
            updatingSeekBar = false;
        }

        if (lengthMinusButton != null) {
            // The buttons fade and disable at the ends of the range, matching the clamp in
            // setCodeLengthClamped.
            boolean enabled = codeLength > minLength;
            lengthMinusButton.setEnabled(enabled);
            lengthMinusButton.setAlpha(enabled ? 1f : 0.4f);
        }
        if (lengthPlusButton != null) {
            boolean enabled = codeLength < maxLength;
            lengthPlusButton.setEnabled(enabled);
            lengthPlusButton.setAlpha(enabled ? 1f : 0.4f);
        }

        setChipActive(lengthChip4,  codeLength == 4);
        setChipActive(lengthChip6,  codeLength == 6);
        setChipActive(lengthChip8,  codeLength == 8);
        setChipActive(lengthChip10, codeLength == 10);
        setChipActive(lengthChip12, codeLength == 12);

        if (refreshSample) generateSample();
    }

    public final void generateSample() {
        if (sampleCodeView == null) return;
        String value;
        // A non-positive length falls back to 6.
        int len = codeLength > 0 ? codeLength : 6;
        switch (charMode) {
            case "lower":
                value = randomString(LOWER_CHARS, len);
                break;
            case "upper":
                value = randomString(UPPER_CHARS, len);
                break;
            case "mixed": {
                // Below 3 characters there is no room for one of each kind, so plain random picks
                // are used.
                if (len < 3) {
                    value = randomString(MIXED_CHARS, len);
                    break;
                }
                // Guarantee at least one lowercase, one uppercase, one digit — then shuffle
                ArrayList<Character> chars = new ArrayList<>();
                // For length 8, one lowercase letter, one uppercase letter and one digit are
                // drawn, 5 more come from the mixed set, and the shuffle moves the guaranteed
                // three to random places.
                chars.add(LOWER_CHARS.charAt(random.nextInt(LOWER_CHARS.length())));
                chars.add(UPPER_CHARS.charAt(random.nextInt(UPPER_CHARS.length())));
                chars.add("23456789".charAt(random.nextInt(8)));
                while (chars.size() < len) {
                    chars.add(MIXED_CHARS.charAt(random.nextInt(MIXED_CHARS.length())));
                }
                Collections.shuffle(chars, random);
                StringBuilder sb = new StringBuilder(len);
                for (Character c : chars) sb.append(c);
                value = sb.toString();
                break;
            }
            case "default":
            default: {
                // A leading digit, followed by characters from the default set
                // that contain at least one letter.
                char[] rest = randomString(DEFAULT_CHARS, Math.max(0, len - 1)).toCharArray();
                boolean hasLetter = false;
                for (char c : rest) {
                    if (c >= 'a' && c <= 'z') {
                        hasLetter = true;
                        break;
                    }
                }
                if (rest.length > 0 && !hasLetter) {
                    rest[random.nextInt(rest.length)] = LOWER_CHARS.charAt(random.nextInt(LOWER_CHARS.length()));
                }
                value = "0123456789".charAt(random.nextInt(10)) + new String(rest);
                break;
            }
        }
        sampleCodeView.setText(value);
    }

    public final String randomString(String chars, int length) {
        // Each position is an independent uniform pick from chars; a length of 0 gives an empty
        // string.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String optNonBlankString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so either gives an empty
        // string.
        if (json == null || json.isNull(key)) return "";
        String value = json.optString(key, "").trim();
        // A literal "null" text in any letter case, after trimming, is also treated as empty.
        if ("null".equalsIgnoreCase(value)) return "";
        return value;
    }
}
