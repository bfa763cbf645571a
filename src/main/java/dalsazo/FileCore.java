package dalsazo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

    /**
     * One file in transfer. On the sender it holds the read file and the highest block the
     * receiver has acknowledged; on the receiver it collects the blocks announced by an INFO-
     * header and writes the file once all of them have arrived.
     */
    public class FileCore {

        // A block is "DATA-<n>:" with up to 300 bytes of the file, so it fits in 320 bytes.
        private static final int VELIKOST_BLOKU = 300;
        private static final int WINDOW_SIZE = 10;
        private String nazev;
        private int velikost;
        private byte[] obsah;
        private boolean[] prijato;
        private int preneseno = 0;
        // Highest n for which blocks 1..n are acknowledged (sender) or have arrived (receiver).
        private int potvrzeno = 0;

        /**
         * Sender side: reads the whole file.
         */
        public FileCore(File soubor) throws IOException {
            obsah = Files.readAllBytes(soubor.toPath());
            nazev = soubor.getName();
            velikost = obsah.length;
        }

        /**
         * Receiver side: parses "INFO-<size>-<name>".
         */
        public FileCore(String hlavicka) {
            int pomlcka = hlavicka.indexOf('-', 5);
            velikost = Integer.parseInt(hlavicka.substring(5, pomlcka));
            nazev = hlavicka.substring(pomlcka + 1);
            obsah = new byte[velikost];
            prijato = new boolean[vratPocetBloku()];
        }

        public byte[] vratInfoObsah() {
            return ("INFO-" + velikost + "-" + nazev).getBytes();
        }

        public int vratwindowSize() {
            return WINDOW_SIZE;
        }

        /**
         * Block (highest acknowledged + i) as a new array, or null past the last block.
         */
        public byte[] vratOdchoziBlok(int i) {
            int cislo = potvrzeno + i;
            if (cislo > vratPocetBloku()) {
                return null;
            }
            int zacatek = (cislo - 1) * VELIKOST_BLOKU;
            int delka = Math.min(VELIKOST_BLOKU, velikost - zacatek);
            byte[] hlavicka = ("DATA-" + cislo + ":").getBytes();
            byte[] blok = new byte[hlavicka.length + delka];
            System.arraycopy(hlavicka, 0, blok, 0, hlavicka.length);
            System.arraycopy(obsah, zacatek, blok, hlavicka.length, delka);
            return blok;
        }

        /**
         * "RECE-<n>" acknowledges blocks 1..n. Returns true once the last block is acknowledged.
         */
        public boolean prijmutiPotvrzeni(String potvrzeni) {
            int cislo;
            try {
                cislo = Integer.parseInt(potvrzeni.substring(5));
            } catch (Exception e) {
                return false;
            }
            if (potvrzeni.startsWith("RECE-") && cislo > potvrzeno) {
                potvrzeno = cislo;
                preneseno = Math.min(potvrzeno * VELIKOST_BLOKU, velikost);
            }
            return potvrzeno == vratPocetBloku();
        }

        /**
         * Stores the block "DATA-<n>:" once and returns the highest n for which blocks 1..n have
         * all arrived, or -1 for a block it can't read. The payload is taken from data, since
         * binary content does not survive the String.
         */
        public int prijmutiBloku(byte[] data, String received, int length) throws IOException {
            int dvojtecka = received.indexOf(':');
            int cislo;
            try {
                cislo = Integer.parseInt(received.substring(5, dvojtecka));
            } catch (Exception e) {
                return -1;
            }
            int zacatek = (cislo - 1) * VELIKOST_BLOKU;
            int delka = length - dvojtecka - 1;
            if (cislo < 1 || cislo > vratPocetBloku() || delka != Math.min(VELIKOST_BLOKU, velikost - zacatek)) {
                return -1;
            }
            if (!prijato[cislo - 1]) {
                System.arraycopy(data, dvojtecka + 1, obsah, zacatek, delka);
                prijato[cislo - 1] = true;
                preneseno += delka;
                while (potvrzeno < prijato.length && prijato[potvrzeno]) {
                    potvrzeno++;
                }
                if (preneseno == velikost) {
                    Files.write(Paths.get(nazev), obsah);
                }
            }
            return potvrzeno;
        }

        private int vratPocetBloku() {
            return (velikost + VELIKOST_BLOKU - 1) / VELIKOST_BLOKU;
        }

        public int vratPreneseno() {
            return preneseno;
        }

        public int vratVelikost() {
            return velikost;
        }

        public String getString() {
            return nazev + "   " + preneseno + "/" + velikost;
        }

        public String vratNazev() {
            return nazev;
        }
    }
