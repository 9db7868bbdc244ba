package unnamed;

/**
 * A tax alert from MotorAlertas: title, message and level (1 information, 2 warning, 3 high).
 */
public final class Alerta {
    public final String titulo;
    public final String mensaje;
    public final int nivel;

    public Alerta(String titulo, String mensaje, int nivel) {
        this.titulo = titulo;
        this.mensaje = mensaje;
        this.nivel = nivel;
    }
}
