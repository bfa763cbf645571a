/*
 * Callbacks Send uses to report state, log, refresh and read loss.
 */
package dalsazo;

public interface iClient {
    public void status(String s);
    public void vypis(String s);
    public void aktualizace();
    public int vratChybovost();
    void UpdatePG(FileCore file);
}
