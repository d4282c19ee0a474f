/*
 * Implements DBHandler by running each repository call inside its own UnitOfWork. start opens a
 * transaction bound to the calling thread, complete marks it for commit, and close in the finally
 * block commits or rolls it back. The read methods never call complete, so their transaction ends
 * without a commit. The write methods check name and text or value with Guava Preconditions before
 * any transaction opens, and throw IllegalArgumentException on null or empty strings. The
 * constructor seeds the basic macros and fields when the instance is created.
 */
package ch.teltalia.wca.database;

import ch.teltalia.wca.database.entities.Field;
import ch.teltalia.wca.database.entities.FieldRepository;
import ch.teltalia.wca.database.entities.Macro;
import ch.teltalia.wca.database.entities.MacroRepository;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.List;

/**
 * {@link DBHandler} implementation.
 */
public class DBHandlerImpl implements DBHandler {


    @Inject
    public DBHandlerImpl() {
        // UnitOfWork.start throws if this thread already has a transaction open. That means no
        // method here may be called while another unit of work is open on the same thread.
        final UnitOfWork uow = UnitOfWork.start();
        try {
            MacroRepository.createBasicData();
            FieldRepository.createBasicData();
            uow.complete();
        } finally {
            uow.close();
        }
    }

    @Override
    public Macro getMacro(String macroName) {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            // The entity is read inside the transaction, and the finally block closes the
            // transaction after the return value is computed.
            return MacroRepository.get(macroName);
        } finally {
            uow.close();
        }
    }

    @Override
    public Field getField(String fieldName) {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            return FieldRepository.get(fieldName);
        } finally {
            uow.close();
        }
    }

    @Override
    public List<Macro> getMacros() {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            return MacroRepository.getAll();
        } finally {
            uow.close();
        }
    }

    @Override
    public List<Field> getFields() {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            return FieldRepository.getAll();
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean createOrUpdateMacro(Macro macro) {
        // Both checks run before start, so invalid input never opens a transaction or touches the
        // database.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(macro.name), "macroName");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(macro.text), "macroText");

        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = false;
            // An id of 0 means a new record. Any other id means an update of that row.
            if (macro.id != 0) {
                // This lookup keeps names unique. Renaming id 5 to a name held by id 7 returns
                // false, while a match on id 5 itself or no match goes on to the update.
                Macro existingMacro = MacroRepository.get(macro.name);
                if (existingMacro != null) {
                    if (existingMacro.id != macro.id) {
                        // macro names have to be unique
                        return false;
                    }
                }
                // The early return false above skips complete, so close rolls the transaction
                // back.
                success = MacroRepository.update(macro);
            } else {
                // A duplicate name on create returns false without complete, so nothing is
                // committed.
                if (!MacroRepository.macroExists(macro.name)) {
                    success = MacroRepository.create(macro);
                } else {
                    // macro with the same name already exists
                    return false;
                }
            }

            // This is reached only on the non-duplicate paths. It commits even when the repository
            // call reported false.
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean createOrUpdateField(Field field) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(field.name), "fieldName");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(field.value), "fieldValue");

        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = false;
            // Field ids follow the same rule as macros: 0 creates, any other id updates after the
            // name uniqueness check.
            if (field.id != 0) {
                Field existingField = FieldRepository.get(field.name);
                if (existingField != null) {
                    if (existingField.id != field.id) {
                        // field names have to be unique
                        return false;
                    }
                }
                success = FieldRepository.update(field);
            } else {
                if (!FieldRepository.fieldExists(field.name)) {
                    success = FieldRepository.create(field);
                } else {
                    // field with the same name already exists
                    return false;
                }
            }

            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean createMacro(Macro macro) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(macro.name), "macroName");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(macro.text), "macroText");

        final UnitOfWork uow = UnitOfWork.start();
        try {
            // Unlike createOrUpdateMacro, this does no name uniqueness check before creating.
            boolean success = MacroRepository.create(macro);
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean createField(Field field) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(field.name), "fieldName");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(field.value), "fieldValue");

        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = FieldRepository.create(field);
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean updateMacro(Macro macro) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(macro.name), "macroName");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(macro.text), "macroText");

        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = MacroRepository.update(macro);
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean updateField(Field field) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(field.name), "fieldName");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(field.value), "fieldValue");

        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = FieldRepository.update(field);
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean deleteMacro(String macroName) {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = MacroRepository.delete(macroName);
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public boolean deleteField(String fieldName) {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            boolean success = FieldRepository.delete(fieldName);
            uow.complete();
            return success;
        } finally {
            uow.close();
        }
    }

    @Override
    public void deleteAllMacros() {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            // Deleting and reseeding share one transaction. If either step throws, complete is
            // skipped and both steps roll back together.
            MacroRepository.deleteAll();
            MacroRepository.createBasicData();
            uow.complete();
        } finally {
            uow.close();
        }
    }

    @Override
    public void deleteAllFields() {
        final UnitOfWork uow = UnitOfWork.start();
        try {
            // This has the same single-transaction delete and reseed as deleteAllMacros.
            FieldRepository.deleteAll();
            FieldRepository.createBasicData();
            uow.complete();
        } finally {
            uow.close();
        }
    }
}
