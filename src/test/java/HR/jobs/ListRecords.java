package HR.jobs;

import com.ibm.jvm.ras.findroots.Heapdump;
import com.ibm.jvm.ras.findroots.HeapdumpListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a .phd file with Heapdump.parse and prints one line a record, class names resolved from
 * the strings sent before. Run in a child java process: Heapdump's class tables and its
 * findroots.include.references setting are fixed once per process.
 */
public class ListRecords implements HeapdumpListener {
    final List<String> strings = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        new Heapdump(args[0], false).parse(args[0], new ListRecords());
    }

    static String hex(int address) {
        return "0x" + Integer.toHexString(address);
    }

    void print(String kind, int id, String name, int size, int[] refs) {
        StringBuilder line = new StringBuilder(kind + " " + hex(id) + " " + name + " " + size);
        for (int i = 0; refs != null && i < refs.length; i++) line.append(" ").append(hex(refs[i]));
        System.out.println(line);
    }

    public void stringDump(String string) {
        strings.add(string);
    }

    public void objectDump(int id, int classStringIndex, int flags, int size, int[] refs) {
        print("object", id, strings.get(classStringIndex), size, refs);
    }

    public void classDump(int id, int nameIndex, int flags, int size, int[] refs) {
        print("class", id, strings.get(nameIndex), size, refs);
    }

    public void primitiveArrayDump(int id, int type, int flags, int size) {
        print("primitive", id, Heapdump.primitiveArrayName(type), size, null);
    }

    public void objectArrayDump(int id, int classStringIndex, int flags, int size, int[] refs) {
        print("array", id, strings.get(classStringIndex), size, refs);
    }
}
