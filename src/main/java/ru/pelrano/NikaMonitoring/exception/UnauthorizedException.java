package ru.pelrano.NikaMonitoring.exception;

/**
 * Класс исключения, обозначающий, что пользователь не авторизован.
 */
public class UnauthorizedException extends RuntimeException {
}
