package com.obbevik.com.section_calls;

import com.obbevik.com.AppTestSupport;
import com.obbevik.com.WithBackend;

import org.junit.After;
import org.junit.Before;

import java.util.TimeZone;

/** Base of the call tests whose device keeps Pacific time, the zone of the server's dates. */
public abstract class OnPacificDevice extends WithBackend {

    private TimeZone zone;

    @Before
    public void setUp() {
        AppTestSupport.grantPermissions();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }
}
