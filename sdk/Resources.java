import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Runs Debian's aapt 1 over the SDK's res/ and the unpacked AARs' res/ (in resolution order),
 * giving R.java for obvalin.agent.sdk, one small R.java per AAR package (only the symbols of
 * that AAR's R.txt, with aapt's ids), the resources.ap_ that Robolectric loads, and the
 * test_config.properties that points Robolectric at it.
 * Args: manifest, res dir, aar dir (with order.txt), framework-res.apk, target dir.
 */
public class Resources {
    public static void main(String[] args) throws Exception {
        Path aarRoot = Paths.get(args[2]);
        Path target = Paths.get(args[4]);
        Path gen = target.resolve("generated-sources/r");
        Path symbols = target.resolve("aapt");
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", args[0], "-S", args[1]));
        List<String[]> aars = new ArrayList<>();
        for (String line : Files.readAllLines(aarRoot.resolve("order.txt"))) {
            String[] parts = line.split(" ");
            Path res = aarRoot.resolve(parts[0]).resolve("res");
            if (Files.isDirectory(res)) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
            if (!"null".equals(parts[1]) && Files.exists(aarRoot.resolve(parts[0]).resolve("R.txt"))) aars.add(parts);
        }
        Path assets = Paths.get(args[1]).resolveSibling("assets"); // src/main/assets, read through getAssets()
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        Path apk = target.resolve("resources.ap_");
        cmd.addAll(List.of("-I", args[3], "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
                "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            ids.put(f[1] + " " + f[2], line.substring(f[0].length() + f[1].length() + f[2].length() + 3));
        }
        Set<String> written = new HashSet<>();
        for (String[] aar : aars) {
            if (aar[1].equals("obvalin.agent.sdk") || !written.add(aar[1])) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(aarRoot.resolve(aar[0]).resolve("R.txt"))) {
                String[] f = line.split(" ", 4);
                String value = ids.get(f[1] + " " + f[2]);
                if (value == null) continue;
                String javaType = f[0].equals("int[]") ? "int[]" : "int";
                if (javaType.equals("int[]")) value = value.replace("{", "new int[] {");
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static ").append(javaType).append(' ').append(f[2]).append(" = ")
                        .append(value).append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + aar[1] + ";\n\npublic final class R {\n");
            types.forEach((type, body) -> java.append("  public static final class ").append(type).append(" {\n")
                    .append(body).append("  }\n"));
            java.append("}\n");
            Path out = gen.resolve(aar[1].replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, java.toString().getBytes("UTF-8"));
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_resource_apk=" + apk.toAbsolutePath() + "\n").getBytes("UTF-8"));
    }
}
