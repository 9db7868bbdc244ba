package unnamed;

/**
 * Success and failure both deliver a ResultPayload. The method that runs tells them apart.
 */
public interface ResultCallback {
    void onStart();
    void onSuccess(ResultPayload response);
    void onFailure(ResultPayload response);
    void onFinish();
}
