/*
 * Holds references to a list row's two text views and two icons. The constructor sets none of
 * them, so all four start null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public ImageView leadingIcon;
    public ImageView trailingIcon;

    public ListItemViewHolder( final View itemView ) {
        super( itemView );
    }
}
