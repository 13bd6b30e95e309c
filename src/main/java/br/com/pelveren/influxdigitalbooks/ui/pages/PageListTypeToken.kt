/*
 * Gives Gson the full `ArrayList<PageData>` type, element type included, for parsing.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import br.com.pelveren.influxdigitalbooks.data.PageData

import com.google.gson.reflect.TypeToken

class PageListTypeToken : TypeToken<ArrayList<PageData>>()
