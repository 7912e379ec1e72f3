// Stand-in of Bukkit's ServicesManager, for the stand-in server in stubs/: one provider a service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        providers.put(service, new RegisteredServiceProvider<>(provider));
    }

    // null when nothing provides the service
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }
}
