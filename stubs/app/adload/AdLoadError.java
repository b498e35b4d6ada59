/*
 * Stand-in for the ad SDK's load error, which cannot be had here; it carries nothing.
 */
package app.adload;

public class AdLoadError {
}
