// Stand-in for the ESC/POS printer library's printer: turns the app's formatted receipt text into ESC/POS bytes
// for a 58 mm printer (32 characters a line, 203 dpi) on a PrinterConnection.
package common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import printer.PrinterConnection;

/**
 * Each line holds [L]/[C]/[R] columns. A line with one column is aligned by the printer (ESC a); with
 * several, the columns are padded with spaces across the 32 characters. Inside a column: <b>, <font
 * size='normal|wide|tall|big'> (any other size prints normal), <barcode type='39' height='mm'> and
 * <img>hex</img>, whose hex is a whole GS v 0 raster command.
 */
public class PrinterWriter {
    private static final int CHARS_PER_LINE = 32;
    private static final int DOTS_PER_LINE = 384;
    private static final float DOTS_PER_MM = 203 / 25.4f;
    private static final Pattern COLUMN = Pattern.compile("\\[([LCR])]");
    private static final Pattern TAG = Pattern.compile("<(/?)(b|font|barcode|img)\\b([^>]*)>");

    private final PrinterConnection connection;
    private int widthFactor = 1;

    /** Connects the printer unless it is already connected. */
    public PrinterWriter(PrinterConnection connection) throws IOException {
        this.connection = connection;
        connection.connect();
    }

    public void printFormattedText(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, '@'});
        widthFactor = 1;
        for (String line : text.split("\n")) printLine(line, out);
        // Feeds the last line past the tear bar.
        out.write(new byte[]{0x1B, 'd', 4});
        OutputStream stream = connection.getOutputStream();
        stream.write(out.toByteArray());
        stream.flush();
    }

    public void disconnectPrinter() throws IOException {
        connection.disconnect();
    }

    private void printLine(String line, ByteArrayOutputStream out) throws IOException {
        List<String> columns = new ArrayList<>();
        StringBuilder aligns = new StringBuilder();
        Matcher m = COLUMN.matcher(line);
        int from = 0;
        char align = 'L';
        while (m.find()) {
            if (m.start() > from) {
                columns.add(line.substring(from, m.start()));
                aligns.append(align);
            }
            align = m.group(1).charAt(0);
            from = m.end();
        }
        columns.add(line.substring(from));
        aligns.append(align);

        if (columns.size() == 1) {
            out.write(new byte[]{0x1B, 'a', (byte) "LCR".indexOf(align)});
            render(columns.get(0), out);
        } else {
            out.write(new byte[]{0x1B, 'a', 0});
            int n = columns.size();
            ByteArrayOutputStream[] parts = new ByteArrayOutputStream[n];
            int[] widths = new int[n + 1];
            for (int i = 0; i < n; i++) {
                parts[i] = new ByteArrayOutputStream();
                widths[i] = render(columns.get(i), parts[i]);
            }
            // widths[i] becomes the width of column i and all after it.
            for (int i = n - 1; i >= 0; i--) widths[i] += widths[i + 1];
            int col = 0;
            for (int i = 0; i < n; i++) {
                int width = widths[i] - widths[i + 1];
                int end = CHARS_PER_LINE - widths[i + 1];
                char a = aligns.charAt(i);
                int at = a == 'L' ? col : a == 'R' ? end - width : col + (end - col - width) / 2;
                for (; col < at; col++) out.write(' ');
                parts[i].writeTo(out);
                col += width;
            }
        }
        out.write('\n');
    }

    /** Writes one column and returns its width in characters. */
    private int render(String s, ByteArrayOutputStream out) throws IOException {
        Matcher m = TAG.matcher(s);
        int width = 0;
        int from = 0;
        while (m.find(from)) {
            width += text(s.substring(from, m.start()), out);
            boolean close = !m.group(1).isEmpty();
            String tag = m.group(2);
            from = m.end();
            if (tag.equals("b")) {
                out.write(new byte[]{0x1B, 'E', (byte) (close ? 0 : 1)});
            } else if (tag.equals("font")) {
                String size = close ? "" : attribute(m.group(3), "size");
                int n = size.equals("big") ? 0x11 : size.equals("wide") ? 0x10 : size.equals("tall") ? 0x01 : 0;
                widthFactor = (n & 0x10) != 0 ? 2 : 1;
                out.write(new byte[]{0x1D, '!', (byte) n});
            } else if (!close) {
                int end = s.indexOf("</" + tag + ">", from);
                if (end < 0) end = s.length();
                String body = s.substring(from, end).trim();
                from = Math.min(s.length(), end + tag.length() + 3);
                if (tag.equals("img")) out.write(hex(body));
                else barcode(body, m.group(3), out);
            }
        }
        return width + text(s.substring(from), out);
    }

    private int text(String s, ByteArrayOutputStream out) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
        return s.length() * widthFactor;
    }

    private static void barcode(String data, String attributes, ByteArrayOutputStream out) throws IOException {
        if (!attribute(attributes, "type").equals("39"))
            throw new IOException("Jenis barcode tidak didukung: " + attributes);
        byte[] d = data.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
        int height = Math.min(255, Math.round(Integer.parseInt(attribute(attributes, "height")) * DOTS_PER_MM));
        // A CODE39 character with its gap is 16 modules; the module is as wide as still fits the line.
        int module = Math.max(1, Math.min(3, DOTS_PER_LINE / ((d.length + 2) * 16)));
        out.write(new byte[]{0x1D, 'h', (byte) height, 0x1D, 'w', (byte) module, 0x1D, 'H', 2, 0x1D, 'k', 69, (byte) d.length});
        out.write(d);
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile(name + "\\s*=\\s*['\"]([^'\"]*)['\"]").matcher(attributes);
        return m.find() ? m.group(1) : "";
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
