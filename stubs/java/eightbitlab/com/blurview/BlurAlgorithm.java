// Stand-in: BlurView's blur algorithm interface (BlurView ships on JitPack only, not Maven Central).
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
