/*
 * Checks the rules behind stored fields, word selection in the chat, and macro storage, against
 * the app's database resolved through IoC. Each test first builds the application injector, so IoC
 * can serve DBHandler.
 */
package ch.teltalia.wca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import ch.teltalia.wca.common.TextHelper;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Field;
import ch.teltalia.wca.database.entities.Macro;
import ch.teltalia.wca.ioc.IoC;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.application.RoboApplication;

/**
 * The rules behind the macros, fields and the chat's context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private DBHandler db;

    @Before
    public void startApplication() {
        // The application builds its injector and hands it to IoC, as on the first screen.
        ((RoboApplication) RuntimeEnvironment.getApplication()).getInjector();
        db = IoC.resolve(DBHandler.class);
    }

    @Test
    public void replaceFieldsPutsInStoredValuesLiterally() {
        Field callsign = db.getField("my:callsign");
        // $1 and the backslash have special meaning in a regex replacement string; the expected
        // output shows them copied literally.
        callsign.value = "HB9ABC $1 \\";
        db.createOrUpdateField(callsign);

        // A stored field is filled in, <his:callsign> stays as typed, and an unrecognised
        // placeholder becomes ???.
        assertEquals("de HB9ABC $1 \\ <his:callsign> ??? k",
                TextHelper.replaceFields("de <my:callsign> <his:callsign> <unknown> k"));
    }

    @Test
    public void selectWordFindsTheWordAtTheCursor() {
        EditText chat = new EditText(RuntimeEnvironment.getApplication());
        chat.setText("cq de hb9abc");

        // Positions are cursor offsets: 0 and 1 both give "cq", and 12, the text's length, still
        // gives the last word.
        assertEquals("cq", TextHelper.selectWord(chat, 0));
        assertEquals("cq", TextHelper.selectWord(chat, 1));
        assertEquals("de", TextHelper.selectWord(chat, 4));
        assertEquals("hb9abc", TextHelper.selectWord(chat, 10));
        assertEquals("hb9abc", TextHelper.selectWord(chat, 12));
        assertEquals("", TextHelper.selectWord(chat, 3));

        chat.setText("");
        assertEquals("", TextHelper.selectWord(chat, 0));
    }

    @Test
    public void macroNamesStayUniqueAcrossCreateRenameAndUpdate() {
        assertTrue(db.createOrUpdateMacro(new Macro("qrz", "qrz?", 5)));
        // Names are compared without regard to case, so "QRZ" is refused while "qrz" exists.
        assertFalse(db.createOrUpdateMacro(new Macro("QRZ", "other", 6)));

        Macro stored = db.getMacro("qrz");
        stored.name = "cq";
        // A rename to a name another macro holds is refused.
        assertFalse(db.createOrUpdateMacro(stored));

        stored.name = "qrl";
        stored.text = "qrl?";
        // A rename to a free name updates the same row: the old name is gone and the id is kept.
        assertTrue(db.createOrUpdateMacro(stored));
        assertEquals(null, db.getMacro("qrz"));
        assertEquals("qrl?", db.getMacro("qrl").text);
        assertEquals(stored.id, db.getMacro("qrl").id);
        assertTrue(new HashSet<Macro>(db.getMacros()).contains(new Macro("qrl", "qrl?", 5)));

        // A new Field under a name that is already stored is refused.
        assertFalse(db.createOrUpdateField(new Field("my:callsign", "HB9ABC")));
        // Five macros: the four the app starts with plus qrl, so the refused attempts added
        // nothing.
        assertEquals(5, db.getMacros().size());
    }
}
