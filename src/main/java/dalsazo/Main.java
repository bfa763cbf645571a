/*
 * Swing window for the sending side, and the program's entry point. Connect builds a Send from the
 * address and port fields with this window as its callback target. From then on the sender reports
 * back through status, vypis and aktualizace, and reads the loss slider through vratChybovost.
 * Send file reads the chosen file into a FileCore, keeps it in soubor for the progress bar and
 * hands it to the sender, so Connect has to come first. status keeps that order by enabling Send
 * file only in states that begin with "pripojen".
 */
package dalsazo;

    /**
     * Sender window and the program's start. Connect creates the Send thread, Send file hands it
     * the chosen file, and Open Server swaps this window for the receiver window.
     */
    public class Main extends javax.swing.JFrame implements iClient {

        /**
         * Stays null until Connect is pressed. Send file uses it, and that button starts disabled
         * by the constructor's status call until a state beginning with "pripojen" enables it.
         */
        private iSend odesilac;
        /**
         * The file last handed to the sender, read by aktualizace for the progress bar; null until
         * the first file is read without error.
         */
        private FileCore soubor;
        private javax.swing.JTextField adresaf;
        /**
         * Read through vratChybovost; a JSlider made with the no-argument constructor ranges from
         * 0 to 100, so its value reads as a percentage.
         */
        private javax.swing.JSlider chybovost;
        private javax.swing.JLabel jLabel1;
        private javax.swing.JLabel jLabel2;
        private javax.swing.JLabel jLabel3;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JScrollPane jScrollPane1;
        private javax.swing.JTextArea listArea;
        private javax.swing.JButton odeslat;
        private javax.swing.JButton otevritServer;
        private javax.swing.JTextField portf;
        private javax.swing.JButton pripojit;
        private javax.swing.JProgressBar progres;
        private javax.swing.JLabel stavLabel;
        private javax.swing.JFileChooser vyberSouboru;

        public Main() {
            initComponents();
            // Sets the controls for the unconnected state; without this call Send file would start
            // enabled, since a new JButton is enabled, and could be pressed while odesilac is
            // still null.
            status("nepripojen");
        }

        /**
         * Send's states all begin with "nepripojen" or "pripojen", as the server's do in XServer.
         */
        public void status(String s) {
            // The label always shows the full text; only the prefix picks which controls change,
            // and a state that starts with neither prefix leaves the fields and buttons as they
            // were.
            stavLabel.setText(s);
            if (s.startsWith("nepripojen")) {
                adresaf.setEditable(true);
                portf.setEditable(true);
                pripojit.setEnabled(true);
                odeslat.setEnabled(false);
            } else if (s.startsWith("pripojen")) {
                // For example "pripojen - odeslano" lands here, so the fields stay locked and
                // another file can be sent; "nepripojen" never does, because it doesn't start with
                // "pripojen".
                adresaf.setEditable(false);
                portf.setEditable(false);
                pripojit.setEnabled(false);
                odeslat.setEnabled(true);
            }
        }

        /**
         * New lines go on top, over at most the 2000 newest characters, as in XServer.showInfo.
         */
        public void vypis(String s) {
            String history = listArea.getText();
            // Example: with a 3000-character history the result is s, a newline and the first 2000
            // old characters, so the oldest 1000 are dropped, possibly mid-line, and the area ends
            // up holding somewhat more than 2000 characters once s is added.
            listArea.setText(s + "\n" + history.substring(0, Math.min(history.length(), 2000)));
        }

        /**
         * Send calls this after every acknowledgement, the final one included.
         */
        public void aktualizace() {
            // Acknowledgements that arrive before any file is chosen leave the bar untouched.
            if (soubor != null) {
                UpdatePG(soubor);
            }
        }

        public int vratChybovost() {
            return chybovost.getValue();
        }

        public void UpdatePG(FileCore file) {
            // 100L makes the product a long, so it can't overflow int for files above about 21
            // million bytes; example: 600 of 700 bytes gives 60000 / 700 = 85, truncated toward
            // zero.
            progres.setValue((int) (100L * file.vratPreneseno() / file.vratVelikost()));
        }

        private void initComponents() {

            jPanel1 = new javax.swing.JPanel();
            jLabel1 = new javax.swing.JLabel();
            jLabel2 = new javax.swing.JLabel();
            adresaf = new javax.swing.JTextField();
            jLabel3 = new javax.swing.JLabel();
            portf = new javax.swing.JTextField();
            pripojit = new javax.swing.JButton();
            odeslat = new javax.swing.JButton();
            otevritServer = new javax.swing.JButton();
            progres = new javax.swing.JProgressBar();
            jScrollPane1 = new javax.swing.JScrollPane();
            listArea = new javax.swing.JTextArea();
            chybovost = new javax.swing.JSlider();
            stavLabel = new javax.swing.JLabel();
            vyberSouboru = new javax.swing.JFileChooser();

            // Closing this window ends the whole JVM, background threads included.
            setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
            setTitle("Network File Sender");
            setLocationByPlatform(true);

            jPanel1.setBackground(new java.awt.Color(0, 102, 204));

            jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
            jLabel1.setForeground(new java.awt.Color(255, 255, 255));
            jLabel1.setText("UDP Client");

            javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(
                    jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(jLabel1)
                                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            jPanel1Layout.setVerticalGroup(
                    jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(jLabel1)
                                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

            jLabel2.setText("Address");

            adresaf.setText("localhost");

            jLabel3.setText("Port");

            portf.setText("8081");

            pripojit.setText("Connect");
            pripojit.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    pripojitActionPerformed(evt);
                }
            });

            odeslat.setText("Send file");
            odeslat.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    odeslatActionPerformed(evt);
                }
            });

            otevritServer.setText("Open Server");
            otevritServer.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    otevritServerActionPerformed(evt);
                }
            });

            // Draws the percentage text on the bar.
            progres.setStringPainted(true);

            listArea.setColumns(20);
            listArea.setRows(5);
            jScrollPane1.setViewportView(listArea);

            // Starts with 10 % simulated loss.
            chybovost.setValue(10);

            stavLabel.setText("nepripojen");

            javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(layout.createSequentialGroup()
                                                    .addComponent(jLabel2)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(adresaf, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(jLabel3)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(portf, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(pripojit))
                                            .addGroup(layout.createSequentialGroup()
                                                    .addComponent(odeslat)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(otevritServer))
                                            .addComponent(progres, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                            .addComponent(chybovost, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                            .addComponent(stavLabel))
                                    .addContainerGap())
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel2)
                                            .addComponent(adresaf, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jLabel3)
                                            .addComponent(portf, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(pripojit))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                            .addComponent(odeslat)
                                            .addComponent(otevritServer))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(progres, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(chybovost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(stavLabel)
                                    .addContainerGap())
            );

            // Sizes the window from the layout's preferred sizes, so the frame has no fixed size
            // of its own.
            pack();
        }

        private void pripojitActionPerformed(java.awt.event.ActionEvent evt) {
            // The port is parsed before Send is built, so text that isn't an integer throws
            // NumberFormatException on the event thread and leaves odesilac as it was; otherwise
            // any earlier reference is replaced by the new sender.
            odesilac = new Send(adresaf.getText(), Integer.parseInt(portf.getText()), this);
        }

        /**
         * A file that can't be read is reported in the log and nothing is handed to Send.
         */
        private void odeslatActionPerformed(java.awt.event.ActionEvent evt) {
            // Cancelling or closing the dialog does nothing. soubor is assigned before setFile so
            // aktualizace already sees the new file, and if reading fails the assignment is
            // skipped and soubor keeps the previous file.
            if (vyberSouboru.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
                try {
                    // Reads the whole file into memory at once.
                    soubor = new FileCore(vyberSouboru.getSelectedFile());
                    odesilac.setFile(soubor);
                } catch (java.io.IOException e) {
                    vypis("!!! " + e + " !!!");
                }
            }
        }

        /**
         * XServer hides this window and opens the receiver on the port in the field.
         */
        private void otevritServerActionPerformed(java.awt.event.ActionEvent evt) {
            // Uses the same port field as Connect, with the same NumberFormatException for text
            // that isn't an integer, raised before XServer is created.
            new XServer(Integer.parseInt(portf.getText()), this);
        }

        /**
         * @param args the command line arguments
         */
        public static void main(String args[]) {

            // Builds and shows the window on the event dispatch thread, where Swing components are
            // meant to be created.
            java.awt.EventQueue.invokeLater(new Runnable() {

                public void run() {

                    new Main().setVisible(true);

                }

            });

        }

    }
