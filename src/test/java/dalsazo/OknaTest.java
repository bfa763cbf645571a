/*
 * Integration tests that drive the real windows through their private fields, pressing buttons on
 * the event thread and polling labels until the expected state shows. One test sends a 5000-byte
 * random file from Main to an XServer on a free localhost port and compares the bytes. The others
 * check the state after an address that doesn't resolve, a port field that isn't a number and a
 * port already in use.
 */
package dalsazo;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.swing.*;
import org.junit.Test;

/**
 * The windows as the program joins them, on localhost ports.
 */
public class OknaTest {

    @SuppressWarnings("unchecked")
    static <T> T pole(Object objekt, String nazev) {
        Class<?> trida = objekt.getClass();
        try {
            // Fields are declared on the named class, so for an anonymous subclass, such as the
            // Main in neznamaAdresa, the lookup moves one level up.
            Field f = (trida.isAnonymousClass() ? trida.getSuperclass() : trida).getDeclaredField(nazev);
            f.setAccessible(true);
            return (T) f.get(objekt);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void cekej(BooleanSupplier podminka) throws Exception {
        // Polls every 50 ms and fails the test after 60 seconds.
        for (long konec = System.currentTimeMillis() + 60000; !podminka.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("cas vyprsel", System.currentTimeMillis() < konec);
        }
    }

    static int volnyPort() throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            return s.getLocalPort();
        }
    }

    @Test
    public void souborDorazi() throws Exception {
        byte[] obsah = new byte[5000];
        new Random(7).nextBytes(obsah);
        File f = File.createTempFile("prenos", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), obsah);
        // The receiver writes to the bare file name, relative to the working directory, so the
        // copy is expected there and deleted afterwards.
        File kopie = new File(f.getName());
        int port = volnyPort();
        Main main = new Main();
        try {
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) pole(main, "portf")).setText("" + port);
                ((JToggleButton) pole(new XServer(port, main), "SRun")).doClick();
                ((JButton) pole(main, "pripojit")).doClick();
            });
            JLabel stav = pole(main, "stavLabel");
            cekej(() -> stav.getText().equals("pripojen"));
            JFileChooser vyber = pole(main, "vyberSouboru");
            // invokeLater, not invokeAndWait, because the open dialog is modal and blocks the
            // event thread until it closes; the chooser is then driven from a separate task.
            SwingUtilities.invokeLater(((JButton) pole(main, "odeslat"))::doClick);
            cekej(vyber::isShowing);
            SwingUtilities.invokeAndWait(() -> {
                vyber.setSelectedFile(f);
                vyber.approveSelection();
            });
            cekej(() -> stav.getText().equals("pripojen - odeslano"));
            assertEquals(100, ((JProgressBar) pole(main, "progres")).getValue());
            assertArrayEquals(obsah, Files.readAllBytes(kopie.toPath()));
        } finally {
            kopie.delete();
        }
    }

    @Test
    public void neznamaAdresa() throws Exception {
        BlockingQueue<String> stavy = new LinkedBlockingQueue<>();
        Main main = new Main() {
            public void status(String s) {
                stavy.add(s);
                super.status(s);
            }
        };
        // Main's constructor already reported "nepripojen" through the override, so the queue is
        // emptied to keep that call from passing the check.
        stavy.clear();
        ((JTextField) pole(main, "adresaf")).setText("neexistuje.invalid");
        // The address ends in .invalid, a reserved top-level domain that never resolves; the click
        // runs on the event thread, and the first state recorded must be "nepripojen" within 20
        // seconds.
        SwingUtilities.invokeAndWait(((JButton) pole(main, "pripojit"))::doClick);
        assertEquals("nepripojen", stavy.poll(20, TimeUnit.SECONDS));
    }

    // Run Server with the port in the field, as the user would press it.
    private static XServer spust(String port) throws Exception {
        XServer okno = new XServer(new JFrame(), true);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) pole(okno, "portf")).setText(port);
            ((JToggleButton) pole(okno, "SRun")).doClick();
        });
        return okno;
    }

    @Test
    public void necitelnyPortNespustiServer() throws Exception {
        // An empty port field can't be parsed, so the error dialog must show, the server must stay
        // null and Run must be left unselected.
        XServer okno = spust("");
        JDialog dialog = pole(okno, "dialog");
        assertTrue(dialog.isVisible());
        assertEquals("Port cannot be opened!", dialog.getTitle());
        assertNull(pole(okno, "server"));
        assertFalse(((JToggleButton) pole(okno, "SRun")).isSelected());
    }

    @Test
    public void obsazenyPortKonciNespusten() throws Exception {
        try (DatagramSocket obsazeny = new DatagramSocket()) {
            XServer okno = spust("" + obsazeny.getLocalPort());
            JCheckBox vychoziPort = pole(okno, "IPDefS");
            // The held socket keeps the port busy; once the default-port checkbox is enabled
            // again, the window must be back in its editable, unstarted state.
            cekej(vychoziPort::isEnabled);
            assertTrue(((JToggleButton) pole(okno, "SRun")).isEnabled());
            assertTrue(((JTextField) pole(okno, "portf")).isEditable());
        }
    }
}
