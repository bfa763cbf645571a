/*
 * Sends one FileCore at a time to a UDP receiver and reports progress through an iClient. The
 * constructor starts a daemon thread whose run method opens the socket and then loops forever as a
 * state machine keyed on the string in stav. In that loop it sends the header from vratInfoObsah,
 * waits for a reply starting "RECE-INFO", and then alternates between reading replies and sending
 * the current window of blocks. setFile, called from other threads, swaps in the file under the
 * same monitor that run uses to clear it. Only status changes stav, and an exception that escapes
 * the loop closes the socket and ends the thread.
 */
package dalsazo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

    public class Send implements Runnable, iSend
    {

        private DatagramSocket socket;
        private DatagramPacket packet;
        private InetAddress address;
        private InetAddress addressFrom;
        private Thread th;
        private String ipAdresa;
        private int port;
        private int portFrom;
        private FileCore soubor;
        private iClient rozhrani;
        /**
         * Receive timeout in milliseconds, so a receive with nothing arriving throws after 300 ms
         * and drives the retry paths below.
         */
        private static int TIMEOUT = 300;
        /**
         * Each pass of run picks its branch by exact equals on this string, so a new state string
         * must be added to those comparisons too.
         */
        private String stav = "nepripojen";
        /**
         * Counts the blocks withheld by the simulated loss and is used only in the log line.
         */
        private int noSentCounter=0;


        /**
         * Fields are assigned before th.start so the new thread sees them, and the daemon flag
         * lets the JVM exit while this thread is still looping.
         */
        public Send(String ip, int port, iClient rozhrani)
        {
            this.port = port;
            this.ipAdresa = ip;
            this.rozhrani = rozhrani;
            th = new Thread(this);
            th.setDaemon(true);
            th.start();
        }

        public void run()
        {
            try {

                // No port is given, so the socket gets an ephemeral local port, and replies come
                // back to whatever source port the receiver saw.
                socket = new DatagramSocket();
                //souhlenje pro timeout
                socket.setSoTimeout(TIMEOUT);
                // An unresolvable host throws here, which jumps to the outer catch and ends the
                // thread with "nepripojen".
                address = InetAddress.getByName(ipAdresa);
                status("pripojen");

                while (true)
                {
                    byte[] message = new byte[320];
                    byte[] messageOut = new byte[320];
                    if (soubor != null)
                    {
                        // Three states lead to sending the header: the first connect, a retry, and
                        // "pripojen - odeslano" after a finished file, so a file given later by
                        // setFile starts again with its header.
                        if (stav.equals("pripojen") || stav.equals("pripojen - opetovne poslani hlavicky") || stav.equals("pripojen - odeslano"))
                        {
                            message = soubor.vratInfoObsah();
                            packet = new DatagramPacket(message, message.length, address, port);
                            socket.send(packet);
                            rozhrani.vypis("<<  INFO    to: " + address + ":" + port);
                            status("pripojen - poslani hlavicky");

                        }
                        else if (stav.equals("pripojen - poslani hlavicky"))
                        {
                            // Received data is cut at the 320 bytes of message, and only the first
                            // length bytes are turned into text.
                            packet = new DatagramPacket(message, message.length);
                            try {
                                socket.receive(packet);
                                int length = packet.getLength();
                                addressFrom = packet.getAddress();
                                portFrom = packet.getPort();
                                String received = new String(packet.getData(), 0, length);
                                rozhrani.vypis(">> " + received + "   from: " + addressFrom + ":" + portFrom);
                                // Any other reply, or a 300 ms timeout in the catch below, sets
                                // the retry state and sleeps 1 s, so the next pass sends the
                                // header again.
                                if (received.startsWith("RECE-INFO")) {
                                    status("pripojen - posilani dat");

                                } else {
                                    status("pripojen - opetovne poslani hlavicky");
                                    Thread.sleep(1000);
                                }
                            }
                            catch (Exception e)
                            {
                                status("pripojen - opetovne poslani hlavicky");
                                Thread.sleep(1000);
                            }

                        }
                        else if (stav.equals("pripojen - posilani dat"))
                        {
                            // Each pass first tries to receive, and a datagram that arrives ends
                            // the pass through continue, so blocks are sent only after a receive
                            // waits 300 ms with nothing arriving.
                            boolean prijmuto=false;
                            try {
                                socket.receive(packet);
                                System.out.println("Prijmut packet");
                                int length = packet.getLength();
                                addressFrom = packet.getAddress();
                                portFrom = packet.getPort();
                                String received = new String(packet.getData(), 0, length);
                                System.out.println(received);
                                rozhrani.vypis(">> " + received + "   from: " + addressFrom + ":" + portFrom);
                                // A final acknowledgement clears soubor, unless setFile has
                                // meanwhile handed in another file, so later passes idle in the
                                // outer else until setFile supplies one.
                                FileCore potvrzeny = soubor;
                                if(potvrzeny.prijmutiPotvrzeni(received)) {
                                    // Uses the same monitor as setFile, so the check and the clear
                                    // cannot interleave with a swap to another file.
                                    synchronized (this) {
                                        if (soubor == potvrzeny) soubor=null;
                                    }
                                    rozhrani.aktualizace();
                                    // This state sends the header again as soon as soubor is
                                    // non-null.
                                    status("pripojen - odeslano");
                                    Thread.sleep(1000);
                                }

                                rozhrani.aktualizace();
                                prijmuto=true;
                            }
                            catch (Exception e) {
                            }
                            if(prijmuto){
                                continue;
                            }
                            //SEND DATA
                            for (int i=1;i<=soubor.vratwindowSize();i++)
                            {
                                // Window slots run from 1 to vratwindowSize(), and a null block
                                // means that slot has nothing to send.
                                messageOut = soubor.vratOdchoziBlok(i);
                                if(messageOut!=null){
                                    packet = new DatagramPacket(messageOut, messageOut.length, address, port);

                                    // Math.random()*100 lies in [0,100), so with the slider at 10
                                    // about 90% of blocks go out, at 0 almost all go out, and at
                                    // 100 none do.
                                    if (Math.random() * 100 > rozhrani.vratChybovost()) {
                                        socket.send(packet);
                                    } else {
                                        noSentCounter++;
                                        // A block shorter than 8 bytes (7 on the log line below)
                                        // throws here, outside the inner catch, which stops the
                                        // sender through the outer catch.
                                        rozhrani.vypis("!!! neposlany packet " + noSentCounter + " => " + new String(messageOut,0,8) +"  !!!");
                                    }
                                    rozhrani.vypis("<< " + new String(messageOut,0,7) + "   to: " + address + ":" + port);
                                }
                            }
                            //UPDATE WINDOW
                            try
                            {
                                // Errors from the display are swallowed so that they cannot end
                                // the loop.
                                rozhrani.UpdatePG(soubor);
                            }
                            catch (Exception e)
                            {}

                        }


                    }
                    else
                    {
                        // With no file, the loop refreshes the view and polls every 100 ms until
                        // setFile supplies one.
                        rozhrani.aktualizace();
                        Thread.sleep(100);
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println(e);
                status("nepripojen");
                if (socket!=null) socket.close();
            }



        }

        /**
         * Shares this object's monitor with the clear in run, so a file handed in during the final
         * acknowledgement is not lost.
         */
        public synchronized void setFile(FileCore file){
            this.soubor=file;
        }

        /**
         * Only the run thread calls this, and the interface learns the state before the next pass
         * acts on it.
         */
        private void status(String jaky)
        {
            rozhrani.status(jaky);
            stav=jaky;
        }

    }
