package ru.pelrano.NikaMonitoring.util;

/**
 * Исключение для некорректного формата даты/времени.
 */
public class InvalidDateException extends Exception{

	/**
	 * Конструктор исключения.
	 * @param value Текстовое значение исключения.
	 */
	public InvalidDateException(String value) {
		super(value);
	}
}
