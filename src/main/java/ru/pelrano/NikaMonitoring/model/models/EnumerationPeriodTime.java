/*
 * Four period choices named by day count: 1, 3, 7, 30.
 */
package ru.pelrano.NikaMonitoring.model.models;

public enum EnumerationPeriodTime {
    day_1,
    day_3,
    day_7,
    day_30;
}
