// Stand-in for Minecraft's ResourceManager (class_3300): assets/<ns>/<path> from the resource-pack folders
// (a later pack wins), else from the classpath (the mod jar).
package net.minecraft;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_3300 {
    private final List<Path> packs = new ArrayList<>();

    public void addPack(Path folder) { packs.add(folder); }

    public Optional<class_3298> method_14486(class_2960 id) {
        String path = "assets/" + id.namespace() + "/" + id.path();
        for (int i = packs.size() - 1; i >= 0; i--) {
            Path file = packs.get(i).resolve(path);
            if (Files.isRegularFile(file)) return Optional.of(new class_3298(() -> Files.newInputStream(file)));
        }
        URL url = class_3300.class.getClassLoader().getResource(path);
        return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
    }
}
