/*
 * Checked exception with no members beyond those of Exception.
 */
package com.elvevik.gou.cache;

public class TaskException extends Exception {

}
