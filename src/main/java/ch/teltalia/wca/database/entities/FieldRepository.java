package ch.teltalia.wca.database.entities;

import android.content.ContentValues;
import android.database.Cursor;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.database.UnitOfWork;

import java.util.ArrayList;
import java.util.List;

/**
 * This static repository class provides access to the field data in the database.
 *
 */
public class FieldRepository {

    /**
     * Retrieve the field with the specified name.
     * - If the field cannot be found, null is returned.
     *
     * @param fieldName The field name
     * @return The field.
     */
    public static Field get(String fieldName) {
        Field field = null;

        // The name is matched with LIKE, so SQLite compares ASCII letters case-insensitively and
        // treats % and _ in fieldName as wildcards. More than one row can therefore match.
        final String selectQuery = "SELECT _id, name, value FROM fields WHERE name LIKE ?";

        final String[] fieldArgs =
                { fieldName };

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, fieldArgs);

        // Only the first matching row is read. With no match, field stays null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            field = extractField(cursor);
        }
        cursor.close();

        return field;
    }

    /**
     * Retrieve the field with the specified id.
     * - If the field cannot be found, null is returned.
     *
     * @param fieldId The field id
     * @return The field.
     */
    public static Field get(int fieldId) {
        Field field = null;

        final String selectQuery = "SELECT _id, name, value FROM fields WHERE _id = ?";

        final String[] fieldArgs =
                { Integer.toString(fieldId) };

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, fieldArgs);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            field = extractField(cursor);
        }
        cursor.close();

        return field;
    }

    /**
     * Retrieve all fields from database.
     *
     * @return A list of all fields
     */
    public static List<Field> getAll() {
        final List<Field> allFields = new ArrayList<Field>();

        final String selectQuery = "SELECT _id, name, value FROM fields";

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            allFields.add(extractField(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return allFields;
    }

    /**
     * Inserts a field in the database.
     *
     * @param field The field to be inserted.
     * @return True, if the field has been inserted, otherwise false. e.g. when there is already a field with the same name.
     */
    public static boolean create(Field field) {
        boolean success = false;

        // Do not insert when the field does exist with the defined name
        if (!fieldExists(field.name)) {
            final ContentValues fieldValues = new ContentValues();

            // The id is not written. The database assigns it, so field.id is ignored on insert.
            fieldValues.put("name", field.name);
            fieldValues.put("value", field.value);

            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            if (UnitOfWork.getDatabase().insert("fields", null, fieldValues) > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Updates the field in the database.
     *
     * @param field The field to be updated.
     * @return True, if the field has been updated, otherwise false. e.g. the field does not exist by id
     */
    public static boolean update(Field field) {
        // Name and value are both overwritten, so both must be set. The row is chosen by field.id
        // alone.
        final ContentValues fieldValues = new ContentValues();

        fieldValues.put("name", field.name);
        fieldValues.put("value", field.value);

        final String whereClause = "_id = ?";
        final String[] whereArgs = {Integer.toString(field.id)};
        // update returns the number of changed rows; zero means no row has that id.
        return UnitOfWork.getDatabase().update("fields", fieldValues, whereClause, whereArgs) > 0;
    }

    /**
     * Deletes the field from the database.
     *
     * @param fieldName The name of the field to be deleted.
     * @return True, if the field has been deleted, otherwise false, when the field does not exist.
     */
    public static boolean delete(String fieldName) {
        // With LIKE, every row whose name matches is removed, and the result is true if at least
        // one was.
        final String whereClause = "name LIKE ?";
        final String[] whereArgs = {fieldName};
        return UnitOfWork.getDatabase().delete("fields", whereClause, whereArgs) > 0;
    }

    /**
     * Deletes the field from the database.
     *
     * @param fieldId The id of the field to be deleted
     * @return True, if the field has been deleted, otherwise false, when the field does not exist.
     */
    public static boolean delete(int fieldId) {
        final String whereClause = "_id = ?";
        final String[] whereArgs = {Integer.toString(fieldId)};
        return UnitOfWork.getDatabase().delete("fields", whereClause, whereArgs) > 0;
    }

    /**
     * Deletes all fields from the database.
     */
    public static void deleteAll() {
        // A null where clause removes every row. The returned count is ignored.
        UnitOfWork.getDatabase().delete("fields", null, null);
    }

    /**
     * Checks the database, wether a specific field with the given name does exist.
     *
     * @param fieldName The name of the field
     * @return True, if the field has been found, otherwise false.
     */
    public static boolean fieldExists(String fieldName) {
        boolean fieldExists = false;

        // Only the row count is used, so the selected columns do not matter here.
        final String selectQuery = "SELECT name, value FROM fields WHERE name LIKE ?";

        final String[] fieldArgs =
                { fieldName };

        // Get the an instance of the open DB
        final Cursor cursor = UnitOfWork.getDatabase().rawQuery(selectQuery, fieldArgs);

        if (cursor != null && cursor.getCount() > 0) {
            fieldExists = true;
        }
        cursor.close();

        return fieldExists;
    }

    /**
     * Creates the data used by default, that are not created by the user itself.
     */
    public static void createBasicData() {

        // Each default is inserted only when its name is absent, so running this again keeps
        // values the user has already changed.
        if (!fieldExists(Fields.MY_CALLSIGN.toString())) {
            create(Fields.MY_CALLSIGN.getEntity());
        }

        if (!fieldExists(Fields.HIS_CALLSIGN.toString())) {
            create(Fields.HIS_CALLSIGN.getEntity());
        }

        if (!fieldExists(Fields.MY_LOCATION.toString())) {
            create(Fields.MY_LOCATION.getEntity());
        }

        if (!fieldExists(Fields.HIS_LOCATION.toString())) {
            create(Fields.HIS_LOCATION.getEntity());
        }

    }

    private static Field extractField(Cursor cursor) {
        Field field = new Field();

        // The query must select _id, name and value, because getColumnIndex gives -1 for a column
        // that is absent.
        field.id = cursor.getInt(cursor.getColumnIndex("_id"));
        field.name = cursor.getString(cursor.getColumnIndex("name"));
        field.value = cursor.getString(cursor.getColumnIndex("value"));

        return field;
    }
}
