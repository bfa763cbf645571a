/*
 * A Swing window that starts a Server and serves as its iServer. The Main-based constructor hides
 * the Main window, builds the controls, puts the port in the field and shows itself. The toggle
 * button parses the port and builds a Server, which then calls showInfo, status, addFile,
 * aktualizace and vratChybovost from its own thread. showInfo and aktualizace both write the one
 * text area, so every list refresh wipes the log lines.
 */
package dalsazo;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

    public class XServer extends javax.swing.JFrame implements iServer {

        /**
         * Set by the constructor, by the checkbox or by parsing the field, and read when a Server
         * is built.
         */
        private int port;
        /**
         * Received files in arrival order, and the shown code only adds to it.
         */
        private ArrayList<FileCore> fileList = new ArrayList<FileCore>();
        private JDialog dialog;
        /**
         * Each start replaces this reference, and the earlier Server's thread keeps running.
         */
        private Server server = null;
        private JFrame owner;
        private javax.swing.JCheckBox IPDefS;
        private javax.swing.JToggleButton SRun;
        /**
         * Uses JSlider's default 0 to 100 range as a percentage of withheld acknowledgements.
         */
        private javax.swing.JSlider chybovost;
        private javax.swing.JLabel jLabel1;
        private javax.swing.JLabel jLabel2;
        private javax.swing.JPanel jPanel1;
        private javax.swing.JScrollPane jScrollPane1;
        private javax.swing.JTextArea listArea;
        private javax.swing.JTextField portf;



        /**
         * reInitComponents must follow initComponents because portf is created there, and
         * status("nespusten") then enables the controls.
         */
        public XServer(int port, Main window) {
            this.port = port;
            window.setVisible(false);
            initComponents();
            reInitComponents();
            status("nespusten");
            this.setVisible(true);
        }

        /**
         * Builds the controls only, so port stays 0 and the field keeps "8081".
         */
        public XServer()
        {
            initComponents();
        }

        private void reInitComponents() {
            portf.setText(port + "");
        }

        /**
         * Newest lines go on top, and past 2000 characters only the first 2000 are kept, e.g. with
         * 2100 characters the oldest 100 are dropped and the new line is put above the rest.
         */
        public void showInfo(String text) {
            if (listArea.getText().length() > 2000) {
                String history = listArea.getText().substring(0,2000);
                listArea.setText("");
                listArea.insert(text + "\n",0);
                listArea.append(history);
            } else {
                listArea.insert(text + "\n",0);
            }
        }

        /**
         * Matches by prefix, so any "spusten - ..." state locks the controls, while other strings
         * change nothing. "nespusten" does not start with "spusten".
         */
        public void status(String state) {
            if (state.startsWith("nespusten")) {
                portf.setEditable(true);
                IPDefS.setEnabled(true);
                // Re-enabling the toggle after a failed bind lets it be clicked off, which runs
                // the stop branch and restores the controls.
                SRun.setEnabled(true);
            } else if (state.startsWith("spusten")) {
                portf.setEditable(false);
                IPDefS.setEnabled(false);
                // With the toggle disabled while a server runs, its stop branch cannot be reached
                // from the window.
                SRun.setEnabled(false);
            }

        }

        public void addFile(FileCore file) {
            fileList.add(file);
            aktualizace();
        }

        /**
         * Read once per acknowledgement from the Server's thread.
         */
        public int vratChybovost()
        {
            return chybovost.getValue();
        }

        /**
         * Rebuilds the whole area from fileList, dropping any showInfo lines, and the Server calls
         * it after each acknowledgement and on each timeout.
         */
        public void aktualizace() {
            listArea.setText("");
            for (int i = 0; i < fileList.size(); i++) {
                listArea.append("  " + fileList.get(i).getString() + "\n");
            }
        }



        /**
         * Both arguments are ignored, so this behaves like the no-argument constructor.
         */
        public XServer(java.awt.Frame parent, boolean modal) {

            initComponents();

        }

        private void initComponents() {

            jPanel1 = new javax.swing.JPanel();
            jLabel1 = new javax.swing.JLabel();
            jLabel2 = new javax.swing.JLabel();
            portf = new javax.swing.JTextField();
            SRun = new javax.swing.JToggleButton();
            jScrollPane1 = new javax.swing.JScrollPane();
            listArea = new javax.swing.JTextArea();
            IPDefS = new javax.swing.JCheckBox();
            chybovost = new javax.swing.JSlider();

            // Closing the window exits the JVM, which also ends the non-daemon Server thread.
            setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
            setTitle("Network File Sender v2 for TCP R2 ");
            setLocationByPlatform(true);

            jPanel1.setBackground(new java.awt.Color(0, 153, 0));

            jLabel1.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
            jLabel1.setForeground(new java.awt.Color(255, 255, 255));
            jLabel1.setText("UDP Server");

            javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(
                    jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(jLabel1)
                                    .addContainerGap(287, Short.MAX_VALUE))
            );
            jPanel1Layout.setVerticalGroup(
                    jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(jLabel1)
                                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

            jLabel2.setText("Port");

            // The Main-based constructor overwrites this default through reInitComponents.
            portf.setText("8081");
            portf.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    portfActionPerformed(evt);
                }
            });

            SRun.setText("Run Server");
            SRun.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    SRunActionPerformed(evt);
                }
            });

            listArea.setColumns(20);
            listArea.setRows(5);
            jScrollPane1.setViewportView(listArea);

            IPDefS.setText("Use default port (8081)");
            IPDefS.setName("IPDefS"); // NOI18N
            IPDefS.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    IPDefSActionPerformed(evt);
                }
            });

            // Starts at 10, so by default about one acknowledgement in ten is withheld.
            chybovost.setValue(10);

            javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                    .addGap(10, 10, 10)
                                    .addComponent(IPDefS)
                                    .addGap(251, 251, 251))
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                            .addGroup(layout.createSequentialGroup()
                                                    .addGap(12, 12, 12)
                                                    .addComponent(jLabel2)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(portf, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 210, Short.MAX_VALUE)
                                                    .addComponent(SRun)))
                                    .addContainerGap())
                            .addGroup(layout.createSequentialGroup()
                                    .addContainerGap()
                                    .addComponent(chybovost, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                                    .addContainerGap())
            );
            layout.setVerticalGroup(
                    layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                    .addComponent(IPDefS)
                                    .addGap(18, 18, 18)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                            .addComponent(jLabel2)
                                            .addComponent(portf, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addComponent(SRun))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 27, Short.MAX_VALUE)
                                    .addComponent(chybovost, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addContainerGap())
            );

            // Sizes the frame to the preferred sizes given in the layout above.
            pack();
        }

        /**
         * The checkbox forces 8081, otherwise the field is parsed. If parsing fails, the dialog
         * "Port cannot be opened!" shows, no Server starts and the toggle is released for another
         * try.
         */
        private void SRunActionPerformed(java.awt.event.ActionEvent evt) {

            // The toggle is already selected when this runs, so the selected branch starts a
            // server and the other branch only restores the controls.
            if (SRun.isSelected()) {
                try {

                    if (IPDefS.isSelected()) {
                        port = 8081;
                    } else {
                        port = Integer.parseInt(portf.getText());
                    }
                } catch (Exception e) {
                    // A new hidden owner frame and dialog are made on each failure and never
                    // disposed here.
                    owner = new JFrame();
                    dialog = new JDialog(owner, "Port cannot be opened!");
                    dialog.setSize(300, 80);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    SRun.setSelected(false);
                    return;
                }
                SRun.setText("Stop Server");
                // Locks the port inputs so the shown port matches the one the new Server binds.
                IPDefS.setEnabled(false);
                portf.setEnabled(false);
                // Each start builds a new Server with its own thread and socket, and this field
                // then refers only to the newest one. It comes last, so that its status follows
                // the changes above.
                server = new Server(port, this);
            } else {
                // No Server is stopped here, and the controls are only made editable again.
                IPDefS.setEnabled( true);
                portf.setEnabled(true);
                SRun.setText("Run Server");

            }
        }

        /**
         * Pressing Enter does nothing, because the field is read only when the toggle starts a
         * server.
         */
        private void portfActionPerformed(java.awt.event.ActionEvent evt) {
        }

        /**
         * The toggle handler reads the checkbox and the field again, so the port set here matters
         * only to the Server built next.
         */
        private void IPDefSActionPerformed(java.awt.event.ActionEvent evt) {
            if(IPDefS.isSelected()) {
                portf.setEditable(false);
                port=8081;
            }
            else {
                // Unchecking leaves port at 8081 until the next start parses the field.
                portf.setEditable(true);
            }
        }

        /**
         * @param args the command line arguments
         */
        public static void main(String args[]) {

            // The window is built on the Swing event thread.
            java.awt.EventQueue.invokeLater(new Runnable() {

                public void run() {

                    // Uses the constructor that skips status and reInitComponents, so the field
                    // shows "8081" while port stays 0 until a start sets it.
                    XServer dialog = new XServer(new javax.swing.JFrame(), true);
                    dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                        public void windowClosing(java.awt.event.WindowEvent e) {

                            // Exits with status 0 when the window starts closing.
                            System.exit(0);

                        }

                    });

                    dialog.setVisible(true);

                }

            });

        }


    }
