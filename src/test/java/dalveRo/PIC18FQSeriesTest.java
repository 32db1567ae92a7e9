/*
 * Checks that PIC18FQSeries.deviceIdentifiers maps part names to their device IDs and refuses
 * changes by throwing UnsupportedOperationException on put.
 */
package dalveRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PIC18FQSeriesTest {

    @Test
    void mapsPartNamesToDeviceIdsReadOnly() {
        assertEquals(0x70E0, PIC18FQSeries.deviceIdentifiers.get("PIC18F47Q10"));
        assertEquals(0x990B, PIC18FQSeries.deviceIdentifiers.get("PIC18F57Q83"));
        assertThrows(UnsupportedOperationException.class, () -> PIC18FQSeries.deviceIdentifiers.put("PIC18F47Q10", 0));
    }
}
