package com.mitazo.base.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes one serialized object at a file path.
 */
public class ObjectUtil<T> {

    /** Returns the object stored at path, or null when the file is absent or unreadable. */
    public T readObjects(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public void writeObjects(T object, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (Exception e) {
            Util.setLog("cannot write " + path + ": " + e);
        }
    }
}
