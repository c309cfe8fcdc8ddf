/*
 * Shows a searchable help guide in Indonesian or English, built as numbered topic cards that
 * expand to show their steps. onCreate binds the views, attaches listeners to the clear button,
 * the toggle-all button and the search field, then renders the full list with an empty query. Each
 * call to filterTopics discards the current cards and rebuilds them from the static helpTopics
 * table. It picks display text from the device language and matches the query against both
 * languages. It records one ExpandableSection per shown card in topicControllers, then resets
 * allExpanded and the toggle label through updateToggleAllLabel.
 */
package id.cytenor;

import input.QuantityTextWatcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.PayloadClickListener;
import app.ui.HelpGuideClickListener;
import app.ui.ExpandableSection;
import app.ui.HelpTopic;

import androidx.core.content.ContextCompat;

/**
 * Views found in onCreate are kept in public fields; findViewById leaves a field null when the
 * layout lacks its id, which is why most uses below check for null first.
 */
public class HelpGuideActivity extends AppCompatActivity {

    /**
     * Each entry's arguments go in this order: Indonesian title, English title, Indonesian tag,
     * English tag, Indonesian steps, English steps. A null step array throws during search. The
     * number shown on a topic is its index plus one, so reordering entries renumbers the guide.
     */
    public static final HelpTopic[] helpTopics = {
            new HelpTopic(
                    "Login & Keamanan Akun",
                    "Login & Account Security",
                    "Masuk · Biometrik · Ganti Password · Tema",
                    "Sign in · Biometrics · Password · Theme",
                    new String[]{
                            "Buka aplikasi VoucherDesk lalu masukkan email/username dan kata sandi akun Anda.",
                            "Agar login berikutnya lebih cepat, aktifkan Login Biometrik (sidik jari / wajah) di menu Pengaturan.",
                            "Anda juga dapat mengganti kata sandi dan memilih warna tema aksen aplikasi melalui menu Pengaturan."
                    },
                    new String[]{
                            "Open the VoucherDesk app and enter your account email/username and password.",
                            "Enable Biometric Login (fingerprint / face) in Settings for faster sign-in next time.",
                            "You can also update your password and choose an accent theme color in Settings."
                    }
            ),
            new HelpTopic(
                    "Memilih & Mengganti Router / Perangkat",
                    "Selecting & Switching Routers / Devices",
                    "Multi Router · Perangkat Aktif",
                    "Multi-Router · Active Device",
                    new String[]{
                            "Setelah login, pilih router MikroTik yang ingin dikelola jika akun Anda memiliki lebih dari satu perangkat.",
                            "Nama router aktif selalu tampil di bagian atas Beranda dan halaman Cetak Voucher.",
                            "Untuk berpindah ke router lain, ketuk nama router/kartu perangkat di Beranda atau menu Router."
                    },
                    new String[]{
                            "After signing in, choose the MikroTik router you want to manage if your account has multiple devices.",
                            "The active router name is always displayed at the top of Home and Print Voucher.",
                            "Tap the active router card on Home or open the Router menu to switch devices."
                    }
            ),
            new HelpTopic(
                    "Setting Printer Bluetooth & Tes Print",
                    "Bluetooth Printer Setup & Test Print",
                    "Thermal 58mm · Pairing · Test Print",
                    "Thermal 58mm · Pairing · Test Print",
                    new String[]{
                            "Nyalakan printer thermal 58mm lalu lakukan pairing terlebih dahulu melalui Pengaturan Bluetooth HP Anda (PIN umumnya 0000 atau 1234).",
                            "Buka aplikasi VoucherDesk → masuk menu Pengaturan → Printer (atau ketuk pill status printer di halaman Cetak Voucher).",
                            "Pilih nama printer Bluetooth Anda dari daftar perangkat yang tersambung.",
                            "Tekan tombol Test Print untuk memastikan koneksi Bluetooth lancar dan kertas thermal terpasang dengan benar."
                    },
                    new String[]{
                            "Turn on your 58mm thermal printer and pair it first in Android Bluetooth Settings (default PIN is usually 0000 or 1234).",
                            "Open VoucherDesk → Settings → Printer (or tap the printer status pill on the Print Voucher screen).",
                            "Select your Bluetooth printer from the paired devices list.",
                            "Tap Test Print to verify the Bluetooth connection and paper alignment."
                    }
            ),
            new HelpTopic(
                    "Cetak Voucher: Cetak Langsung vs Cetak Stok",
                    "Print Vouchers: Direct Print vs Stock Print",
                    "Direct · Stok Massal · First-Login",
                    "Direct · Batch Stock · First-Login",
                    new String[]{
                            "Tekan tombol tengah Cetak Voucher di menu bawah → akan muncul 2 pilihan mode:",
                            "1) Cetak Langsung (Hijau): untuk penjualan tunai di tempat. Langsung mencetak 1 voucher dan langsung masuk ke Total Omset hari ini.",
                            "2) Cetak Stok (Biru): untuk cetak stok/titip warung. Pilih paket lalu tentukan jumlah lembar (1–50, tersedia preset 1, 5, 10, 20). Omset belum dihitung sebelum voucher dipakai login pertama kali.",
                            "Di dalam halaman katalog, Anda bisa mengganti mode kapan saja lewat tombol Ubah di banner atas.",
                            "Saat cetak stok lebih dari 1 lembar, printer mencetak berurutan dengan progress dan jeda aman agar hasil struk 58mm rapi, lalu tersedia tombol Salin Semua Kode."
                    },
                    new String[]{
                            "Tap the center Print Voucher button in the bottom bar to choose between 2 modes:",
                            "1) Direct Print (Green): for on-the-spot cash sales. Prints 1 voucher and counts into today's revenue immediately.",
                            "2) Stock Print (Blue): for consignment / pre-printed stock. Pick a package and choose quantity (1–50, quick presets 1, 5, 10, 20). Excluded from revenue until first login.",
                            "You can switch modes anytime inside the catalog using the Switch button on the top banner.",
                            "When printing multiple stock slips, printing runs sequentially with progress and safe buffer pacing, followed by a Copy All Codes option."
                    }
            ),
            new HelpTopic(
                    "Cetak Ulang, Salin & Bagikan Voucher",
                    "Reprint, Copy & Share Voucher",
                    "Terakhir Dicetak · WhatsApp",
                    "Last Printed · WhatsApp",
                    new String[]{
                            "Setelah mencetak voucher, kartu Terakhir Dicetak muncul di bagian atas halaman Cetak Voucher.",
                            "Gunakan tombol Salin untuk menyalin kode voucher ke clipboard.",
                            "Gunakan tombol Bagikan untuk mengirim detail voucher ke WhatsApp atau aplikasi pesan lainnya.",
                            "Gunakan tombol Cetak Ulang bila struk sebelumnya kusut atau kehabisan kertas tanpa membuat transaksi baru."
                    },
                    new String[]{
                            "Right after printing, the Last Printed card appears at the top of the Print Voucher screen.",
                            "Tap Copy to copy the voucher code to your clipboard.",
                            "Tap Share to send voucher details via WhatsApp or other messaging apps.",
                            "Tap Reprint if the paper jammed or ran out without creating a duplicate transaction."
                    }
            ),
            new HelpTopic(
                    "Cek Voucher & Pemakaian Pelanggan",
                    "Check Voucher & Usage Status",
                    "Sisa Waktu · Kuota · Masa Aktif",
                    "Time Left · Quota · Validity",
                    new String[]{
                            "Buka menu Cek Voucher dari Beranda atau menu Router.",
                            "Masukkan kode voucher / username hotspot lalu tekan Cari.",
                            "Anda dapat melihat status aktif/nonaktif, profil paket, sisa waktu/kuota, status online, serta masa aktif (termasuk info belum login untuk paket First-login)."
                    },
                    new String[]{
                            "Open Check Voucher from Home or the Router menu.",
                            "Enter the voucher code / hotspot username and tap Search.",
                            "View active/disabled status, package profile, remaining time/quota, online state, and calendar validity."
                    }
            ),
            new HelpTopic(
                    "Melihat User Aktif & Putus Sesi (Kill)",
                    "Active Users & Disconnect Session (Kill)",
                    "Hotspot Active · Putus 1 / Terpilih / Semua",
                    "Hotspot Active · Kill Single / Selected / All",
                    new String[]{
                            "Buka tab Router → pilih menu Hotspot Users / Sesi Aktif.",
                            "Pantau perangkat yang sedang online (username, IP, MAC address, hostname, uptime, dan pemakaian RX/TX).",
                            "Untuk memutus koneksi (kill): tekan tombol Putus pada satu user, atau centang beberapa user lalu tekan Putus Terpilih, atau gunakan Putus Semua bila diperlukan."
                    },
                    new String[]{
                            "Open the Router tab → select Hotspot Users / Active Sessions.",
                            "Monitor currently online devices (username, IP, MAC address, hostname, uptime, and RX/TX traffic).",
                            "To disconnect (kill): tap Disconnect on a single user, select multiple users and tap Disconnect Selected, or use Disconnect All."
                    }
            ),
            new HelpTopic(
                    "Riwayat Transaksi & Hapus Transaksi",
                    "Transaction History & Deleting Transactions",
                    "Omset · Stok · Hapus Terpilih · Reset",
                    "Revenue · Stock · Delete Selected · Reset",
                    new String[]{
                            "Buka menu Transaksi untuk melihat daftar penjualan, filter periode (Hari Ini, Bulan Ini, Custom), dan grafik pendapatan.",
                            "Transaksi Cetak Stok yang belum dipakai login tidak dicampur ke Total Omset; otomatis menjadi Lunas begitu pelanggan login pertama kali.",
                            "Untuk menghapus transaksi tertentu saja atau mereset transaksi ujicoba (khusus Owner): buka portal web portal.example → Transaksi → centang baris yang diinginkan → Hapus Terpilih (tersedia opsi centang untuk ikut menghapus user hotspot di router)."
                    },
                    new String[]{
                            "Open Transactions to inspect sales lists, period filters (Today, This Month, Custom), and revenue charts.",
                            "Unused Stock Print entries are excluded from Total Revenue and automatically convert to Paid on first login.",
                            "To delete specific transactions or reset test data (Owner only): open the portal.example web portal → Transactions → select rows → Delete Selected (with an optional checkbox to also remove the hotspot users on the router)."
                    }
            ),
            new HelpTopic(
                    "Status Router, Traffic Interface & Bandwidth",
                    "Router Status, Interface Traffic & Bandwidth",
                    "CPU · RAM · Uptime · Grafik Traffic",
                    "CPU · RAM · Uptime · Traffic Chart",
                    new String[]{
                            "Buka menu Router untuk melihat ringkasan kesehatan perangkat (status online, CPU load, pemakaian memori, uptime, dan versi RouterOS).",
                            "Pilih Traffic Interface untuk memantau grafik kecepatan RX/TX setiap port Ethernet/VLAN secara real-time.",
                            "Pilih Pemakaian Bandwidth untuk melihat total konsumsi data harian/bulanan serta daftar user dengan pemakaian terbesar."
                    },
                    new String[]{
                            "Open the Router screen to inspect device health (online status, CPU load, memory usage, uptime, and RouterOS version).",
                            "Open Interface Traffic to monitor live RX/TX throughput per Ethernet/VLAN interface.",
                            "Open Bandwidth Usage to inspect daily/monthly consumption and top users."
                    }
            ),
            new HelpTopic(
                    "AP Monitor & Log Router",
                    "AP Monitor & Router Logs",
                    "Access Point · Ping · Log Sistem",
                    "Access Point · Ping · System Logs",
                    new String[]{
                            "Buka Router → AP Monitor untuk memantau daftar Access Point Anda (status online/offline, IP, dan waktu respon).",
                            "Buka Router → Log (di bawah Hotspot Users) untuk membaca catatan sistem & aktivitas login hotspot langsung dari MikroTik.",
                            "Di halaman Log, gunakan kotak pencarian, filter topik (hotspot, system, info, error, dll.), tarik ke bawah untuk refresh, dan ketuk baris log untuk menyalin teksnya."
                    },
                    new String[]{
                            "Open Router → AP Monitor to track your Access Points (online/offline status, IP, and response time).",
                            "Open Router → Log (below Hotspot Users) to read live MikroTik system and hotspot activity logs.",
                            "Use the search bar, topic filter pills, pull-to-refresh, and tap any log row to copy it."
                    }
            ),
            new HelpTopic(
                    "Pengaturan Router (Maintenance & Karakter Kode)",
                    "Router Settings (Maintenance & Code Format)",
                    "Jualan ON/OFF · Panjang & Huruf Kode",
                    "Sales Toggle · Code Length & Charset",
                    new String[]{
                            "Buka Router → Pengaturan (khusus Owner / Admin / Partner yang memiliki akses).",
                            "Saklar Aktifkan Penjualan Voucher dapat dimatikan sementara saat router sedang maintenance/perbaikan agar kasir tidak mencetak voucher baru.",
                            "Atur jenis karakter (Default, Huruf Kecil, Huruf Besar, Kombinasi) dan panjang kode voucher, lalu simpan."
                    },
                    new String[]{
                            "Open Router → Settings (available to Owner / Admin / authorized Partner roles).",
                            "Toggle Enable Voucher Sales OFF during router maintenance to temporarily block voucher printing.",
                            "Customize auto-generated voucher code character set (Default, Lowercase, Uppercase, Mixed) and length, then save."
                    }
            )
    };

    /**
     * Holds one controller for each topic shown by the latest filterTopics call, in display order.
     * It is cleared at the start of every call, so topics hidden by a search have no entry at all.
     */
    public final java.util.ArrayList<ExpandableSection> topicControllers = new java.util.ArrayList<>();

    /**
     * Parent of the topic cards; filterTopics uses it with no null check, so the layout must
     * supply it before the first call in onCreate.
     */
    public LinearLayout topicsLayout;
    /**
     * Made visible only when a filter leaves zero topics, and hidden otherwise.
     */
    public View emptyCard;
    public TextView topicCountText;
    public TextView toggleAllButton;
    public EditText searchEdit;
    public View searchClearButton;
    /**
     * Records whether the visible sections were last set open; filterTopics overwrites it and
     * updateToggleAllLabel reads it. It starts false, matching the collapsed first render.
     */
    public boolean allExpanded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The superclass must run before setContentView, and setContentView must run before any
        // findViewById call below, or the lookups find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_guide);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow and
        // localized title are applied only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getString(R.string.help_guide_title);
            actionBar.setTitle(title);
        }

        topicsLayout = findViewById(R.id.layoutHelpTopics);
        emptyCard = findViewById(R.id.cardHelpEmpty);
        topicCountText = findViewById(R.id.textHelpTopicCount);
        toggleAllButton = findViewById(R.id.buttonHelpToggleAll);
        searchEdit = findViewById(R.id.editHelpSearch);
        searchClearButton = findViewById(R.id.buttonHelpSearchClear);
        // The clear button is optional in the layout, so its listener is attached only when the
        // view was found.
        if (searchClearButton != null) {
            // The shared listener class gets this activity and a numeric argument, 0 here and 1 on
            // the toggle-all button.
            searchClearButton.setOnClickListener(new HelpGuideClickListener(this, 0));
        }

        if (toggleAllButton != null) {
            toggleAllButton.setOnClickListener(new HelpGuideClickListener(this, 1));
        }

        // The watcher is registered only when the search field exists; with no field, the list
        // stays as rendered by the empty query below.
        if (searchEdit != null) {
            android.text.TextWatcher searchWatcher = new QuantityTextWatcher(2, this);
            searchEdit.addTextChangedListener(searchWatcher);
        }

        // Runs after every field is assigned; an empty query shows all topics collapsed and sets
        // the count text, empty card and toggle label.
        filterTopics("");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow arrives with the platform home id; it closes this screen and
        // returns to the previous activity on the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the visible topic cards for the given query. query must be non-null because
     * toLowerCase is called on it. Matching ignores case and checks both languages, while the
     * cards show only the language chosen from the device locale.
     */
    public final void filterTopics(String query) {
        // Old cards and their controllers are removed first; without this, each keystroke would
        // append a second copy of every matching topic.
        topicsLayout.removeAllViews();
        topicControllers.clear();

        // Indonesian is the default and is kept when the configuration has no locale; any other
        // language code switches the cards to English.
        boolean isIndo = true;
        java.util.Locale configLocale = getResources().getConfiguration().locale;
        if (configLocale != null) {
            String lang = configLocale.getLanguage();
            // Both "in" and "id" are accepted, because Java has long reported Indonesian under the
            // legacy code "in" while the ISO code is "id".
            if (!"in".equalsIgnoreCase(lang) && !"id".equalsIgnoreCase(lang)) {
                isIndo = false;
            }
        }

        // Lowering with Locale.ROOT keeps matching independent of device case rules, such as
        // Turkish dotted i. The query is not trimmed, so a lone space counts as a search and is
        // matched literally.
        String normalized = query.toLowerCase(java.util.Locale.ROOT);
        boolean isSearching = !normalized.isEmpty();
        int visibleCount = 0;

        LayoutInflater inflater = LayoutInflater.from(this);
        // The sizes are in dp and are converted to pixels here; at density 2.0 the gaps are 14 and
        // 4 px, and at 1.5 they round to 11 and 3 px.
        float density = getResources().getDisplayMetrics().density;
        int spacingBetweenSteps = Math.round(7f * density);
        int spacingLineBreak = Math.round(2f * density);

        for (int i = 0; i < helpTopics.length; i++) {
            HelpTopic topic = helpTopics[i];

            // These choose only what the card displays; the search below looks at both languages
            // whatever the device language is.
            String titleText = isIndo ? topic.titleIndonesian : topic.titleEnglish;
            String tagText = isIndo ? topic.tagIndonesian : topic.tagEnglish;
            String[] stepsArray = isIndo ? topic.stepsIndonesian : topic.stepsEnglish;

            // An empty query shows every topic
            boolean matchesSearch = !isSearching;
            // Fields are tried in order: Indonesian title, English title, Indonesian tag, English
            // tag, then steps. Checking stops at the first hit, so typing "printer" matches the
            // third topic through its English title alone.
            if (!normalized.isEmpty()) {
                if (topic.titleIndonesian.toLowerCase(java.util.Locale.ROOT).contains(normalized)) {
                    matchesSearch = true;
                } else if (topic.titleEnglish.toLowerCase(java.util.Locale.ROOT).contains(normalized)) {
                    matchesSearch = true;
                } else if (topic.tagIndonesian.toLowerCase(java.util.Locale.ROOT).contains(normalized)) {
                    matchesSearch = true;
                } else if (topic.tagEnglish.toLowerCase(java.util.Locale.ROOT).contains(normalized)) {
                    matchesSearch = true;
                } else {
                    // Match the Indonesian steps
                    for (String step : topic.stepsIndonesian) {
                        if (step.toLowerCase(java.util.Locale.ROOT).contains(normalized)) {
                            matchesSearch = true;
                            break;
                        }
                    }
                    if (!matchesSearch) {
                        // Match the English steps
                        for (String step : topic.stepsEnglish) {
                            if (step.toLowerCase(java.util.Locale.ROOT).contains(normalized)) {
                                matchesSearch = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Non-matching topics get no card, no controller and no count.
            if (!matchesSearch) {
                continue;
            }

            visibleCount++;
            // Inflating with attachToRoot false still uses the container to build the card's
            // layout params; the card is added only after it is filled.
            View itemView = inflater.inflate(R.layout.item_help_topic, topicsLayout, false);
            View layoutHeader = itemView.findViewById(R.id.layoutTopicHeader);
            TextView textNumber = itemView.findViewById(R.id.textTopicNumber);
            TextView textTitle = itemView.findViewById(R.id.textTopicTitle);
            TextView textTag = itemView.findViewById(R.id.textTopicTag);
            ImageView imageArrow = itemView.findViewById(R.id.imageTopicArrow);
            View layoutBody = itemView.findViewById(R.id.layoutTopicBody);
            LinearLayout layoutSteps = itemView.findViewById(R.id.layoutTopicSteps);

            // The number comes from the table index, not the visible position, so a search leaving
            // only the printer topic shows it as 3, not 1.
            textNumber.setText(String.valueOf(i + 1));
            textTitle.setText(titleText);
            textTag.setText(tagText);

            // Each step becomes a horizontal row with a bullet and a wrapping text view, added to
            // the card's steps container in array order.
            for (int j = 0; j < stepsArray.length; j++) {
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Only rows after the first get a top margin, so the first step sits flush with
                // the top of the container.
                if (j > 0) {
                    params.topMargin = spacingBetweenSteps;
                }
                rowLayout.setLayoutParams(params);

                TextView dot = new TextView(this);
                dot.setText("• ");
                dot.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
                // setTextSize with a bare number uses scaled pixels, so the bullet and step text
                // follow the user's font scale.
                dot.setTextSize(13);

                TextView textStep = new TextView(this);
                // Zero width with weight 1 makes the step text fill the space left after the
                // bullet and wrap inside it instead of pushing past the row edge.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                textStep.setLayoutParams(textParams);
                textStep.setText(stepsArray[j]);
                textStep.setTextColor(ContextCompat.getColor(this, R.color.black_text));
                textStep.setTextSize(13);
                // Adds the density-scaled extra space between wrapped lines of one step while
                // keeping the normal line height multiplier.
                textStep.setLineSpacing(spacingLineBreak, 1.0f);

                rowLayout.addView(dot);
                rowLayout.addView(textStep);
                layoutSteps.addView(rowLayout);
            }

            // While searching, every matching card opens so its steps are visible; with an empty
            // query all cards start closed.
            ExpandableSection controller = new ExpandableSection(layoutBody, imageArrow, isSearching);
            controller.setExpanded(isSearching);
            topicControllers.add(controller);

            // The header click listener receives this activity, a numeric argument and the card's
            // own controller, so each header is tied to its own section.
            layoutHeader.setOnClickListener(new PayloadClickListener(this, 1, controller));
            // Cards are added in table order, so the visible order always follows the helpTopics
            // array.
            topicsLayout.addView(itemView);
        }

        if (emptyCard != null) {
            // The empty card and the topic list are shown in turn: it appears only when
            // visibleCount is zero.
            emptyCard.setVisibility(visibleCount == 0 ? View.VISIBLE : View.GONE);
        }
        if (topicCountText != null) {
            // The count string is formatted with the number of topics shown, not the table size;
            // an empty query gives 11.
            topicCountText.setText(getString(R.string.help_topic_count, visibleCount));
        }
        // A search with results opens every card, so the flag is true and the button offers
        // collapse. An empty query, or a search with no match, leaves it false and the button
        // offers expand.
        allExpanded = isSearching && visibleCount > 0;
        updateToggleAllLabel();
    }

    /**
     * Sets the toggle button text from allExpanded: collapse-all when true, expand-all when false.
     * It does nothing when the layout has no toggle button.
     */
    public final void updateToggleAllLabel() {
        if (toggleAllButton != null) {
            toggleAllButton.setText(allExpanded ? R.string.help_collapse_all : R.string.help_expand_all);
        }
    }
}
