package ch.teltalia.wca.database.entities;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Represents a macro entity in the database.
 */
public final class Macro implements Serializable {

    /**
     * Kept fixed so that serialized macros stay readable after unrelated changes to the class.
     */
    private static final long serialVersionUID = -327333399144323385L;

    public int id;
    public String name;
    public String text;
    public int sort;

    public Macro() {
    }

    public Macro(String name, String text, int sort) {
        this.name = name;
        this.text = text;
        this.sort = sort;
    }

    public Macro(int id, String name, String text, int sort) {
        this.id = id;
        this.name = name;
        this.text = text;
        this.sort = sort;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            // Use the very fast equality test.
            return true;
        }
        if (!(obj instanceof Macro)) {
            // If the argument is not of the right type - it cannot be equal.
            return false;
        }

        // id is not compared, so a loaded macro equals an unsaved one with the same name, text and
        // sort. name and text must be non-null on this object, or equals throws.
        final Macro macro = (Macro) obj;

        // Now compare all attributes of this object.
        return name.equals(macro.name) &&
                text.equals(macro.text) &&
                sort == macro.sort;
    }


    /**
     * Built from the attributes that equals compares, so equal macros share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(name, text, sort);
    }

    /**
     * This method prepares a user friendly representation of the macro object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("text", text)
                .add("sort", sort)
                .toString();
    }
}
