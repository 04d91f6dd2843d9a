import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Unpacks each AAR listed (in resolution order) in the classpath file:
 * the classes of classes.jar and libs/*.jar go into target/classes, and res/, R.txt and the
 * manifest into target/aar/NAME/. The res/ is fixed up on the way for Debian's aapt 1
 * (see ../../shared/BUILD-FACTS.md). target/aar/order.txt lists NAME and package per line.
 */
public class Unpack {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[1]);
        Path classes = target.resolve("classes");
        Path aarRoot = target.resolve("aar");
        Files.createDirectories(classes);
        StringBuilder order = new StringBuilder();
        for (String path : new String(Files.readAllBytes(Paths.get(args[0]))).trim().split(File.pathSeparator)) {
            if (!path.endsWith(".aar")) continue;
            Path file = Paths.get(path);
            String name = file.getParent().getParent().getParent().getFileName() + "." + file.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarRoot.resolve(name);
            String pkg = null;
            try (ZipFile zip = new ZipFile(path)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(data, "UTF-8"));
                            if (m.find()) pkg = m.group(1);
                        }
                        if (n.startsWith("res/")) {
                            String folder = n.split("/")[1];
                            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                            if (n.endsWith(".xml")) data = fix(folder, new String(data, "UTF-8")).getBytes("UTF-8");
                        }
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.write(out, data);
                    }
                }
            }
            order.append(name).append(' ').append(pkg).append('\n');
        }
        Files.createDirectories(aarRoot);
        Files.write(aarRoot.resolve("order.txt"), order.toString().getBytes("UTF-8"));
    }

    static String fix(String folder, String xml) {
        if (folder.startsWith("values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            xml = xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            Matcher percent = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+)%</dimen>").matcher(xml);
            while (percent.find()) xml = xml.replace("@dimen/" + percent.group(1) + "<", "@fraction/" + percent.group(1) + "<");
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+)%</dimen>", "<item name=\"$1\" type=\"fraction\">$2%</item>");
        } else {
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
