// Stand-in for the LuckPerms plugin (stubs/, see README): answers only the calls the Homes plugin makes.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers itself as the LuckPerms API while enabled. Users are loaded for online players; any
 * user can be loaded on request. Meta values are the ones the console's meta line set.
 */
public class LuckPermsStandIn extends JavaPlugin {
    private final Map<UUID, Map<String, String>> meta = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        provider("register", proxy(LuckPerms.class, null));
    }

    @Override
    public void onDisable() {
        provider("unregister");
    }

    public void setMeta(UUID user, String key, String value) {
        meta.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    /** LuckPermsProvider keeps register and unregister to itself, so they are reached by reflection. */
    private static void provider(String method, Object... args) {
        try {
            Method m = LuckPermsProvider.class.getDeclaredMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] {LuckPerms.class});
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each interface is answered through its methods' names; anything else is unsupported. */
    private Object proxy(Class<?> type, UUID user) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> switch (method.getName()) {
            case "getUser" -> Bukkit.getPlayer((UUID) args[0]) != null ? proxy(User.class, (UUID) args[0]) : null;
            case "loadUser" -> CompletableFuture.completedFuture(proxy(User.class, (UUID) args[0]));
            case "getMetaValue" -> meta.getOrDefault(user, Map.of()).get((String) args[0]);
            case "getUserManager", "getCachedData", "getMetaData" -> proxy(method.getReturnType(), user);
            default -> throw new UnsupportedOperationException(method.getName());
        });
    }
}
