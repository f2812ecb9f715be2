/*
 * Has the same fields as Service under a type of its own and adds nothing.
 */
package ru.ixtero.model.services;

public class ServiceSubtype extends Service {
}
