import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Android resource step of the Maven build (exec-maven-plugin, phase generate-sources, run from the project
 * folder as a single-file program: java tools/AndroidRes.java AAPT FRAMEWORK_RES_APK [EXTRA_PACKAGES]).
 *
 * 1. Unzips the AARs that maven-dependency-plugin copied to target/aar and rewrites the few aapt2-only
 *    forms in their res/ that aapt v1 rejects (see aapt2ToAapt1).
 * 2. Reads the hand-kept src/main/java/** /R.java files and writes target/aapt/pinned/values/public.xml, so
 *    that aapt gives each resource named there, and defined in a res folder, the id written there.
 * 3. Runs aapt v1 (Debian package aapt, Android 10) over src/main/res then the AARs' res/ against
 *    framework-res.apk: target/aapt/resources.apk (read by Robolectric) and the R.java of the manifest
 *    package and of every AAR package in target/generated-sources/aapt.
 * 4. aapt v1 requires attr to be type 0x01 ("First type is not attr!") while the hand-kept ids (aapt2) have
 *    attr at 0x04 and anim at 0x01: aapt is given attr at 0x01 and anim at 0x04, then the two type ids are
 *    swapped in resources.arsc, in every compiled XML of the apk and in the generated R.java files.
 * 5. Deletes the generated R.java of each package that has a hand-kept R.java.
 * 6. Unzips each AAR's classes.jar (and libs/*.jar) into target/classes: Maven leaves AARs off class paths.
 */
public class AndroidRes {
    static final Path MANIFEST = Paths.get("src/main/AndroidManifest.xml");
    static final Path APP_RES = Paths.get("src/main/res");
    static final Path ASSETS = Paths.get("src/main/assets");
    static final Path JAVA = Paths.get("src/main/java");
    static final Path AARS = Paths.get("target/aar");
    static final Path OUT = Paths.get("target/aapt");
    static final Path GEN = Paths.get("target/generated-sources/aapt");
    static final Path CLASSES = Paths.get("target/classes");

    public static void main(String[] args) throws Exception {
        String aapt = args[0];
        String frameworkRes = args[1];
        if (!Files.isRegularFile(Paths.get(frameworkRes))) {
            throw new IllegalStateException(frameworkRes + " is missing: apt-get install aapt android-framework-res");
        }

        // --- 2. pinned ids from the hand-kept R.java files
        Map<Path, String> handKept = new TreeMap<>(); // R.java path relative to src/main/java -> package
        Map<String, Map<String, Integer>> pins = new TreeMap<>(); // type -> name -> id
        try (Stream<Path> files = Files.walk(JAVA)) {
            for (Path f : files.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                handKept.put(JAVA.relativize(f), readPins(f, pins));
            }
        }

        // --- 1. each AAR unzipped into target/aar/NAME/
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(AARS)) {
            List<Path> files;
            try (Stream<Path> s = Files.list(AARS)) {
                files = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path f : files) {
                Path dir = AARS.resolve(f.getFileName().toString().replaceAll("\\.aar$", ""));
                deleteTree(dir);
                unzip(f, dir, false);
                aapt2ToAapt1(dir.resolve("res"));
                aars.add(dir);
            }
        }
        List<Path> resDirs = new ArrayList<>();
        if (Files.isDirectory(APP_RES)) {
            resDirs.add(APP_RES);
        }
        Set<String> libPackages = new LinkedHashSet<>();
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
            Path manifest = aar.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) {
                    libPackages.add(m.group(1));
                }
            }
        }

        // resource names may contain '.', R field names have '_' instead: map back (e.g. Theme_Probe -> Theme.Probe)
        Map<String, String> dotted = new HashMap<>();
        Pattern nameAttr = Pattern.compile("name=\"([^\"]+)\"");
        for (Path res : resDirs) {
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                        && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = nameAttr.matcher(Files.readString(f));
                    while (m.find()) {
                        if (m.group(1).contains(".")) {
                            dotted.put(m.group(1).replace('.', '_'), m.group(1));
                        }
                    }
                }
            }
        }

        Path pinned = OUT.resolve("pinned");
        deleteTree(OUT);
        deleteTree(GEN);
        Files.createDirectories(pinned.resolve("values"));
        Files.createDirectories(GEN);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // aapt v1 insists that type 0x01 is attr ("First type is not attr!"), while the hand-kept R (aapt2)
        // has attr elsewhere (0x04) and anim at 0x01. So aapt is told attr=0x01 and the 0x01 type=0x04,
        // and afterwards type ids 0x01 and 0x04 are swapped in resources.apk and in the generated R.java.
        Set<Integer> usedTypes = new java.util.TreeSet<>();
        pins.values().forEach(names -> names.values().forEach(id -> usedTypes.add((id >> 16) & 0xff)));
        Set<Integer> attrTypes = new java.util.TreeSet<>();
        pins.getOrDefault("attr", Map.of()).values().forEach(id -> attrTypes.add((id >> 16) & 0xff));
        if (attrTypes.size() > 1) {
            throw new IllegalStateException("attr ids with different type bytes: " + attrTypes);
        }
        int attrType = attrTypes.isEmpty() ? 1 : attrTypes.iterator().next();
        if (attrTypes.isEmpty() && usedTypes.contains(1)) { // type 0x01 pinned, attr free: swap with an unused type
            attrType = 2;
            while (usedTypes.contains(attrType)) {
                attrType++;
            }
        }
        swapA = 1;
        swapB = attrType;
        if (swapB != 1) {
            pins.values().forEach(names -> names.replaceAll((name, id) -> swapType(id)));
        }
        // only names that src/main/res or a library defines are pinned: the hand-kept R files name more
        Set<String> defined = definedResources(resDirs);
        pins.forEach((type, names) -> names.keySet().removeIf(name -> !defined.contains(type + "/" + name)));
        // <public type="id"> needs the id declared in values (aapt reads layouts' @+id later)
        pins.getOrDefault("id", Map.of()).keySet().forEach(name ->
                xml.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", name)));
        pins.forEach((type, names) -> names.forEach((name, id) -> xml.append(String.format(
                "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, dotted.getOrDefault(name, name), id))));
        xml.append("</resources>\n");
        Files.writeString(pinned.resolve("values/public.xml"), xml);

        // --- 3. aapt
        String manifestPackage = null;
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(MANIFEST));
        if (pm.find()) {
            manifestPackage = pm.group(1);
        }
        if (args.length > 2) { // packages of the app's own library modules, whose R classes aapt also writes
            libPackages.addAll(List.of(args[2].split(":")));
        }
        libPackages.remove(manifestPackage);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", MANIFEST.toString(), "-I", frameworkRes, "-J", GEN.toString(),
                "-F", OUT.resolve("resources.apk").toString()));
        if (Files.isDirectory(ASSETS)) {
            cmd.add("-A");
            cmd.add(ASSETS.toString());
        }
        cmd.add("-S");
        cmd.add(pinned.toString());
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (!libPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", libPackages));
        }
        Files.writeString(OUT.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p;
        try {
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot run " + aapt + ": apt-get install aapt android-framework-res", e);
        }
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed (exit " + rc + "); command in " + OUT.resolve("aapt-command.txt"));
            System.exit(rc);
        }

        // --- 4. type ids 0x01 <-> attr type
        if (swapB != 1) {
            swapTypesInApk(OUT.resolve("resources.apk"));
            try (Stream<Path> s = Files.walk(GEN)) {
                for (Path f : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                    Matcher m = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})").matcher(Files.readString(f));
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        int id = swapType((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16));
                        m.appendReplacement(sb, String.format("0x%08x", id));
                    }
                    m.appendTail(sb);
                    Files.writeString(f, sb);
                }
            }
        }

        // --- 5. the hand-kept R classes win over aapt's
        for (Path rel : handKept.keySet()) {
            Files.deleteIfExists(GEN.resolve(rel));
        }

        // --- 6. AAR classes onto the class path
        Files.createDirectories(CLASSES);
        for (Path aar : aars) {
            List<Path> jars = new ArrayList<>();
            if (Files.exists(aar.resolve("classes.jar"))) {
                jars.add(aar.resolve("classes.jar"));
            }
            if (Files.isDirectory(aar.resolve("libs"))) {
                try (Stream<Path> s = Files.list(aar.resolve("libs"))) {
                    s.filter(j -> j.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                unzip(jar, CLASSES, true);
            }
        }
        System.out.printf("AndroidRes: %d pinned ids, %d res dirs, %d library R packages%n",
                pins.values().stream().mapToInt(Map::size).sum(), resDirs.size(), libPackages.size());
    }

    /** "type/name" (dots as '_') of every resource that the given res folders define. */
    static Set<String> definedResources(List<Path> resDirs) throws IOException {
        Set<String> defined = new java.util.HashSet<>();
        Pattern element = Pattern.compile("<([\\w-]+)\\s[^>]*?name=\"([^\":]+)\"[^>]*>");
        Pattern itemType = Pattern.compile("type=\"(\\w+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        for (Path res : resDirs) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(res)) {
                files = s.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path f : files) {
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                String text = file.endsWith(".xml") ? Files.readString(f) : "";
                if (dir.equals("values")) {
                    Matcher m = element.matcher(text);
                    while (m.find()) {
                        String tag = m.group(1);
                        String type = tag.endsWith("array") ? "array" : tag.equals("enum") || tag.equals("flag") ? "id"
                                : tag.equals("item") ? null : tag;
                        Matcher t = itemType.matcher(m.group(0));
                        if (tag.equals("item") && t.find()) {
                            type = t.group(1);
                        }
                        if (type != null) {
                            defined.add(type + "/" + m.group(2).replace('.', '_'));
                        }
                    }
                } else {
                    defined.add(dir + "/" + file.replaceAll("(\\.9)?\\.\\w+$", ""));
                }
                Matcher m = newId.matcher(text);
                while (m.find()) {
                    defined.add("id/" + m.group(1));
                }
            }
        }
        return defined;
    }

    /** Collects "type -> name -> id" of one R.java; returns its package. */
    static String readPins(Path rJava, Map<String, Map<String, Integer>> pins) throws IOException {
        String src = Files.readString(rJava);
        Matcher pkg = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE).matcher(src);
        String packageName = pkg.find() ? pkg.group(1) : "";
        Pattern token = Pattern.compile(
                "class\\s+(\\w+)|\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
        Matcher m = token.matcher(src);
        String type = null;
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else if (type != null && !type.equals("R") && !type.equals("styleable")) {
                String v = m.group(3);
                int id = v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : (int) Long.parseLong(v);
                Integer old = pins.computeIfAbsent(type, k -> new TreeMap<>()).putIfAbsent(m.group(2), id);
                if (old != null && old != id) {
                    throw new IllegalStateException(String.format("%s: %s/%s = 0x%08x, elsewhere 0x%08x",
                            rJava, type, m.group(2), id, old));
                }
            }
        }
        return packageName;
    }

    static int swapA = 1;
    static int swapB = 1;

    static int swapType(int id) {
        int type = (id >> 16) & 0xff;
        if ((id >>> 24) != 0x7f || (type != swapA && type != swapB)) {
            return id;
        }
        return (id & 0xff00ffff) | ((type == swapA ? swapB : swapA) << 16);
    }

    /** Swaps type ids swapA and swapB in resources.arsc and in every compiled XML file of the apk. */
    static void swapTypesInApk(Path apk) throws IOException {
        Map<String, byte[]> entries = new java.util.LinkedHashMap<>();
        Map<String, Integer> methods = new HashMap<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                try (InputStream in = zip.getInputStream(e)) {
                    entries.put(e.getName(), in.readAllBytes());
                }
                methods.put(e.getName(), e.getMethod());
            }
        }
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(Files.newOutputStream(apk))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                String name = e.getKey();
                byte[] data = e.getValue();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (name.equals("resources.arsc")) {
                    swapInTable(b);
                } else if (name.endsWith(".xml") && !name.startsWith("res/raw") && data.length > 8 && b.getShort(0) == 0x0003) {
                    swapInXml(b);
                }
                ZipEntry z = new ZipEntry(name);
                if (methods.get(name) == ZipEntry.STORED) {
                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                    crc.update(data);
                    z.setMethod(ZipEntry.STORED);
                    z.setSize(data.length);
                    z.setCompressedSize(data.length);
                    z.setCrc(crc.getValue());
                }
                out.putNextEntry(z);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static void swapInValue(ByteBuffer b, int pos) { // Res_value: size u16, res0 u8, dataType u8, data u32
        int dataType = b.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(pos + 4, swapType(b.getInt(pos + 4)));
        }
    }

    static void swapInTable(ByteBuffer b) {
        for (int p = b.getShort(2) & 0xffff; p < b.limit(); p += b.getInt(p + 4)) {
            if (b.getShort(p) != 0x0200) { // only RES_TABLE_PACKAGE_TYPE
                continue;
            }
            int pkgHeader = b.getShort(p + 2) & 0xffff;
            // type name pool: entry i names type i+1
            int pool = p + b.getInt(p + 268);
            int count = b.getInt(pool + 8);
            if (Math.max(swapA, swapB) > count) {
                throw new IllegalStateException("no type 0x" + Integer.toHexString(Math.max(swapA, swapB)) + " to swap with");
            }
            int offA = pool + (b.getShort(pool + 2) & 0xffff) + 4 * (swapA - 1);
            int offB = pool + (b.getShort(pool + 2) & 0xffff) + 4 * (swapB - 1);
            int tmp = b.getInt(offA);
            b.putInt(offA, b.getInt(offB));
            b.putInt(offB, tmp);
            int end = p + b.getInt(p + 4);
            for (int q = p + pkgHeader; q < end; q += b.getInt(q + 4)) {
                short type = b.getShort(q);
                if (type != 0x0201 && type != 0x0202) { // RES_TABLE_TYPE_TYPE, RES_TABLE_TYPE_SPEC_TYPE
                    continue;
                }
                int id = b.get(q + 8) & 0xff;
                b.put(q + 8, (byte) (id == swapA ? swapB : id == swapB ? swapA : id));
                if (type == 0x0202) {
                    continue;
                }
                if ((b.get(q + 9) & 0x01) != 0) {
                    throw new IllegalStateException("sparse resource types are not handled");
                }
                int header = b.getShort(q + 2) & 0xffff;
                int entryCount = b.getInt(q + 12);
                int entriesStart = q + b.getInt(q + 16);
                for (int i = 0; i < entryCount; i++) {
                    int off = b.getInt(q + header + 4 * i);
                    if (off == -1) {
                        continue;
                    }
                    int e = entriesStart + off;
                    int size = b.getShort(e) & 0xffff;
                    if ((b.getShort(e + 2) & 0x0001) == 0) { // simple entry: a Res_value follows
                        swapInValue(b, e + size);
                        continue;
                    }
                    b.putInt(e + 8, swapType(b.getInt(e + 8))); // parent
                    int maps = b.getInt(e + 12);
                    for (int m = 0; m < maps; m++) {
                        int map = e + size + 12 * m;
                        b.putInt(map, swapType(b.getInt(map))); // attribute (key)
                        swapInValue(b, map + 4);
                    }
                }
            }
        }
    }

    static void swapInXml(ByteBuffer b) {
        for (int p = b.getShort(2) & 0xffff; p < b.limit(); p += b.getInt(p + 4)) {
            int type = b.getShort(p) & 0xffff;
            int header = b.getShort(p + 2) & 0xffff;
            if (type == 0x0180) { // resource map: attribute ids
                for (int i = p + header; i < p + b.getInt(p + 4); i += 4) {
                    b.putInt(i, swapType(b.getInt(i)));
                }
            } else if (type == 0x0102) { // start element
                int ext = p + header;
                int start = b.getShort(ext + 8) & 0xffff;
                int size = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) {
                    swapInValue(b, ext + start + size * i + 12);
                }
            } else if (type == 0x0104) { // CDATA
                swapInValue(b, p + header + 4);
            }
        }
    }

    /** Rewrites the aapt2-only forms found in AAR res files into what aapt v1 reads. */
    static void aapt2ToAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String in = Files.readString(f);
            String out;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                out = in
                        // <id name="x"/>  ->  <item type="id" name="x"/>
                        .replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>")
                        // a framework attr re-declared with a format inside <declare-styleable>
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else {
                // aapt v1 wants an id declared before it is referenced: "@id/x" -> "@+id/x"
                out = in.replace("\"@id/", "\"@+id/");
            }
            if (!out.equals(in)) {
                Files.writeString(f, out);
            }
        }
    }

    static void unzip(Path zipFile, Path dest, boolean skipManifest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skipManifest && e.getName().equals("META-INF/MANIFEST.MF"))) {
                    continue;
                }
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }
}
