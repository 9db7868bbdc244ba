package unnamed;

import android.os.CancellationSignal;

/**
 * Static helpers only. cancelSignal throws when given null.
 */
public abstract class CancellationHelper
{
    public static CancellationSignal createSignal()
    {
        return new CancellationSignal();
    }

    public static void cancelSignal( final CancellationSignal signal )
    {
        signal.cancel();
    }
}
