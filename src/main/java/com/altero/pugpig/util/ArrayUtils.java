/*
 * Static helpers for String lists and arrays. Two filters build new lists in input order. A
 * reflective array builder fills every slot with a fresh instance made by the no-argument
 * constructor. A pair of methods save and load an ArrayList<String> through Java object
 * serialization and report failure as null or false instead of throwing.
 */
package com.altero.pugpig.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;

public class ArrayUtils
{
    /// The filtered string array.
    public static ArrayList<String> filteredStringArrayByPrefix(ArrayList<String> array, String prefix)
    {
        // The match is case-sensitive and goes into a new list, so the input is left unchanged; an
        // empty input gives an empty list, and a null item or prefix makes startsWith throw.
        ArrayList<String> filteredArray = new ArrayList<String>();
        for (String item : array)
            if (item.startsWith(prefix))
                filteredArray.add(item);
        return filteredArray;
    }

    public static ArrayList<String> filteredStringArrayBySuffix(ArrayList<String> array, String suffix)
    {
        ArrayList<String> filteredArray = new ArrayList<String>();
        for (String item : array)
            if (item.endsWith(suffix))
                filteredArray.add(item);
        return filteredArray;
    }

    /// This is the equivalent of new T[size], which isn't allowed by the java compiler.
    @SuppressWarnings("unchecked")
    public static <T> T[] newInstance(Class<?> type, int size)
    {
        try
        {
            // The no-argument constructor is made accessible so private constructors work too; a
            // type without one ends in an Error wrapping NoSuchMethodException.
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);

            // Unlike new T[size], which leaves nulls, every slot gets its own new instance, e.g.
            // size 3 gives three distinct objects.
            T[] array = (T[]) Array.newInstance(type, size);
            for (int i=0; i < array.length; i++)
                array[i] = (T) ctor.newInstance();

            return array;
        }
        catch (NoSuchMethodException ex)
        {
            // A missing, abstract or inaccessible constructor is treated as a programming error
            // and rethrown as Error.
            throw new Error(ex);
        }
        catch (InstantiationException ex)
        {
            throw new Error(ex);
        }
        catch (IllegalAccessException ex)
        {
            throw new Error(ex);
        }
        catch (InvocationTargetException ex)
        {
            // Unwrap so a runtime exception thrown by the constructor reaches the caller
            // unchanged, while a checked one is wrapped in UndeclaredThrowableException.
            Throwable cause = ex.getTargetException();
            if (cause instanceof RuntimeException)
                throw (RuntimeException)cause;
            throw new UndeclaredThrowableException(cause);
        }
    }

    /// Create array from the contents of a file
    @SuppressWarnings("unchecked")
    public static ArrayList<String> withContentsOfFile(String filename)
    {
        // Stays null when the file is missing, unreadable or names an unknown class, so callers
        // must check for null; the cast is unchecked, so non-String elements only fail later when
        // read.
        ArrayList<String> result = null;
        try
        {
            File file = new File(filename);
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(fis));
            result = (ArrayList<String>)ois.readObject();
            ois.close();
        }
        catch (IOException ioe) { }
        catch (ClassNotFoundException cnfe) { }

        return result;
    }

    /// Write array contents to a file on disk.
    /// true on success
    public static boolean writeToFile(ArrayList<String> array, String filename)
    {
        try
        {
            File file = new File(filename);
            // An 8192-byte buffer is used, an existing file is overwritten, and closing the object
            // stream flushes the buffer and closes the file.
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file), 8192);
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(array);
            oos.close();
            return true;
        }
        catch (NotSerializableException ex)
        {
            return false;
        }
        catch (IOException ex)
        {
            return false;
        }
    }
}
