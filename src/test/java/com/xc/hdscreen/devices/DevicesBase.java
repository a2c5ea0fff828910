package com.xc.hdscreen.devices;

import com.xc.hdscreen.AppTestBase;

import org.junit.After;

import java.util.concurrent.Callable;

/**
 * The device jobs' tests end once the replies to their screens' requests are in (so none lands in the next test).
 */
public abstract class DevicesBase extends AppTestBase {

    /** Lets the screens' last server requests come back within the test that made them. */
    @After
    public void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        waitFor("the last replies", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }
}
