/*
 * Declares an empty final class with no fields or methods.
 */
package camera;

public final class CaptureInfo {
}
