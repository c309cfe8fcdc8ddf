/*
 * Builds a release-notes screen from the fixed, newest-first `changelogEntries` array, showing
 * Indonesian or English text depending on the language of the current configuration locale.
 * `onCreate` does all the work in one pass. It sets up the toolbar, fills a header with the
 * installed version name and code from the package manager, then inflates one card per entry and
 * builds its bullet rows in code. An entry's `latest` flag decides whether its version pill keeps
 * the layout's default look and shows the latest badge. The toolbar's Up arrow simply finishes the
 * activity.
 */
package id.cytenor;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.ChangelogEntry;

import java.util.Locale;

/**
 * Changelog / Perubahan App: daftar catatan pembaruan per versi.
 */
public class ChangelogActivity extends AppCompatActivity {

    /**
     * Urutan array: terbaru (v.14) → terlama (v.10).
     */
    public static final ChangelogEntry[] changelogEntries = {
            // v.14 — isLatest true
            new ChangelogEntry(
                    "v.14",
                    "28 Nov 2026",
                    true,
                    "Cetak Ulang Voucher Aktif (Cek Voucher & Riwayat Transaksi)",
                    "Reprint Active Vouchers (Check Voucher & Transaction History)",
                    new String[]{
                            "Fitur Cetak Ulang voucher yang sudah terjual dan masih aktif langsung dari halaman Cek Voucher maupun Riwayat Transaksi (tanpa membuat transaksi ganda).",
                            "Tersedia untuk semua role (Owner, Partner, Administrator, dan Operator) dengan verifikasi status voucher secara langsung di router.",
                            "Struk hasil cetak ulang serta layar pratinjau kini menampilkan tanda *** CETAK ULANG *** dan waktu cetak aktual agar tetap informatif."
                    },
                    new String[]{
                            "Reprint sold & still-active vouchers directly from Check Voucher and Transaction History (without creating duplicate transactions).",
                            "Available for all roles (Owner, Partner, Administrator, and Operator) with live active-status verification on the router.",
                            "Reprinted receipts and preview screen now display a *** REPRINT *** tag along with the actual print timestamp."
                    }
            ),
            // v.13
            new ChangelogEntry(
                    "v.13",
                    "27 Nov 2026",
                    false,
                    "Mode Cetak Langsung, Cetak Stok & Changelog",
                    "Direct Print, Stock Print & App Changelog",
                    new String[]{
                            "Menu pilihan cepat saat menekan tombol Cetak Voucher: Cetak Langsung (bayar di tempat, langsung masuk omset) atau Cetak Stok (masuk omset setelah login pertama).",
                            "Fitur Cetak Stok massal (1–50 lembar) dengan preset cepat (1, 5, 10, 20), progress cetak berurutan aman untuk printer thermal 58mm, dan tombol Salin Semua Kode.",
                            "Banner indikator mode aktif di halaman katalog voucher lengkap dengan tombol Ubah untuk berpindah mode cepat.",
                            "Pembaruan menu Bantuan menjadi panduan lengkap per topik (model collapse + pencarian) serta menu baru Pembayaran khusus rekening resmi.",
                            "Penambahan menu Perubahan App (Changelog) di Pengaturan agar catatan pembaruan setiap versi mudah dibaca."
                    },
                    new String[]{
                            "Quick print mode picker when tapping Print Voucher: Direct Print (pay on spot, counted immediately) or Stock Print (counted on first login).",
                            "Batch Stock Print (1–50 vouchers) with quick presets (1, 5, 10, 20), sequential 58mm thermal printing with progress, and Copy All Codes.",
                            "Active mode indicator banner in the voucher catalog with a quick Switch button.",
                            "Revamped Help into a searchable collapsible user guide and added a dedicated Payment menu for bank account details.",
                            "Added App Changelog screen in Settings so release notes are easy to view."
                    }
            ),
            // v.12
            new ChangelogEntry(
                    "v.12",
                    "27 Nov 2026",
                    false,
                    "Menu Log Router & Opsi Tampilan Kecepatan",
                    "Router Log Menu & Speed Visibility Option",
                    new String[]{
                            "Penambahan menu Log di halaman Router (di bawah Hotspot Users) dengan pencarian, filter topik, dan ketuk baris untuk menyalin.",
                            "Tampilan kecepatan paket pada katalog voucher kini mengikuti pengaturan Tampilkan Kecepatan pada Bandwidth Plan."
                    },
                    new String[]{
                            "Added Log menu on the Router screen (below Hotspot Users) with search, topic filter, and tap-to-copy.",
                            "Package speed visibility in the voucher catalog now respects each Bandwidth Plan's Show Speed setting."
                    }
            ),
            // v.11
            new ChangelogEntry(
                    "v.11",
                    "27 Nov 2026",
                    false,
                    "Pengaturan Penjualan Voucher & Format Kode",
                    "Voucher Sales Controls & Code Format",
                    new String[]{
                            "Menu Pengaturan Router: saklar aktif/nonaktif penjualan voucher (mode maintenance) dan pengaturan format karakter kode voucher per router.",
                            "Peningkatan manajemen sesi aktif (putus 1 sesi, beberapa sesi terpilih, atau semua sesi) dan stabilitas cetak Bluetooth 58mm."
                    },
                    new String[]{
                            "Router Settings menu: enable/disable voucher sales (maintenance mode) and customize voucher code characters per router.",
                            "Improved active session controls (disconnect single, selected, or all sessions) and 58mm Bluetooth print stability."
                    }
            ),
            // v.10 — versi terlama (terbawah)
            new ChangelogEntry(
                    "v.10",
                    "26 Nov 2026",
                    false,
                    "Pembaruan Antarmuka, Tema Warna & Biometrik",
                    "UI Refresh, Accent Themes & Biometric Login",
                    new String[]{
                            "Pilihan warna tema aksen (Biru, Merah Gelap, Hijau, Abu-abu) di menu Pengaturan.",
                            "Dukungan login biometrik (sidik jari / wajah) dan peningkatan kecepatan pemuatan katalog & riwayat transaksi."
                    },
                    new String[]{
                            "Accent color theme picker (Blue, Dark Red, Green, Gray) in Settings.",
                            "Biometric login support (fingerprint / face) and faster catalog & transaction loading."
                    }
            )
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any `findViewById` below, or every lookup would
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelog);

        // Panah back + judul toolbar
        ActionBar actionBar = getSupportActionBar();
        // `getSupportActionBar` returns null when the theme provides no action bar, so the toolbar
        // setup is skipped instead of crashing.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.changelog_title));
        }

        // Header versi terpasang (nama versi dan kode build)
        TextView textInstalledVersion = findViewById(R.id.textChangelogInstalledVersion);
        // The header is optional in the layout; when the view is absent the version lookup is
        // skipped entirely.
        if (textInstalledVersion != null) {
            // These defaults are what the header shows if the package lookup throws, e.g. "-" with
            // code 0.
            String versionName = "-";
            long versionCode = 0L;
            try {
                // Looks up this app's own package with no extra flags; the broad catch below
                // swallows a lookup failure so the screen still renders.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (info.versionName != null) {
                    versionName = info.versionName;
                }
                // `getLongVersionCode` exists only from API 28; older devices fall back to the int
                // `versionCode` field, widened to long.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = info.getLongVersionCode();
                } else {
                    versionCode = info.versionCode;
                }
            } catch (Exception ignored) {
            }
            // The format resource receives the name and the long code as its two arguments.
            textInstalledVersion.setText(getString(R.string.changelog_installed_version,
                    versionName, versionCode));
        }

        LinearLayout layoutChangelogList = findViewById(R.id.layoutChangelogList);
        // Without the list container there is nothing to fill, so the method ends after the
        // header.
        if (layoutChangelogList == null) {
            return;
        }
        // Clears any children declared in the layout so the container holds only the generated
        // cards.
        layoutChangelogList.removeAllViews();

        // Locale aplikasi menentukan teks Indonesia atau Inggris
        boolean isIndonesian = true;
        // Only the language part of the locale is checked. Java reports Indonesian as "in" on
        // older runtimes and "id" on newer ones, so both count. Any other language, e.g. "en",
        // selects English, while a null locale keeps the Indonesian default.
        Locale locale = getResources().getConfiguration().locale;
        if (locale != null) {
            String language = locale.getLanguage();
            isIndonesian = "in".equalsIgnoreCase(language) || "id".equalsIgnoreCase(language);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final float density = getResources().getDisplayMetrics().density;
        // Converts a 6dp gap to pixels; at density 2.0 that is 12 px, and at 2.75 it is 16.5,
        // rounded to 17.
        final int bulletGapPx = Math.round(6f * density);

        // Iterasi seluruh versi
        for (ChangelogEntry entry : changelogEntries) {
            // Inflating with the parent but `attachToRoot` false applies the parent's layout
            // params while leaving the add to the end of the loop.
            View card = inflater.inflate(R.layout.item_changelog_entry, layoutChangelogList, false);

            // The entry card layout must contain all five of these ids; the results are used
            // without null checks.
            TextView textEntryVersion = card.findViewById(R.id.textEntryVersion);
            TextView textEntryLatest = card.findViewById(R.id.textEntryLatest);
            TextView textEntryDate = card.findViewById(R.id.textEntryDate);
            TextView textEntryHeadline = card.findViewById(R.id.textEntryHeadline);
            LinearLayout layoutEntryBullets = card.findViewById(R.id.layoutEntryBullets);

            boolean isLatest = entry.latest;
            textEntryVersion.setText(entry.version);
            // Versi lama memakai pil netral
            if (!isLatest) {
                textEntryVersion.setBackgroundResource(R.drawable.bg_pill_neutral);
                textEntryVersion.setTextColor(ContextCompat.getColor(this, R.color.black_text));
            }
            // `GONE` rather than `INVISIBLE`, so hidden badges take no space in the row.
            textEntryLatest.setVisibility(isLatest ? View.VISIBLE : View.GONE);
            textEntryDate.setText(entry.date);
            textEntryHeadline.setText(isIndonesian ? entry.headlineId : entry.headlineEn);

            // The bullet array follows the same language choice as the headline. The loop draws as
            // many rows as the chosen array holds.
            String[] bullets = isIndonesian ? entry.bulletsId : entry.bulletsEn;
            for (int b = 0; b < bullets.length; b++) {
                LinearLayout bulletRow = new LinearLayout(this);
                bulletRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only rows after the first get the top gap, so three bullets produce two gaps and
                // the first bullet sits flush with the headline.
                if (b > 0) {
                    rowParams.topMargin = bulletGapPx;
                }
                bulletRow.setLayoutParams(rowParams);

                TextView dot = new TextView(this);
                dot.setText("• ");
                dot.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
                dot.setTextSize(13f);

                TextView text = new TextView(this);
                // Zero width with weight 1 gives the text all width left after the dot, so long
                // bullets wrap inside the card.
                text.setLayoutParams(new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                text.setText(bullets[b]);
                text.setTextColor(ContextCompat.getColor(this, R.color.black_text));
                text.setTextSize(13f);
                // Adds about 2dp of extra spacing between wrapped lines, with the multiplier left
                // at 1.
                text.setLineSpacing(Math.round(2f * density), 1f);

                bulletRow.addView(dot);
                bulletRow.addView(text);
                layoutEntryBullets.addView(bulletRow);
            }

            // Cards are appended in array order, so the newest version appears at the top.
            layoutChangelogList.addView(card);
        }
    }

    /**
     * Only the toolbar's home/Up item is handled here; every other item goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Panah back toolbar → finish()
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever screen opened this one, and returning true marks the
            // event as consumed.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
