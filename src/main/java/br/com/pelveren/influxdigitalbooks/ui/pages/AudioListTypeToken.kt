/*
 * Gives Gson the full `ArrayList<Audio>` type, element type included, for parsing.
 */
package br.com.pelveren.influxdigitalbooks.ui.pages

import br.com.pelveren.influxdigitalbooks.data.Audio

import com.google.gson.reflect.TypeToken

class AudioListTypeToken : TypeToken<ArrayList<Audio>>()
