/*
 * Stand-in for ARouter's @Route (com.alibaba.android.arouter): the served arouter-api finds its routes only in
 * classes that its annotation processor writes into the app's dex files, which a JVM host has neither of. This
 * annotation is kept at run time so that the stand-in ARouter can read the paths from the activities themselves.
 */
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    /** The path that opens the annotated screen, "/group/Name". */
    String path();
}
