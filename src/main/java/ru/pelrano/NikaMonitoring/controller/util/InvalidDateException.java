/*
 * Checked exception that carries only a caller-supplied message.
 */
package ru.pelrano.NikaMonitoring.controller.util;

public class InvalidDateException extends Exception {
	public InvalidDateException(String message) {
		super(message);
	}
}
