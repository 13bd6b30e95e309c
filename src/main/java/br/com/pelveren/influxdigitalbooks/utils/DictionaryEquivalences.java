/*
 * Decides whether a learner's typed answer matches an expected sentence, accepting variants made
 * by swapping phrase pairs from an English or a Portuguese table. A verify method first tries a
 * direct match, then uppercases both texts and collects the table pairs that can apply to the
 * expected sentence (findEquivalence). It builds each variant reachable by swapping those pairs in
 * either direction (recursiveMount) and accepts if any variant matches. Both steps write into
 * instance fields that each verify call clears first, so concurrent calls on one instance would
 * share them. checkAnswer does every comparison, with {{*}} in the expected text matching any
 * text.
 */
package br.com.pelveren.influxdigitalbooks.utils;

import br.com.pelveren.influxportaldoaluno.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DictionaryEquivalences {

    /**
     * English pairs mapping a full form to a contracted or informal form; LinkedHashMap keeps
     * insertion order, which is the order findEquivalence tests them in.
     */
    private LinkedHashMap<String, String> equivalenceMapE = new LinkedHashMap<String, String>();
    /**
     * Portuguese pairs of accepted alternative wordings, also scanned in insertion order.
     */
    private LinkedHashMap<String, String> equivalenceMapP = new LinkedHashMap<String, String>();
    /**
     * Uppercased pairs found applicable to the current expected text; filled by findEquivalence,
     * then read by recursiveMount.
     */
    private LinkedHashMap<String, String> equivalenceMapFound= new LinkedHashMap<String, String>();
    /**
     * Variants of the expected text built by recursiveMount for the current call; each one is
     * compared with the user's answer.
     */
    private List<String> possibleAnswers= new ArrayList<String>();

    private List<Map<String, Boolean>> list = new ArrayList<>();

    /**
     * The expected text and the user text of the latest verify call, both uppercased.
     */
    private String correctText;
    private String userText;


    public DictionaryEquivalences() {

        //English

        equivalenceMapE.put("I am ", "I\u2019m ");
        equivalenceMapE.put("You are ", "You\u2019re ");
        equivalenceMapE.put("We are ", "We\u2019re ");
        equivalenceMapE.put("He is ", "He\u2019s ");
        equivalenceMapE.put("She is ", "She\u2019s ");
        equivalenceMapE.put("It is ", "It\u2019s ");
        equivalenceMapE.put("Is not ", "Isn\u2019t ");
        equivalenceMapE.put("They are ", "They\u2019re ");
        equivalenceMapE.put("Are not ", "Aren\u2019t ");
        equivalenceMapE.put("Do not ", "Don\u2019t ");
        equivalenceMapE.put("Does not ", "Doesn\u2019t ");
        equivalenceMapE.put("Did not ", "Didn\u2019t ");
        equivalenceMapE.put("I will ", "I\u2019ll ");
        equivalenceMapE.put("You will ", "You\u2019ll ");
        equivalenceMapE.put("He will ", "He\u2019ll ");
        equivalenceMapE.put("She will ", "She\u2019ll ");
        equivalenceMapE.put("It will ", "It\u2019ll ");
        equivalenceMapE.put("We will ", "We\u2019ll ");
        equivalenceMapE.put("They will ", "They\u2018ll ");
        equivalenceMapE.put("Will not ", "Won\u2019t ");
        equivalenceMapE.put("I have ", "I\u2018ve ");
        equivalenceMapE.put("We have ", "We\u2018ve ");
        equivalenceMapE.put("You have ", "You\u2018ve ");
        equivalenceMapE.put("They have ", "They\u2018ve ");
        equivalenceMapE.put("Who have ", "Who\u2019ve ");
        equivalenceMapE.put("Have not ", "Haven\u2019t ");
        equivalenceMapE.put("He has ", "he\u2018s ");
        equivalenceMapE.put("She has ", "she\u2018s ");
        equivalenceMapE.put("It has ", "It\u2018s ");
        equivalenceMapE.put("Has not ", "Hasn\u2019t ");
        equivalenceMapE.put("I had ", "I\u2018d ");
        equivalenceMapE.put("You had ", "You\u2018d ");
        equivalenceMapE.put("He had ", "He\u2018d ");
        equivalenceMapE.put("She had ", "She\u2018d ");
        equivalenceMapE.put("We had ", "We\u2018d ");
        equivalenceMapE.put("They had ", "They\u2018d ");
        equivalenceMapE.put("Had not ", "Hadn\u2019t ");
        equivalenceMapE.put("Must not ", "Mustn\u2019t ");
        equivalenceMapE.put("Must have ", "Must\u2019ve ");
        equivalenceMapE.put("Cannot ", "Can\u2019t ");
        equivalenceMapE.put("Could not ", "Couldn\u2019t ");
        equivalenceMapE.put("Could have ", "Could\u2019ve ");
        equivalenceMapE.put("Should not ", "Shouldn\u2019t ");
        equivalenceMapE.put("Should have ", "Should\u2019ve ");
        equivalenceMapE.put("I would ", "I\u2018d ");
        equivalenceMapE.put("You would ", "You\u2018d ");
        equivalenceMapE.put("He would ", "He\u2018d ");
        equivalenceMapE.put("She would ", "She\u2018d ");
        equivalenceMapE.put("We would ", "We\u2018d ");
        equivalenceMapE.put("They would ", "They\u2018d ");
        equivalenceMapE.put("Would not ", "\u2018d not ");
        equivalenceMapE.put("\u2018d not ", "Wouldn\u2019t ");
        equivalenceMapE.put("Wouldn\u2019t ", "Would not ");
        equivalenceMapE.put("Going to ", "Gonna ");
        equivalenceMapE.put("Want to ", "Wanna ");
        equivalenceMapE.put("Want a ", "Wanna ");
        equivalenceMapE.put("What is ", "What\u2019s ");
        equivalenceMapE.put("What will ", "What\u2019ll ");
        equivalenceMapE.put("Where is ", "Where\u2019s ");
        equivalenceMapE.put("Who is ", "Who\u2019s ");
        equivalenceMapE.put("Name is ", "Name\u2019s ");
        equivalenceMapE.put("That is ", "That\u2019s ");
        equivalenceMapE.put("Because ", "\u2018cause ");
        equivalenceMapE.put("\u2018cause ", "\u2018cuz ");
        equivalenceMapE.put("Give me ", "Gimme ");
        equivalenceMapE.put("How did ", "How\u2019d ");
        equivalenceMapE.put("Was not ", "Wasn\u2019t ");
        equivalenceMapE.put("We\u2019re not ", "Weren\u2019t ");
        equivalenceMapE.put("There is ", "There\u2019s ");

        //Portuguese

        equivalenceMapP.put("Como vai você","Como você está");
        equivalenceMapP.put("Em um ","num ");
        equivalenceMapP.put("Em uma ","Numa ");
        equivalenceMapP.put("Meio expediente","Meio período");
        equivalenceMapP.put("Tempo integral","Período integral");
        equivalenceMapP.put("Espere por mim","Me espere");
        equivalenceMapP.put("Esperar por ","Esperar ");
        equivalenceMapP.put("Para ","Pra ");
        equivalenceMapP.put("Para a ","Pra ");
        equivalenceMapP.put("à ","Para a ");
        equivalenceMapP.put("Poucos","Alguns");
        equivalenceMapP.put("Para o ","pro ");
        equivalenceMapP.put("ao ","Para o ");
        equivalenceMapP.put("No último fim de semana","No fim de semana");
        equivalenceMapP.put("No fim de semana passado","Fim de semana passado");
        equivalenceMapP.put("Fim de semana passado","No último fim de semana");
        equivalenceMapP.put("Partir", "Sair");
        equivalenceMapP.put("Não se esqueça", "Não esqueça");
        equivalenceMapP.put("Lição de casa", "tarefa de casa");
        equivalenceMapP.put("Hobby", "Passatempo");
        equivalenceMapP.put("Hobbies", "Passatempos");
        equivalenceMapP.put("Você quer comer ", "Quer comer ");
        equivalenceMapP.put("Com licença", "Licença");
        equivalenceMapP.put("Você pode repetir ", "Pode repetir ");
        equivalenceMapP.put("Tem", "Há");
        equivalenceMapP.put("Deixe-me ", "Deixa eu ");
        equivalenceMapP.put("Obrigado", "Obrigada");
        equivalenceMapP.put("Atrasado", "Atrasada");
        equivalenceMapP.put("O que você faz?", "No que você trabalha?");
        equivalenceMapP.put("Professor", "Professora");
        equivalenceMapP.put("Enfermeiro", "Enfermeira");
        equivalenceMapP.put("Eu Estou", "Estou");
        equivalenceMapP.put("Eu Trabalho", "Trabalho");
        equivalenceMapP.put("Você Trabalha", "Trabalha");
        equivalenceMapP.put("Eu não trabalho", "Não trabalho");
        equivalenceMapP.put("Eu não sou", "Não sou");
        equivalenceMapP.put("Eu gosto", "Gosto");
        equivalenceMapP.put("Eu não gosto", "Não gosto");
        equivalenceMapP.put("Nós Gostamos", "Gostamos");
        equivalenceMapP.put("Nós não gostamos", "Não gostamos");
        equivalenceMapP.put("Eu nunca como", "Nunca como");
        equivalenceMapP.put("Eu geralmente como", "Geralmente como");
        equivalenceMapP.put("Eu não quero", "Não quero");
        equivalenceMapP.put("Eu nunca tomo", "Nunca tomo");
        equivalenceMapP.put("Eu sempre almoço", "Sempre almoço");
        equivalenceMapP.put("Nós não estamos", "Não estamos");
        equivalenceMapP.put("Eu Posso fechar", "Posso fechar");
        equivalenceMapP.put("Eu tenho", "Tenho");
        equivalenceMapP.put("Eu trabalhei", "Trabalhei");
        equivalenceMapP.put("Eu não trabalhei", "Não trabalhei");
        equivalenceMapP.put("Eu não fiz", "Não fiz");
        equivalenceMapP.put("Eu não comprei", "Não comprei");
        equivalenceMapP.put("Eu vou", "Vou");
        equivalenceMapP.put("Eu não vou", "Não vou");
        equivalenceMapP.put("Eu acho", "Acho");
        equivalenceMapP.put("Eu não acho", "Não acho");
        equivalenceMapP.put("Eu estou preocupado", "Estou preocupado");
        equivalenceMapP.put("Eu não acredito", "Não acredito");
        equivalenceMapP.put("Eu terminei", "Terminei");
        equivalenceMapP.put("Eu não tenho", "Não tenho");
        equivalenceMapP.put("Até logo", "tchau");
        equivalenceMapP.put("De nada", "Por nada");
        equivalenceMapP.put("Qual", "Qual é");
        equivalenceMapP.put("Quais", "Quais são");
        equivalenceMapP.put("Eu geralmente", "Geralmente");
        equivalenceMapP.put("Me Desculpe", "Desculpe");
    }

    /*
     * Check the equivalence between the correct and given after all change by Portuguese
     * */
    public boolean verifyExpressionsP(String answer, String toValidate){
        // A direct match, including one through a {{*}} gap, returns before any shared state is
        // touched.
        if(checkAnswer(answer,toValidate)) {
            return true;
        }
        // Only the expected text goes through replaceApostrofe, the same call findEquivalence
        // applies to every table entry, so the pair lookups compare texts treated the same way.
        this.correctText = StringUtils.replaceApostrofe(toValidate).toUpperCase();
        this.userText = answer.toUpperCase();

        // Pairs and variants from an earlier call must be dropped, or a previous sentence's
        // variants could be accepted for this one.
        equivalenceMapFound.clear();
        possibleAnswers.clear();
        //Find which equivalences are possible in the word
        findEquivalence ( this.correctText, equivalenceMapP );
        // With no applicable pair no variants exist, the loop below has nothing to test, and the
        // result is false.
        if (equivalenceMapFound.size() > 0) {
            //Create all possible answer with the found words by recursive look
            recursiveMount(this.correctText,equivalenceMapFound);
        }

        //Test the user's answer with all the possible answers
        for (String possibleAnswer: possibleAnswers) {
            // Example: with the found pair EU GOSTO → GOSTO and the expected text EU GOSTO DE
            // CAFE, the variant GOSTO DE CAFE is generated, so the answer "gosto de cafe" is
            // accepted here.
            if(checkAnswer(this.userText,possibleAnswer)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Check the equivalence between the correct and given after all change by English
     * */
    public boolean verifyExpressionsE(String answer, String toValidate){

        // Same flow as verifyExpressionsP; the only difference is that the English table is passed
        // to findEquivalence.
        if(checkAnswer(answer,toValidate)) {
            return true;
        }
        this.correctText = StringUtils.replaceApostrofe(toValidate).toUpperCase();
        this.userText = answer.toUpperCase();

        equivalenceMapFound.clear();
        possibleAnswers.clear();
        //Find which equivalences are possible in the word
        findEquivalence ( this.correctText, equivalenceMapE );
        if (equivalenceMapFound.size() > 0) {
            //Create all possible answer with the found words by recursive look
            recursiveMount(this.correctText,equivalenceMapFound);
        }

        //Test the user's answer with all the possible answers
        for (String possibleAnswer: possibleAnswers) {
            if(checkAnswer(this.userText,possibleAnswer)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Find all the equivalences that is possible apply to text
     * */
    public void findEquivalence (String correctText, LinkedHashMap<String, String> listAux) {

        // The copy is the map that shrinks and is passed down; listAux is only iterated, since
        // removing from it during the for-each would throw ConcurrentModificationException. Keys
        // removed earlier in this loop stay removed for later recursive calls from the same loop.
        LinkedHashMap<String, String> cloneList = new LinkedHashMap<String, String>();
        cloneList.putAll(listAux);

        for (String key : listAux.keySet()) {
            String value = listAux.get(key);
            String upperKey = StringUtils.replaceApostrofe(key).toUpperCase();

            String upperValue = StringUtils.replaceApostrofe(value).toUpperCase();

            // Matching is by substring in both directions: a key in the text is replaced by its
            // value, otherwise a value in the text is replaced by its key, so an expected sentence
            // written in either form finds the pair.
            if (correctText.contains(upperKey)) {
                String replaced = correctText.replace(upperKey, upperValue);
                equivalenceMapFound.put(upperKey, upperValue);
                cloneList.remove(key);
                // Recursing on the replaced text finds pairs that only appear after this swap;
                // each recursive map lacks at least the current key, so recursion ends once the
                // copy is empty or nothing else matches.
                findEquivalence(replaced, cloneList);
            } else {
                if (correctText.contains(upperValue)) {
                    String replaced = correctText.replace(upperValue, upperKey);
                    equivalenceMapFound.put(upperKey, upperValue);
                    cloneList.remove(key);
                    findEquivalence(replaced, cloneList);
                }
            }
        }
    }

    /*
     * Mount the recursive look to look all permutation(all especting correct answer with equivalences)
     * */
    public void recursiveMount(String correctText, LinkedHashMap<String, String> listAux) {

        // Same copy-and-shrink walk as findEquivalence, but over the found pairs, and each swapped
        // text is recorded as a variant before recursing.
        LinkedHashMap<String, String> cloneList = new LinkedHashMap<String, String>();
        cloneList.putAll(listAux);

        for (String key : listAux.keySet()) {
            String value = listAux.get(key);

            if (correctText.contains(key)) {
                String replaced = correctText.replace(key, value);
                // String.replace swaps every occurrence at once. Example: found pairs A→a and B→b
                // on the text "A B" give "a B", then "a b" from the recursion, then "A b" when the
                // outer loop reaches B with A already removed.
                possibleAnswers.add(replaced);
                cloneList.remove(key);
                recursiveMount(replaced, cloneList);
            } else {
                if (correctText.contains(value)) {
                    String replaced = correctText.replace(value, key);
                    possibleAnswers.add(replaced);
                    cloneList.remove(key);
                    recursiveMount(replaced, cloneList);
                }
            }
        }
    }

    /**
     * Both branches pass the expected text to String.matches, quoted, so it must match the entire
     * answer literally; only a {{*}} gap matches any text.
     */
    public boolean checkAnswer(String answerAux,String toValidateAux) {

        String answer;
        String toValidate;

        // With a gap, spaces are removed from both texts so spacing does not matter. Example:
        // expected "I {{*}} you" becomes \QI\E(.*)\QYOU\E and matches the answer "i love you" as
        // ILOVEYOU.
        if(toValidateAux.contains("{{*}}")) {

            answer = answerAux.toUpperCase().replace(" ", "");
            toValidate = toValidateAux.toUpperCase().replace(" ", "");
            toValidate = Pattern.quote(toValidate);//the expected text is matched literally by the regex
            toValidate = toValidate.replace("{{*}}", "\\E(.*)\\Q");
        } else {
            // Without a gap, spaces are kept, and both sides go through removeDiacriticalMarks
            // before the whole-string comparison.
            answer = StringUtils.removeDiacriticalMarks(answerAux.toUpperCase());
            toValidate = Pattern.quote(StringUtils.removeDiacriticalMarks(toValidateAux.toUpperCase()));
        }

        if(answer.matches(toValidate)) {
            return true;
        }
        return false;
    }
}
