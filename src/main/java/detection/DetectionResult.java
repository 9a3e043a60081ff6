/*
 * Empty base type that IdCardResult and RegionResult extend to become detection results.
 */
package detection;

public class DetectionResult {
}
