// Stand-in: BlurView's RenderScript blur (BlurView ships on JitPack only, not Maven Central); it blurs nothing.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
