package ru.pelrano.NikaMonitoring.controller.exception;

/**
 * Класс исключения, обозначающий, что пользователь не авторизован.
 */
public class UnauthorizedException extends RuntimeException {
}
