package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views are not set here; whoever binds the row assigns them, so each may be null until then.
 */
public final class ListItemViewHolder extends BaseViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public ImageView leadingIcon;
    public ImageView trailingIcon;

    public ListItemViewHolder( final View itemView ) {
        super( itemView );
    }
}
