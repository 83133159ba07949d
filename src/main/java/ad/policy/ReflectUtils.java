package ad.policy;

import java.lang.reflect.Field;

/**
 * Reaches private fields of the ad SDKs' objects by name.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * The declared field of that name on the object's class or one of its superclasses, made
     * accessible.
     */
    public static Field findFieldOf(Object target, String fieldName) throws NoSuchFieldException {
        // Walks from the runtime class upward, so a subclass field hides a same-named superclass
        // one; interfaces are not searched.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static Field findFieldInClass(String className, String fieldName)
            throws ClassNotFoundException, NoSuchFieldException {
        // Only fields declared on that very class; Class.forName also initializes it.
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}
