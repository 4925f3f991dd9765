package server;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

/**
 * Stand-in for the device's ping program, which this machine lacks: `Ping -c N host[:port]` times N
 * TCP connects to host:port (80 by default) and prints them, with ping's closing summary line
 * ("rtt min/avg/max/mdev = ...") when any succeeded; when none did it prints no summary and exits 1.
 * The speed test's SPEED_TEST_PING setting points at it in the tests.
 */
public class Ping {

    public static void main(String[] args) throws Exception {
        int count = 4;
        String target = args[args.length - 1];
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-c")) {
                count = Integer.parseInt(args[i + 1]);
            }
        }
        int colon = target.lastIndexOf(':');
        String host = colon < 0 ? target : target.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(target.substring(colon + 1));
        double min = Double.MAX_VALUE, max = 0, sum = 0, sumSq = 0;
        int received = 0;
        for (int seq = 1; seq <= count; seq++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 2000);
                double ms = (System.nanoTime() - start) / 1e6;
                received++;
                min = Math.min(min, ms);
                max = Math.max(max, ms);
                sum += ms;
                sumSq += ms * ms;
                System.out.println(String.format(Locale.US, "connected to %s: seq=%d time=%.3f ms", target, seq, ms));
            } catch (Exception e) {
                System.out.println("From " + target + " seq=" + seq + " " + e.getMessage());
            }
        }
        System.out.println("--- " + host + " ping statistics ---");
        System.out.println(count + " packets transmitted, " + received + " received, " + (100 * (count - received) / count) + "% packet loss");
        if (received == 0) {
            System.exit(1);
        }
        double avg = sum / received;
        double mdev = Math.sqrt(Math.max(0, sumSq / received - avg * avg));
        System.out.println(String.format(Locale.US, "rtt min/avg/max/mdev = %.3f/%.3f/%.3f/%.3f ms", min, avg, max, mdev));
    }
}
