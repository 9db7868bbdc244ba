package unnamed;

import com.elvador.models.ReciboHonorarios;

import java.util.Comparator;

/**
 * Order of the issued-receipts list (kind 2): newest emission date first, then highest number.
 * Dates may come as dd/MM/yyyy or yyyy-MM-dd.
 */
public final class ReceiptComparator implements Comparator<ReciboHonorarios> {
    public final int kind;

    public ReceiptComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(ReciboHonorarios a, ReciboHonorarios b) {
        int porFecha = clave(b.getFechaEmision()).compareTo(clave(a.getFechaEmision()));
        return porFecha != 0 ? porFecha : Integer.compare(numero(b), numero(a));
    }

    /**
     * "25/03/2025" and "2025-03-25" both give "20250325".
     */
    private static String clave(String fecha) {
        if (fecha == null) return "";
        String[] partes = fecha.trim().split("/");
        return partes.length == 3 ? partes[2] + partes[1] + partes[0] : fecha.trim().replace("-", "");
    }

    private static int numero(ReciboHonorarios recibo) {
        try {
            return Integer.parseInt(recibo.getNumero().trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
