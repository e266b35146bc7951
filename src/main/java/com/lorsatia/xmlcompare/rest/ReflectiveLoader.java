package com.lorsatia.xmlcompare.rest;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * Encapsulates a Java ClassLoader and provides wrapper methods to allow
 * convenient access to loading and inspecting classes.
 */
public class ReflectiveLoader {
  private final String name;
  private final ClassLoader classLoader;
  
  public ReflectiveLoader(String name) {
    this.classLoader =  this.getClass().getClassLoader();
    this.name = name;
  }

  /** 
   * Returns the name of this loader.
   * @return the name given to this loader
   */
  String getName() {
    return name;
  }

  /** 
   * Returns the delegate classloader
   * @return the classloader
   */
  ClassLoader getClassLoader() {
    return this.classLoader;
  }

  /**
   * Sets the context loader to the delegate classloader
   * @return the previous context loader.
   */
  ClassLoader swapContextLoader() {
    Thread thread = Thread.currentThread();
    ClassLoader prev = thread.getContextClassLoader();
    thread.setContextClassLoader( classLoader);
    return prev;
  }
  /**
   * Sets the context loader
   * @param loader
   * 
   */
  void setContextLoader(ClassLoader loader) {
    Thread thread = Thread.currentThread();
    thread.setContextClassLoader( loader);
  }

  /**
   * Loads a class using the delegate classLoader.
   * @param name
   * @return the Class
   */
  Class<?> loadClass(String name) {
    try {
      return classLoader.loadClass(name);
    } catch (ClassNotFoundException e) {
      throw new Error( strings[5] + name + strings[6]+ this.name, e);
    }
  }

  /**
   * Reads the value of a public static field of a class loaded by the delegate classLoader.
   * @param className
   * @param fieldName
   * @return the field value
   */
  Object getStaticField(String className, String fieldName) {
    ClassLoader prev = swapContextLoader();
    try {
      Class<?> clazz = classLoader.loadClass(className);
      Field result =clazz.getField(fieldName);
      return result.get(clazz);
    } catch ( NoSuchFieldException e) {
        throw new Error( strings[5] + className + "" 
            + fieldName + strings[6] + this.name, e);

    } catch ( ClassNotFoundException e) {
      throw new Error( strings[5] + className + strings[6]+ this.name, e);

    } catch ( IllegalAccessException e) {
      throw new Error( strings[1] + className + ""
          + fieldName + strings[6] + this.name, e);
    } finally {
      setContextLoader(prev);
    }


  }

  /**
   * Creates a new instance of the supplied class name using the classLoader.
   * @param className
   * @return the instance
   */
  Object newInstance(String className) {
    ClassLoader prev = swapContextLoader();
    try {
      Class<?> clazz = classLoader.loadClass(className);
      return clazz.newInstance();
    } catch ( ClassNotFoundException e) {
      throw new Error( strings[5] + className + strings[6]+ this.name, e);
    } catch ( InstantiationException e) {
      throw new Error( strings[7] + className + strings[6]+ this.name, e);

    } catch ( IllegalAccessException e) {
      throw new Error( strings[1] + className + strings[6]+ this.name, e);
    } finally {
      setContextLoader(prev);
    }

  }

  /**
   * Invokes the public noargs method with the supplied name on the supplied object
   * 
   * @param obj the object to invoke the method on
   * @param methodName the method to invoke
   * @return the return value of the method
   */
  Object invoke(Object obj, String methodName) {
    ClassLoader prev = swapContextLoader();
    try {
      Method method = obj.getClass().getMethod( methodName);
      return method.invoke(obj);
    } catch (NoSuchMethodException e) {
      throw new Error( strings[2] + methodName + strings[6] + this.name + strings[4], e);
    } catch (InvocationTargetException e) {
      throw new Error( strings[3] + methodName + strings[6] + this.name + strings[4], e);
    } catch (IllegalAccessException e) {
      throw new Error( strings[0] + methodName + strings[6] + this.name + strings[4], e);
    } finally {
      setContextLoader(prev);
    }        
  }

  /**
   * Invokes the public method with the supplied name on the supplied object with one argument
   * 
   * @param obj the object to invoke the method on
   * @param methodName the method to invoke
   * @param paramClazz the Class of the single argument (and declared parameter)
   * @param arg the method argument
   * @return the return value of the method
   */
  Object invoke(Object obj, String methodName, Class<?> paramClazz, Object arg) {
    ClassLoader prev = swapContextLoader();
    try {
      Method method = obj.getClass().getMethod( methodName, paramClazz);
      return method.invoke(obj, arg);
    } catch (NoSuchMethodException e) {
      throw new Error( strings[2] + methodName + strings[6] + this.name + strings[4], e);
    } catch (InvocationTargetException e) {
      throw new Error( strings[3] + methodName + strings[6] + this.name + strings[4], e);
    } catch (IllegalAccessException e) {
      throw new Error( strings[0] + methodName + strings[6] + this.name + strings[4], e);
    } finally {
      setContextLoader(prev);
    }
           
    }

  /**
   * Invokes the public method with the supplied name on the supplied object with zero or more arguments
   * 
   * @param obj the object to invoke the method on
   * @param methodName the method to invoke
   * @param paramClazz the array of Classes of the arguments (and declared parameters list)
   * @param args the array of method arguments
   * @return the return value of the method
   */
  Object invoke(Object obj, String methodName, Class<?>[] paramClazz, Object... args) {
    ClassLoader prev = swapContextLoader();
    try {
      Method method = obj.getClass().getMethod( methodName, paramClazz);
      return method.invoke(obj, args);
    } catch (NoSuchMethodException e) {
      throw new Error( strings[2] + methodName + strings[6] + this.name + strings[4], e);
    } catch (InvocationTargetException e) {
      throw new Error( strings[3] + methodName + strings[6] + this.name + strings[4], e);
    } catch (IllegalAccessException e) {
      throw new Error( strings[0] + methodName + strings[6] + this.name + strings[4], e);
    } finally {
      setContextLoader(prev);
    }
               
  }
  private static final String[] strings;

   static {
      // Decodes the string table: each packed literal holds length-prefixed chunks,
      // the length of the first chunk is given separately.
      String[] decoded = new String[8];
      int count = 0;
      String[] packed = { "", "" };
      char[] firstLengths = { '&', '\u0005' };
      for (int part = 0; part < packed.length; part++) {
         String s = packed[part];
         char chunkLength = firstLengths[part];
         int index = 0;
         while (true) {
            decoded[count++] = decode(toChars(s.substring(index, index + chunkLength)));
            index += chunkLength;
            if (index >= s.length()) {
               break;
            }
            chunkLength = s.charAt(index);
            index++;
         }
      }
      strings = decoded;
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 0x8e;
      }
      return chars;
   }

   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 7) {
         case 0:
            key = 130;
            break;
         case 1:
            key = 97;
            break;
         case 2:
            key = 113;
            break;
         case 3:
            key = 40;
            break;
         case 4:
            key = 115;
            break;
         case 5:
            key = 137;
            break;
         default:
            key = 142;
            break;
         }
         chars[i] ^= key;
      }
      return new String(chars).intern();
   }

}
