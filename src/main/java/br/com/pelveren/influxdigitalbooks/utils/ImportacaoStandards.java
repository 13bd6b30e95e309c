/*
 * Declares an empty class with no fields or methods.
 */
package br.com.pelveren.influxdigitalbooks.utils;

public class ImportacaoStandards {
}
