/*
 * Lets a caller hand a file to a running sender.
 */
package dalsazo;

public interface iSend {

    void setFile(FileCore soubor);
}
