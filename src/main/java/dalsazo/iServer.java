/*
 * Callbacks Server uses to report, add files and read loss.
 */
package dalsazo;

public interface iServer {

    void aktualizace();
    void addFile(FileCore file);
    void showInfo(String s);
    void status(String s);
    int vratChybovost();
}
