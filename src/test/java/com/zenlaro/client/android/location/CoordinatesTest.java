package com.zenlaro.client.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridelin.zenlaro.client.error.ZenlaroException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CoordinatesTest {

    @Test
    public void storedPositionRoundTripsAndBadTextReportsError290() {
        List<Exception> errors = new ArrayList<>();
        assertEquals("52.5:13.4", new Coordinates("52.5:13.4", errors::add).toString());
        assertEquals(0, errors.size());

        Coordinates bad = new Coordinates("north:east", errors::add);
        assertNull(bad.latitude);
        assertEquals("", bad.toString());
        assertEquals(290, ((ZenlaroException) errors.get(0)).getErrorCode());
    }
}
