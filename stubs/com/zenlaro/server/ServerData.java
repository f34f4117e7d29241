// Stand-in for the client's sync server: reads its data folder (participants, movelets, master data, documents, messages).
package com.zenlaro.server;

import com.bridelin.util.ObjectCodec;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * The folder holds server.properties, participants.json, messages.json, documents.json,
 * movelets/*.json and masterdata/*.json (see the README). It is read again for every sync, so an
 * edit shows on the next one. A movelet's or pool's stamp is the CRC-32 of its file, so a change
 * to the file is an update.
 */
final class ServerData {

    final File folder;
    final Properties settings = new Properties();
    final Map<Long, Hashtable> participants = new LinkedHashMap<>();
    final Map<Integer, Hashtable> movelets = new TreeMap<>();
    final Map<Integer, Long> moveletStamps = new TreeMap<>();
    final Map<Long, Hashtable> pools = new TreeMap<>();
    final Map<Long, Long> poolStamps = new TreeMap<>();
    final Map<Long, Hashtable> documents = new TreeMap<>();
    final List<Hashtable> messages = new ArrayList<>();

    ServerData(File folder) throws IOException {
        this.folder = folder;
        File props = new File(folder, "server.properties");
        if (props.isFile()) {
            try (java.io.Reader r = Files.newBufferedReader(props.toPath(), StandardCharsets.UTF_8)) {
                settings.load(r);
            }
        }
        for (Object p : list(read(new File(folder, "participants.json")))) {
            participants.put(number(p, "userId", 0), (Hashtable) p);
        }
        for (File f : files("movelets")) {
            Hashtable m = (Hashtable) read(f);
            int id = (int) number(m, "id", 0);
            movelets.put(id, m);
            moveletStamps.put(id, stamp(f));
        }
        for (File f : files("masterdata")) {
            Hashtable pool = (Hashtable) read(f);
            long id = number(pool, "id", 0);
            pools.put(id, pool);
            poolStamps.put(id, stamp(f));
        }
        for (Object d : list(read(new File(folder, "documents.json")))) {
            documents.put(number(d, "id", 0), (Hashtable) d);
        }
        for (Object m : list(read(new File(folder, "messages.json")))) {
            messages.add((Hashtable) m);
        }
    }

    String setting(String key, String fallback) {
        return System.getProperty("server." + key, settings.getProperty(key, fallback));
    }

    byte[] documentBytes(Hashtable document) throws IOException {
        return Files.readAllBytes(new File(folder, (String) document.get("file")).toPath());
    }

    private File[] files(String sub) {
        File[] found = new File(folder, sub).listFiles((dir, name) -> name.endsWith(".json"));
        if (found == null) {
            return new File[0];
        }
        java.util.Arrays.sort(found);
        return found;
    }

    private static long stamp(File f) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(f.toPath()));
        return crc.getValue() + 1;
    }

    private static Object read(File f) throws IOException {
        if (!f.isFile()) {
            return null;
        }
        return ObjectCodec.deserialize(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** JsonParser gives arrays as tables keyed "0", "1", ...; this lists them in order. */
    static List<Object> list(Object array) {
        List<Object> items = new ArrayList<>();
        if (array instanceof Hashtable) {
            Hashtable t = (Hashtable) array;
            for (int i = 0; t.containsKey(String.valueOf(i)); i++) {
                items.add(t.get(String.valueOf(i)));
            }
        }
        return items;
    }

    static long number(Object table, String key, long fallback) {
        Object v = ((Hashtable) table).get(key);
        return v instanceof Number ? ((Number) v).longValue() : fallback;
    }

    static String text(Object table, String key) {
        Object v = ((Hashtable) table).get(key);
        return v == null ? null : String.valueOf(v);
    }

    static boolean flag(Object table, String key) {
        return Boolean.TRUE.equals(((Hashtable) table).get(key));
    }

    static List<Long> numbers(Object table, String key) {
        List<Long> values = new ArrayList<>();
        for (Object o : list(((Hashtable) table).get(key))) {
            values.add(((Number) o).longValue());
        }
        return values;
    }
}
