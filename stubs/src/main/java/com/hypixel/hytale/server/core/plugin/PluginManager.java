// Stand-in for the game server's API: loads plug-ins from their jars or folders and runs their phases.
package com.hypixel.hytale.server.core.plugin;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class PluginManager {
  private final List<JavaPlugin> plugins = new ArrayList<>();

  /** Loads the plug-in at the path (a jar or a folder with manifest.json) and constructs it. */
  public JavaPlugin load(Path path, Path dataFolder) throws ReflectiveOperationException, IOException {
    Path root = Files.isDirectory(path) ? path : FileSystems.newFileSystem(path).getPath("/");
    PluginManifest manifest = PluginManifest.parse(Files.readString(root.resolve("manifest.json")));
    ClassLoader loader = new PluginClassLoader(path.toUri().toURL());
    Class<?> main = Class.forName(manifest.getMain(), true, loader);
    JavaPluginInit init = new JavaPluginInit(manifest, root, dataFolder.resolve(manifest.getName()));
    JavaPlugin plugin = (JavaPlugin) main.getConstructor(JavaPluginInit.class).newInstance(init);
    plugins.add(plugin);
    return plugin;
  }

  /**
   * Looks in the plug-in's own jar first, so that each start has fresh copies of its classes even
   * when the same classes are on the server's class path too.
   */
  private static final class PluginClassLoader extends URLClassLoader {
    PluginClassLoader(URL url) {
      super(new URL[] {url}, PluginManager.class.getClassLoader());
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
      synchronized (getClassLoadingLock(name)) {
        Class<?> loaded = findLoadedClass(name);
        if (loaded == null) {
          try {
            loaded = findClass(name);
          } catch (ClassNotFoundException e) {
            return super.loadClass(name, resolve);
          }
        }
        if (resolve) {
          resolveClass(loaded);
        }
        return loaded;
      }
    }
  }

  public List<JavaPlugin> getPlugins() {
    return plugins;
  }

  public void setupAll() {
    plugins.forEach(JavaPlugin::setup);
  }

  public void startAll() {
    plugins.forEach(JavaPlugin::start);
  }

  public void shutdownAll() {
    plugins.forEach(JavaPlugin::shutdown);
  }
}
