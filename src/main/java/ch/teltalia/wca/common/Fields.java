package ch.teltalia.wca.common;

import ch.teltalia.wca.database.entities.Field;

/**
 * Liste der vordefinierten Feld Namen
 */
public enum Fields {

    // Parts in < > will be replaced by it's value when sending the message
    MY_CALLSIGN("my:callsign"),
    HIS_CALLSIGN("his:callsign"),
    MY_LOCATION("my:location"),
    HIS_LOCATION("his:location"),
    MY_NAME("my:name"),
    MY_HOMEPAGE("my:homepage"),
    MY_CLUB("my:club"),
    MY_RADIO("my:radio"),
    MY_POWER("my:power"),
    MY_INTERFACE("my:interface"),
    MY_SMARTPHONE("my_smartphone"),
    MY_ANDROIDVERSION("my_androidversion"),
    MY_LICENSEDATE("my:licensedate"),
    MY_QSLINFO("my:qslinfo");

    /**
     * This string, not the constant name, is the stored field name and the key matched inside < >
     * during replacement.
     */
    private final String name;

    private Fields(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public Field getEntity() {
        // The default value is the field's own placeholder, so an unedited field leaves its tag
        // unchanged in sent text.
        return new Field(name, "<" + name + ">");
    }
}
