/*
 * Reflection helpers. findField looks among a class's own declared fields for exactly one whose
 * type fits the requested type, and makes that field accessible. getFieldValue reads a field from
 * a container object. It returns null for a null field and wraps any failure except ThreadDeath in
 * ReflectionException.
 */
package com.crittercism.internal;

import java.lang.reflect.Field;

/**
 * {@hide}
 */
public final class Reflection {

  public static Field findField(Class<?> clazz, Class<?> fieldTypeClazz, boolean throwWhenNotFound)
      throws ReflectionException {
    // getDeclaredFields excludes inherited fields, so a matching field in a superclass is not
    // found.
    Field[] fields = clazz.getDeclaredFields();
    Field foundField = null;
    for (int i = 0; i < fields.length; i++) {
      // isAssignableFrom also matches subtypes. Searching for Object matches every non-primitive
      // field, so a second such field raises the ambiguity error.
      if (fieldTypeClazz.isAssignableFrom(fields[i].getType())) {
        if (null != foundField) {
          throw new ReflectionException("Field is ambiguous: " + foundField.getName() + ", " + fields[i].getName());
        }

        foundField = fields[i];
      }
    }

    if (null == foundField) {
      if (throwWhenNotFound) {
        throw new ReflectionException("Could not find field matching type: " + fieldTypeClazz.getName());
      }
    } else {
      foundField.setAccessible(true);
    }

    // This is null only when nothing matched and throwWhenNotFound was false.
    return foundField;
  }

  @SuppressWarnings("unchecked")
  public static <C, F> F getFieldValue(Field field, C container) {
    F value = null;
    if (null != field) {
      field.setAccessible(true);
      try {
        // The cast to F is unchecked because of erasure, so a wrong F fails with
        // ClassCastException in the caller, not here.
        value = (F)(field.get(container));
      } catch (ThreadDeath td) {
        // ThreadDeath needs to be rethrown
        throw td;
      } catch (Throwable t) {
        throw new ReflectionException("Unable to get value of field", t);
      }
    }

    return value;
  }
}
