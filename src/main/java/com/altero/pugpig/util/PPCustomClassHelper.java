package com.altero.pugpig.util;

/** Creates the classes the config names, by class name. */
public class PPCustomClassHelper {

    /** A new instance of the named class if it exists and is a cls, else null. */
    public static Object instanceFromName(String name, Class<?> cls) {
        return instanceFromName(name, null, cls);
    }

    /** As instanceFromName(name, cls); a name without a package is looked up in defaultPackage. */
    public static Object instanceFromName(String name, String defaultPackage, Class<?> cls) {
        Class<?> found = classFromName(name, defaultPackage, cls);
        try {
            // Needs a no-argument constructor reachable by reflection. A missing or inaccessible
            // one, or one that throws, gives null.
            return found == null ? null : found.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** As instanceFromName, made with the constructor taking the parameters dictionary. */
    public static Object instanceFromNameWithParams(String name, String defaultPackage, Class<?> cls, Dictionary params) {
        Class<?> found = classFromName(name, defaultPackage, cls);
        try {
            // The same rules apply to a constructor whose single parameter is exactly Dictionary.
            return found == null ? null : found.getDeclaredConstructor(Dictionary.class).newInstance(params);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Class<?> classFromName(String name, String defaultPackage, Class<?> cls) {
        if (name == null || name.isEmpty()) return null;
        // A bare name tries defaultPackage first, then the bare name: "Foo" with "a.b" tries
        // "a.b.Foo", then "Foo". A dotted name is used as is.
        String[] candidates = defaultPackage != null && !name.contains(".") ? new String[]{defaultPackage + "." + name, name} : new String[]{name};
        for (String candidate : candidates) {
            try {
                Class<?> found = Class.forName(candidate);
                // A class that exists but is not a cls does not end the search; the next candidate
                // is tried.
                if (cls.isAssignableFrom(found)) return found;
            } catch (ClassNotFoundException e) {
                // try the next
            }
        }
        return null;
    }
}
