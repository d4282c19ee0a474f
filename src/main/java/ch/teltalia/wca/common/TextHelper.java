package ch.teltalia.wca.common;

import android.widget.EditText;

import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Field;
import ch.teltalia.wca.ioc.IoC;

import com.google.common.base.Function;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alternative Helper Klasse für Textverarbeitungsmethoden
 */
public class TextHelper {

    private TextHelper() {
    }

    /**
     * Prüft ob ein String null oder leer (inkl. Leerzeichen) ist.
     *
     * @param str Zu prüfender String
     * @return true wenn der String null oder leer (inkl. Leerzeichen) ist.
     */
    public static boolean isNullOrWhitespace(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Ersetzt Felder die in < > stehen, mit den definierten Datenbank-Werten. Ist das Feld nicht
     * gefunden wird "???" an dessen Stelle eingefügt.
     *
     * @param str Zu vervollständigender String
     */
    public static String replaceFields(CharSequence str) {
        // The reluctant match makes "<a> <b>" yield two fields rather than one match spanning "a>
        // <b". An empty "<>" looks up the name "".
        final String regex = "<(.*?)>";
        // Each getField call opens its own unit of work, so this must not run while one is open on
        // the same thread.
        final DBHandler dbHandler = IoC.resolve(DBHandler.class);
        return replaceAll(str, regex, new Function<MatchResult, String>() {
            @Override
            public String apply(MatchResult argument) {
                Field field = dbHandler.getField(argument.group(1));
                // Feldwerte werden wörtlich eingesetzt ($ und \ ohne Sonderbedeutung)
                return field != null ? Matcher.quoteReplacement(field.value) : "???";
            }
        });
    }

    /**
     * Ersetzt alle gefundenen Matches im String. Die zu ersetzenden Werte sind eine Evaluation des
     * Matches. Zurückgegeben wird der ersetzte String.
     *
     * @param str       String in welchem gesucht werden sollte
     * @param regex     Regex Muster
     * @param operation Ersetzter Wert für das Match
     * @return String in welchem alle regex gematchten Elemente mit den Operation () ersetzt wurden
     */
    public static String replaceAll(CharSequence str, String regex,
                                    Function<MatchResult, String> operation) {
        // Capacity is only a size hint. The buffer grows as needed.
        StringBuffer stringBuffer = new StringBuffer(str.length() * 3 / 2);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            // This is a snapshot, so the callback cannot disturb the matcher's position.
            MatchResult matchResult = matcher.toMatchResult();
            String replacement = operation.apply(matchResult);
            // An unchanged match is skipped, and the next appendReplacement or appendTail copies
            // it verbatim. The operation must never return null.
            if (replacement.equals(matchResult.group())) {
                continue;
            }
            matcher.appendReplacement(stringBuffer, replacement);
        }
        matcher.appendTail(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Gibt das Wort zurück das an einer bestimmten Cursor Position liegt. Dabei muss der Cursor
     * nicht zwingend auf einem Wort stehen.
     *
     * @param text Text der durchsucht werden sollte.
     * @param pos  Aktuelle Cursor-Position.
     * @return Das Wort oder einen leeren String.
     */
    public static String selectWord(EditText text, int pos) {
        String textStr = text.getText().toString();
        String word = "";
        // The padding guarantees the left scan meets a space, so it stops at index 0 at the
        // latest. Padded index pos is the character left of the cursor.
        textStr = " " + textStr + " ";

        int selectStartPos = 0, selectEndPos;

        // At position 0 the scan would start on the leading pad. Moving to 1 starts it on the
        // first real character.
        if (pos == 0) {
            pos++;
        }

        selectStartPos = pos;
        while (selectStartPos >= 0) {
            if (textStr.charAt(selectStartPos) == ' ')
                break;
            selectStartPos--;
        }
        // The scan stops on a space, at the latest the pad at index 0, so the word starts right
        // after it.
        selectStartPos++;
        selectEndPos = pos;
        // The trailing pad stops this scan at the latest.
        while (selectEndPos < textStr.length()) {
            if (textStr.charAt(selectEndPos) == ' ') {
                break;
            }
            selectEndPos++;
        }

        // Where the cursor is not on a word, both scans stop on the same space and leave the start
        // after the end: the result is the empty string.
        if (selectStartPos <= selectEndPos) {
            word = textStr.substring(selectStartPos, selectEndPos);
        }
        return word;
    }

}
