package ch.teltalia.wca.database;

import ch.teltalia.wca.database.entities.Field;
import ch.teltalia.wca.database.entities.Macro;

import java.util.List;

/**
 * Datenbankzugriff.
 */
public interface DBHandler {

    /**
     * Liest ein Makro aus der Datenbank
     *
     * @param macroName Name des Makros
     * @return Gefundenes Makro oder Null
     */
    Macro getMacro(String macroName);

    /**
     * Liest ein Feld aus der Datenbank
     *
     * @param fieldName Name des Feldes
     * @return Gefundenes Feld oder Null
     */
    Field getField(String fieldName);

    /**
     * Liest allen Makros aus der Datenbank
     *
     * @return Alle Makros
     */
    List<Macro> getMacros();

    /**
     * Liest allen Felder aus der Datenbank
     *
     * @return Alle Felder
     */
    List<Field> getFields();

    /**
     * Erstellt oder aktualisiert das Macro.
     *
     * @return true bei erfolg
     */
    boolean createOrUpdateMacro(Macro macro);

    /**
     * Erstellt oder aktualisiert das Feld.
     *
     * @return true bei erfolg
     */
    boolean createOrUpdateField(Field field);

    /**
     * Erstellt das Macro.
     *
     * @return true bei erfolg
     */
    boolean createMacro(Macro macro);

    /**
     * Erstellt das Feld.
     *
     * @return true bei erfolg
     */
    boolean createField(Field field);

    /**
     * Aktualisiert das Macro.
     *
     * @return true bei erfolg
     */
    boolean updateMacro(Macro macro);

    /**
     * Aktualisiert das Feld.
     *
     * @return true bei erfolg
     */
    boolean updateField(Field field);

    /**
     * Löscht den Eintrag
     *
     * @return true bei erfolg
     */
    boolean deleteMacro(String macro);

    /**
     * Löscht den Eintrag
     *
     * @return true bei erfolg
     */
    boolean deleteField(String field);

    /**
     * Löscht alle Makros und erstellt die Standard-Makros neu.
     */
    void deleteAllMacros();

    /**
     * Löscht alle Felder und erstellt die Standard-Felder neu.
     */
    void deleteAllFields();
}
