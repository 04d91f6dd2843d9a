package obvalin.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import obvalin.appdata.AppManager;

/**
 * Each test starts as a new app process would: the SDK's static fields (singletons, caches, flags) are put back to
 * the values they had when their class was first loaded in this Robolectric sandbox.
 */
final class FreshProcess {

    private static Map<Field, Object> initial;

    static void reset() throws Exception {
        if (initial == null) {
            initial = new LinkedHashMap<>();
            for (Class<?> type : sdkClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        initial.put(field, field.get(null));
                    }
                }
            }
        } else {
            for (Map.Entry<Field, Object> entry : initial.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        }
        // androidx's broadcast singleton would still hold the receivers of earlier tests' activities
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    private static List<Class<?>> sdkClasses() throws Exception {
        Path root = Paths.get(AppManager.class.getResource("AppManager.class").toURI()).getParent().getParent().getParent();
        List<String> names;
        try (Stream<Path> files = Files.walk(root.resolve("obvalin"))) {
            names = files.map(root::relativize).map(Path::toString).filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).collect(Collectors.toList());
        }
        List<Class<?>> classes = new java.util.ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, true, FreshProcess.class.getClassLoader()));
        }
        return classes;
    }
}
