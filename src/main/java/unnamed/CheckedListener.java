/*
 * For kind 2, shows or hides the date fields of activity_consulta_rhemisor as the advanced-search
 * switch changes; other kinds do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import com.elvador.miconta.activity_consulta_rhemisor;

/**
 * Kind 2: the advanced-search switch shows the date fields; off, the whole current year is
 * searched.
 */
public final class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final activity_consulta_rhemisor activity;
    public final int kind;

    public CheckedListener(activity_consulta_rhemisor activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 2:
                // GONE rather than INVISIBLE, so the hidden date fields take no space in the
                // layout.
                activity.layoutFechas.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
