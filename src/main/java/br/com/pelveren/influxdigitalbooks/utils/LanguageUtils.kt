package br.com.pelveren.influxdigitalbooks.utils

import br.com.pelveren.influxdigitalbooks.data.Book

/**
 * Utilitário para gerenciar traduções e idiomas de forma centralizada
 */
class LanguageUtils
{
    // Every text getter checks only for Spanish, so a null book, a null language or any other code
    // gets the English text.
    companion object
    {
        /**
         * Verifica se o livro atual é de inglês
         */
        fun isEnglishBook(book: Book?): Boolean
        {
            // A null book or a null language yields false.
            return book?.language == InfluxcaConstants.LANGUAGE_ENGLISH
        }

        /**
         * Obtém o idioma do livro atual em formato string
         */
        fun getBookLanguage(book: Book?): String?
        {
            return book?.language
        }

        /**
         * Obtém o título da seção de exercícios de consolidação
         */
        fun getExercisesText(book: Book?): String
        {
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "EJERCICIOS DE CONSOLIDACIÓN"
            else
                "CONSOLIDATION EXERCISES"
        }

        /**
         * Converte o idioma do formato da API para o formato interno
         * @param apiLanguage Código do idioma retornado pela API (ex: "LANGUAGE_ENGLISH")
         * @return Código do idioma formatado (ex: "LANGUAGE_ENGLISH" ou "LANGUAGE_SPANISH")
         */
        fun convertApiLanguageToInternal(apiLanguage: String?): String?
        {
            // The API strings and the internal constants hold the same values, so this acts as a
            // filter: any other string, including a different letter case, becomes null.
            return when (apiLanguage) {
                "LANGUAGE_ENGLISH" -> InfluxcaConstants.LANGUAGE_ENGLISH
                "LANGUAGE_SPANISH" -> InfluxcaConstants.LANGUAGE_SPANISH
                else -> null
            }
        }

        /**
         * Converte o idioma do formato interno para o formato da API
         * @param internalLanguage Código do idioma formatado (ex: "LANGUAGE_ENGLISH")
         * @return Código do idioma para a API (ex: "LANGUAGE_ENGLISH" ou "LANGUAGE_SPANISH")
         */
        fun convertInternalLanguageToApi(internalLanguage: String?): String?
        {
            // Mirror of convertApiLanguageToInternal; a new language has to be added to both maps
            // or it round-trips to null.
            return when (internalLanguage) {
                InfluxcaConstants.LANGUAGE_ENGLISH -> "LANGUAGE_ENGLISH"
                InfluxcaConstants.LANGUAGE_SPANISH -> "LANGUAGE_SPANISH"
                else -> null
            }
        }

        /**
         * Obtém o nome do drawable para o botão "GO" baseado no idioma do livro
         */
        fun getGoButtonDrawable(book: Book?): String
        {
            // Returns a drawable name, not a resource id, so the compiler does not check that the
            // drawable exists.
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH) "yabutton" else "btn_go"
        }

        /**
         * Obtém o título do alerta de troca de exercício em andamento
         */
        fun getChangeExerciseTitleText(book: Book?): String
        {
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "Ejercicio de Consolidación em andamento"
            else
                "Consolidation Exercise em andamento"
        }

        /**
         * Obtém o texto da mensagem de confirmação para trocar de exercício
         */
        fun getChangeExerciseMessageText(book: Book?): String
        {
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "Deseja entrar em outro Ejercicio de Consolidación?"
            else
                "Deseja entrar em outro Consolidation Exercise?"
        }

        /**
         * Obtém o texto para o label de "EXERCISE"
         */
        fun getExerciseLabelText(book: Book?): String
        {
            // The \n splits the label over two lines; keep a break when changing the wording.
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "EJERCICIO DE\nCONSOLIDACIÓN"
            else
                "CONSOLIDATION\nEXERCISE"
        }

        /**
         * Obtém o texto para o placeholder do campo de resposta
         */
        fun getWriteHereText(book: Book?): String
        {
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "Escribe aquí"
            else
                "Write Here"
        }

        /**
         * Obtém o texto para o botão de "NEXT"
         */
        fun getNextButtonText(book: Book?): String
        {
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "SIGUIENTE"
            else
                "NEXT"
        }

        /**
         * Obtém o texto para o botão de "SKIP"
         */
        fun getSkipButtonText(book: Book?): String {
            return if (getBookLanguage(book) == InfluxcaConstants.LANGUAGE_SPANISH)
                "SALTAR"
            else
                "SKIP"
        }
    }
}
