/*
 * Stage of a request carried by ObjectResponse: in flight, finished with a body, or failed.
 */
package ru.enums;

public enum NetworkStatus {
    LOADING, SUCCESS, ERROR
}
