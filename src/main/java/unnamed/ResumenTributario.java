package unnamed;

/**
 * The taxpayer's summary that MotorAlertas analyses; it carries no data yet, since the present
 * checks use fixed amounts.
 */
public class ResumenTributario {
}
