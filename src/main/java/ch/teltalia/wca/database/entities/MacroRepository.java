package ch.teltalia.wca.database.entities;

import android.content.ContentValues;
import android.database.Cursor;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.database.UnitOfWork;

import java.util.ArrayList;
import java.util.List;

/**
 * This static repository class provides access to the macro data in the database.
 *
 */
public class MacroRepository {

    // Shortcuts for fields, to be used in macro definitions
    private static String MY_CALLSIGN = Fields.MY_CALLSIGN.getEntity().value;
    /**
     * These shortcuts must stay declared above the default macros. Static fields initialise in
     * textual order, so a later declaration would still be null here and concatenate as "null".
     * Each value is read once, when the class loads.
     */
    private static String HIS_CALLSIGN = Fields.HIS_CALLSIGN.getEntity().value;
    private static String MY_LOCATION = Fields.MY_LOCATION.getEntity().value;
    private static String MY_NAME = Fields.MY_NAME.getEntity().value;
    private static String MY_HOMEPAGE = Fields.MY_HOMEPAGE.getEntity().value;
    private static String MY_CLUB = Fields.MY_CLUB.getEntity().value;
    private static String MY_RADIO = Fields.MY_RADIO.getEntity().value;
    private static String MY_POWER = Fields.MY_POWER.getEntity().value;
    private static String MY_INTERFACE = Fields.MY_INTERFACE.getEntity().value;
    private static String MY_SMARTPHONE = Fields.MY_SMARTPHONE.getEntity().value;
    private static String MY_ANDROIDVERSION = Fields.MY_ANDROIDVERSION.getEntity().value;
    private static String MY_LICENSEDATE = Fields.MY_LICENSEDATE.getEntity().value;
    private static String MY_QSLINFO = Fields.MY_QSLINFO.getEntity().value;

    // default macros
    private static final Macro MACRO_CQ = new Macro(-1, "cq", "cq cq cq de " + MY_CALLSIGN + " " + MY_CALLSIGN + " " + MY_CALLSIGN + " pse k", 1);
    /**
     * The ids -1 to -4 are never stored, because create writes only name, text and sort, and the
     * database assigns the real id. For example, with MY_CALLSIGN C and HIS_CALLSIGN H this text
     * reads "H H H de C C pse kn".
     */
    private static final Macro MACRO_REPLY = new Macro(-2, "reply", HIS_CALLSIGN + " " + HIS_CALLSIGN + " " + HIS_CALLSIGN + " de " + MY_CALLSIGN + " " + MY_CALLSIGN + " pse kn", 2);
    /**
     * Lines inside the macro text are separated by "\r\n".
     */
    private static final Macro MACRO_REPORT = new Macro(-3, "report", "Hi OM \r\n Report: 599 599 \r\n Name: " + MY_NAME + " " + MY_NAME +"\r\nQTH: " + MY_LOCATION + " " + MY_LOCATION +
                                                                 "\r\nInfo: " + MY_HOMEPAGE + " " + MY_CLUB + "\r\nBTU dr " + HIS_CALLSIGN + " " + HIS_CALLSIGN +
                                                                 " de " + MY_CALLSIGN + " " + MY_CALLSIGN + " pse kn", 3);
    private static final Macro MACRO_STATION_INFO = new Macro(-4, "stationinfo", "OM, my station: \r\nRadio: " + MY_RADIO + ", " + MY_POWER + ", " + MY_INTERFACE +
                                                              "\r\nSoftware: WCA Wireless Chat App on " + MY_SMARTPHONE  + " with " + MY_ANDROIDVERSION +
                                                              "\r\nOperator: " + MY_NAME + ", licensed " + MY_LICENSEDATE +
                                                              "\r\n" + MY_QSLINFO +
                                                              "\r\nBTU " + HIS_CALLSIGN + " de " + MY_CALLSIGN  + " kn", 4);


    /**
     * Retrieve the macro with the specified name.
     * - If the macro cannot be found, null is returned.
     *
     * @param macroName The macro name
     * @return The macro.
     */
    public static Macro get(String macroName) {
        Macro macro = null;

        // Macro text lives in the column value. LIKE makes name matching case-insensitive for
        // ASCII and treats % and _ in macroName as wildcards.
        final String selectQuery = "SELECT _id, name, value, sort FROM macros WHERE name LIKE ?";

        final String[] macroArgs =
                { macroName };

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, macroArgs);

        // Only the first matching row is read. With no match, macro stays null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            macro = extractMacro(cursor);
        }
        cursor.close();

        return macro;
    }

    /**
     * Retrieve the macro with the specified id.
     * - If the macro cannot be found, null is returned.
     *
     * @param macroId The macro id
     * @return The macro.
     */
    public static Macro get(int macroId) {
        Macro macro = null;

        final String selectQuery = "SELECT _id, name, value, sort FROM macros WHERE _id = ?";

        final String[] macroArgs =
                { Integer.toString(macroId) };

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, macroArgs);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            macro = extractMacro(cursor);
        }
        cursor.close();

        return macro;
    }

    /**
     * Retrieve all macros from database.
     *
     * @return A list of all macros
     */
    public static List<Macro> getAll() {
        final List<Macro> allMacros = new ArrayList<Macro>();

        final String selectQuery = "SELECT _id, name, value, sort FROM macros";

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so an empty list is
        // returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            allMacros.add(extractMacro(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return allMacros;
    }

    /**
     * Inserts a macro in the database.
     *
     * @param macro The macro to be inserted.
     * @return True, if the macro has been inserted, otherwise false. e.g. when there is already a macro with the same name.
     */
    public static boolean create(Macro macro) {
        boolean success = false;

        // Do not insert when the macro does exist with the defined name
        if (!macroExists(macro.name)) {
            final ContentValues macroValues = new ContentValues();

            macroValues.put("name", macro.name);
            // The macro text is stored in the column value. The id is not written, so the database
            // assigns it.
            macroValues.put("value", macro.text);
            macroValues.put("sort", macro.sort);

            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            if (UnitOfWork.getDatabase().insert("macros", null, macroValues) > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Updates the macro in the database.
     *
     * @param macro The macro to be updated.
     * @return True, if the macro has been updated, otherwise false. e.g. the macro does not exist by id
     */
    public static boolean update(Macro macro) {
        // Name, text and sort are all overwritten, so all must be set. The row is chosen by
        // macro.id alone.
        final ContentValues macroValues = new ContentValues();

        macroValues.put("name", macro.name);
        macroValues.put("value", macro.text);
        macroValues.put("sort", macro.sort);

        final String whereClause = "_id = ?";
        final String[] whereArgs = {Integer.toString(macro.id)};
        // update returns the number of changed rows; zero means no row has that id.
        return UnitOfWork.getDatabase().update("macros", macroValues, whereClause, whereArgs) > 0;
    }

    /**
     * Deletes the macro from the database.
     *
     * @param macroName The name of the macro to be deleted.
     * @return True, if the macro has been deleted, otherwise false, when the macro does not exist.
     */
    public static boolean delete(String macroName) {
        // With LIKE, every matching row is removed, and the result is true if at least one was.
        final String whereClause = "name LIKE ?";
        final String[] whereArgs = {macroName};
        return UnitOfWork.getDatabase().delete("macros", whereClause, whereArgs) > 0;
    }

    /**
     * Deletes the macro from the database.
     *
     * @param macroId The id of the macro to be deleted
     * @return True, if the macro has been deleted, otherwise false, when the macro does not exist.
     */
    public static boolean delete(int macroId) {
        final String whereClause = "_id = ?";
        final String[] whereArgs = {Integer.toString(macroId)};
        return UnitOfWork.getDatabase().delete("macros", whereClause, whereArgs) > 0;
    }

    /**
     * Deletes all macros from the database.
     */
    public static void deleteAll() {
        // A null where clause removes every row. The returned count is ignored.
        UnitOfWork.getDatabase().delete("macros", null, null);
    }

    /**
     * Checks the database, wether a specific macro with the given name does exist.
     *
     * @param macroName The name of the macro
     * @return True, if the macro has been found, otherwise false.
     */
    public static boolean macroExists(String macroName) {
        boolean macroExists = false;

        // Only the row count is used. This cursor lacks _id and sort, so it must not be passed to
        // extractMacro.
        final String selectQuery = "SELECT name, value FROM macros WHERE name LIKE ?";

        final String[] macroArgs =
                { macroName };

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, macroArgs);

        if (cursor != null && cursor.getCount() > 0) {
            macroExists = true;
        }
        cursor.close();

        return macroExists;
    }



    /**
     * Creates the data used by default, that are not created by the user itself.
     */
    public static void createBasicData() {

        // Each default is inserted only when its name is absent, so running this again keeps user
        // edits. The defaults carry sort values 1 to 4.
        if (!macroExists(MACRO_CQ.name)) {
            create(MACRO_CQ);
        }

        if (!macroExists(MACRO_REPLY.name)) {
            create(MACRO_REPLY);
        }

        if (!macroExists(MACRO_REPORT.name)) {
            create(MACRO_REPORT);
        }

        if (!macroExists(MACRO_STATION_INFO.name)) {
            create(MACRO_STATION_INFO);
        }
    }

    private static Macro extractMacro(Cursor cursor) {
        Macro macro = new Macro();

        // The query must select _id, name, value and sort, because getColumnIndex gives -1 for a
        // column that is absent.
        macro.id = cursor.getInt(cursor.getColumnIndex("_id"));
        macro.name = cursor.getString(cursor.getColumnIndex("name"));
        macro.text = cursor.getString(cursor.getColumnIndex("value"));
        macro.sort = cursor.getInt(cursor.getColumnIndex("sort"));

        return macro;
    }
}
