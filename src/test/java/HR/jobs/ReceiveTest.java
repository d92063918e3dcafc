package HR.jobs;

import static HR.jobs.Program.HEAP;
import static HR.jobs.Program.assertFinds;
import static org.junit.Assert.assertEquals;

import HR.cyrilor.SocketReceive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Dumps received over TCP on loopback with -receive:port. */
public class ReceiveTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    Program program;

    @Before
    public void makeProgram() {
        program = new Program(folder.getRoot());
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket closes at once so the program can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** starts the program listening, sends the bytes once it listens, then types the input */
    String receive(byte[] sent, String input, String... options) throws Exception {
        int port = freePort();
        String[] command = new String[options.length + 2];
        command[0] = Program.LAUNCHER;
        System.arraycopy(options, 0, command, 1, options.length);
        // The port option goes last, after any other options.
        command[command.length - 1] = "-receive:" + port;
        Process process = program.start(command);
        send(port, sent, process);
        return program.finish(process, input);
    }

    /** sends the bytes once the port listens, while the receiver (if given) runs */
    static void send(int port, byte[] sent, Process process) throws Exception {
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port); OutputStream out = socket.getOutputStream()) {
                out.write(sent);
                return;
            } catch (IOException notYet) {
                // Retries every 100 ms, up to 301 attempts or about 30 seconds, while the program
                // starts listening. A dead process ends the wait at once; a null process, as in
                // the in-process test, is not checked.
                if (tries == 300 || (process != null && !process.isAlive())) throw notYet;
                Thread.sleep(100);
            }
        }
    }

    static byte[] join(byte[] first, byte[] second) throws IOException {
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(first);
        both.write(second);
        return both.toByteArray();
    }

    @Test
    public void receivesTextDump() throws Exception {
        String out = receive(("// FORMAT=.txt\n" + HEAP).getBytes("UTF-8"), "stats\nx\n");
        assertFinds(out, "Connection received from", "Stream input is of type 'Heapdump text file' \\(.txt\\)",
            "# Objects +: 6$", "# Refs +: 6$", "Heap usage +: 232$");
    }

    @Test
    public void receiveOfADumpWithoutCommentsReleasesItsPort() throws Exception {
        int port = freePort();
        FutureTask<Void> sender = new FutureTask<>(() -> {
            // The substring from the first "0x" drops HEAP's two comment lines, so only the format
            // line precedes the objects.
            send(port, ("// FORMAT=.txt\n" + HEAP.substring(HEAP.indexOf("0x"))).getBytes("UTF-8"), null);
            return null;
        });
        new Thread(sender).start();
        assertEquals(6, SocketReceive.receive(port).numObjs());
        // get rethrows any failure from send.
        sender.get();
        // Binding the same port again would throw if receive still held it.
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
    }

    @Test
    public void receivesSavedState() throws Exception {
        program.write("heap.txt", HEAP);
        // save writes heap.sgz into the folder, which is then read back and sent after the format
        // line.
        program.launch("save\nx\n", "heap.txt");
        byte[] state = Files.readAllBytes(folder.getRoot().toPath().resolve("heap.sgz"));
        String out = receive(join("// FORMAT=.sgz\n".getBytes("UTF-8"), state), "o java/util\nx\n");
        assertFinds(out, "Stream input is of type 'Compressed saved state file' \\(.sgz\\)", "# Objects +: 6$",
            "^0x00001080 64 +java/util/HashMap$");
    }

    @Test
    public void receivesTextInTheGivenEncoding() throws Exception {
        // The bytes are encoded in Cp1047, and -e gives the program the same encoding.
        String out = receive(("// FORMAT=.txt\n" + HEAP).getBytes("Cp1047"), "o java/util\nx\n", "-e", "Cp1047");
        assertFinds(out, "Stream input is of type 'Heapdump text file' \\(.txt\\)", "# Objects +: 6$",
            "^0x00001080 64 +java/util/HashMap$");
    }
}
