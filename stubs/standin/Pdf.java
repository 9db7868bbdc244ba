// Stand-in helper (no server of its own): writes the small, valid one-page PDF documents that the
// SUNAT portal stand-in hands out (receipt PDFs, Ficha RUC, mailbox attachments).
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {
  private Pdf() {
  }

  /** A one-page A4 PDF with a title and one line of Helvetica text per entry. */
  static byte[] of(String title, List<String> lines) {
    StringBuilder content = new StringBuilder("BT\n/F1 14 Tf\n50 790 Td\n(" + text(title) + ") Tj\n/F1 10 Tf\n");
    for (String line : lines) {
      content.append("0 -16 Td\n(").append(text(line)).append(") Tj\n");
    }
    content.append("ET\n");
    byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
    List<String> objects = new ArrayList<>();
    objects.add("<< /Type /Catalog /Pages 2 0 R >>");
    objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
    objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
        + " /Resources << /Font << /F1 5 0 R >> >> >>");
    objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "endstream");
    objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    List<Integer> offsets = new ArrayList<>();
    put(out, "%PDF-1.4\n");
    for (int i = 0; i < objects.size(); i++) {
      offsets.add(out.size());
      put(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
    }
    int xref = out.size();
    StringBuilder sb = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
    for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
    sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
        .append(xref).append("\n%%EOF\n");
    put(out, sb.toString());
    return out.toByteArray();
  }

  private static void put(ByteArrayOutputStream out, String s) {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    out.write(b, 0, b.length);
  }

  private static String text(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : (s == null ? "" : s).toCharArray()) {
      if (c == '(' || c == ')' || c == '\\') sb.append('\\');
      sb.append(c < 256 ? c : '?');
    }
    return sb.toString();
  }
}
