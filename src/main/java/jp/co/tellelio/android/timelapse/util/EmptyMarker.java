/*
 * An empty final class with no fields, constructors or methods of its own.
 */
package jp.co.tellelio.android.timelapse.util;

public final class EmptyMarker {
}
