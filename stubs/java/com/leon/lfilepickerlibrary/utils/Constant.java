/*
 * Stand-in for LFilePicker (com.leon.lfilepickerlibrary), which no registry here serves (ImageSelector reaches it by
 * its shrunk names): a screen that browses the device's storage and answers with the paths of the files ticked.
 */
package com.leon.lfilepickerlibrary.utils;

public final class Constant {
    /** The extra of the answer: the paths picked (a String ArrayList). */
    public static final String RESULT_INFO = "paths";

    private Constant() {
    }
}
