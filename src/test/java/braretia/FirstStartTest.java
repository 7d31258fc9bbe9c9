/*
 * Checks that booting with no stored data opens the install screen first.
 */
package braretia;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstStartTest {

    @Test
    public void emptyPhoneShowsFirstInstallScreen() throws Exception {
        assertTrue(Phone.boot() instanceof InstallScreen);
    }
}
