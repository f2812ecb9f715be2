/*
 * Keys for bundle and intent extras, used through name().
 */
package ru.enums;

public enum Extra {
    USER, IS_SIGN_IN
}
