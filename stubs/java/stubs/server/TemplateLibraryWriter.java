package stubs.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tool for the stand-in service (not part of the SDK): writes the template library that the SDK
 * reads as nav/sdk/templates0.bin, from a text list of element shapes, one per line:
 * "element-name attr1 attr2 ...". Layout: 20-byte id, 4-byte property count (0), then per shape a
 * 4-byte length and the zero-ended name and attribute names; every byte inverted.
 * Usage: java stubs.server.TemplateLibraryWriter templates.txt templates0.bin
 */
public final class TemplateLibraryWriter {

    public static void main(String[] args) throws Exception {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            // The SDK looks a shape up by its attribute names in the order its element's table
            // gives them, so they are written in that order.
            Hashtable table = new Hashtable(3);
            for (int i = 1; i < words.length; i++) {
                table.put(words[i], words[i]);
            }
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            writeString(record, words[0]);
            for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
                writeString(record, (String) e.nextElement());
            }
            writeInt(records, record.size());
            record.writeTo(records);
        }
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MessageDigest.getInstance("SHA-1").digest(records.toByteArray()));
        writeInt(out, 0);
        records.writeTo(out);
        byte[] bytes = out.toByteArray();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 0xFF;
        }
        FileOutputStream file = new FileOutputStream(args[1]);
        file.write(bytes);
        file.close();
    }

    private static void writeString(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("ISO-8859-1"));
        out.write(0);
    }

    private static void writeInt(ByteArrayOutputStream out, int n) {
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
    }
}
