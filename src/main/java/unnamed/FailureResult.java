package unnamed;

/**
 * Failure outcome holding its cause. A throwable with no message prints as "FAILURE (null)".
 */
public final class FailureResult extends TintModeUtils {
    public final Throwable throwable;

    public FailureResult(Throwable th) {
        this.throwable = th;
    }

    @Override
    public final String toString() {
        return "FAILURE (" + this.throwable.getMessage() + ")";
    }
}
