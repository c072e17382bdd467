/*
 * Pins the texts that isDeletedMessage accepts: known deleted-message placeholders in several
 * languages must match. Any change of case, added trailing text, a bare prefix of the text, or
 * null must not match.
 */
package ixdevex.wadeleteforeveryone;

import org.junit.Test;

import ixdevex.wadeleteforeveryone.notification.DeletedMessageDetector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The texts that make the capture service raise its "deleted" alert. */
public class DeletedMessageDetectorTest {

    @Test
    public void knowsTheMessengersDeletedTexts() {
        assertTrue(DeletedMessageDetector.isDeletedMessage("This message was deleted"));
        assertTrue(DeletedMessageDetector.isDeletedMessage("Diese Nachricht wurde gelöscht"));
        assertTrue(DeletedMessageDetector.isDeletedMessage("Denne besked blev slettet."));
    }

    @Test
    public void matchesOnlyTheWholeExactText() {
        // Only the first letter's case differs from a known text, so the match is case-sensitive.
        assertFalse(DeletedMessageDetector.isDeletedMessage("this message was deleted"));
        assertFalse(DeletedMessageDetector.isDeletedMessage("This message was deleted, sorry"));
        assertFalse(DeletedMessageDetector.isDeletedMessage("This message"));
        assertFalse(DeletedMessageDetector.isDeletedMessage(null));
    }
}
