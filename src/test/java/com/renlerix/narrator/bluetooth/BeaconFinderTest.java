/*
 * Checks two things on the BeaconFinder singleton: the rule that decides when a new beacon
 * replaces the stored one, and museum-id extraction. Its shared latest field is reset so that
 * state does not leak between tests.
 */
package com.renlerix.narrator.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeaconFinderTest {

    private static IBeaconRecord beacon(String uuid, int major, int minor) {
        IBeaconRecord r = new IBeaconRecord();
        r.uuid = uuid;
        r.major = major;
        r.minor = minor;
        return r;
    }

    @Test
    public void acceptsFirstBeaconThenOnlyNumberedChanges() {
        BeaconFinder finder = BeaconFinder.getInstance();
        // The singleton outlives the test, so latest is cleared here and again at the end.
        finder.latest = null;
        IBeaconRecord blank = beacon(null, 0, 0);
        // With nothing stored, even a beacon with a null uuid and zero numbers is accepted.
        assertTrue(finder.checkNeedUpdateBeacon(blank));
        assertSame(blank, finder.getLatest());

        IBeaconRecord first = beacon("u", 1, 2);
        assertTrue(finder.checkNeedUpdateBeacon(first));
        // Once a numbered beacon is stored, three changes are refused and leave latest unchanged:
        // a new uuid alone, a zero major, or a zero minor.
        assertFalse(finder.checkNeedUpdateBeacon(beacon("v", 1, 2)));
        assertFalse(finder.checkNeedUpdateBeacon(beacon("u", 0, 5)));
        assertFalse(finder.checkNeedUpdateBeacon(beacon("u", 4, 0)));
        assertSame(first, finder.getLatest());
        IBeaconRecord next = beacon("u", 1, 3);
        assertTrue(finder.checkNeedUpdateBeacon(next));
        assertSame(next, finder.getLatest());
        finder.latest = null;
    }

    @Test
    public void museumIdIsLastThreeCharactersOfUuid() {
        BeaconFinder finder = BeaconFinder.getInstance();
        assertEquals("123", finder.getMuseumId(beacon("fda50693-a4e2-4fb1-afcf-000000000123", 1, 1)));
        assertEquals("12", finder.getMuseumId(beacon("12", 1, 1)));
        // A null beacon gives an empty string and a null uuid gives null, while a uuid shorter
        // than three characters comes back whole.
        assertEquals("", finder.getMuseumId(null));
        assertNull(finder.getMuseumId(beacon(null, 1, 1)));
    }
}
