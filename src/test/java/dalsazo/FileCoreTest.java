/*
 * Unit tests of FileCore's block numbering on both sides, using a 700-byte file of zeros and a
 * receiver built from the sender's own INFO header.
 */
package dalsazo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FileCoreTest {

    // Three blocks: 300, 300 and 100 bytes.
    private static FileCore odesilatel() throws Exception {
        File f = File.createTempFile("bloky", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), new byte[700]);
        return new FileCore(f);
    }

    private static int prijmi(FileCore prijemce, byte[] blok) throws Exception {
        // Passes the block both as bytes and as a String, the way the receiving code gets it.
        return prijemce.prijmutiBloku(blok, new String(blok), blok.length);
    }

    @Test
    public void prijemceVraciSouvislePrijateBloky() throws Exception {
        FileCore odesilatel = odesilatel();
        FileCore prijemce = new FileCore(new String(odesilatel.vratInfoObsah()));
        byte[] blok2 = odesilatel.vratOdchoziBlok(2);
        // Block 1 is missing, so the contiguous count stays 0, and the repeated block is stored
        // once, leaving 300 bytes and not 600.
        assertEquals(0, prijmi(prijemce, blok2));
        assertEquals(0, prijmi(prijemce, blok2));
        assertEquals(300, prijemce.vratPreneseno());
        assertEquals(-1, prijmi(prijemce, "DATA-x:abc".getBytes()));
        assertEquals(-1, prijmi(prijemce, "DATA-4:abc".getBytes()));
        assertEquals(2, prijmi(prijemce, odesilatel.vratOdchoziBlok(1)));
        assertEquals(600, prijemce.vratPreneseno());
    }

    @Test
    public void odesilatelPotvrzujeNaposledyPoslednimBlokem() throws Exception {
        FileCore odesilatel = odesilatel();
        // RECE-INFO fails to parse and changes nothing; RECE-1 after RECE-2 is ignored, leaving 2
        // × 300 = 600 bytes acknowledged.
        assertFalse(odesilatel.prijmutiPotvrzeni("RECE-INFO"));
        assertFalse(odesilatel.prijmutiPotvrzeni("RECE-2"));
        assertFalse(odesilatel.prijmutiPotvrzeni("RECE-1"));
        assertEquals(600, odesilatel.vratPreneseno());
        // Outgoing blocks count from the acknowledged one, so offset 1 is block 3 and offset 2 is
        // past the end.
        assertEquals("DATA-3:", new String(odesilatel.vratOdchoziBlok(1), 0, 7));
        assertNull(odesilatel.vratOdchoziBlok(2));
        assertTrue(odesilatel.prijmutiPotvrzeni("RECE-3"));
        assertNull(odesilatel.vratOdchoziBlok(1));
    }
}
