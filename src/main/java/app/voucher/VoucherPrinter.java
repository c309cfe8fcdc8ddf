/*
 * Shared static state and helpers for printing voucher receipts. fetchLogo records the tracked
 * logo URL and marks it loading before it starts a background task. getLogoImgTag then waits on
 * stateLock for that load and wraps the stored logo in img tags, and reset clears the same state.
 * Bitmaps are decoded with sampling, shrunk to at most 140 px and turned into a hex raster
 * command, and receipt markup is built from a field array. printReceipt and disconnectLater hand
 * their work to new threads, and disconnectLater raises waiting first so that waitForPending can
 * block on it.
 */
package app.voucher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import common.ActionCallback;
import app.ui.PrintVoucherCallback;
import printer.PrinterConnection;

import id.cytenor.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared static state for voucher printing. fetchLogo changes logoData, currentLogoUrl, loading
 * and loaded together under stateLock, under which getLogoImgTag also reads them.
 */
public abstract class VoucherPrinter {

    public static final Locale INDONESIAN_LOCALE = new Locale("id", "ID");
    /**
     * Guards waiting, which disconnectLater raises and waitForPending polls.
     */
    public static final Object lock  = new Object();
    public static boolean waiting = false;
    /**
     * Null means no logo is held for the current URL yet. An empty string means the state is
     * settled with no logo.
     */
    public static volatile String logoData  = null;
    public static volatile String currentLogoUrl = "";
    /**
     * getLogoImgTag waits only while loading is true and loaded is false.
     */
    public static volatile boolean loading   = false;
    public static volatile boolean loaded    = false;
    public static final Object stateLock = new Object();

    /**
     * Wakes any getLogoImgTag waiter, which stops waiting once it sees loading false.
     */
    public static void reset() {
        synchronized (stateLock) {
            logoData = null;
            currentLogoUrl = "";
            loading = false;
            loaded = false;
            stateLock.notifyAll();
        }
    }

    /**
     * Rechecks every 100 ms for at most 4 s. The wait releases lock, so other threads can change
     * waiting in the meantime. An interrupt restores the flag and ends the wait early.
     */
    public static void waitForPending() {
        synchronized (lock) {
            long end = System.currentTimeMillis() + 4000L;
            while (waiting && System.currentTimeMillis() < end) {
                try {
                    lock.wait(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Returns the logo in <img> tags only for the logo URL currently tracked. If that URL's load is
     * running, waits up to 2.5 s in slices of at most 200 ms. A URL replaced meanwhile gets ""
     * rather than another URL's logo.
     */
    public static String getLogoImgTag(String logoUrl) {
        if (!VoucherHelper.isValidUrl(logoUrl)) return "";
        String trimmed = logoUrl.trim();
        String data;

        synchronized (stateLock) {
            // Waits only when this exact URL is mid-load. Any other URL falls straight through to
            // the mismatch check.
            if (loading && trimmed.equals(currentLogoUrl) && !loaded) {
                long end = System.currentTimeMillis() + 2500L;
                while (loading && !loaded && System.currentTimeMillis() < end) {
                    // Each slice is capped at the time that remains, so with 250 ms left it waits
                    // 200 ms and then 50 ms. notifyAll from reset or fetchLogo can end a slice
                    // early.
                    long remain = end - System.currentTimeMillis();
                    if (remain <= 0L) break;
                    try {
                        stateLock.wait(Math.min(200L, remain));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // A waiter that timed out and a URL replaced during the wait both reach this check.
            if (!trimmed.equals(currentLogoUrl)) return "";
            // Read under the lock, so a URL switched in after the check cannot hand over its
            // logo, and into a local so the empty test and the concat see the same value.
            data = logoData;
        }

        return (data == null || data.isEmpty())
                ? ""
                : "<img>" + data + "</img>";
    }

    /**
     * Produces an 8-byte header followed by widthBytes × h data bytes, one bit per pixel with the
     * leftmost pixel in the high bit, as lowercase hex. For w=100 and h=50: widthBytes =
     * ceil(12.5) = 13, giving 650 data bytes, 658 bytes in all and 1316 hex characters.
     */
    public static String toRasterHex(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int widthBytes = (int) Math.ceil(w / 8.0F);
        // The whole raster size, widthBytes × h.
        int rasterBytes = widthBytes * h;
        int totalBytes  = 8 + rasterBytes;

        // ESC/POS "GS v 0" raster image header: width in bytes and height, low byte first
        byte[] data = new byte[totalBytes];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // Values are split into low and high bytes, so 300 becomes 44 and 1.
        data[4] = (byte) (widthBytes % 256);
        data[5] = (byte) (widthBytes / 256);
        data[6] = (byte) (h % 256);
        data[7] = (byte) (h / 256);

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int offset = 8;

        for (int row = 0; row < h; row++) {
            int rowOffset = row * w;
            int i = 0;
            // Packs up to 8 pixels into each byte. Bits past the right edge stay 0, so with w=100
            // the last 4 bits of each row's 13th byte are clear.
            while (i < w) {
                int byteVal = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = i + bit;
                    if (x < w) {
                        int pixel = pixels[rowOffset + x];
                        // blend onto white, then mark dark pixels as printed dots
                        int a = (pixel >> 24) & 0xFF;
                        // A fully transparent pixel (a=0) becomes 255,255,255 and never prints.
                        int r = (((pixel >> 16) & 0xFF) * a + 255 * (255 - a)) / 255;
                        int g = (((pixel >>  8) & 0xFF) * a + 255 * (255 - a)) / 255;
                        int b = (  (pixel        & 0xFF) * a + 255 * (255 - a)) / 255;
                        // An opaque gray of 128 prints as a dot, and an opaque gray of 160 does
                        // not.
                        if ((299 * r + 587 * g + 114 * b) / 1000 < 150) {
                            byteVal |= 1 << (7 - bit);
                        }
                    }
                }
                data[offset++] = (byte) byteVal;
                i += 8;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking and zero-padding make every byte exactly two hex characters, so 13 gives
            // "0d".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) sb.append("0");
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Keeps the aspect ratio and returns src itself when it already fits. 280×100 becomes 140×50.
     * For 1000×3 the scale is 0.14, so the height rounds to 0 and is lifted to 1.
     */
    public static Bitmap shrinkBitmap(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        if (Math.max(w, h) <= 140) return src;
        float scale = (float) 140 / Math.max(w, h);
        return Bitmap.createScaledBitmap(src,
                Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /**
     * Reads only the bounds first, then doubles the sample size until both sides divided by it are
     * at most 400. For 1000×600, size 2 still leaves 500 across, so size 4 is used and decodes at
     * 250×150.
     */
    public static Bitmap decodeSampledBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int size = 1;
        while (bounds.outWidth / size > 400 || bounds.outHeight / size > 400) size *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = size;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * A non-empty cached file is decoded first. The logo is downloaded only when that file is
     * absent, empty or undecodable, and an undecodable file is deleted. Any exception gives null.
     */
    public static Bitmap loadLogo(Context ctx, String logoUrl) {
        if (!VoucherHelper.isValidUrl(logoUrl)) return null;
        try {
            File cache = new File(ctx.getFilesDir(), "voucher_logo.png");
            Bitmap bmp = null;
            if (cache.exists() && cache.length() != 0L) {
                try {
                    bmp = BitmapFactory.decodeFile(cache.getAbsolutePath());
                    if (bmp == null) cache.delete();
                } catch (Exception e) { e.printStackTrace(); }
            }
            return bmp != null ? bmp : decodeSampledBitmap(VoucherHelper.downloadVoucherLogo(ctx, logoUrl));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Splits on CRLF, LF or CR, trims each line and drops blank ones. Lines "a" and " b " plus a
     * blank line, with prefix "[L]", give "[L]a" and "[L]b", each ending in LF. Null or empty
     * content gives "".
     */
    public static String prefixLines(String prefix, String content) {
        if (content == null || content.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\r\n|\n|\r")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) sb.append(prefix).append(trimmed).append("\n");
        }
        return sb.toString();
    }

    /**
     * Builds receipt markup from fields. A fields[13] equal to "1" adds the reprint tag.
     */
    public static String buildReceiptText(Context ctx, String[] fields) {
        // Fields 0, 1, 2, 4, 7, 8, 10, 11 and 12 are read directly, so the array needs at least 13
        // entries, which padFields output always provides.
        String pleaseConnect   = ctx.getString(R.string.please_connect_to_wireless);
        String enjoy           = ctx.getString(R.string.enjoy_accessing_the_internet);
        String validUntil      = ctx.getString(R.string.valid_until);
        String poweredBy       = ctx.getString(R.string.powered_by);
        String voucherLabel    = ctx.getString(R.string.voucher);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", INDONESIAN_LOCALE);
        String printInfo = sdf.format(new Date());

        // The length check lets shorter arrays pass here as not being reprints.
        boolean isReprint = fields != null && fields.length > 13 && "1".equals(fields[13]);
        String reprintLine = isReprint
                ? "[C]" + "<b>" + ctx.getString(R.string.reprint_receipt_tag) + "</b>" + "\n"
                : "";

        String body1 = "[C]" + "<font size='big'>" + fields[7] + "</font>" + "\n"
                + "[C]" + "<font size='medium'>" + fields[8] + "</font>" + "\n"
                + "[C]" + "================================" + "\n"
                + reprintLine
                + "[C]" + printInfo + "\n"
                + "[C]" + "--------------------------------" + "\n";

        String body2 = "[L]<b>" + fields[0] + "</b>\n"
                + "[L]    1 " + voucherLabel + "[R]" + fields[1] + "\n"
                + "[C]" + "--------------------------------" + "\n"
                + "[C]<b>" + ctx.getString(R.string.code_label) + ": " + "<font size='big'>" + fields[2] + "</font></b>" + "\n"
                + "[C]" + "" + "\n"
                + "[C]<b>" + validUntil + ": " + fields[4] + "</b>\n"
                + "[C]" + "--------------------------------" + "\n"
                + "[C]" + pleaseConnect    + "\n"
                + "[C]";

        // fields[10] completes the "[C]" line left open at the end of body2.
        String body3 = fields[10] + "\n";
        // Fields 12 and 11 may hold several lines. Each non-blank line gets its own marker, and an
        // empty field adds nothing.
        String body4 = prefixLines("[L]", fields[12]);
        String body5 = "[C]" + enjoy + "\n";
        String body6 = prefixLines("[C]", fields[11]);
        String body7 = "[C]" + "--------------------------------" + "\n"
                + "[C]" + poweredBy + " https://vouchers.example";

        return body1 + body2 + body3 + body4 + body5 + body6 + body7;
    }

    /**
     * Missing slots and nulls become "". Entry 13 is then forced to "1" so that buildReceiptText
     * adds the reprint line. A 5-element input gives 14 entries, with entries 5 to 12 empty. Null
     * input returns null.
     */
    public static String[] padFields(String[] fields) {
        if (fields == null) return null;
        String[] padded = new String[Math.max(fields.length, 14)];
        for (int i = 0; i < padded.length; i++)
            padded[i] = i < fields.length && fields[i] != null ? fields[i] : "";
        padded[13] = "1";
        return padded;
    }
    public static void disconnectLater(PrinterConnection conn) {
        // Raised before the thread starts, so a waitForPending call made right after this already
        // blocks.
        synchronized (lock) { waiting = true; }
        new Thread(new TaskRunnable(1, conn)).start();
    }

    public static void printReceipt(Activity activity, String[] fields, String voucherLogoUrl, PrinterConnection connection, IntCallback callback) {
        // Returns at once. The print job runs on a new thread and receives a Handler for the main
        // looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new VoucherPrintTask(activity, fields, voucherLogoUrl, connection, mainHandler, callback)).start();
    }

    /**
     * Invalid URL: state is settled as loaded with an empty logo and waiters are woken. The
     * callback is still posted on the main thread.
     */
    public static void fetchLogo(Context context, String logoUrl, PrintVoucherCallback callback) {
        if (!VoucherHelper.isValidUrl(logoUrl)) {
            synchronized (stateLock) {
                logoData = "";
                currentLogoUrl = "";
                loading = false;
                loaded = true;
                stateLock.notifyAll();
            }
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new ActionCallback(29, callback));
            }
            return;
        }
        String trimmed = logoUrl.trim();

        synchronized (stateLock) {
            // Same URL already loaded and no callback to notify: nothing to do.
            if (loaded && trimmed.equals(currentLogoUrl) && callback == null) return;

            // A new URL drops the old logo. The same URL keeps its logo while it reloads.
            if (!trimmed.equals(currentLogoUrl)) {
                logoData   = null;
                loaded = false;
            }
            // With loading set before the thread starts, getLogoImgTag for a new URL waits for
            // this load. A URL that was already loaded keeps serving its kept logo.
            currentLogoUrl = trimmed;
            loading = true;
        }

        new Thread(new app.ui.TaskRunnable(context, trimmed, callback, 4)).start();
    }

}
