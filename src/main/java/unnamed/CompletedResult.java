/*
 * Immutable value object that pairs a result with optional cancellation data: a CancelHandler, a
 * three-argument onCancellation callback, an idempotentResume token and a cancel cause. The masked
 * constructor and copy both pick, field by field, between a given value and null or the source's
 * value, and both end in the primary constructor. equals, hashCode and toString all cover the same
 * five fields, so two instances with equal fields behave as the same key in hashed collections.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancelHandler;

public final class CompletedResult
{
    /**
     * Stores each argument exactly as given, and any of them may be null.
     */
    public CompletedResult(final Object result, final CancelHandler cancelHandler, final Function3 onCancellation, final Object idempotentResume, final Throwable cancelCause) {
        super();
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    // Mask bits 0x2, 0x4 and 0x10 drop the handler, the callback and the cause.
    public CompletedResult(final Object result, final CancelHandler cancelHandler, final Function3 onCancellation, final CancellationException cancelCause, final int mask) {
        // idempotentResume is always null here, and only bits 0x2, 0x4 and 0x10 are read. For
        // example, mask 0x6 keeps the result and the cause but clears the handler and the
        // callback.
        this(result,
                ((mask & 0x2) != 0x0) ? null : cancelHandler,
                ((mask & 0x4) != 0x0) ? null : onCancellation,
                null,
                ((mask & 0x10) != 0x0) ? null : cancelCause);
    }

    // Mask bits 0x2 and 0x10 keep the source's handler and cause instead of the given ones.
    public static CompletedResult copy(final CompletedResult completedResult, final CancelHandler cancelHandler, final CancellationException cancelCause, final int mask) {
        // result, onCancellation and idempotentResume always come from the source. With mask 0 the
        // copy takes the given handler and cause, and with mask 0x12 it equals the source field
        // for field.
        final Object result = completedResult.result;
        final CancelHandler handler = ((mask & 0x2) != 0x0) ? completedResult.cancelHandler : cancelHandler;
        final Function3 onCancellation = completedResult.onCancellation;
        final Object idempotentResume = completedResult.idempotentResume;
        final Throwable cause = ((mask & 0x10) != 0x0) ? completedResult.cancelCause : cancelCause;
        return new CompletedResult(result, handler, onCancellation, idempotentResume, cause);
    }

    @Override
    public boolean equals(final Object o) {
        // The identity check comes first. Each field compare goes through Intrinsics.areEqual.
        return this == o || (o instanceof CompletedResult && Intrinsics.areEqual(this.result, ((CompletedResult)o).result) && Intrinsics.areEqual(this.cancelHandler, ((CompletedResult)o).cancelHandler) && Intrinsics.areEqual(this.onCancellation, ((CompletedResult)o).onCancellation) && Intrinsics.areEqual(this.idempotentResume, ((CompletedResult)o).idempotentResume) && Intrinsics.areEqual(this.cancelCause, ((CompletedResult)o).cancelCause));
    }

    @Override
    public int hashCode() {
        final Object result = this.result;
        // Folds the fields in declaration order with multiplier 31 and counts null as 0, so an
        // instance whose fields are all null hashes to 0. This matches equals, which compares the
        // same five fields.
        final int n = (result == null ? 0 : result.hashCode()) * 31;
        final CancelHandler cancelHandler = this.cancelHandler;
        final int n2 = (n + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
        final Function3 onCancellation = this.onCancellation;
        final int n3 = (n2 + (onCancellation == null ? 0 : onCancellation.hashCode())) * 31;
        final Object idempotentResume = this.idempotentResume;
        final int n4 = (n3 + (idempotentResume == null ? 0 : idempotentResume.hashCode())) * 31;
        final Throwable cancelCause = this.cancelCause;
        return n4 + (cancelCause != null ? cancelCause.hashCode() : 0);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CompletedContinuation(result=");
        sb.append(this.result);
        sb.append(", cancelHandler=");
        sb.append(this.cancelHandler);
        sb.append(", onCancellation=");
        sb.append(this.onCancellation);
        sb.append(", idempotentResume=");
        sb.append(this.idempotentResume);
        sb.append(", cancelCause=");
        sb.append(this.cancelCause);
        sb.append(')');
        return sb.toString();
    }

    /**
     * All five fields are set once by the primary constructor and are never reassigned.
     */
    public final Object result;
    public final CancelHandler cancelHandler;
    public final Function3 onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;
}
