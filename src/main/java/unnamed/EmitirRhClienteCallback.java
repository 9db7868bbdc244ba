package unnamed;

import com.elvador.miconta.activity_EmitirRH;

/**
 * The RH form as receiver of a client lookup: ClienteComercialResultRunnable applies a result,
 * ActivityTaskRunnable kind 0 a failure.
 */
public final class EmitirRhClienteCallback implements ClienteComercialCallback {
    public final activity_EmitirRH activity;

    public EmitirRhClienteCallback(activity_EmitirRH activity) {
        this.activity = activity;
    }
}
