package ch.teltalia.wca.database.entities;

/**
 * Represents a field entity in the database.
 */
public final class Field {

    public int id;
    public String name;
    public String value;

    public Field() {
    }

    public Field(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
