/*
 * Receives a file over UDP on a fixed port and acknowledges it, reporting through an iServer. The
 * constructor starts a thread whose run binds the port with a 300 ms timeout, then sorts each
 * datagram by its prefix. "INFO-" creates a FileCore from the header when none is in progress and
 * is answered "RECE-INFO". "DATA-" with a file in progress goes to prijmutiBloku and is answered
 * "RECE-" plus the returned number. Anything else is answered "RECE-" plus the last number. When
 * vratPreneseno equals vratVelikost, nowTranferedFile is cleared so the next header starts a new
 * file.
 */
package dalsazo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

    class Server implements Runnable {
        private DatagramSocket socket;
        private DatagramPacket packet;
        private InetAddress addressFrom;
        private Thread vlakno;
        private int port;
        private int portFrom;
        /**
         * Null between transfers, and while it is set, repeated headers are answered without
         * creating another file.
         */
        private FileCore nowTranferedFile;
        private String stav="nespusten";
        private iServer rozhrani;
        private int pocetNeposlanychPotvrzeni=0;
        public  static final int TIMEOUT = 300;

        /**
         * The thread is not marked daemon, so it keeps running until the JVM exits.
         */
        public Server(int port, XServer rozhrani) {
            this.port = port;
            this.rozhrani = rozhrani;
            vlakno = new Thread(this);
            vlakno.start();
        }

        public void run() {

            try {
                //cislo posledniho prijato packetu - pro opetovne ziskavani - timeout
                int cisloPoslednihoPacketu=0;

                // If the port is taken, binding throws to the outer catch, which reports
                // "nespusten".
                socket = new DatagramSocket(port);
                //souhlenje pro timeout
                socket.setSoTimeout(TIMEOUT);
                status("spusten");
                while (true) {
                    // A fresh 320-byte buffer each pass, and longer datagrams are cut to it.
                    byte[] message = new byte[320];

                    packet = new DatagramPacket(message, message.length);
                    try
                    {

                        socket.receive(packet);
                        int length = packet.getLength();
                        addressFrom = packet.getAddress();
                        portFrom = packet.getPort();
                        String received = new String(packet.getData(), 0, length);
                        // The preview always takes the first 10 bytes of the 320-byte buffer, so
                        // for shorter datagrams it shows leftover zero bytes.
                        rozhrani.showInfo(">> (" + length + "): " + new String(packet.getData(),0,10) + "  from: " + addressFrom + ":" + portFrom);
                        if (received.startsWith("INFO-")) {
                            // A header sent again because "RECE-INFO" was dropped reuses the
                            // existing file, so the list gets no duplicate entry.
                            if (nowTranferedFile == null)
                            {
                                nowTranferedFile = new FileCore(received);
                                rozhrani.addFile(nowTranferedFile);

                            }
                            System.out.println(nowTranferedFile.getString());
                            message = "RECE-INFO".getBytes();
                            packet = new DatagramPacket(message, message.length, addressFrom, portFrom);
                            socket.send(packet);
                            rozhrani.showInfo("<< (" + message.length + "): " + new String(message));
                            status("spusten - prijata hlavicka souboru");
                        }
                        else if (received.startsWith("DATA-")&&nowTranferedFile!=null)
                        {
                            status("spusten - prijimani dat");
                            // The returned number is stored even when negative, but only a number
                            // of 0 or more is acknowledged now, e.g. 3 gives "RECE-3".
                            int cislo=nowTranferedFile.prijmutiBloku(packet.getData(), received, length);
                            cisloPoslednihoPacketu=cislo;
                            if(cislo>=0) {
                                byte[] zprava = ("RECE-" + cislo).getBytes();
                                packet = new DatagramPacket(zprava, zprava.length, addressFrom, portFrom);
                                // Acknowledgements are withheld with the same slider chance as on
                                // the sender.
                                if (Math.random() * 100 > rozhrani.vratChybovost()) {
                                    socket.send(packet);
                                } else {
                                    pocetNeposlanychPotvrzeni++;
                                    rozhrani.showInfo("!!! neposlany packet " + pocetNeposlanychPotvrzeni + " !!!");
                                }

                                rozhrani.showInfo("<< (" + zprava.length + "): " + new String(zprava));
                                rozhrani.aktualizace();
                            }
                            if(nowTranferedFile.vratPreneseno()==nowTranferedFile.vratVelikost())
                            {
                                status("spusten - dokoncen prenos :"+nowTranferedFile.vratNazev());
                                nowTranferedFile=null;
                            }
                        }
                        else
                        {
                            // This also covers "DATA-" arriving with no file in progress, and this
                            // reply is never withheld by the slider.
                            byte[] zprava = ("RECE-" + cisloPoslednihoPacketu).getBytes();
                            packet = new DatagramPacket(zprava, zprava.length, addressFrom, portFrom);
                            socket.send(packet);
                            rozhrani.showInfo("SENDING << (" + zprava.length + "): " + new String(zprava));
                        }

                    }
                    catch (Exception e)
                    {

                        // The 300 ms timeout lands here, so an idle server refreshes the view
                        // about every 310 ms.
                        rozhrani.aktualizace();
                        vlakno.sleep(10);
                    }
                }

            } catch (Exception e) {
                if (socket != null) socket.close();
                status("nespusten");
            }
        }
        /**
         * Unlike the sender, the state is stored before the interface is told.
         */
        private void status(String jaky)
        {
            stav=jaky;
            rozhrani.status(jaky);
        }
}
