/*
 * Declares an empty class with no fields, methods or state.
 */
package br.com.pelveren.influxdigitalbooks.data

class AnnotationExternalSyntheticBackport0 {
}
