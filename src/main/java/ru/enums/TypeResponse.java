/*
 * Tags which REST call an ObjectResponse came from.
 */
package ru.enums;

public enum TypeResponse {
    SIGN_IN, SIGN_UP, UPDATE_USER_DATA, UPLOAD_USER_PHOTO, GET_SERVICES
}
