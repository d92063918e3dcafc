package HR.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Starts a main class the way the program's users do: a child java process on the test classpath,
 * working in one folder, with the typed lines on its standard input. Standard error is merged into
 * the output.
 */
class Program {
    static final String LAUNCHER = "HR.norrilor.Launcher";

    /** six objects, six references; 0x00001000 is the only object nothing refers to */
    static final String HEAP =
        "// Version: J2RE 1.4.2 IBM build cx142-20040926\n"
        + "// a small heap\n"
        + "0x00001000 [32] java/lang/Object\n\t0x00001040 0x00001080\n"
        + "0x00001040 [48] java/lang/String\n\t0x000010c0\n"
        + "0x00001080 [64] java/util/HashMap\n\t0x00001040 0x00001100\n"
        + "0x000010c0 [24] char[]\n"
        + "0x00001100 [16] java/lang/Thread\n\t0x00001200\n"
        + "0x00001200 [48] java/lang/String\n\t\n";

    /** each pattern must match somewhere in the output, in this order */
    static void assertFinds(String output, String... patterns) {
        int from = 0;
        for (String pattern : patterns) {
            java.util.regex.Matcher m = Pattern.compile(pattern, Pattern.MULTILINE).matcher(output);
            if (!m.find(from)) fail("no '" + pattern + "' after offset " + from + " in:\n" + output);
            from = m.end();
        }
    }

    final File dir;
    String classPath = System.getProperty("java.class.path");
    int status;

    Program(File dir) {
        this.dir = dir;
    }

    File write(String name, String text) throws IOException {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    File write(String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** java options (-D...) first, then the main class and its arguments */
    Process start(String... command) throws IOException {
        List<String> line = new ArrayList<>();
        line.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        line.add("-cp");
        line.add(classPath);
        line.addAll(Arrays.asList(command));
        return new ProcessBuilder(line).directory(dir).redirectErrorStream(true).start();
    }

    String finish(Process process, String input) throws Exception {
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ended) {
            // the program may end before it reads its input
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue("the program ended", process.waitFor(60, TimeUnit.SECONDS));
        status = process.exitValue();
        return output;
    }

    String run(String input, String... command) throws Exception {
        return finish(start(command), input);
    }

    /** the program itself, with its command-line arguments */
    String launch(String input, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(LAUNCHER);
        command.addAll(Arrays.asList(args));
        return run(input, command.toArray(new String[0]));
    }
}
