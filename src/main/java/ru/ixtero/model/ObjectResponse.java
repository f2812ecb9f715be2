/*
 * Immutable result of a REST call, made of its stage, which call it was, and a payload. The
 * payload is the response body on SUCCESS, an error message on ERROR and null while LOADING, and
 * callers cast it to the type their call returns.
 */
package ru.ixtero.model;

import ru.enums.NetworkStatus;
import ru.enums.TypeResponse;

public class ObjectResponse {
    private final NetworkStatus networkStatus;
    private final TypeResponse typeResponse;
    private final Object object;

    public ObjectResponse(NetworkStatus networkStatus, TypeResponse typeResponse, Object object) {
        this.networkStatus = networkStatus;
        this.typeResponse = typeResponse;
        this.object = object;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public TypeResponse getTypeResponse() {
        return typeResponse;
    }

    public Object getObject() {
        return object;
    }
}
