/*
 * Covers the account side against the backend: a new RUC registers and picks a plan, and its order
 * stays unpaid. An assistant user is disabled and enabled again and is given every module. A new
 * user is saved with a role. Each test starts with StandIns.start() and checks its outcome in
 * Data, using await from SignedIn to poll until that data changes.
 */
package com.elvador.miconta;

import static com.elvador.miconta.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvador.models.EmpresaUsuario;
import com.elvador.models.Modulo;
import com.elvador.models.RegistroEmpresaSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandIns;
import unnamed.ItemAdapter;

/** Registration, plans, order (unpaid), modules and users, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

    @Before
    public void start() {
        StandIns.start();
    }

    @Test
    public void aNewRucRegistersChoosesAPlanAndItsOrderStaysUnpaid() throws Exception {
        // RegistroEmpresaSession is a singleton that carries the registration across screens, so
        // it is cleared first to keep earlier tests' data out of this run.
        RegistroEmpresaSession.getInstance().clear();
        activity_registro_empresa registro = Robolectric.buildActivity(activity_registro_empresa.class,
                new Intent().putExtra("ruc", "10701122335")).setup().get();
        // The company name is filled in from the ruc extra, so the test waits until txtRazonSocial
        // has text.
        await(() -> registro.txtRazonSocial.length() > 0);
        registro.btnContinuar.performClick();
        // Continuing without an email is refused, with the error shown on txtCorreo.
        assertEquals("Ingrese el correo.", registro.txtCorreo.getError().toString());

        registro.txtCorreo.setText("nuevo@correo.pe");
        registro.txtTelefono.setText("999888777");
        registro.btnContinuar.performClick();
        await(() -> shadowOf(registro).peekNextStartedActivity() != null);
        activity_planes planes = Robolectric.buildActivity(activity_planes.class, shadowOf(registro).getNextStartedActivity()).setup().get();
        await(() -> planes.plansList.getAdapter() != null);
        ItemAdapter adapter = (ItemAdapter) planes.plansList.getAdapter();
        // Calls the adapter's item action with the first plan, as tapping its row would.
        adapter.action.onItem(adapter.planes.get(0));

        activity_resumen_compra resumen = Robolectric.buildActivity(activity_resumen_compra.class, shadowOf(planes).getNextStartedActivity()).setup().get();
        assertEquals("Vigencia: " + adapter.planes.get(0).getDiasVigencia() + " días", resumen.txtVigencia.getText().toString());
        resumen.btnContinuar.performClick();
        // The purchase ends in a toast containing "Pago pendiente", and the company's idPlan stays
        // at 0.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Pago pendiente"));
        assertEquals(0, Data.company("10701122335").idPlan);
    }

    @Test
    public void todosIsSavedForTheUserAndAUserIsDisabledAndEnabled() throws Exception {
        activity_clientes clientes = Robolectric.buildActivity(activity_clientes.class).setup().get();
        await(() -> !clientes.clientesAdapter.clientes.isEmpty());
        EmpresaUsuario asistente = clientes.clientesAdapter.clientes.stream().filter(c -> "ASISTE01".equals(c.getUsuario())).findFirst().get();

        // Each state change is awaited in Data before the next one, so the disable is stored
        // before the enable is sent.
        clientes.cambiarEstado(asistente, 0);
        await(() -> Data.user(asistente.getIdUsuario()).estado == 0);
        clientes.cambiarEstado(asistente, 1);
        await(() -> Data.user(asistente.getIdUsuario()).estado == 1);

        Intent intent = new Intent().putExtra("idUsuario", asistente.getIdUsuario()).putExtra("nombre", asistente.getNombres());
        activity_asignar_modulos modulos = Robolectric.buildActivity(activity_asignar_modulos.class, intent).setup().get();
        await(() -> !modulos.modulos.isEmpty());
        assertTrue(modulos.modulos.stream().anyMatch(m -> !m.isSeleccionado()));
        modulos.chkTodos.setChecked(true);
        modulos.btnGuardar.performClick();
        // A successful save finishes the screen.
        await(modulos::isFinishing);

        // A fresh screen for the same user loads the modules again, so finding all of them
        // selected shows that the save was stored.
        activity_asignar_modulos otra = Robolectric.buildActivity(activity_asignar_modulos.class, intent).setup().get();
        await(() -> !otra.modulos.isEmpty());
        assertTrue(otra.modulos.stream().allMatch(Modulo::isSeleccionado));
    }

    @Test
    public void theFormSavesANewUserWithARole() throws Exception {
        ClienteFormActivity form = Robolectric.buildActivity(ClienteFormActivity.class, new Intent().putExtra("idEmpresa", 1)).setup().get();
        await(() -> !form.roles.isEmpty());
        form.txtUsuario.setText("CONTA02");
        form.txtNombres.setText("RAMOS DIAZ ANA");
        form.guardar();
        // Saving without a role is refused, with the error shown on cboRol.
        assertEquals("Seleccione el rol.", form.cboRol.getError().toString());

        // Calls the dropdown's item click listener directly at position 1, passing null for the
        // parent and the view, as choosing the second role would.
        form.cboRol.getOnItemClickListener().onItemClick(null, null, 1, 1);
        form.guardar();
        await(form::isFinishing);
        // The new user is found in Data by its username, with the chosen role and the idEmpresa 1
        // passed in the Intent.
        assertTrue(Data.USERS.stream().anyMatch(u -> u.usuario.equals("CONTA02") && u.idRol == form.selectedRol.getIdRol() && u.idEmpresa == 1));
    }
}
