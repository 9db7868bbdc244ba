/*
 * Handles a dialog button by leaving the host screen: the two app screens open login and then
 * finish, while login closes its task. `kind`, fixed at construction, picks the branch, and the
 * index of the clicked button is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elvador.miconta.activity_estadistica;
import com.elvador.miconta.activity_principal;
import com.elvador.miconta.login;

/**
 * `kind` fixes the type of `target`: 1 activity_estadistica, 2 activity_principal, and any other
 * value login. A mismatched type throws ClassCastException on click.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(AppCompatActivity baseActivity, int i) {
        this.kind = i;
        this.target = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 1:
                activity_estadistica baseActivity = (activity_estadistica) target;
                // Finishing right after starting login drops this screen from the back stack, so
                // Back from login cannot return here.
                baseActivity.startActivity(new Intent(baseActivity, login.class));
                baseActivity.finish();
                break;
            case 2:
                activity_principal principalActivity = (activity_principal) target;
                principalActivity.startActivity(new Intent(principalActivity, login.class));
                principalActivity.finish();
                break;
            // finishAffinity closes login together with the activities below it that share its
            // affinity.
            default:
                ((login)target).finishAffinity();
        }
    }
}
