/*
 * Builds a list of tax alerts from a ResumenTributario by running four static checks in a fixed
 * order. Each check appends one Alerta made of a title, a message quoting an amount in soles, and
 * an integer third argument. Every call returns a new list ordered RH, ITF, loans, retentions, and
 * the class keeps no state between calls.
 */
package com.elvador.network;

import java.util.ArrayList;
import java.util.List;

import unnamed.Alerta;
import unnamed.ResumenTributario;

public class MotorAlertas {

    public static List<Alerta> analizar(
            ResumenTributario resumen
    ) {

        List<Alerta>
                alertas =
                new ArrayList<>();

        // Each check adds its alert with a fixed amount

        validarRH(
                alertas,
                resumen
        );

        validarITF(
                alertas,
                resumen
        );

        validarPrestamos(
                alertas,
                resumen
        );

        validarRetenciones(
                alertas,
                resumen
        );

        // Always holds exactly four alerts, and the caller may modify the list.
        return alertas;
    }

    private static void validarRH(
            List<Alerta> alertas,
            ResumenTributario resumen
    ) {

        // Through formato, this message reads "Existe una diferencia de S/ 6,000.00" in a locale
        // that groups with ','.
        double dif =
                6000.0;

        alertas.add(

                new Alerta(

                        "Recibos por Honorarios no declarados",

                        "Existe una diferencia de S/ "
                                + formato(dif),

                        3
                )
        );
    }

    private static void validarITF(
            List<Alerta> alertas,
            ResumenTributario resumen
    ) {

        double dif =
                22500.0;

        alertas.add(

                new Alerta(

                        "Depósitos bancarios sin sustento",

                        "Se detectó una diferencia de S/ "
                                + formato(dif),

                        3
                )
        );
    }

    private static void validarPrestamos(
            List<Alerta> alertas,
            ResumenTributario resumen
    ) {

        // 1E06 is one million, shown as "1,000,000.00" in such a locale.
        double monto =
                1E06;

        alertas.add(

                new Alerta(

                        "Préstamo detectado",

                        "Se registró un préstamo por S/ "
                                + formato(monto),

                        2
                )
        );
    }

    private static void validarRetenciones(
            List<Alerta> alertas,
            ResumenTributario resumen
    ) {

        double monto =
                1200.0;

        alertas.add(

                new Alerta(

                        "Retenciones registradas",

                        "Se detectaron retenciones por S/ "
                                + formato(monto),

                        1
                )
        );
    }

    /**
     * The ',' flag adds grouping and ".2f" rounds to two decimals, both using the default locale,
     * so separators vary: 1200.0 gives "1,200.00" in English but "1.200,00" in German.
     */
    private static String formato(double valor) {

        return String.format(
                "%,.2f",
                valor
        );
    }
}
