package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Loads the analytics modules built into the app (R.string.analytics_modules, e.g.
 * "AnalyticsVelsarix"): each is the class of that name in the modules package, built from its
 * config section (the ThirdPartyIntegrationProvidersConfig field of its constructor's config type)
 * when the config has one. A module configured in the aggregate section is built a second time as
 * an aggregate provider. The first module that handles push becomes the push dispatcher.
 */
public final class AnalyticsModules {
    private static final String MODULES_PACKAGE = "com.altero.pugpigbolt.modules.";

    private AnalyticsModules() {}

    public static void load(AnalyticsDispatcher dispatcher, BoltConfig config) {
        // Config order matters: the first module that handles push in this list becomes the push
        // dispatcher.
        for (String module : config.analyticsModules) {
            Constructor<?> constructor = constructorOf(module);
            if (constructor == null) {
                App.getLog().w("Analytics: module %s is not built in", module);
                continue;
            }
            // The regular section goes first, so a module in both sections gets its push role from
            // its regular instance. Each add does nothing when that config has no section of the
            // module's type.
            add(dispatcher, module, constructor, config.thirdPartyConfig, false);
            add(dispatcher, module, constructor, config.thirdPartyAggregateConfig, true);
        }
        // Called once after every listed module, including modules that were missing or failed to
        // start.
        dispatcher.providersLoaded();
    }

    private static Constructor<?> constructorOf(String module) {
        try {
            // The name is used as it stands. A class not in the build throws
            // ClassNotFoundException, which ends as null ("not built in").
            Class<?> cls = Class.forName(MODULES_PACKAGE + module);
            if (!AnalyticsProvider.class.isAssignableFrom(cls)) return null;
            for (Constructor<?> constructor : cls.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                // Only a public (config subtype, boolean) constructor qualifies. Its first
                // parameter type is the section type that sectionFor looks up.
                if (params.length == 2 && BoltConfig.ThirdPartyAnalyticsConfig.class.isAssignableFrom(params[0])
                        && params[1] == boolean.class) {
                    return constructor;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }

    private static void add(AnalyticsDispatcher dispatcher, String module, Constructor<?> constructor,
                            BoltConfig.ThirdPartyIntegrationProvidersConfig providers, boolean aggregate) {
        BoltConfig.ThirdPartyAnalyticsConfig section = sectionFor(constructor.getParameterTypes()[0], providers);
        if (section == null) return;
        try {
            // The boolean is the user's tracking choice at load time.
            AnalyticsProvider provider = (AnalyticsProvider) constructor.newInstance(section, dispatcher.isEnabled());
            provider.isAggregate = aggregate;
            dispatcher.addProvider(module, provider);
            // An aggregate instance never becomes the push dispatcher, even if it implements Push.
            if (!aggregate && provider instanceof Push && dispatcher.pushDispatcher == null) {
                dispatcher.pushDispatcher = (Push) provider;
            }
        } catch (ReflectiveOperationException e) {
            // A constructor that throws arrives as InvocationTargetException with the real error
            // as its cause. Other reflective failures may have no cause and log "null".
            App.getLog().w("Analytics: module %s failed to start: %s", module, String.valueOf(e.getCause()));
        }
    }

    /** The section of that config type; null when the config has none (or no single one). */
    private static BoltConfig.ThirdPartyAnalyticsConfig sectionFor(Class<?> type, BoltConfig.ThirdPartyIntegrationProvidersConfig providers) {
        if (providers == null) return null;
        BoltConfig.ThirdPartyAnalyticsConfig found = null;
        for (Field field : providers.getClass().getFields()) {
            // Exact type match: a field declared as a supertype or subtype of the section type is
            // skipped.
            if (field.getType() != type) continue;
            try {
                Object value = field.get(providers);
                if (value != null) {
                    // Two non-null fields of that type are ambiguous. The module is then not built
                    // from this config at all.
                    if (found != null) return null;
                    found = (BoltConfig.ThirdPartyAnalyticsConfig) value;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return found;
    }
}
