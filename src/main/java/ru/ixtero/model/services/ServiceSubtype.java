package ru.ixtero.model.services;

/**
 * A service as listed under "services" in its ServiceType.
 */
public class ServiceSubtype extends Service {
}
