/*
 * Stand-in for the BlurView library (see BlurView): the blur that a BlurView would apply.
 */
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
