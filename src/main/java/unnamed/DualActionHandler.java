package unnamed;

/**
 * kind selects the behaviour. first and second are cast to different types per kind, so they must
 * match it.
 */
public final class DualActionHandler extends BaseLambda implements SingleArgFunction
{
    public DualActionHandler( final int kind, final Object first, final Object second ) {
        super( 1 );
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke( final Object cause ) {
        // Kind 0 cancels the job before registering the collector. Every other kind treats the
        // argument as a Throwable.
        switch( kind ) {
            case 0: {
                CollectorHandle collector = (CollectorHandle) cause;
                NoResult res_new = NoResult.INSTANCE;
                TrackedJob job = (TrackedJob) first;
                job.cancel( null );
                CollectorRegistry registry = (CollectorRegistry) second;
                registry.register( collector );
                return res_new;
            }
            default: {
                Throwable th = (Throwable) cause;
                NoResult res_new = NoResult.INSTANCE;
                // Only a StopException stops the worker. The future is cancelled for every cause.
                if( th instanceof StopException ) {
                    StoppableWorker worker = (StoppableWorker) first;
                    worker.stop( ( (StopException) th ).reason );
                }

                CancellableFuture future = (CancellableFuture) second;
                future.cancel( false );
                return res_new;
            }
        }
    }

    public final int kind;

    public final Object first;

    public final Object second;
}
