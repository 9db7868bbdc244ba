// Stand-in for android.graphics.pdf.PdfDocument, which Robolectric 4.18.1 lacks (its native document is
// never made): a Robolectric shadow, registered in robolectric.properties (shadows=), that gives each
// started page a Canvas on a white bitmap of the page's size and writes the finished pages as a PDF
// file, one Flate-compressed RGB image per page (JDK only).
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class PdfDocumentShadow {
  @RealObject PdfDocument real;
  private final List<Bitmap> finished = new ArrayList<>();
  private Bitmap current;

  @Implementation
  protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
    current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
    current.eraseColor(Color.WHITE);
    return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
        ClassParameter.from(Canvas.class, new Canvas(current)), ClassParameter.from(PdfDocument.PageInfo.class, info));
  }

  @Implementation
  protected void finishPage(PdfDocument.Page page) {
    List<PdfDocument.PageInfo> infos = ReflectionHelpers.getField(real, "mPages");
    infos.add(page.getInfo());
    finished.add(current);
    current = null;
  }

  @Implementation
  protected void close() {
    ReflectionHelpers.<CloseGuard>getField(real, "mCloseGuard").close();
  }

  /** PDF 1.4: catalog, page tree, then per page its page object, content stream and image. */
  @Implementation
  protected void writeTo(OutputStream os) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    List<Integer> offsets = new ArrayList<>();
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < finished.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
    put(out, "%PDF-1.4\n");
    object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
    object(out, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + finished.size() + " >>", null);
    for (int i = 0; i < finished.size(); i++) {
      Bitmap b = finished.get(i);
      int w = b.getWidth(), h = b.getHeight(), n = 3 + 3 * i;
      object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents " + (n + 1)
          + " 0 R /Resources << /XObject << /Im0 " + (n + 2) + " 0 R >> >> >>", null);
      byte[] draw = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
      object(out, offsets, "<< /Length " + draw.length + " >>", draw);
      int[] argb = new int[w * h];
      b.getPixels(argb, 0, w, 0, 0, w, h);
      ByteArrayOutputStream rgb = new ByteArrayOutputStream();
      try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
        for (int p : argb) {
          z.write(p >> 16);
          z.write(p >> 8);
          z.write(p);
        }
      }
      object(out, offsets, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
          + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>", rgb.toByteArray());
    }
    int xref = out.size();
    StringBuilder sb = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
    for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
    sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
    put(out, sb.toString());
    out.writeTo(os);
  }

  private static void object(ByteArrayOutputStream out, List<Integer> offsets, String dict, byte[] stream) {
    offsets.add(out.size());
    put(out, offsets.size() + " 0 obj\n" + dict + "\n");
    if (stream != null) {
      put(out, "stream\n");
      out.write(stream, 0, stream.length);
      put(out, "\nendstream\n");
    }
    put(out, "endobj\n");
  }

  private static void put(ByteArrayOutputStream out, String s) {
    byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
    out.write(b, 0, b.length);
  }
}
