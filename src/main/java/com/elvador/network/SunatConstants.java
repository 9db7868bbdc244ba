/*
 * URL constants for SUNAT's SOL login and for its online menu and query pages covering fee
 * receipts, ITF and contributions. LOGIN_URL is assembled from CLIENT_ID. Each MENU_ URL shares
 * one base and the same action and s parameters, differing only in code.
 */
package com.elvador.network;

public class SunatConstants {

    /**
     * Every piece is a compile-time constant, so classes that use these strings inline them when
     * compiled and must be recompiled after a change here.
     */
    public static final String CLIENT_ID =
            "YOUR_CLIENT_ID";

    /**
     * CLIENT_ID becomes a path segment, so changing it changes the login address.
     */
    public static final String LOGIN_URL =
            "https://api-seguridad.sunat.gob.pe/v1/clientessol/"
                    + CLIENT_ID
                    + "/oauth2/j_security_check";

    // HONORARIOS EMITIDOS

    public static final String MENU_RH_EMISOR =
            "https://e-menu.sunat.gob.pe/"
                    + "cl-ti-itmenu/"
                    + "MenuInternet.htm"
                    + "?action=execute"
                    + "&code=11.5.1.1.13"
                    + "&s=ww1";

    // HONORARIOS RECIBIDOS

    public static final String MENU_RH_RECEPTOR =
            "https://e-menu.sunat.gob.pe/"
                    + "cl-ti-itmenu/"
                    + "MenuInternet.htm"
                    + "?action=execute"
                    + "&code=11.5.1.1.14"
                    + "&s=ww1";

    // SERVICIO HONORARIOS

    public static final String CONSULTAR_RH =
            "https://ww1.sunat.gob.pe/"
                    + "ol-ti-itreciboelectronico/"
                    + "cpelec001Alias";

    /**
     * Follows the same base and parameters as the other MENU_ constants, with only code differing.
     */
    public static final String MENU_ITF =
            "https://e-menu.sunat.gob.pe/"
                    + "cl-ti-itmenu/"
                    + "MenuInternet.htm"
                    + "?action=execute"
                    + "&code=13.6.1.1.1"
                    + "&s=ww1";

    // SERVICIO ITF

    public static final String CONSULTAR_ITF =
            "https://ww1.sunat.gob.pe/"
                    + "cl-at-itconitf/"
                    + "sci01Alias";

    /**
     * Written as one literal, yet it follows the same base and parameter pattern as the split
     * MENU_ constants.
     */
    public static final String MENU_RH_CONTRIBUCIONES =

            "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?action=execute&code=13.20.1.1.1&s=ww1";

    /**
     * Unlike the other query endpoints, this one carries its own accion parameter in the URL.
     */
    public static final String CONSULTAR_CONTRIBUCIONES =

            "https://ww1.sunat.gob.pe/cl-ti-itinfocontr/consulta.htm?accion=reporteConsulta";
}
