/*
 * Declares a public final class with no fields or methods.
 */
package jp.co.tellelio.android.timelapse;

public final class EmptyHolder {
}
